package cn.sybedor.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * A part of the app's data provider ({@link BaseDataProvider}): it registers its Uris and the
 * database helper of each, and serves them. The data provider resolves the helper of a Uri,
 * lets the part pick the real one ({@link #getRealHelper}), then calls the helper-level method,
 * which opens the database and calls the database-level method the part implements.
 */
public abstract class BaseProvider {

    protected static final String DIR_BASE_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sybedor";
    protected static final String ITEM_BASE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sybedor";

    protected final ContentProvider mParent;
    protected final Context mContext;
    protected final ContentResolver mResolver;
    protected final String mAuthority;
    /** Mime type prefixes ("vnd.android.cursor.dir/AUTHORITY.") a part may set for getType. */
    protected String mBaseDirType;
    protected String mBaseItemType;

    protected BaseProvider(ContentProvider parent, String authority) {
        mParent = parent;
        mContext = parent.getContext();
        mResolver = mContext.getContentResolver();
        mAuthority = authority;
        mBaseDirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority + ".";
        mBaseItemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + authority + ".";
    }

    /** Called once the data provider has registered every part. */
    protected void onCreate() {
    }

    /** Called when the data provider shuts down; closes what the part opened. */
    protected void shutdown() {
    }

    /** Adds the part's Uris to the matcher with codes from start on; returns how many it used. */
    protected abstract int registerMatch(UriMatcher matcher, int start);

    /** Puts the helper of each of the part's codes into the map. */
    protected abstract void registerSQLiteOpenHelper(SparseArray helpers);

    /** The call methods the part answers in {@link #call}. */
    protected String[] getCallMathed() {
        return null;
    }

    /** The codes whose batches the part applies itself, in one transaction. */
    protected int[] getMatchForApplyBatch() {
        return null;
    }

    /** Whether bulk inserts into the code run through the part's own bulkInsert. */
    protected boolean isSupportBulkInsert(int match) {
        return true;
    }

    public abstract String getType(Uri uri, int match);

    public Bundle call(String method, String arg, Bundle extras) {
        throw new UnsupportedOperationException("Unsupported call: " + method);
    }

    /** The helper that really serves the Uri (for example the one of its account). */
    protected SQLiteOpenHelper getRealHelper(SQLiteOpenHelper helper, int match, Uri uri) {
        return helper;
    }

    protected SQLiteDatabase getDatabase(SQLiteOpenHelper helper, boolean readOnly) {
        return readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
    }

    public AssetFileDescriptor openAssetFile(int match, Uri uri, String mode)
            throws FileNotFoundException {
        throw new FileNotFoundException("No file for " + uri);
    }

    // ---- helper level: opens the database and calls the database level ----

    public Cursor query(SQLiteOpenHelper helper, int match, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return query(getDatabase(helper, true), match, uri, projection, selection, selectionArgs,
                sortOrder);
    }

    public Uri insert(SQLiteOpenHelper helper, int match, Uri uri, ContentValues values) {
        return insert(getDatabase(helper, false), match, uri, values);
    }

    public int bulkInsert(SQLiteOpenHelper helper, int match, Uri uri, ContentValues[] values) {
        return bulkInsert(getDatabase(helper, false), match, uri, values);
    }

    public int update(SQLiteOpenHelper helper, int match, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        return update(getDatabase(helper, false), match, uri, values, selection, selectionArgs);
    }

    public int delete(SQLiteOpenHelper helper, int match, Uri uri, String selection,
            String[] selectionArgs) {
        return delete(getDatabase(helper, false), match, uri, selection, selectionArgs);
    }

    /** Applies the batch on the helper's database; results from offset on are filled. */
    public void applyBatch(SQLiteOpenHelper helper, ArrayList<ContentProviderOperation> operations,
            ContentProviderResult[] results, int offset) throws OperationApplicationException {
        ContentProviderResult[] done = applyBatch(getDatabase(helper, false), operations, results, offset);
        if (done != null && done != results) {
            System.arraycopy(done, offset, results, offset,
                    Math.min(operations.size(), Math.min(done.length, results.length) - offset));
        }
    }

    // ---- database level: implemented by the parts ----

    public Cursor query(SQLiteDatabase db, int match, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Unsupported query: " + uri);
    }

    public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Unsupported insert: " + uri);
    }

    /** Inserts the rows one by one through insert; returns how many were inserted. */
    protected int bulkInsert(SQLiteDatabase db, int match, Uri uri, ContentValues[] values) {
        int count = 0;
        if (values != null) {
            for (ContentValues v : values) {
                if (insert(db, match, uri, v) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported update: " + uri);
    }

    public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported delete: " + uri);
    }

    /**
     * Applies each operation through the data provider; results[offset + i] gets the result of
     * operation i. The caller holds the transaction.
     */
    public ContentProviderResult[] applyBatch(SQLiteDatabase db, ArrayList<ContentProviderOperation> operations,
            ContentProviderResult[] results, int offset) throws OperationApplicationException {
        int count = operations.size();
        if (results == null) {
            results = new ContentProviderResult[offset + count];
        }
        for (int i = 0; i < count; i++) {
            ContentProviderOperation op = operations.get(i);
            results[offset + i] = op.apply(mParent, results, offset + i);
        }
        return results;
    }
}
