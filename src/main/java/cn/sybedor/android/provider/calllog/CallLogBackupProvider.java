/*
 * Serves a per-account call-log backup table 'calls' as a sub-provider under a BaseDataProvider
 * parent. registerMatch claims two consecutive parent match codes for 'calls' and 'calls/#' and
 * stores them in mMatchMap; each entry point maps the parent's code back to CALLLOG or CALLLOG_ID
 * through it. getRealHelper then picks the database named by the 'account' query parameter.
 * Insert, update, delete and rebuild do nothing unless the binder caller is this process. After
 * inserts, rows superseded by a higher op_version for the same server_id are deleted.
 */
package cn.sybedor.android.provider.calllog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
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
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseProvider;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.SqlUtils;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.DebugFlags;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogBackupProvider extends BaseProvider {
    private static final String LOG_TAG = "CallLogBackupProvider";
    private static final boolean LOGD = DebugFlags.getBoolean("ksc.mid.debug.db.calllog", false);
    private static final boolean LOGV = LOGD;

    private static final String DATABASE = "calllog_backup.db";
    private static final int DB_VERSION = 1;

    public static final String PARAM_ACCOUNT = "account";
    public static final String PARAM_VIEW = "view";
    public static final String PARAM_TABLE_NAME = "table";
    public static final String PARAM_RAW_LIMIT = "limit";
    public static final String PARAM_GROUP_BUY = "groupby";

    private static final int CALLLOG = 1;
    private static final int CALLLOG_ID = 2;

    /**
     * Deletes each row whose op_version is not the highest among rows sharing its server_id. Using
     * 'is' rather than '=' groups rows with NULL server_id together as well. Example: server_id 7
     * with op_version 3 and 5 keeps only the 5 row; rows tied at the maximum all stay.
     */
    private static final String DELETE_REPEAT_CALLS = String.format(
            "delete from %s where %s not in ("
                    + "select max(t.%s) from %s t where t.%s is %s.%s)",
            "calls", "op_version",
            "op_version", "calls",
            "server_id", "calls", "server_id");
    /**
     * Same cleanup limited to one server_id, which is bound to both placeholders. A NULL server_id
     * matches no row through '=', so nothing is deleted in that case.
     */
    private static final String DELETE_ONE_REPEATSQL_CALL = String
            .format("delete from %s where %s not in ( select max(%s) from %s where %s=? ) and %s=?",
                    "calls",
                    "op_version", "op_version",
                    "calls",
                    "server_id", "server_id");

    private int mPid = android.os.Process.myPid();
    final private String mBaseDirType;
    final private String mBaseItemType;

    /**
     * Keys are the parent's match codes from registerMatch; values are CALLLOG or CALLLOG_ID.
     */
    final private SparseIntArray mMatchMap = new SparseIntArray();
    final private SparseArray mTableMap = new SparseArray();
    final private SparseArray mViewMap = new SparseArray();

    private int[] BATCH_ARRAY;

    private AccountDbHelperGroup mOpenHelperGroup;

    public CallLogBackupProvider(BaseDataProvider parent, String authority) {
        super(parent, authority);
        mBaseDirType = "vnd.android.cursor.dir/"
                + authority + ".";
        mBaseItemType = "vnd.android.cursor.item/"
                + authority + ".";
        mTableMap.put(CALLLOG, "calls");
        mTableMap.put(CALLLOG_ID, "calls");
    }

    /**
     * One AccountDbHelperGroup is created lazily and reused. It is registered only for codes
     * already in mMatchMap, so registerMatch must have run first or no code gets a helper.
     */
    @Override
    protected void registerSQLiteOpenHelper(SparseArray intoArray) {
        AccountDbHelperGroup openHelperGroup;
        if (mOpenHelperGroup == null) {
            ActivitiesInfoParser activitiesInfoParser = new ActivitiesInfoParser(
                    this);
            openHelperGroup = new AccountDbHelperGroup(mContext,
                    activitiesInfoParser);
            mOpenHelperGroup = openHelperGroup;
        } else {
            openHelperGroup = mOpenHelperGroup;
        }

        int N = mMatchMap.size();
        for (int index = 0; index < N; index++) {
            intoArray.put(mMatchMap.keyAt(index), openHelperGroup);
        }
    }

    /**
     * Resolves the group into the database of the account named in the URI query. A URI without
     * 'account' throws, which is why CallLogData.getAccountUri adds it.
     */
    @Override
    protected SQLiteOpenHelper getRealHelper(SQLiteOpenHelper helper,
            int urlMatch, Uri uri) {
        SQLiteOpenHelper rt;
        if (helper instanceof AccountDbHelperGroup) {
            String account = uri.getQueryParameter(PARAM_ACCOUNT);
            if (TextUtils.isEmpty(account)) {
                throw new IllegalArgumentException(
                        "Miss account info in Uri query.");
            }
            rt = ((AccountDbHelperGroup) helper).getHelper(account);
        } else {
            rt = super.getRealHelper(helper, urlMatch, uri);
        }
        return rt;
    }

    /**
     * Same lookup for rebuildDB, where the account arrives as a plain string instead of a URI.
     */
    protected SQLiteOpenHelper getRealHelper(AccountDbHelperGroup group,
            String account) {
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException(
                    "Miss account info in Uri query.");
        }
        return group.getHelper(account);
    }

    @Override
    protected void shutdown() {
        super.shutdown();
        if (mOpenHelperGroup != null) {
            mOpenHelperGroup.close();
            mOpenHelperGroup = null;
        }
    }

    /**
     * Replaces rows one by one in a single transaction, counting ids above 0, then runs the
     * table-wide duplicate cleanup in that same transaction. A SQLException returns 0 without
     * marking success, so endTransaction rolls back the whole batch. Observers are notified only
     * when at least one row was written.
     */
    @Override
    final protected int bulkInsert(SQLiteDatabase db, int urlMatch, Uri uri,
            ContentValues[] values) {
        if (!isCallingFromSelf()) {
            return 0;
        }
        urlMatch = mMatchMap.get(urlMatch);
        final String table = (String) mTableMap.get(urlMatch);
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(
                db, table);
        db.beginTransaction();
        try {
            int rt = 0;
            for (int i = 0; i < values.length; i++) {
                ContentValues v = values[i];
                fillCallLogHashCode(v);
                long id = inserter.replace(v);
                if (id > 0)
                    rt += 1;
            }
            db.execSQL(DELETE_REPEAT_CALLS);
            if (rt > 0 && uri != null) {
                mResolver.notifyChange(uri, null, false);
            }
            db.setTransactionSuccessful();
            return rt;
        } catch (SQLException sqle) {
            Logger.e(LOG_TAG, "Bulk insert DB failed.", sqle);
            return 0;
        } finally {
            inserter.close();
            db.endTransaction();
        }
    }

    private void fillCallLogHashCode(ContentValues v) {
    }

    @Override
    protected boolean isSupportBulkInsert(int urlMatch) {
        switch (mMatchMap.get(urlMatch)) {
        case CALLLOG:
            return true;
        default:
            return false;
        }
    }

    @Override
    final public int delete(SQLiteDatabase db, int urlMatch, Uri uri,
            String selection, String[] selectionArgs) {
        if (!isCallingFromSelf()) {
            return 0;
        }
        urlMatch = mMatchMap.get(urlMatch);
        final String table = (String) mTableMap.get(urlMatch);
        switch (urlMatch) {
        case CALLLOG:
            break;
        case CALLLOG_ID:
            // The id from the URI is ANDed with the caller's selection, so a row must satisfy
            // both.
            selection = SqlUtils.concatenateWhere("_id=" + ContentUris.parseId(uri), selection);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri
                    + " from (" + mContext.getPackageName() + ":"
                    + LOG_TAG + ")");

        }
        int rt = db.delete(table, selection, selectionArgs);
        if (rt > 0 && uri != null) {
            mResolver.notifyChange(uri, null, false);
        }
        return rt;
    }

    /**
     * Inserts with replace-on-conflict, then removes older op_version rows for that server_id and
     * notifies. Every path either returns null or throws, so callers never get the new row's URI
     * from it.
     */
    @Override
    final public Uri insert(SQLiteDatabase db, int urlMatch, Uri uri,
            ContentValues initialValues) {
        if (!isCallingFromSelf()) {
            return null;
        }
        urlMatch = mMatchMap.get(urlMatch);
        final String table = (String) mTableMap.get(urlMatch);

        switch (urlMatch) {
        case CALLLOG:
            fillCallLogHashCode(initialValues);
            long rowId = SqlUtils
                    .insertWithOnConflict(db, table, null, initialValues,
                            SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId > 0) {
                String sever_id = initialValues
                        .getAsString("server_id");
                db.execSQL(DELETE_ONE_REPEATSQL_CALL, new Object[] {
                        sever_id, sever_id });
                mResolver.notifyChange(uri, null, false);
            }
            break;
        case CALLLOG_ID:
            throw new IllegalArgumentException("URI not support insert: " + uri);
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri
                    + " from (" + mContext.getPackageName() + ":"
                    + LOG_TAG + ")");
        }
        return null;
    }

    /**
     * Unlike writes, reads are not limited to this process. 'table' overrides the mapped table,
     * and 'view' overrides that with mViewMap. Table, group-by and limit are checked by isSqlName
     * and isSqlList before reaching SQL, so a value such as 'calls;drop' throws
     * IllegalArgumentException.
     */
    @Override
    final public Cursor query(SQLiteDatabase db, int urlMatch, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        urlMatch = mMatchMap.get(urlMatch);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String tableViewName = null;
        String table = null;
        String limit = null;
        String ropeat = null;
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_TABLE_NAME))) {
            tableViewName = uri.getQueryParameter(PARAM_TABLE_NAME);
        }

        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_VIEW))) {
            tableViewName = (String) mViewMap.get(urlMatch);
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_RAW_LIMIT))) {
            limit = uri.getQueryParameter(PARAM_RAW_LIMIT);
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_GROUP_BUY))) {
            ropeat = uri.getQueryParameter(PARAM_GROUP_BUY);
        }
        if (tableViewName != null && !isSqlName(tableViewName)) {
            throw new IllegalArgumentException("Invalid table: " + tableViewName);
        }
        if (ropeat != null && !isSqlList(ropeat, false)) {
            throw new IllegalArgumentException("Invalid group by: " + ropeat);
        }
        if (limit != null && !isSqlList(limit, true)) {
            throw new IllegalArgumentException("Invalid limit: " + limit);
        }
        if (tableViewName != null) {
            table = tableViewName;
        } else {
            table = (String) mTableMap.get(urlMatch);
        }
        if (table != null) {
            qb.setTables(table);
        }
        Cursor rt;
        switch (urlMatch) {
        case CALLLOG:
            rt = qb.query(db, projection, selection, selectionArgs, ropeat,
                    null, sortOrder, limit);
            break;
        case CALLLOG_ID:
            selection = SqlUtils
                    .concatenateWhere("_id=" + ContentUris.parseId(uri), selection);
            rt = qb.query(db, projection, selection, selectionArgs, ropeat,
                    null, sortOrder, limit);
            break;
        default:
            rt = null;
        }

        // Only cursors returned to other processes get a notification URI.
        if (!isCallingFromSelf()) {
            rt.setNotificationUri(mResolver, uri);
        }
        return rt;
    }

    @Override
    final public int update(SQLiteDatabase db, int urlMatch, Uri uri,
            ContentValues values, String selection, String[] selectionArgs) {
        if (!isCallingFromSelf()) {
            return 0;
        }
        urlMatch = mMatchMap.get(urlMatch);

        final String table = (String) mTableMap.get(urlMatch);
        switch (urlMatch) {
        case CALLLOG:
            break;
        case CALLLOG_ID:
            // Same id handling as delete; observers are notified only when rows changed.
            selection = SqlUtils.concatenateWhere("_id=" + ContentUris.parseId(uri), selection);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri
                    + " from (" + mContext.getPackageName() + ":"
                    + LOG_TAG + ")");
        }

        int rt = db.update(table, values, selection, selectionArgs);
        if (rt > 0 && uri != null) {
            mResolver.notifyChange(uri, null, false);
        }
        return rt;
    }

    final static public String CALL_REBUILD_DB = "calls_rebuild";
    final static private int CALL_ID_REBUILD_DB = 1;
    /**
     * Maps the method names accepted by call to internal ids; its keys also feed CALL_ARRAY.
     */
    final static private HashMap CALL_MAP = new HashMap();
    static {
        CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
    }

    @Override
    public Bundle call(String method, String extra, Bundle arg) {
        int id = (Integer) CALL_MAP.get(method);
        Bundle rt;

        switch (id) {
        case CALL_ID_REBUILD_DB:
            rt = rebuildDB(extra);
            break;
        default:
            rt = super.call(method, extra, arg);
        }
        return rt;
    }

    /**
     * Drops the calls table and has the helper's onCreate recreate it inside one transaction. On a
     * SQLException the drop is rolled back and the error is only logged. The return value is null
     * in every case.
     */
    private Bundle rebuildDB(String extra) {
        if (!isCallingFromSelf()) {
            return null;
        }
        SQLiteOpenHelper opener = getRealHelper(mOpenHelperGroup, extra);
        SQLiteDatabase database = opener.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL("DROP TABLE IF EXISTS calls");
            opener.onCreate(database);
            database.setTransactionSuccessful();
        } catch (SQLException sqle) {
            Logger.e(LOG_TAG, "Rebuild DB failed.", sqle);
        } finally {
            database.endTransaction();
        }
        return null;
    }

    /**
     * For authority 'x' this gives 'vnd.android.cursor.dir/x.calls' for the table and
     * 'vnd.android.cursor.item/x.calls' for one row.
     */
    @Override
    public String getType(Uri uri, int urlMatch) {
        urlMatch = mMatchMap.get(urlMatch);
        switch (urlMatch) {
        case CALLLOG:
            return mBaseDirType + "calls";
        case CALLLOG_ID:
            return mBaseItemType + "calls";
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri
                    + " from (" + mContext.getPackageName() + ":"
                    + LOG_TAG + ")");
        }
    }

    /**
     * result and rt let a caller pass a shared result array and this batch's starting offset; when
     * result is null a new array sized to the batch is filled from 0. Each operation is applied
     * through mParent, so it is routed by the parent's matcher and its back-references see earlier
     * results at index + rt. A transaction is opened only for more than one operation; a
     * SQLException aborts it and becomes OperationApplicationException.
     */
    @Override
    final public ContentProviderResult[] applyBatch(SQLiteDatabase db,
            ArrayList<ContentProviderOperation> operations,
            ContentProviderResult[] result, int rt) throws OperationApplicationException {
        int rs = operations.size();
        if (result == null) {
            result = new ContentProviderResult[rs];
            rt = 0;
        }

        long now = System.currentTimeMillis();

        if (rs > 1) {
            db.beginTransaction();
        }
        try {
            for (int index = 0; index < rs; index++) {
                ContentProviderOperation oper = operations.get(index);
                ContentProviderResult ret = oper.apply(mParent, result,
                        index + rt);
                result[index + rt] = ret;
            }
            if (rs > 1) {
                db.setTransactionSuccessful();
            }
        } catch (SQLException sqle) {
            Logger.d(LOG_TAG, "DB applyBatch failed.", sqle);
            throw new OperationApplicationException(sqle);
        } finally {
            if (rs > 1) {
                db.endTransaction();
            }
        }
        if (LOGV) {
            now = System.currentTimeMillis() - now;
            Logger.v(LOG_TAG,
                    String.format("applyBatch durration=%d, count:%d", now, rs));
        }
        return result;
    }

    /**
     * Binder.getCallingPid returns this process's own pid when the call did not come over binder,
     * so direct in-process calls pass.
     */
    private boolean isCallingFromSelf() {
        return Binder.getCallingPid() == mPid;
    }

    /**
     * Accepts ASCII letters, digits and '_', not starting with a digit. 'calls' passes; '1calls',
     * 'a-b' and non-ASCII letters fail.
     */
    private static boolean isSqlName(String name) {
        if (TextUtils.isEmpty(name) || Character.isDigit(name.charAt(0))) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(c == '_' || (c < 128 && Character.isLetterOrDigit(c)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splitting with limit -1 keeps empty parts, so 'a,' or ',' fails. Each trimmed part must be a
     * digit string or, when digits is false, a valid name. Example: '10, 20' passes as a limit and
     * 'number, type' passes as a group-by.
     */
    private static boolean isSqlList(String value, boolean digits) {
        String[] parts = value.split(",", -1);
        for (String part : parts) {
            String item = part.trim();
            if (digits ? (TextUtils.isEmpty(item) || !TextUtils.isDigitsOnly(item))
                    : !isSqlName(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Claims index and index+1 for 'calls' and 'calls/#'. It returns 2, the number of codes used,
     * so the parent can continue from the next index.
     */
    @Override
    protected int registerMatch(UriMatcher matcher, int index) {

        int dirID=index +0;
        int itemID=index +1;
        BATCH_ARRAY  = new int[] {
                dirID,
                itemID
                };
        mMatchMap.put(dirID,CALLLOG);
        mMatchMap.put(itemID,CALLLOG_ID);
        String authority = mAuthority;

        matcher.addURI(authority,"calls",dirID);
        matcher.addURI(authority,"calls/#",itemID);
        return 2;
    }

    @Override
    protected int[] getMatchForApplyBatch() {
        return BATCH_ARRAY;
    }

    @Override
    protected String[] getCallMathed() {
        return CALL_ARRAY;
    }

    /**
     * Static initializers run in textual order, so this must stay after the block that fills
     * CALL_MAP; otherwise it would be built before the map holds its keys.
     */
    final private static String[] CALL_ARRAY = new ArrayList<String>(CALL_MAP
            .keySet()).toArray(new String[CALL_MAP.size()]);
}
