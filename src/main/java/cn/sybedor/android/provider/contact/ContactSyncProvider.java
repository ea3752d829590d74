/*
 * Maps content URIs for contact sync data onto SQLite tables and views, and runs inserts, bulk
 * inserts, updates, deletes, queries and batches against them. registerMatch hands out consecutive
 * UriMatcher codes from the base class's start value and records, in mMatchMap, which local id
 * each code stands for. mTableMap and mViewMap then turn that id into a table name.
 * registerSQLiteOpenHelper, which reads mMatchMap and so needs registerMatch to run first, binds
 * dup_index codes to one single-file helper and every other code to a per-account helper group
 * chosen by the "account" query parameter. Successful writes notify the request URI and, for some
 * tables, a second per-account or change URI.
 */
package cn.sybedor.android.provider.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.BaseProvider;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.KssDatabaseHelper;
import cn.sybedor.android.utils.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ContactSyncProvider extends BaseProvider {
    
    /**
     * Maps each call() method name to an internal op id; CALL_ARRAY holds the same names as an
     * array and is given to the base class through getCallMathed.
     */
    private static final HashMap CALL_MAP = new HashMap();
    private static final String[] CALL_ARRAY;
    public static final String CALL_REBUILD_DB = "contact_sync_rebuild";
    
    private static final int CALL_ID_REBUILD_DB = 1;
    
    /**
     * Local ids for each kind of URI: odd values are the collection form and even values the
     * single-row "/#" form. These are not UriMatcher codes; registerMatch maps the real codes onto
     * them.
     */
    private static final int SYNC = 1;
    private static final int SYNC_ID = 2;
    private static final int REMOTE = 3;
    private static final int REMOTE_ID = 4;
    private static final int INDEX = 5;
    private static final int INDEX_ID = 6;
    private static final int UPLOAD_VIEW = 7;
    private static final int UPLOAD_VIEW_ID = 8;
    private static final int WRITE_BACK_VIEW = 9;
    private static final int WRITE_BACK_VIEW_ID = 10;
    private static final int CONTACT_ACCOUNT = 11;
    private static final int CONTACT_ACCOUNT_ID = 12;
    private static final int CONTACT_PHOTO = 13;
    private static final int CONTACT_PHOTO_ID = 14;
    private static final int CONTACT_JOIN_VIEW = 15;
    private static final int CONTACT_JOIN_VIEW_ID = 16;
    private static final int RAW_CONTACT_RECYLE = 17;
    private static final int RAW_CONTACT_RECYLE_ID = 18;
    private static final int KSC_CONTACT_DATA = 19;
    private static final int KSC_CONTACT_DATA_ID = 20;
    private static final int VIEW_CONTACT_RECYLE = 21;
    private static final int VIEW_CONTACT_RECYLE_ID = 22;
    
    /**
     * Used only for mOpenHelper, the single database that serves the dup_index codes; all other
     * codes go to per-account databases.
     */
    private static final String DATABASE = "contact_sync.db";
    private static final int DB_VERSION = 5;
    
    /**
     * Set by registerMatch to the match codes reported through getMatchForApplyBatch, and null
     * before that call. It covers the sync, remote, dup_index, recycle and ksc codes plus the
     * contact_account collection code. None of the view codes are in it.
     */
    private int[] BATCH_ARRAY;

    private static final String LOG_TAG = "ContactSyncProvider";
    /**
     * LOGV simply mirrors LOGD, and only gates the timing log in applyBatch.
     */
    private static final boolean LOGD = 
        DebugFlags.getBoolean("ksc.mid.debug.db.contact", false);
    private static final boolean LOGV = LOGD;
    
    /**
     * Query-parameter names read from request URIs. A non-empty "view" switches SYNC to its view
     * name, "limit" and "groupby" pass into the SQL unchanged, and "account" picks the per-account
     * database.
     */
    public static final String PARAM_VIEW = "view";
    public static final String PARAM_RAW_LIMIT = "limit";
    public static final String PARAM_GROUP_BY = "groupby";
    public static final String PARAM_ACCOUNT = "account";
    
    static {
        // Runs once at class load, so CALL_ARRAY already matches CALL_MAP before any instance
        // exists.
        CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
        CALL_ARRAY = (String[]) new ArrayList(CALL_MAP.keySet())
                .toArray(new String[CALL_MAP.size()]);
    }
    
    /**
     * MIME prefixes ending in a dot, so getType only appends the table name. For example,
     * authority "x" gives "vnd.android.cursor.dir/x.", which becomes
     * "vnd.android.cursor.dir/x.contact_sync".
     */
    private final String mBaseDirType;
    private final String mBaseItemType;
    
    /**
     * mMatchMap turns a matcher code into a local id. mTableMap turns a local id into a table or
     * view name. mViewMap holds other names for SYNC and SYNC_ID, used only when the "view"
     * parameter is set.
     */
    private final SparseIntArray mMatchMap = new SparseIntArray();
    private final SparseArray mTableMap = new SparseArray();
    private final SparseArray mViewMap = new SparseArray();
    
    /**
     * Both helpers are created lazily in registerSQLiteOpenHelper, and shutdown closes them and
     * sets them to null.
     */
    private KssDatabaseHelper mOpenHelper;
    private AccountDbHelperGroup mOpenHelperGroup;
    
    /**
     * Makes call() run one at a time, so two rebuilds cannot overlap on this instance.
     */
    private final ReentrantLock mCallLock = new ReentrantLock();
    
    /**
     * Taken at construction and compared with Binder.getCallingPid to tell requests from this
     * process apart from those of other apps.
     */
    private final int mPid = Process.myPid();
    
    public ContactSyncProvider(BaseDataProvider parent, String authority) {
        super(parent, authority);
        
        mBaseDirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
                + authority + ".";
        mBaseItemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"
                + authority + ".";
        
        // The collection id and the single-row id share one table name; the row forms add an _id
        // filter later instead of naming a different table.
        mTableMap.put(SYNC, "contact_sync");
        mTableMap.put(SYNC_ID, "contact_sync");
        mTableMap.put(REMOTE, "remote_contact");
        mTableMap.put(REMOTE_ID, "remote_contact");
        mTableMap.put(INDEX, "dup_index");
        mTableMap.put(INDEX_ID, "dup_index");
        mTableMap.put(UPLOAD_VIEW, "view_contact_upload");
        mTableMap.put(UPLOAD_VIEW_ID, "view_contact_upload");
        mTableMap.put(WRITE_BACK_VIEW, "contact_write_back_data");
        mTableMap.put(WRITE_BACK_VIEW_ID, "contact_write_back_data");
        mTableMap.put(CONTACT_ACCOUNT, 
                "contact_account");
        mTableMap.put(CONTACT_ACCOUNT_ID, 
                "contact_account");
        mTableMap.put(CONTACT_PHOTO, 
                "view_contact_photo");
        mTableMap.put(CONTACT_PHOTO_ID, 
                "view_contact_photo");
        mTableMap.put(CONTACT_JOIN_VIEW, 
                "contact_join_data");
        mTableMap.put(CONTACT_JOIN_VIEW_ID, 
                "contact_join_data");
        mTableMap.put(RAW_CONTACT_RECYLE, 
                "recyle_contact");
        mTableMap.put(RAW_CONTACT_RECYLE_ID, 
                "recyle_contact");
        mTableMap.put(KSC_CONTACT_DATA, 
                "ksc_contact_data");
        mTableMap.put(KSC_CONTACT_DATA_ID, 
                "ksc_contact_data");
        mTableMap.put(VIEW_CONTACT_RECYLE, 
                "view_contact_recyle_data");
        mTableMap.put(VIEW_CONTACT_RECYLE_ID, 
                "view_contact_recyle_data");
        
        // Only SYNC has another name; for any other id, mViewMap.get returns null and query falls
        // back to mTableMap.
        mViewMap.put(SYNC, "contact_sync_view");
        mViewMap.put(SYNC_ID, "contact_sync_view");
    }
    
    /**
     * Only the ksc_contact_data ids are changed; for them, server_id_and_version is built from sid
     * and version in the caller's ContentValues. For example, sid "a9" and version 3 give "a9_3".
     * A missing key yields the text "null" in its place, through String.format.
     */
    private void filterInsertValue(int id, ContentValues cv) {
        switch (id) {
        case KSC_CONTACT_DATA:
        case KSC_CONTACT_DATA_ID: {
                String sid = cv.getAsString("sid");
                String version = cv.getAsString("version");
                cv.put("server_id_and_version", 
                        String.format("%s_%s", sid, version));
            }
        }
    }
    
    /**
     * Binder.getCallingPid returns this process's own pid when the caller is in this process or
     * when no binder call is in progress, so both cases count as self.
     */
    private boolean isCallingFromSelf() {
        return Binder.getCallingPid() == mPid;
    }
    
    /**
     * Clears the account's tables and re-runs the helper's onCreate, all in one transaction.
     * getRealHelper throws IllegalArgumentException for an empty account before anything is
     * opened. On SQLException the failure is logged and the transaction ends without success,
     * which rolls the deletes back. Every path returns null. The dup_index database is never
     * touched, because it is a separate file.
     */
    private Bundle rebuildDB(String account) {
        SQLiteOpenHelper realHelper = getRealHelper(mOpenHelperGroup, account);
        // may throw SQLiteException
        SQLiteDatabase db = realHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("contact_sync", null, null);
            db.delete("remote_contact", null, null);
            db.delete("contact_account", null, null);
            db.delete("recyle_contact", null, null);
            db.delete("ksc_contact_data", null, null);
            db.delete("contact_account", null, null);
            // Runs while the same transaction is still open, so the deletes and the creation step
            // commit or roll back together.
            realHelper.onCreate(db);
            db.setTransactionSuccessful();
            return null;
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "Rebuild DB failed.", e);
            return null;
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Applies each operation through mParent, so every one goes back through the parent provider's
     * dispatch and can read earlier entries in results as back-references. Callers may pass a
     * shared results array and a start offset; otherwise a new array is made from 0. For example,
     * count 3 and index 2 fill results[2] through results[4]. On SQLException nothing from the
     * batch is kept.
     */
    @Override
    public ContentProviderResult[] applyBatch(SQLiteDatabase db,
            ArrayList operations, ContentProviderResult[] results,
            int index) throws OperationApplicationException {
        final int count = operations.size();
        // A passed-in array must already have room for index + count entries; only a null array
        // gets a fresh one sized to count.
        if (results == null) {
            results = new ContentProviderResult[count];
            index = 0;
        }
        long startTime = System.currentTimeMillis();
        // A single operation is not wrapped, so it commits on its own; only batches of two or more
        // share one transaction.
        if (count > 1)
            db.beginTransaction();
        try {
            for (int i = 0; i < count; i ++) {
                ContentProviderOperation operation =
                    (ContentProviderOperation) operations.get(i);
                results[i + index] = operation.apply(mParent, results, i + index);
            }
            if (count > 1)
                db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.d(LOG_TAG, "DB applyBatch failed.", e);
            throw new OperationApplicationException(e);
        } finally {
            if (count > 1)
                db.endTransaction();
        }
        if (LOGV) 
            Logger.verbose(LOG_TAG, 
                    String.format("applyBatch durration=%d, count:%d", 
                            System.currentTimeMillis() - startTime, count));
        return results;
    }
    
    /**
     * Writes each row with InsertHelper.replace in one transaction and counts rows that got a
     * positive row id. One change notice is sent for the whole batch, not one per row. If any
     * SQLException occurs, 0 is returned and the transaction rolls back, even if rows were counted
     * before the failure.
     */
    @Override
    protected int bulkInsert(SQLiteDatabase db, int table, Uri uri, 
            ContentValues[] values) {
        // The table argument is a matcher code; it is turned into the local id first, and that id
        // drives every later choice.
        int id = mMatchMap.get(table);
        String tableName = (String) mTableMap.get(id);
        int result = 0;
        DatabaseUtils.InsertHelper helper =
            new DatabaseUtils.InsertHelper(db, tableName);
        db.beginTransaction();
        try {
            for (int i = 0; i < values.length; i ++) {
                ContentValues cv = values[i];
                filterInsertValue(id, cv);
                
                // Replace means a row that clashes with an existing key overwrites it and still
                // counts as inserted.
                long rID = helper.replace(cv);
                if (rID > 0)
                    result ++;
            }
            if (result > 0 && uri != null)
                mResolver.notifyChange(uri, null, false);
            // Recycle and ksc rows also feed the per-account recycle view, so its URI for the same
            // account is notified as well.
            if (id == RAW_CONTACT_RECYLE || id == KSC_CONTACT_DATA) {
                String account = uri.getQueryParameter(PARAM_ACCOUNT);
                mResolver.notifyChange(
                        ViewContactRecyleData.getAccountUri(account), 
                        null, false);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "Bulk insert DB failed.", e);
            return 0;
        } finally {
            helper.close();
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Holds mCallLock for the whole call, and the finally block releases it even when the rebuild
     * throws. For the rebuild method, arg is the account name.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        mCallLock.lock();
        try {
            int op = (Integer) CALL_MAP.get(method);
            Bundle result = null;
            switch (op) {
            case CALL_ID_REBUILD_DB:
                result = rebuildDB(arg);
                break;
            default:
                result = super.call(method, arg, extras);
                break;
            }
            return result;
        } finally {
            mCallLock.unlock();
        }
    }
    
    /**
     * Calls from other processes get 0 and change nothing. Row URIs add an _id filter taken from
     * the last path segment, and view codes fail with IllegalArgumentException. Notifications are
     * sent only when at least one row was deleted.
     */
    @Override
    public int delete(SQLiteDatabase db, int table, Uri uri, String whereStr,
            String[] whereArgs) {
        if (!isCallingFromSelf())
            return 0;
        
        int id = mMatchMap.get(table);
        String tableName = (String) mTableMap.get(id);
        where: {
            switch (id) {
            case SYNC:
            case REMOTE:
            case INDEX:
            case CONTACT_ACCOUNT:
            case RAW_CONTACT_RECYLE:
            case KSC_CONTACT_DATA:
                break where;
            case SYNC_ID:
            case REMOTE_ID:
            case INDEX_ID:
            case CONTACT_ACCOUNT_ID:
            case RAW_CONTACT_RECYLE_ID:
            case KSC_CONTACT_DATA_ID:
                // For example, ".../remote_contact/7" with where "sid=?" deletes only rows
                // matching both _id=7 and sid=?.
                whereStr = SqlUtils.concatenateWhere("_id=" + ContentUris.parseId(uri), 
                        whereStr);
                break where;
            default:
                throw new IllegalArgumentException("Unknown URI: " 
                        + uri + " from (" 
                        + mContext.getPackageName() + ":" + LOG_TAG + ")");
            }
        }
        
        int result = db.delete(tableName, whereStr, whereArgs);
        if (result > 0 && uri != null) {
            mResolver.notifyChange(uri, null, false);
            // Unlike insert and bulkInsert, the recycle single-row id is listed here as well, so
            // deleting one recycle row also refreshes the account's recycle view.
            if (id == RAW_CONTACT_RECYLE || id == RAW_CONTACT_RECYLE_ID
                    || id == KSC_CONTACT_DATA) {
                String account = uri.getQueryParameter(PARAM_ACCOUNT);
                mResolver.notifyChange(
                        ViewContactRecyleData.getAccountUri(account), 
                        null, false);
            }
        }
        return result;
    }
    
    /**
     * Returns the names registered in the static block; at present that is just the rebuild
     * method.
     */
    @Override
    protected String[] getCallMathed() {
        return CALL_ARRAY;
    }

    @Override
    protected int[] getMatchForApplyBatch() {
        return BATCH_ARRAY;
    }
    
    /**
     * Takes 22 consecutive codes from start, in the same order as the local ids, so code = start +
     * (id - 1). For example, start 100 gives syncMatch 100, syncIdMatch 101 and
     * viewContactRecyleIdMatch 121. Each code then goes into mMatchMap and is added to the
     * matcher. This must run before registerSQLiteOpenHelper and before getMatchForApplyBatch has
     * any codes to return.
     */
    @Override
    protected int registerMatch(UriMatcher matcher, int start) {
        int index = start;
        int syncMatch = index ++;
        int syncIdMatch = index ++;
        int remoteMatch = index ++;
        int remoteIdMatch = index ++;
        int indexMatch = index ++;
        int indexIdMatch = index ++;
        int uploadViewMatch = index ++;
        int uploadViewIdMatch = index ++;
        int writeBackViewMatch = index ++;
        int writeBackViewIdMatch = index ++;
        int contactAccountMatch = index ++;
        int contactAccountIdMatch = index ++;
        int contactPhotoMatch = index ++;
        int contactPhotoIdMatch = index ++;
        int contactJoinViewMatch = index ++;
        int contactJoinViewIdMatch = index ++;
        int rawContactRecyleMatch = index ++;
        int rawContactRecyleIdMatch = index ++;
        int kscContactDataMatch = index ++;
        int kscContactDataIdMatch = index ++;
        int viewContactRecyleMatch = index ++;
        int viewContactRecyleIdMatch = index ++;
        
        // Only these codes are reported for batches; the upload, write-back, photo, join and
        // recycle view codes and the contact_account row code are left out.
        BATCH_ARRAY = new int[] {
                syncMatch, syncIdMatch,
                remoteMatch, remoteIdMatch,
                indexMatch, indexIdMatch,
                contactAccountMatch,
                rawContactRecyleMatch,
                rawContactRecyleIdMatch,
                kscContactDataMatch,
                kscContactDataIdMatch,
        };
        mMatchMap.put(syncMatch, SYNC);
        mMatchMap.put(syncIdMatch, SYNC_ID);
        mMatchMap.put(remoteMatch, REMOTE);
        mMatchMap.put(remoteIdMatch, REMOTE_ID);
        mMatchMap.put(indexMatch, INDEX);
        mMatchMap.put(indexIdMatch, INDEX_ID);
        mMatchMap.put(uploadViewMatch, UPLOAD_VIEW);
        mMatchMap.put(uploadViewIdMatch, UPLOAD_VIEW_ID);
        mMatchMap.put(writeBackViewMatch, WRITE_BACK_VIEW);
        mMatchMap.put(writeBackViewIdMatch, WRITE_BACK_VIEW_ID);
        mMatchMap.put(contactAccountMatch, CONTACT_ACCOUNT);
        mMatchMap.put(contactAccountIdMatch, CONTACT_ACCOUNT_ID);
        mMatchMap.put(contactPhotoMatch, CONTACT_PHOTO);
        mMatchMap.put(contactPhotoIdMatch, CONTACT_PHOTO_ID);
        mMatchMap.put(contactJoinViewMatch, CONTACT_JOIN_VIEW);
        mMatchMap.put(contactJoinViewIdMatch, 
                CONTACT_JOIN_VIEW_ID);
        mMatchMap.put(rawContactRecyleMatch, 
                RAW_CONTACT_RECYLE);
        mMatchMap.put(rawContactRecyleIdMatch, 
                RAW_CONTACT_RECYLE_ID);
        mMatchMap.put(kscContactDataMatch, 
                KSC_CONTACT_DATA);
        mMatchMap.put(kscContactDataIdMatch, 
                KSC_CONTACT_DATA_ID);
        mMatchMap.put(viewContactRecyleMatch, 
                VIEW_CONTACT_RECYLE);
        mMatchMap.put(viewContactRecyleIdMatch, 
                VIEW_CONTACT_RECYLE_ID);
        
        // In each pair, the plain path is the collection and "/#" matches a numeric row id.
        String authority = mAuthority;
        matcher.addURI(authority, "contact_sync", 
                syncMatch);
        matcher.addURI(authority, "contact_sync/#", 
                syncIdMatch);
        matcher.addURI(authority, "remote_contact", 
                remoteMatch);
        matcher.addURI(authority, "remote_contact/#", 
                remoteIdMatch);
        matcher.addURI(authority, "dup_index", 
                indexMatch);
        matcher.addURI(authority, "dup_index/#", 
                indexIdMatch);
        matcher.addURI(authority, "view_contact_upload", 
                uploadViewMatch);
        matcher.addURI(authority, "view_contact_upload/#", 
                uploadViewIdMatch);
        matcher.addURI(authority, "contact_write_back_data", 
                writeBackViewMatch);
        matcher.addURI(authority, "contact_write_back_data/#", 
                writeBackViewIdMatch);
        matcher.addURI(authority, "contact_account", 
                contactAccountMatch);
        matcher.addURI(authority, "contact_account/#", 
                contactAccountIdMatch);
        matcher.addURI(authority, "view_contact_photo", 
                contactPhotoMatch);
        matcher.addURI(authority, 
                "view_contact_photo/#", 
                contactPhotoIdMatch);
        matcher.addURI(authority, "contact_join_data", 
                contactJoinViewMatch);
        matcher.addURI(authority, 
                "contact_join_data/#", 
                contactJoinViewIdMatch);
        matcher.addURI(authority, "recyle_contact", 
                rawContactRecyleMatch);
        matcher.addURI(authority, "recyle_contact/#", 
                rawContactRecyleIdMatch);
        matcher.addURI(authority, "ksc_contact_data", 
                kscContactDataMatch);
        matcher.addURI(authority,
                "ksc_contact_data/#", 
                kscContactDataIdMatch);
        matcher.addURI(authority, "view_contact_recyle_data", 
                viewContactRecyleMatch);
        matcher.addURI(authority, 
                "view_contact_recyle_data/#", 
                viewContactRecyleIdMatch);
         
        return VIEW_CONTACT_RECYLE_ID;
    }
    
    /**
     * Fills dst with one helper per matcher code, by walking mMatchMap, which stays empty until
     * registerMatch has run. Only the dup_index codes share the single database file. Every other
     * code gets the account group, and getRealHelper resolves it to one account's database on each
     * request.
     */
    @Override
    protected void registerSQLiteOpenHelper(SparseArray dst) {
        KssDatabaseHelper dbHelper;
        if (mOpenHelper == null) {
            mOpenHelper = new KssDatabaseHelper(mContext,
                    DATABASE, DB_VERSION, ContactIndexData.table);
        }
        dbHelper = mOpenHelper;
        
        if (mOpenHelperGroup == null) {
            mOpenHelperGroup = new AccountDbHelperGroup(mContext, 
                    new ContactDbHelperFactory(this));
        }
        
        AccountDbHelperGroup accountDbs = mOpenHelperGroup;
        final int count = mMatchMap.size();
        for (int codeIndex = 0; codeIndex < count; codeIndex++) {
            int match = mMatchMap.keyAt(codeIndex);
            int id = mMatchMap.valueAt(codeIndex);
            // Only the dup_index collection and row codes use the single shared helper; they need
            // no account parameter.
            if (id == INDEX || id == INDEX_ID) {
                dst.put(match, dbHelper);
            } else {
                dst.put(match, accountDbs);
            }
        }
    }

    /**
     * Clearing the fields lets a later registerSQLiteOpenHelper build new helpers instead of
     * reusing closed ones.
     */
    @Override
    protected void shutdown() {
        super.shutdown();
        
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
        if (mOpenHelperGroup != null) {
            mOpenHelperGroup.close();
            mOpenHelperGroup = null;
        }
    }

    /**
     * Accepts fewer tables than delete: only sync, remote, dup_index and contact_account, in
     * collection or row form. Recycle and ksc URIs reach the default branch and throw. Calls from
     * other processes get 0.
     */
    @Override
    public int update(SQLiteDatabase db, int table, Uri uri,
            ContentValues values, String whereStr, String[] whereArgs) {
        if (!isCallingFromSelf())
            return 0;
        
        int id = mMatchMap.get(table);
        String tableName = (String) mTableMap.get(id);
        where: {
            switch (id) {
            case SYNC:
            case REMOTE:
            case INDEX:
            case CONTACT_ACCOUNT:
                break where;
            case SYNC_ID:
            case REMOTE_ID:
            case INDEX_ID:
            case CONTACT_ACCOUNT_ID:
                whereStr = SqlUtils.concatenateWhere("_id=" + ContentUris.parseId(uri), 
                        whereStr);
                break where;
            default:
                throw new IllegalArgumentException("Unknown URI: " 
                        + uri + " from (" 
                        + mContext.getPackageName() + ":" + LOG_TAG + ")");
            }
        }
        
        int result = db.update(tableName, values, whereStr, whereArgs);
        if (result > 0 && uri != null) {
            mResolver.notifyChange(uri, null, false);
            // Only the remote_contact collection form also notifies the contact change URI; a
            // row-form update notifies just the request URI.
            if (id == REMOTE)
                mResolver.notifyChange(ContactChangeUris.getUri(""), 
                        null, false);
        }
        return result;
    } 
    
    /**
     * The same six collection tables that insert accepts; row and view codes return false.
     */
    @Override
    protected boolean isSupportBulkInsert(int table) {
        int id = mMatchMap.get(table);
        return id == SYNC
                || id == REMOTE
                || id == INDEX
                || id == CONTACT_ACCOUNT
                || id == RAW_CONTACT_RECYLE
                || id == KSC_CONTACT_DATA
                ;
    }
    
    /**
     * Collection ids get the dir prefix and row ids get the item prefix, plus the table name. A
     * code missing from mMatchMap reads as 0 from SparseIntArray, which matches no case and
     * throws.
     */
    @Override
    public String getType(Uri uri, int table) {
        String result = null;
        int id = mMatchMap.get(table);
        mark: {
            switch (id) {
            case SYNC:
                result = mBaseDirType + "contact_sync";
                break mark;
            case SYNC_ID:
                result = mBaseItemType + "contact_sync";
                break mark;
            case REMOTE:
                result = mBaseDirType + "remote_contact";
                break mark;
            case REMOTE_ID:
                result = mBaseItemType + "remote_contact";
                break mark;
            case INDEX:
                result = mBaseDirType + "dup_index";
                break mark;
            case INDEX_ID:
                result = mBaseItemType 
                        + "dup_index";
                break mark;
            case CONTACT_ACCOUNT:
                result = mBaseDirType 
                        + "contact_account";
                break mark;
            case CONTACT_ACCOUNT_ID:
                result = mBaseItemType 
                        + "contact_account";
                break mark;
            case CONTACT_PHOTO:
                result = mBaseDirType 
                        + "view_contact_photo";
                break mark;
            case CONTACT_PHOTO_ID:
                result = mBaseItemType 
                        + "view_contact_photo";
                break mark;
            case RAW_CONTACT_RECYLE:
                result = mBaseDirType 
                        + "recyle_contact";
                break mark;
            case RAW_CONTACT_RECYLE_ID:
                result = mBaseItemType 
                        + "recyle_contact";
                break mark;
            case KSC_CONTACT_DATA:
                result = mBaseDirType 
                    + "ksc_contact_data";
                break mark;
            case KSC_CONTACT_DATA_ID:
                result = mBaseItemType 
                        + "ksc_contact_data";
                break mark;
            case VIEW_CONTACT_RECYLE:
                result = mBaseDirType + "view_contact_recyle_data";
                break mark;
            case VIEW_CONTACT_RECYLE_ID:
                result = mBaseItemType + "view_contact_recyle_data";
                break mark;
            case UPLOAD_VIEW:
                result = mBaseDirType + "view_contact_upload";
                break mark;
            case UPLOAD_VIEW_ID:
                result = mBaseItemType + "view_contact_upload";
                break mark;
            case WRITE_BACK_VIEW:
                result = mBaseDirType + "contact_write_back_data";
                break mark;
            case WRITE_BACK_VIEW_ID:
                result = mBaseItemType + "contact_write_back_data";
                break mark;
            case CONTACT_JOIN_VIEW:
                result = mBaseDirType + "contact_join_data";
                break mark;
            case CONTACT_JOIN_VIEW_ID:
                result = mBaseItemType + "contact_join_data";
                break mark;
            default:
                throw new IllegalArgumentException("Unknown URI: " 
                        + uri + " from (" 
                        + mContext.getPackageName() + ":" + LOG_TAG + ")");
            }
        }
        return result;
    }
    
    /**
     * Account-group helpers are resolved with the "account" query parameter of the request URI;
     * any other helper goes to the base class.
     */
    @Override
    protected SQLiteOpenHelper getRealHelper(SQLiteOpenHelper helpers,
            int table, Uri uri) {
        if (helpers instanceof AccountDbHelperGroup) {
            String account = uri.getQueryParameter(PARAM_ACCOUNT);
            return getRealHelper((AccountDbHelperGroup) helpers, account);
        }
        return super.getRealHelper(helpers, table, uri);
    }
    
    /**
     * Fails before touching any database when the account is null or empty, so every
     * account-database URI must carry the "account" parameter.
     */
    protected SQLiteOpenHelper getRealHelper(AccountDbHelperGroup helpers,
            String account) {
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException(
                    "Miss account info in Uri query.");
        }
        return helpers.getHelper(account);
    }
    
    /**
     * Accepts only the six collection tables; their row forms throw. After filterInsertValue runs,
     * the row is written through SqlUtils.insertWithOnConflict. A positive row id gives the
     * request URI with that id appended to its path, and that new URI is what gets notified. Calls
     * from other processes that do not target remote_contact get null.
     */
    @Override
    public Uri insert(SQLiteDatabase db, int table, Uri uri, 
            ContentValues values) {
        Uri result = null;
        int id = mMatchMap.get(table);
        /* Other processes may only insert into remote_contact. */
        if (!isCallingFromSelf() && id != REMOTE) {
            return result;
        }
        String tableName = (String) mTableMap.get(id);
        where: {
            switch (id) {
            case SYNC:
            case REMOTE:
            case INDEX:
            case CONTACT_ACCOUNT:
            case RAW_CONTACT_RECYLE:
            case KSC_CONTACT_DATA:
                break where;
            case SYNC_ID:
            case REMOTE_ID:
            case INDEX_ID:
            case CONTACT_ACCOUNT_ID:
            case RAW_CONTACT_RECYLE_ID:
            case KSC_CONTACT_DATA_ID:
                throw new IllegalArgumentException("URI not support insert: " 
                        + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " 
                        + uri + " from (" 
                        + mContext.getPackageName() + ":" + LOG_TAG + ")");
            }
        }
        
        // Runs before the write, so a ksc row stores the derived server_id_and_version key in the
        // same insert.
        filterInsertValue(id, values);
        
        // The conflict-handling code 4 is passed through to SqlUtils unchanged.
        long index = SqlUtils.insertWithOnConflict(db, tableName, null, values, 
                4);
        // For example, row id 12 on ".../remote_contact" gives a result with "/12" appended to the
        // path, and that URI is notified.
        if (index > 0) {
            result = ContentUris.withAppendedId(uri, index);
            mResolver.notifyChange(result, null, false);
            if (id == REMOTE)
                mResolver.notifyChange(ContactChangeUris.getUri(""), null, false);
            
            if (id == RAW_CONTACT_RECYLE || id == KSC_CONTACT_DATA) {
                String account = uri.getQueryParameter(PARAM_ACCOUNT);
                mResolver.notifyChange(
                        ViewContactRecyleData.getAccountUri(account), 
                        null, false);
            }
        }
        return result;
    }
    
    /**
     * Builds one SQLiteQueryBuilder query on the resolved table or view, passing the raw "limit"
     * and "groupby" parameters through as LIMIT and GROUP BY. Row forms add an _id filter from the
     * URI. Only cursors returned to other processes get a notification URI.
     */
    @Override
    public Cursor query(SQLiteDatabase db, int table, Uri uri, 
            String[] projection, String selection, String[] selectionArgs, 
            String sortOrder) {
        int id = mMatchMap.get(table);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor result = null;
        
        String groupBy = null;
        String tableName = null;
        String limit = null;
        // A non-empty "view" parameter has an effect only for SYNC and SYNC_ID, the only ids in
        // mViewMap.
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_VIEW))) {
            tableName = (String) mViewMap.get(id);
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_RAW_LIMIT))) {
            limit = uri.getQueryParameter(PARAM_RAW_LIMIT);
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_GROUP_BY))) {
            groupBy = uri.getQueryParameter(PARAM_GROUP_BY);
        }
        // The plain table is used when no view was asked for, or when the id has no view name.
        if (tableName == null)
            tableName = (String) mTableMap.get(id);
        if (tableName != null)
            qb.setTables(tableName);
        
        switch (id) {
        case SYNC:
        case REMOTE:
        case INDEX:
        case UPLOAD_VIEW:
        case WRITE_BACK_VIEW:
        case CONTACT_ACCOUNT:
        case CONTACT_PHOTO:
        case CONTACT_JOIN_VIEW:
        case RAW_CONTACT_RECYLE:
        case KSC_CONTACT_DATA:
        case VIEW_CONTACT_RECYLE:
            result = qb.query(db, projection, selection, selectionArgs, groupBy, 
                    null, sortOrder, limit);
            break;
        case SYNC_ID:
        case REMOTE_ID:
        case INDEX_ID:
        case UPLOAD_VIEW_ID:
        case WRITE_BACK_VIEW_ID:
        case CONTACT_ACCOUNT_ID:
        case CONTACT_PHOTO_ID:
        case CONTACT_JOIN_VIEW_ID:
        case RAW_CONTACT_RECYLE_ID:
        case KSC_CONTACT_DATA_ID:
        case VIEW_CONTACT_RECYLE_ID:
            // For example, ".../contact_sync/5" with selection "state=1" queries rows matching
            // both _id=5 and state=1.
            selection = SqlUtils.concatenateWhere("_id=" + ContentUris.parseId(uri), 
                    selection);
            result = qb.query(db, projection, selection, selectionArgs, groupBy, 
                    null, sortOrder, limit);
            break;
        default:
            result = null;
            break;
        }
        
        // Cursors returned to other processes watch the request URI, so the notifyChange calls in
        // the write methods reach them.
        if (!isCallingFromSelf())
            result.setNotificationUri(mResolver, uri);
        return result;
    }
}
