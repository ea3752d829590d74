package cn.sybedor.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The app's data provider. Each sub-service of KscService may add parts ({@link BaseProvider})
 * through its static createProvider (KscService.getSubProvider, called by name); the provider matches a Uri to its part and database helper
 * and hands the request on. Calls go to the part that names the method.
 */
public class BaseDataProvider extends ContentProvider {
    private static final String LOG_TAG = "BaseDataProvider";

    /** The authority of the data provider (declared so in the manifest). */
    public static final String AUTHORITY = "cn.sybedor.android.data";
    private static final String CALL_PATH = "call";

    private static Uri sContentUri;
    private static Uri sCallUri;

    final UriMatcher mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final ArrayList<BaseProvider> mProviders = new ArrayList<BaseProvider>();
    /** match code -> part */
    private final SparseArray<BaseProvider> mMatchProviders = new SparseArray<BaseProvider>();
    /** match code -> helper */
    private final SparseArray mHelpers = new SparseArray();
    private final HashMap<String, BaseProvider> mCallProviders = new HashMap<String, BaseProvider>();

    public static String getAuthority() {
        return AUTHORITY;
    }

    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);
        }
        return sContentUri;
    }

    /** The Uri the provider's calls go to. */
    public static Uri getCallUri() {
        if (sCallUri == null) {
            sCallUri = Uri.withAppendedPath(getContentUri(), CALL_PATH);
        }
        return sCallUri;
    }

    public static Bundle call(ContentResolver resolver, Uri uri, String method, String arg,
            Bundle extras) {
        return resolver.call(uri, method, arg, extras);
    }

    /** The service whose sub-services make the parts (looked up by name, so it loads lazily). */
    private static final String SERVICE_CLASS = "cn.sybedor.android.service.KscService";

    /** The names of the sub-services KscService loads, in its order; empty when it can't be had. */
    private Collection requireServices() {
        try {
            Method m = Class.forName(SERVICE_CLASS).getMethod("getRequireServices",
                    android.content.Context.class);
            return (Collection) m.invoke(null, getContext());
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed get the services of " + SERVICE_CLASS, e);
            return new ArrayList();
        }
    }

    /** The parts a sub-service makes for this provider, or null. */
    private Collection subProviders(String name, String authority) {
        try {
            Method m = Class.forName(SERVICE_CLASS).getMethod("getSubProvider", String.class,
                    BaseDataProvider.class, String.class);
            return (Collection) m.invoke(null, name, this, authority);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed get the parts of service " + name, e);
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        String authority = getAuthority();
        int code = 1;
        for (Object name : requireServices()) {
            Collection parts = subProviders((String) name, authority);
            if (parts == null) {
                continue;
            }
            for (Object p : parts) {
                BaseProvider part = (BaseProvider) p;
                int used = part.registerMatch(mURIMatcher, code);
                for (int i = 0; i < used; i++) {
                    mMatchProviders.put(code + i, part);
                }
                code += used;
                part.registerSQLiteOpenHelper(mHelpers);
                String[] methods = part.getCallMathed();
                if (methods != null) {
                    for (String m : methods) {
                        if (!mCallProviders.containsKey(m)) {
                            mCallProviders.put(m, part);
                        } else {
                            Logger.warn(LOG_TAG, "Call method " + m + " is held by "
                                    + mCallProviders.get(m).getClass().getSimpleName());
                        }
                    }
                }
                mProviders.add(part);
            }
        }
        for (BaseProvider part : mProviders) {
            part.onCreate();
        }
        return true;
    }

    @Override
    public void shutdown() {
        for (BaseProvider part : mProviders) {
            part.shutdown();
        }
        super.shutdown();
    }

    /** The helper registered for the match code, or null. */
    public SQLiteOpenHelper getOpenHelper(int match) {
        return (SQLiteOpenHelper) mHelpers.get(match);
    }

    private int match(Uri uri) {
        int match = mURIMatcher.match(uri);
        if (match <= 0 || mMatchProviders.get(match) == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private SQLiteOpenHelper helperFor(BaseProvider part, int match, Uri uri) {
        return part.getRealHelper(getOpenHelper(match), match, uri);
    }

    @Override
    public String getType(Uri uri) {
        int match = mURIMatcher.match(uri);
        BaseProvider part = match > 0 ? mMatchProviders.get(match) : null;
        return part == null ? null : part.getType(uri, match);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        BaseProvider part = mMatchProviders.get(match);
        return part.query(helperFor(part, match, uri), match, uri, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        BaseProvider part = mMatchProviders.get(match);
        return part.insert(helperFor(part, match, uri), match, uri, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = match(uri);
        BaseProvider part = mMatchProviders.get(match);
        if (!part.isSupportBulkInsert(match)) {
            return super.bulkInsert(uri, values);
        }
        return part.bulkInsert(helperFor(part, match, uri), match, uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        BaseProvider part = mMatchProviders.get(match);
        return part.update(helperFor(part, match, uri), match, uri, values, selection,
                selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        BaseProvider part = mMatchProviders.get(match);
        return part.delete(helperFor(part, match, uri), match, uri, selection, selectionArgs);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        int match = match(uri);
        return mMatchProviders.get(match).openAssetFile(match, uri, mode);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        BaseProvider part = mCallProviders.get(method);
        if (part == null) {
            throw new IllegalArgumentException("Unknown call method " + method);
        }
        return part.call(method, arg, extras);
    }

    /**
     * A batch whose operations all go to one part, on codes it applies itself and on the same
     * database, is applied by that part in one go; any other batch operation by operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        BaseProvider part = null;
        SQLiteOpenHelper helper = null;
        boolean together = !operations.isEmpty();
        for (ContentProviderOperation op : operations) {
            int match = mURIMatcher.match(op.getUri());
            BaseProvider p = match > 0 ? mMatchProviders.get(match) : null;
            if (p == null || !contains(p.getMatchForApplyBatch(), match)
                    || (part != null && p != part)) {
                together = false;
                break;
            }
            SQLiteOpenHelper h = helperFor(p, match, op.getUri());
            if (helper != null && h != helper) {
                together = false;
                break;
            }
            part = p;
            helper = h;
        }
        if (!together) {
            return super.applyBatch(operations);
        }
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        part.applyBatch(helper, operations, results, 0);
        return results;
    }

    private static boolean contains(int[] codes, int match) {
        if (codes != null) {
            for (int c : codes) {
                if (c == match) {
                    return true;
                }
            }
        }
        return false;
    }
}
