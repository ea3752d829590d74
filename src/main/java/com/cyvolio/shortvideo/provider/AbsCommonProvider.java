/*
 * Base ContentProvider for a single SQLite table, used as a sub-provider: the subclass supplies
 * table name, primary key, database, base path and MIME types, and a manager registers its URI
 * patterns. Each match code handed in at registration is recorded in mMapping as one of two kinds,
 * whole table or single row by numeric id, and getType, query, insert, bulkInsert, delete and
 * update switch on that kind. Inserts use SQLite replace, SQLiteException is logged instead of
 * thrown, and changes are announced with notifyChange on the request URI. query, bulkInsert,
 * delete and update are synchronized on the instance.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.cyvolio.shortvideo.utils.LogUtils;

public abstract class AbsCommonProvider extends ContentProvider {
    private static final String TAG = AbsCommonProvider.class.getSimpleName();

    /**
     * Static, so every subclass instance adds its paths to this one matcher; codes must therefore
     * differ across providers.
     */
    public static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private final static int COMMON_DIR = 0;
    private final static int COMMON_ID = 1;

    protected Context mContext;

    public abstract String getPrimaryKey();

    public abstract String getTableName();

    protected abstract SQLiteDatabase getDatabase();

    public abstract String getBasePath();

    public abstract String getContentItemType();

    public abstract String getContentType();

    public void registerDir(String authority, int mappingCodeDir) {
        sURIMatcher.addURI(authority, getBasePath(), mappingCodeDir);
        // Records that this external code means the whole table.
        mMapping.put(mappingCodeDir, COMMON_DIR);
    }

    public void registerId(String authority, int mappingCodeId) {
        // "#" matches only a numeric last segment, which the id branches later append raw into
        // SQL.
        sURIMatcher.addURI(authority, getBasePath() + "/#", mappingCodeId);
        mMapping.put(mappingCodeId, COMMON_ID);
    }

    public int getMapping(int mappingCode) {
        // SparseIntArray.get returns 0 for a code never put, and 0 is the value of COMMON_DIR.
        return mMapping.get(mappingCode);
    }

    /**
     * Maps each registered match code to COMMON_DIR or COMMON_ID; the field initializer runs at
     * construction, before any registration call.
     */
    private SparseIntArray mMapping = new SparseIntArray();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Context used for getContentResolver in setNotificationUri and notifyChange.
     */
    public AbsCommonProvider(Context context) {
        mContext = context;
    }

    @Override
    public final String getType(Uri uri) {
        String contentType;
        // The dir kind answers with getContentType and the id kind with getContentItemType.
        switch (getMapping(sURIMatcher.match(uri))) {
            case COMMON_DIR:
                contentType = getContentType();
                break;
            case COMMON_ID:
                contentType = getContentItemType();
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return contentType;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cur = null;
        SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
        switch (getMapping(sURIMatcher.match(uri))) {
            case COMMON_DIR:
                sqBuilder.setTables(getTableName());
                break;
            case COMMON_ID:
                sqBuilder.setTables(getTableName());
                // Example: ".../appinfo/42" adds "primaryKey=42" to the WHERE, combined with any
                // caller selection by SQLiteQueryBuilder.
                sqBuilder.appendWhere(getPrimaryKey() + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        try {
            // On SQLiteException the method returns null; otherwise cursor observers are told of
            // later notifyChange calls on this URI.
            cur = sqBuilder.query(getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            cur.setNotificationUri(mContext.getContentResolver(), uri);
        } catch (SQLiteException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return cur;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insertInternal(uri, values, true);
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsInserted = 0;
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            int count = values.length;
            for (int index = 0; index < count; ++index) {
                insertInternal(uri, values[index], false);
            }
            db.setTransactionSuccessful();
            rowsInserted = count;
        } finally {
            db.endTransaction();
        }
        mContext.getContentResolver().notifyChange(uri, null);
        return rowsInserted;
    }

    /**
     * Only the dir kind is accepted; an id URI throws IllegalArgumentException, which the
     * SQLiteException catch does not handle. Example: replace returning row id 7 gives
     * "appinfo/7"; on SQLiteException the path is empty.
     */
    private Uri insertInternal(Uri uri, ContentValues values, boolean notify) {
        long replace = 0;
        String rawPath;
        try {
            switch (getMapping(sURIMatcher.match(uri))) {
                case COMMON_DIR:
                    SQLiteDatabase sqLiteDatabase = getDatabase();
                    replace = sqLiteDatabase.replace(getTableName(), null, values);
                    rawPath = getBasePath() + "/" + replace;
                    break;
                default:
                    // Unknown URI
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (SQLiteException e) {
            LogUtils.e(TAG, e.getMessage());
            rawPath = "";
        }
        // bulkInsert passes false and notifies once after its transaction.
        if (notify) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return Uri.parse(rawPath);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        int match = getMapping(sURIMatcher.match(uri));
        SQLiteDatabase sqlDB = getDatabase();
        try {
            switch (match) {
                case COMMON_DIR:
                    rowsDeleted = sqlDB.delete(getTableName(), selection, selectionArgs);
                    break;
                case COMMON_ID:
                    String id = uri.getLastPathSegment();
                    // With no extra selection only the id is matched; otherwise the caller's
                    // clause is wrapped, so "a=1 or b=2" becomes "key=5 and (a=1 or b=2)" and its
                    // OR cannot escape the id match.
                    if (TextUtils.isEmpty(selection)) {
                        rowsDeleted = sqlDB.delete(getTableName(), getPrimaryKey() + "=" + id, null);
                    } else {
                        rowsDeleted = sqlDB.delete(getTableName(), getPrimaryKey() + "=" + id + " and (" + selection + ")", selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (SQLiteException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        // Runs even when zero rows were deleted or an exception was logged.
        mContext.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        int match = getMapping(sURIMatcher.match(uri));
        SQLiteDatabase sqlDB = getDatabase();
        try {
            switch (match) {
                case COMMON_DIR:
                    rowsUpdated = sqlDB.update(getTableName(), values, selection, selectionArgs);
                    break;
                case COMMON_ID:
                    String id = uri.getLastPathSegment();
                    // Same id and parenthesised-selection handling as delete.
                    if (TextUtils.isEmpty(selection)) {
                        rowsUpdated = sqlDB.update(getTableName(), values, getPrimaryKey() + "=" + id, null);
                    } else {
                        rowsUpdated = sqlDB.update(getTableName(), values, getPrimaryKey() + "=" + id + " and (" + selection + ")", selectionArgs);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (SQLiteException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        mContext.getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
