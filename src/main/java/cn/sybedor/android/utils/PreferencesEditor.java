package cn.sybedor.android.utils;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Set;

/**
 * Editor of a {@link PreferenceUtils} file; besides the plain values it stores Bundles.
 */
public class PreferencesEditor implements SharedPreferences.Editor {

    private final SharedPreferences.Editor mEditor;

    PreferencesEditor(SharedPreferences.Editor editor) {
        mEditor = editor;
    }

    /** Stores the bundle; a null bundle removes the key. */
    public PreferencesEditor putBundle(String key, Bundle value) {
        if (value == null) {
            mEditor.remove(key);
        } else {
            mEditor.putString(key, PreferenceUtils.encodeBundle(value));
        }
        return this;
    }

    @Override
    public PreferencesEditor putString(String key, String value) {
        mEditor.putString(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putStringSet(String key, Set<String> values) {
        mEditor.putStringSet(key, values);
        return this;
    }

    @Override
    public PreferencesEditor putInt(String key, int value) {
        mEditor.putInt(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putLong(String key, long value) {
        mEditor.putLong(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putFloat(String key, float value) {
        mEditor.putFloat(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return this;
    }

    @Override
    public PreferencesEditor remove(String key) {
        mEditor.remove(key);
        return this;
    }

    @Override
    public PreferencesEditor clear() {
        mEditor.clear();
        return this;
    }

    @Override
    public boolean commit() {
        return mEditor.commit();
    }

    @Override
    public void apply() {
        mEditor.apply();
    }
}
