package cn.sybedor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;
import java.util.Set;

/**
 * The app's preference files: the default one (name null), named ones, one per account and the
 * files of another package of the same user id. Reads like SharedPreferences and adds Bundle
 * values, which are stored as Base64 text of their parcel.
 */
public class PreferenceUtils implements SharedPreferences {

    private static final String ACCOUNT_PREFIX = "account_";

    private final SharedPreferences mPrefs;

    PreferenceUtils(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    private static String defaultName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /** The named preference file of this app; a null or empty name gives the default file. */
    public static PreferenceUtils getPreferences(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            name = defaultName(context);
        }
        return new PreferenceUtils(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The preference file of one account; a null account gives the default file. */
    public static PreferenceUtils getInstance(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return getPreferences(context, null);
        }
        return getPreferences(context, ACCOUNT_PREFIX + account.toLowerCase());
    }

    /**
     * The named preference file of another installed package (a null name gives its default
     * file), or null when the package can't be opened.
     */
    public static PreferenceUtils getPackagePreferences(Context context, String pkg, String name) {
        if (TextUtils.isEmpty(pkg) || TextUtils.equals(pkg, context.getPackageName())) {
            return getPreferences(context, name);
        }
        try {
            Context other = context.createPackageContext(pkg, 0);
            if (TextUtils.isEmpty(name)) {
                name = pkg + "_preferences";
            }
            return new PreferenceUtils(other.getSharedPreferences(name, Context.MODE_PRIVATE));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public PreferencesEditor getEditor() {
        return new PreferencesEditor(mPrefs.edit());
    }

    /** The Bundle stored under key, or defValue when there is none or it can't be read. */
    public Bundle getBundle(String key, Bundle defValue) {
        String text;
        try {
            text = mPrefs.getString(key, null);
        } catch (ClassCastException e) {
            return defValue;
        }
        if (text == null) {
            return defValue;
        }
        Bundle bundle = decodeBundle(text);
        return bundle == null ? defValue : bundle;
    }

    /** Marks a stored value as a Bundle. */
    private static final String BUNDLE_PREFIX = "bundle:";

    static String encodeBundle(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            return BUNDLE_PREFIX + Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    static Bundle decodeBundle(String text) {
        if (!text.startsWith(BUNDLE_PREFIX)) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = Base64.decode(text.substring(BUNDLE_PREFIX.length()), Base64.NO_WRAP);
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            Bundle bundle = parcel.readBundle(PreferenceUtils.class.getClassLoader());
            return bundle;
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }

    @Override
    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return mPrefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return mPrefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    @Override
    public PreferencesEditor edit() {
        return getEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
