/*
 * Sub-provider serving the remote_sms table of per-account SMS backup databases through a parent
 * BaseDataProvider. registerMatch claims two URI codes, one for the collection and one for a
 * single row by id, and registerSQLiteOpenHelper maps both codes to one AccountDbHelperGroup that
 * opens a database per account named in the URI. Insert, bulk insert, update, delete and the
 * rebuild call do nothing unless the caller runs in this provider's own process. Queries serve any
 * caller. Inserts stamp each row with a content hash and then delete older op_version rows that
 * share it.
 */
package cn.sybedor.android.provider.sms;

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
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.BaseProvider;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SmsBackupProvider extends BaseProvider {
    private static final String LOG_TAG = "SmsProvider";
    
    /**
     * Optional URI query parameters: table and view choose the target in query, limit and groupby
     * are passed to SQLiteQueryBuilder after pattern checks, and account selects the per-account
     * database in getRealHelper.
     */
    public static final String PARAM_TABLE_NAME = "table";
    public static final String PARAM_VIEW = "view";
    public static final String PARAM_RAW_LIMIT = "limit";
    public static final String PARAM_GROUP_BY = "groupby";
    public static final String PARAM_ACCOUNT = "account";
    
    private static final String DATABASE = "sms_backup.db";
    private static final int DB_VERSION = 4;
    private static final boolean LOGD = DebugFlags.getBoolean("ksc.mid.debug.db.sms", false);
    private static final boolean LOGV = LOGD;
    
    /**
     * Internal route types; mMatchMap translates the matcher codes assigned in registerMatch into
     * these.
     */
    private static final int SMS = 1;
    private static final int SMS_ID = 2;
    
    /**
     * Accepts a row count or "offset,count", for example " 20 " or "10, 20"; anything else is
     * rejected before it reaches SQL.
     */
    private static final Pattern LIMIT_PATTERN =
            Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
    /**
     * Accepts a comma-separated list of identifiers with dots allowed, for example "address, type"
     * or "r.thread"; expressions and parentheses fail the match.
     */
    private static final Pattern GROUP_BY_PATTERN =
            Pattern.compile("\\s*[A-Za-z_][A-Za-z0-9_.]*\\s*(,\\s*[A-Za-z_][A-Za-z0-9_.]*\\s*)*");

    private final String mBaseDirType;
    private final String mBaseItemType;
    
    /**
     * isCallingFromSelf compares the binder caller's pid with this value, captured at
     * construction.
     */
    private final int mPid = Process.myPid();
    
    private final SparseIntArray mMatchMap = new SparseIntArray();
    /**
     * query reads mViewMap when the view parameter is set. A missing entry yields null there,
     * after which the route's table from mTableMap is used.
     */
    private final SparseArray mTableMap = new SparseArray();
    private final SparseArray mViewMap = new SparseArray();
    
    /**
     * Holds both matcher codes once registerMatch has run; getMatchForApplyBatch returns it as is.
     */
    private int[] BATCH_ARRAY;

    /**
     * Created lazily in registerSQLiteOpenHelper and released and cleared in shutdown.
     */
    private AccountDbHelperGroup mOpenHelperGroup;
    
    private static final int CALL_ID_REBUILD_DB = 1;
    public static final String CALL_REBUILD_DB = "sms_rebuild";
    
    /**
     * Maps call method names to ids. CALL_ARRAY is its key set, returned by getCallMathed.
     */
    private static final HashMap CALL_MAP = new HashMap();
    private static final String[] CALL_ARRAY;
    static {
        CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
        CALL_ARRAY = (String[]) new ArrayList(CALL_MAP.keySet()).toArray(new String[CALL_MAP.size()]);
    }
    
    public SmsBackupProvider(BaseDataProvider parent, String authority) {
        super(parent, authority);
        
        // MIME prefixes ending in a dot; getType appends "remote_sms" to them.
        mBaseDirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + authority + ".";
        mBaseItemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + authority + ".";
        
        // Both routes use the same table; SMS_ID only adds an _id filter.
        mTableMap.put(SMS, "remote_sms");
        mTableMap.put(SMS_ID, "remote_sms");
    }
    
    /**
     * The hash covers address, date, type, subject and body, so two rows with the same content get
     * the same hash whatever their other columns. DATE must be present: getAsLong returns a Long
     * that is unboxed into a long here. Null strings format as "null".
     */
    private void fillRemoteSmsHashCode(ContentValues value) {
        String address = value.getAsString(SmsRemoteData.ADDRESS);
        long date = value.getAsLong(SmsRemoteData.DATE);
        String type = value.getAsString(SmsRemoteData.TYPE);
        String subject = value.getAsString(SmsRemoteData.SUBJECT);
        String body = value.getAsString(SmsRemoteData.BODY);
        int hash = String.format("address:%s;date:%d;type:%s;subject:%s;body:%s", 
                address, date, type, subject, body).hashCode();
        value.put(SmsRemoteData.HASH, hash);
    }
    
    private boolean isCallingFromSelf() {
        return Binder.getCallingPid() == mPid;
    }
    
    /**
     * Counts sqlite_master entries of type table or view with the given name. query uses it to
     * check the table parameter before the name goes into the FROM clause.
     */
    private boolean isTableInDb(SQLiteDatabase db, String name) {
        return DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM sqlite_master WHERE type IN ('table','view') AND name=?",
                new String[]{name}) > 0;
    }
    
    /**
     * Drops remote_sms and reruns the helper's onCreate inside one transaction. On SQLException
     * the transaction ends without being marked successful, so the drop is rolled back, and the
     * failure is only logged. An empty account throws IllegalArgumentException; otherwise the
     * result is null.
     */
    private Bundle rebuildDB(String account) {
        SQLiteOpenHelper helper = getRealHelper(mOpenHelperGroup, account);
        SQLiteDatabase db = helper.getWritableDatabase();
        
        db.beginTransaction();
        try {
            String query = "DROP TABLE IF EXISTS remote_sms";
            db.execSQL(query);
            helper.onCreate(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "Rebuild DB failed.", e);
        } finally {
            db.endTransaction();
        }
        return null;
    }
    
    /**
     * Applies each operation against the parent provider and writes each result into oper at index
     * i + actionNum, so several calls can fill one shared array; a passed-in oper must have room
     * for actionNum + numOperations entries. When oper is null, a fresh array sized to this batch
     * is used and the offset resets to 0. A transaction is opened only for more than one
     * operation, and an SQLException is rethrown as OperationApplicationException.
     */
    @Override
    public ContentProviderResult[] applyBatch(SQLiteDatabase db, ArrayList operations,
            ContentProviderResult[] oper, int actionNum)
            throws OperationApplicationException {
        int numOperations = operations.size();
        if(oper == null) {
            oper = new ContentProviderResult[numOperations];
            actionNum = 0;
        }
        // The start time matters only for the LOGV duration message below.
        long time = System.currentTimeMillis();
        if(numOperations > 1) {
            db.beginTransaction();
        }
        try {
            for (int i = 0; i < numOperations; i++) {
                oper[i+actionNum] = 
                        ((ContentProviderOperation)operations.get(i)).apply(
                                mParent, oper, i+actionNum);
            }
            if(numOperations > 1) {
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.d(LOG_TAG, "DB applyBatch failed.", e);
            throw new OperationApplicationException(e);
        } finally {
            if(numOperations > 1) {
                db.endTransaction();
            }
        }
        if(LOGV) {
            time = System.currentTimeMillis() - time;
            Logger.v(LOG_TAG, String.format("applyBatch durration=%d, count:%d", time, numOperations));
        }
        return oper;
    }
    
    /**
     * Stores every row with replace, so a row that conflicts on a unique key is overwritten, and
     * counts the rows whose replace returned a positive id. It then prunes older versions across
     * the whole table in the same transaction. On SQLException the whole batch rolls back and 0 is
     * returned, even if rows had been counted.
     */
    @Override
    protected int bulkInsert(SQLiteDatabase db, int match, Uri uri,
            ContentValues[] values) {
        // Other processes cannot insert; they get 0 rows.
        if(!isCallingFromSelf()) {
            return 0;
        }
        int type = mMatchMap.get(match);
        String tableName = (String) mTableMap.get(type);
        
        int result = 0;
        DatabaseUtils.InsertHelper helper = null;
        db.beginTransaction();
        try {
            helper = new DatabaseUtils.InsertHelper(db, tableName);
            
            for (int i = 0; i < values.length; i++) {
                ContentValues value = values[i];
                // Adds HASH to the caller's ContentValues object itself.
                fillRemoteSmsHashCode(value);
                
                if(helper.replace(value) > 0) {
                    result ++;
                }
            }
            // keep only the newest op_version of each message hash
            db.execSQL(" delete from remote_sms where op_version not in ( select max(op_version) from remote_sms as r where r.hash = remote_sms.hash )");
            // After the prune, a hash with rows at op_version 3 and 5 keeps only the 5 row. A row
            // with a NULL op_version is never removed, because NOT IN evaluates to NULL for it.
            // The notification goes out before the transaction commits.
            if(result > 0 && uri != null) {
                mResolver.notifyChange(uri, null, false);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "Bulk insert DB failed.", e);
            return 0;
        } finally {
            if(helper != null) {
                helper.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Routes sms_rebuild to rebuildDB, with arg as the account, only for callers in this process;
     * other callers get null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        int call = (Integer) CALL_MAP.get(method);
        switch (call) {
        case CALL_ID_REBUILD_DB:
            if(!isCallingFromSelf()) {
                return null;
            }
            return rebuildDB(arg);
        default:
            return super.call(method, arg, extras);
        }
    }

    /**
     * For a single-row URI, the id parsed from the last path segment is ANDed with any given
     * selection. Observers of the given URI are notified only when rows were removed.
     */
    @Override
    public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
            String[] selectionArgs) {
        if(!isCallingFromSelf()) {
            return 0;
        }
        
        int type = mMatchMap.get(match);
        String tableName = (String) mTableMap.get(type);
        
        switch (type) {
        case SMS: break;
        case SMS_ID:
            long id = ContentUris.parseId(uri);
            selection = SqlUtils.concatenateWhere(BaseColumns._ID+"="+id, selection);
            break;
        default: throw new IllegalArgumentException(
                "Unknown URI: "+ uri +" from ("+mContext.getPackageName()+":"+LOG_TAG+")");
        }
        
        int result = db.delete(tableName, selection, selectionArgs);
        if(result > 0 && uri != null) {
            mResolver.notifyChange(uri, null, false);
        }
        return result;
    }

    @Override
    protected String[] getCallMathed() {
        return CALL_ARRAY;
    }

    @Override
    protected int[] getMatchForApplyBatch() {
        return BATCH_ARRAY;
    }

    /**
     * When the registered helper is the per-account group, the account query parameter picks the
     * database, and a missing or empty account throws IllegalArgumentException.
     */
    @Override
    protected SQLiteOpenHelper getRealHelper(SQLiteOpenHelper helper, int match, Uri uri) {
        if(helper instanceof AccountDbHelperGroup) {
            String account = uri.getQueryParameter("account");
            if(TextUtils.isEmpty(account)) {
                throw new IllegalArgumentException("Miss account info in Uri query.");
            }
            return ((AccountDbHelperGroup) helper).getHelper(account);
        } else {
            return super.getRealHelper(helper, match, uri);
        }
    }
    
    /**
     * Same account check for callers that hold the account as a plain string, such as rebuildDB.
     */
    protected SQLiteOpenHelper getRealHelper(AccountDbHelperGroup group, String account) {
        if(TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("Miss account info in Uri query.");
        }
        return group.getHelper(account);
    }

    /**
     * For example, with authority A the collection type is "vnd.android.cursor.dir/A.remote_sms"
     * and the single-row type is "vnd.android.cursor.item/A.remote_sms".
     */
    @Override
    public String getType(Uri uri, int match) {
        int type = mMatchMap.get(match);
        String result;
        switch (type) {
        case SMS:
            result = mBaseDirType + "remote_sms";
            break;
        case SMS_ID:
            result = mBaseItemType + "remote_sms";
            break;
        default: throw new IllegalArgumentException(
                "Unknown URI: "+ uri +" from ("+mContext.getPackageName()+":"+LOG_TAG+")");
        }
        return result;
    }

    /**
     * Only the collection URI accepts inserts, and the new row replaces any conflicting row. On
     * success, older op_versions with the same hash are deleted, and the row URI is returned and
     * notified. Returns null for other processes or when the insert gives no positive row id.
     */
    @Override
    public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
        Uri result = null;
        int type = mMatchMap.get(match);
        if(!isCallingFromSelf()) {
            return result;
        }
        
        String tableName = (String) mTableMap.get(type);
        
        switch (type) {
        case SMS:
            fillRemoteSmsHashCode(values);
            long rowId = SqlUtils.insertWithOnConflict(db, 
                    tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if(rowId > 0) {
                result = ContentUris.withAppendedId(uri, rowId);
                // fillRemoteSmsHashCode put HASH as an int, and getAsString renders it as decimal
                // text, so the value spliced into the SQL is digits with an optional minus sign.
                String hash = values.getAsString(SmsRemoteData.HASH);
                // drop older versions of the same message
                String query = "delete from remote_sms where op_version not in ( select max(op_version) from remote_sms " +
                        "where hash='"+hash+"' ) and hash='"+hash+"'";
                db.execSQL(query);
                mResolver.notifyChange(result, null, false);
            }
            break;
        case SMS_ID:
            throw new IllegalArgumentException("URI not support insert: " + uri);
        default: throw new IllegalArgumentException(
                "Unknown URI: "+ uri +" from ("+mContext.getPackageName()+":"+LOG_TAG+")");
        }
        
        return result;
    }

    /**
     * Only the collection route takes bulk inserts.
     */
    @Override
    protected boolean isSupportBulkInsert(int match) {
        return mMatchMap.get(match) == SMS;
    }

    /**
     * The view parameter's mViewMap entry wins over a table parameter, and the table name is still
     * checked even when overridden. Without either, the route's table is used. The limit and
     * group-by text must match their patterns before being passed to SQLiteQueryBuilder, and
     * SMS_ID adds an _id filter.
     */
    @Override
    public Cursor query(SQLiteDatabase db, int match, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int type = mMatchMap.get(match);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor result = null;
        
        String table = null;
        String groupby = null;
        String limit = null;
        // Checked against sqlite_master first, so only an existing table or view of this database
        // can be named this way.
        if(!TextUtils.isEmpty(uri.getQueryParameter(PARAM_TABLE_NAME))) {
            table = uri.getQueryParameter(PARAM_TABLE_NAME);
            if(!isTableInDb(db, table)) {
                throw new IllegalArgumentException("Unknown table: " + table);
            }
        }
        if(!TextUtils.isEmpty(uri.getQueryParameter(PARAM_VIEW))) {
            table = (String) mViewMap.get(type);
        }
        if(!TextUtils.isEmpty(uri.getQueryParameter(PARAM_RAW_LIMIT))) {
            limit = uri.getQueryParameter(PARAM_RAW_LIMIT);
            if(!LIMIT_PATTERN.matcher(limit).matches()) {
                throw new IllegalArgumentException("Invalid limit: " + limit);
            }
        }
        if(!TextUtils.isEmpty(uri.getQueryParameter(PARAM_GROUP_BY))) {
            groupby = uri.getQueryParameter(PARAM_GROUP_BY);
            if(!GROUP_BY_PATTERN.matcher(groupby).matches()) {
                throw new IllegalArgumentException("Invalid group by: " + groupby);
            }
        }
        if(table == null) {
            table = (String) mTableMap.get(type);
        }
        if(table != null) qb.setTables(table);
        
        String where;
        switch (type) {
        case SMS:
            where = selection;
            result = qb.query(db, projection, 
                    where, selectionArgs, groupby, null, sortOrder, limit);
            break;
        case SMS_ID:
            long id = ContentUris.parseId(uri);
            where = SqlUtils.concatenateWhere(BaseColumns._ID+"="+id, selection);
            result = qb.query(db, projection, 
                    where, selectionArgs, groupby, null, sortOrder, limit);
            break;
        }
        
        // A notification URI is attached only for callers from other processes.
        if(!isCallingFromSelf()) {
            result.setNotificationUri(mResolver, uri);
        }
        return result;
    }

    /**
     * Claims startCode for "remote_sms" and startCode+1 for "remote_sms/#", records both in
     * mMatchMap and BATCH_ARRAY, and returns 2, the number of codes used. For example, startCode
     * 10 maps 10 to SMS and 11 to SMS_ID.
     */
    @Override
    protected int registerMatch(UriMatcher matcher, int startCode) {
        int code = startCode + 0;
        int ignoreCode = startCode + 1;
        
        BATCH_ARRAY = new int[]{code, ignoreCode};
        mMatchMap.put(code, SMS);
        mMatchMap.put(ignoreCode, SMS_ID);
        
        final String authority = mAuthority;
        matcher.addURI(authority, "remote_sms", code);
        matcher.addURI(authority, "remote_sms" + "/#", ignoreCode);
        
        return 2;
    }

    /**
     * Registers the one account group for every code in mMatchMap, so it must run after
     * registerMatch. The group is created once and reused on later calls until shutdown clears it.
     */
    @Override
    protected void registerSQLiteOpenHelper(SparseArray helpers) {
        AccountDbHelperGroup group = mOpenHelperGroup;
        if(group == null) {
            SmsDbSchema dbSchema = new SmsDbSchema(this);
            group = new AccountDbHelperGroup(mContext, dbSchema);
            mOpenHelperGroup = group;
        }
        
        int size = mMatchMap.size();
        for(int i = 0; i < size; i ++) {
            helpers.put(mMatchMap.keyAt(i), group);
        }
    }
    
    /**
     * Clearing the field lets a later registerSQLiteOpenHelper create a fresh group.
     */
    @Override
    protected void shutdown() {
        super.shutdown();
        if(mOpenHelperGroup != null) {
            mOpenHelperGroup.close();
            mOpenHelperGroup = null;
        }
    }
    

    /**
     * Same self-process check, route handling and notification as delete. HASH is not recomputed
     * here, so changing content columns leaves the stored hash as it was.
     */
    @Override
    public int update(SQLiteDatabase db, int match, Uri uri,
            ContentValues values, String selection, String[] selectionArgs) {
        if(!isCallingFromSelf()) {
            return 0;
        }
        
        int type = mMatchMap.get(match);
        String tableName = (String) mTableMap.get(type);
        
        switch (type) {
        case SMS:
            break;
        case SMS_ID:
            long id = ContentUris.parseId(uri);
            selection = SqlUtils.concatenateWhere(BaseColumns._ID+"="+id, selection);
            break;
        default: throw new IllegalArgumentException(
                "Unknown URI: "+ uri +" from ("+mContext.getPackageName()+":"+LOG_TAG+")");
        }
        
        int result = db.update(tableName, values, selection, selectionArgs);
        if(result > 0 && uri != null) {
            mResolver.notifyChange(uri, null, false);
        }
        return result;
    }

}
