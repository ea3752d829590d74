/*
 * Serves the picture, local picture, remote picture and geo-cache tables of a per-account SQLite
 * database through a host provider, which hands this class its URI codes. registerMatch gives out
 * consecutive codes and fills mMatchMap and BATCH_ARRAY, so it must run before any other method;
 * after that, each operation turns the host code into a local element and looks up a table or view
 * by that element. Insert, update, delete and bulk insert do nothing unless isCallingFromSelf,
 * while outside queries go through views with projection maps and get sync-state extras. call()
 * runs named copy, move, delete and delete-db operations on remote_picture rows, matched by a path
 * and everything under it, and notifies the resolver when rows change.
 */
package cn.sybedor.android.provider.picture;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.AbsSingleAccountContentProvider;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.HelperCreator;
import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.impl.picture.PictureReq;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.ExtrasCursor;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PictureInfoProvider extends AbsSingleAccountContentProvider
        implements Pictures.PictureColumns {
    private static final String LOG_TAG = "PictureInfoProvider";

    /**
     * Local element ids, separate from the host's URI codes; mMatchMap turns a host code into one
     * of these ids before any switch.
     */
    private static final int PICTURE = 1;
    private static final int PICTURE_ID = 2;
    private static final int LOCAL_PICTURE = 3;
    private static final int LOCAL_PICTURE_ID = 4;
    private static final int REMOTE_PICTURE = 5;
    private static final int REMOTE_PICTURE_ID = 6;
    private static final int GEO = 7;
    private static final int GEO_ID = 8;

    /**
     * Stays null until registerMatch runs. It holds only the local, remote and geo codes, so the
     * two combined picture codes are never reported to getMatchForApplyBatch.
     */
    private int[] BATCH_ARRAY = null;
    
    public final static String EXTRA_CALL_SRC_PATH = "src_path";
    public final static String EXTRA_CALL_DES_PATH = "des_path";
    public final static String EXTRA_CALL_RESULT = "result";
    public final static String CALL_COPY = "copy_picture";
    public final static String CALL_MOVE = "move_picture";
    public final static String CALL_DELETE = "delete_picture";
    public final static String CALL_DELETE_DB = "delete_picture_db";
    
    private final static int CALL_ID_COPY = 1;
    private final static int CALL_ID_MOVE = 2;
    private final static int CALL_ID_DELETE = 3;
    private final static int CALL_ID_DELETE_DB = 4;
    
    /**
     * Maps each call() method name to the integer that call() switches on.
     */
    private final static HashMap CALL_MAP = new HashMap();
    private final static String[] CALL_ARRAY;
    static {
        CALL_MAP.put(CALL_COPY, CALL_ID_COPY);
        CALL_MAP.put(CALL_MOVE, CALL_ID_MOVE);
        CALL_MAP.put(CALL_DELETE, CALL_ID_DELETE);
        CALL_MAP.put(CALL_DELETE_DB, CALL_ID_DELETE_DB);
        // The names reported by getCallMathed. Their order follows the HashMap key order, not the
        // order of the put calls.
        CALL_ARRAY = (String[]) new ArrayList(CALL_MAP.keySet())
                .toArray(new String[CALL_MAP.size()]);
    }
    
    /**
     * MIME prefixes that getType finishes. For authority "x.y", a picture list gets
     * "vnd.android.cursor.dir/x.y.picture".
     */
    private final String mBaseDirType;
    private final String mBaseItemType;
    
    /**
     * Host code to local element, filled by registerMatch.
     */
    private final SparseIntArray mMatchMap = new SparseIntArray();
    /**
     * Local element to base table. Id and list elements share a table.
     */
    private final SparseArray mTableMap = new SparseArray();
    /**
     * Local element to view, used only for queries from other callers. There are no GEO entries,
     * so geo queries from outside read the geo_cache table directly.
     */
    private final SparseArray mViewMap = new SparseArray();

    /**
     * Values are account names, which hasOpenCursor scans. Because the keys are weak, an entry
     * disappears once its key object is garbage-collected.
     */
    final WeakHashMap mCursors = new WeakHashMap();

    public PictureInfoProvider(BaseDataProvider host, String authority) {
        super(host, authority);

        mBaseDirType = "vnd.android.cursor.dir/" + authority + ".";
        mBaseItemType = "vnd.android.cursor.item/" + authority + ".";

        mTableMap.put(PICTURE, "picture");
        mTableMap.put(PICTURE_ID, "picture");
        mTableMap.put(LOCAL_PICTURE, "local_picture");
        mTableMap.put(LOCAL_PICTURE_ID, "local_picture");
        mTableMap.put(REMOTE_PICTURE, "remote_picture");
        mTableMap.put(REMOTE_PICTURE_ID,
                "remote_picture");
        mTableMap.put(GEO, "geo_cache");
        mTableMap.put(GEO_ID, "geo_cache");

        mViewMap.put(PICTURE, "picture_view");
        mViewMap.put(PICTURE_ID, "picture_view");
        mViewMap.put(LOCAL_PICTURE, "local_picture_view");
        mViewMap.put(LOCAL_PICTURE_ID, "local_picture_view");
        mViewMap.put(REMOTE_PICTURE, "remote_picture_view");
        mViewMap.put(REMOTE_PICTURE_ID,
                "remote_picture_view");        
    }

    @Override
    protected int registerMatch(UriMatcher matcher, int code) {
        // Takes eight consecutive codes starting at the given one. For code=10, picture is 10,
        // pictureId is 11, and so on up to geoId at 17. The returned 8 must match the number of
        // code++ steps.
        int pictureCode = code++;
        int pictureIdCode = code++;
        int localPictureCode = code++;
        int localPictureIdCode = code++;
        int remotePictureCode = code++;
        int remotePictureIdCode = code++;
        int geoCode = code++;
        int geoIdCode = code++;

        BATCH_ARRAY = new int[] {
                localPictureCode, localPictureIdCode, remotePictureCode,
                remotePictureIdCode, geoCode, geoIdCode
        };

        mMatchMap.put(pictureCode, PICTURE);
        mMatchMap.put(pictureIdCode, PICTURE_ID);
        mMatchMap.put(localPictureCode, LOCAL_PICTURE);
        mMatchMap.put(localPictureIdCode, LOCAL_PICTURE_ID);
        mMatchMap.put(remotePictureCode, REMOTE_PICTURE);
        mMatchMap.put(remotePictureIdCode,
                REMOTE_PICTURE_ID);
        mMatchMap.put(geoCode, GEO);
        mMatchMap.put(geoIdCode, GEO_ID);

        String authority = mAuthority;
        // "#" matches only a numeric last segment, which ContentUris.parseId later reads as the
        // row id.
        matcher.addURI(authority, "picture", pictureCode);
        matcher.addURI(authority, "picture/#", pictureIdCode);
        matcher.addURI(authority, "local_picture", localPictureCode);
        matcher.addURI(authority, "local_picture/#", localPictureIdCode);
        matcher.addURI(authority, "remote_picture", remotePictureCode);
        matcher.addURI(authority, "remote_picture/#",
                remotePictureIdCode);
        matcher.addURI(authority, "geo", geoCode);
        matcher.addURI(authority, "geo/#", geoIdCode);
        return 8;
    }

    @Override
    protected void registerSQLiteOpenHelper(SparseArray map) {
        // Every code this provider matched is bound to the same account helper group, so all eight
        // URI kinds use one database per account.
        AccountDbHelperGroup helperGroup = getDBHelperGroup();
        int count = mMatchMap.size();
        for (int i = 0; i < count; i++) {
            int code = mMatchMap.keyAt(i);
            map.put(code, helperGroup);
        }
    }

    @Override
    protected HelperCreator makeHelperCreator(Context context) {
        return new PictureHelperCreator(context);
    }

    @Override
    protected String[] getCallMathed() {
        return CALL_ARRAY;
    }
    
    @Override
    protected int[] getMatchForApplyBatch() {
        return BATCH_ARRAY;
    }

    @Override
    public String getType(Uri uri, int code) {
        // SparseIntArray.get returns 0 for an unregistered code. No element is 0, so an unknown
        // code falls through to the exception.
        switch (mMatchMap.get(code)) {
        case PICTURE:
            return mBaseDirType + "picture";
        case PICTURE_ID:
            return mBaseItemType + "picture";
        case LOCAL_PICTURE:
            return mBaseDirType + "local_picture";
        case LOCAL_PICTURE_ID:
            return mBaseItemType + "local_picture";
        case REMOTE_PICTURE:
            return mBaseDirType + "remote_picture";
        case REMOTE_PICTURE_ID:
            return mBaseItemType + "remote_picture";
        case GEO:
            return mBaseDirType + "geo";
        case GEO_ID:
            return mBaseItemType + "geo";
        }
        throw new IllegalArgumentException("Unknown URI: " + uri
                + " from (" + mContext.getPackageName()
                + ":PictureInfoProvider)");
    }

    @Override 
    public Bundle call(String method, String account, Bundle data) {
        Bundle result = null;
        // The account's helper is looked up and the writable database is opened before the method
        // is dispatched, so this happens for every method, delete_db and unknown ones included.
        SQLiteOpenHelper helper = getRealHelper(getDBHelperGroup(), account);
        SQLiteDatabase db = helper.getWritableDatabase();
        switch ((Integer) CALL_MAP.get(method)) {
        case CALL_ID_COPY: {
            String src_path = (data == null ? null : data
                    .getString(EXTRA_CALL_SRC_PATH));
            String des_path = (data == null ? null : data
                    .getString(EXTRA_CALL_DES_PATH));
            // Copy and move run only when both paths are non-empty. Otherwise the returned Bundle
            // is null.
            if (!TextUtils.isEmpty(src_path) && !TextUtils.isEmpty(des_path)) {
                result = copy(db, account, src_path, des_path);
            }
            break;
        }
        case CALL_ID_MOVE: {
            String src_path = (data == null ? null : data
                    .getString(EXTRA_CALL_SRC_PATH));
            String des_path = (data == null ? null : data
                    .getString(EXTRA_CALL_DES_PATH));
            if (!TextUtils.isEmpty(src_path) && !TextUtils.isEmpty(des_path)) {
                result = move(db, account, src_path, des_path);
            }
            break;
        }
        case CALL_ID_DELETE: {
            String src_path = (data == null ? null : data
                    .getString(EXTRA_CALL_SRC_PATH));
            // Delete needs only a source path. If it is empty, the result is null.
            if (!TextUtils.isEmpty(src_path)) {
                result = delete(db, account, src_path);
            }
            break;
        }
        case CALL_ID_DELETE_DB: {
            result = deleteDb(helper, account);
            break;
        }
        default:
            // Any method id other than the four above goes to the base class.
            result = super.call(method, account, data);
        }
        return result;
    }
    
    private Bundle copy(SQLiteDatabase db, String account, String src_path,
            String des_path) {
        Bundle result = new Bundle();
        int total = 0;
        try {
            db.beginTransaction();
            // Selects the exact path (bound to the single argument) or any path starting with
            // src_path + "/". The trailing slash keeps a sibling such as "/ab" from matching "/a".
            String whereStr = SqlUtils.joinOr(new String[] {
                    SqlUtils.equalsArg("path"),
                    SqlUtils.likePrefix("path", src_path + "/")
            });

            String[] whereArg = new String[] {
                src_path
            };
            total = SqlUtils.count(db, "remote_picture", whereStr,
                    whereArg);

            // The first %s gets the path and depth expressions and the second gets the WHERE
            // clause. A copied row that clashes with a unique constraint on an existing row
            // replaces that row.
            final String COPY_SQL = "INSERT OR REPLACE INTO " + "remote_picture" + " ( "
                    + "path" + ',' + "depth" + ',' + "sha1" + ','
                    + "width" + ',' + "height" + ',' + "mtime" + ','
                    + "stime" + ',' + "geo" + ',' + "gps_x" + ','
                    + "gps_y" + ',' + "exif" + ',' + "fav" + ','
                    + "tags" + " ) SELECT %s," + "sha1" + ',' + "width" + ','
                    + "height" + ',' + "mtime" + ',' + "stime" + ','
                    + "geo" + ',' + "gps_x" + ',' + "gps_y" + ','
                    + "exif" + ',' + "fav" + ',' + "tags" + " FROM "
                    + "remote_picture" + " WHERE %s";
            // Builds the quoted destination path and its depth as literal values for the
            // single-row copy.
            StringBuilder buffer = new StringBuilder();
            DatabaseUtils.appendEscapedSQLString(buffer, des_path);
            buffer.append(',');
            buffer.append(KssFile.getDepth(des_path));

            final String DES_PATH = buffer.toString();
            buffer.delete(0, buffer.length());
            buffer.append("path").append('=');
            DatabaseUtils.appendEscapedSQLString(buffer, src_path);
            // First statement: copies the row whose path equals src_path itself.
            db.execSQL(String.format(COPY_SQL, DES_PATH, buffer.toString()));

            buffer.delete(0, buffer.length());
            // For subtree rows, the new path is des_path plus the part of path after src_path;
            // SQLite substr is 1-based. Example: src "/a" (length 2), des "/b", row "/a/x.jpg":
            // substr from 3 gives "/x.jpg", so the new path is "/b/x.jpg". Depth shifts by
            // getDepth(des) minus getDepth(src).
            DatabaseUtils.appendEscapedSQLString(buffer, des_path);
            buffer.append(String.format("||substr(%s, %d)", "path", src_path.length() + 1))
                    .append(',');
            buffer.append("depth").append("+(")
                    .append(KssFile.getDepth(des_path) - KssFile.getDepth(src_path)).append(")");
            String SUB_PATH = buffer.toString();

            db.execSQL(String.format(COPY_SQL, SUB_PATH, SqlUtils.likePrefix("path",
                    src_path + "/")));
            db.setTransactionSuccessful();
            result.putInt(EXTRA_CALL_RESULT, total);
            // Listeners on both the remote and the combined picture URIs are told only when source
            // rows existed.
            if (total > 0) {
                Uri uri = RemotePictureData.getAccountUri(account);
                mResolver.notifyChange(uri,
                        null, false);
                
                uri = PictureData.getAccountUri(account);
                mResolver.notifyChange(uri,
                        null, false);
            }
        } finally {
            // If setTransactionSuccessful was not reached, this rolls the copy back. There is no
            // catch here, so the exception still reaches the caller of call().
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * 修改一个图片的路径。  
     * @return 结果中 EXTRA_CALL_RESULT 为实际影响的行数, 这个行数可能大于一个<br /><ul>
     * 如果是文件， 影响的行数是1
     * 如果是文件夹， 影响的行数就需要根据此文件夹下内容的多少确定
     * </ul>
     */
    private Bundle move(SQLiteDatabase db, String account, String src_path,
            String des_path) {
        Bundle result = new Bundle();
        try {
            int total = 0;

            db.beginTransaction();
            int src_depth = KssFile.getDepth(src_path);
            int des_depth = KssFile.getDepth(des_path);

            StringBuilder buffer = new StringBuilder();
            // Every moved row gets opver and fid set to -1, plus the path and depth assignments
            // put in through %s. With UPDATE OR REPLACE, a row already at a destination path that
            // clashes on a unique constraint is deleted so the moved row can take its place.
            buffer.append("UPDATE OR REPLACE ")
                    .append("remote_picture")
                    .append(" SET ").append("opver")
                    .append("=-1,").append("fid")
                    .append("=-1,").append(" %s WHERE %s");
            final String MOVE_SQL = buffer.toString();

            // First update: the exact src_path row moves to des_path at des_depth.
            buffer.delete(0, buffer.length());
            buffer.append("path").append('=');
            DatabaseUtils.appendEscapedSQLString(buffer, des_path);
            buffer.append(',');
            buffer.append("depth").append('=').append(des_depth);
            String repStr = buffer.toString();

            buffer.delete(0, buffer.length());
            buffer.append("path").append('=');
            DatabaseUtils.appendEscapedSQLString(buffer, src_path);
            String wStr = buffer.toString();
            // total = rows with path=src_path + rows under src_path/
            total = SqlUtils.executeUpdate(db, "remote_picture",
                    String.format(MOVE_SQL, repStr, wStr), (Object[]) null);

            String sub_path = SqlUtils.likePrefix("path",
                    src_path + "/");

            // Second update: subtree rows get des_path plus their remaining suffix, and depth
            // shifted by des_depth - src_depth. For example, moving "/a" to "/b/c" turns
            // "/a/x.jpg" into "/b/c/x.jpg" and adds the depth difference.
            buffer.delete(0, buffer.length());
            buffer.append("path").append('=');
            DatabaseUtils.appendEscapedSQLString(buffer, des_path);
            buffer.append(String.format("||substr(%s, %d)", "path", src_path.length() + 1)).append(',');
            buffer.append("depth").append('=');
            buffer.append("depth").append("+(")
                    .append(des_depth - src_depth).append(")");
            repStr = buffer.toString();
            total += SqlUtils.executeUpdate(db, "remote_picture",
                    String.format(MOVE_SQL, repStr, sub_path), (Object[]) null);
            db.setTransactionSuccessful();

            result.putInt(EXTRA_CALL_RESULT, total);
            if (total > 0) {
                Uri uri = RemotePictureData.getAccountUri(account);
                mResolver.notifyChange(uri, null, false);
                
                uri = PictureData.getAccountUri(account);
                mResolver.notifyChange(uri, null, false);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Failed handle move action on picture privider", e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Deletes the src_path row and every row under src_path + "/" without an explicit transaction.
     * Only the remote account URI is notified, not the combined picture URI.
     */
    private Bundle delete(SQLiteDatabase db, String account, String src_path) {
        Bundle result = new Bundle();
        String wStr = SqlUtils.joinOr(new String[] {
                SqlUtils.equalsArg("path"),
                SqlUtils.likePrefix("path", src_path + "/")
        });

        String[] wArgs = new String[] {
                src_path
        };

        int count = db.delete("remote_picture", wStr,
                wArgs);
        result.putInt(EXTRA_CALL_RESULT, count);
        if (count > 0) {
            Uri uri = RemotePictureData.getAccountUri(account);
            mResolver.notifyChange(uri, null, false);
        }
        return result;
    }
    
    /**
     * If a tracked cursor still belongs to this account, only remote_picture is emptied and the
     * database file is kept. Otherwise the helper is closed and the file is deleted. In both cases
     * KscService is started with the rebuild action, and the result carries the remote account
     * URI.
     */
    private Bundle deleteDb(SQLiteOpenHelper helper, String account) {
    	boolean inUse = hasOpenCursor(account);
        if (inUse) {
        	SQLiteDatabase db = helper.getWritableDatabase();
        	db.delete("remote_picture", null, null);
        } else {
        	helper.close();
        	mContext.deleteDatabase(helper.getDatabaseName());
        }

        Uri accountUri = RemotePictureData.getAccountUri(account);
        Bundle result = new Bundle();
        result.putParcelable(EXTRA_CALL_RESULT, accountUri);
        
        Intent service = new Intent(mContext, KscService.class);
        service.setAction("IPictureService.REBUILDED");
        service.putExtra("account", account);
        service.setData(accountUri);
        mContext.startService(service);
        return result;
    }

    /**
     * Linear scan over the tracked values. TextUtils.equals counts two nulls as equal, so a null
     * account matches entries stored with a null account.
     */
    private boolean hasOpenCursor(String oAccount) {
        Set s = mCursors.entrySet();
        for (Object entry : s) {
        	String account = (String) ((Map.Entry)entry).getValue();
            if (TextUtils.equals(account, oAccount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int code, Uri uri, ContentValues values) {
        // Callers other than this process get null, and the database is not touched.
        if (!isCallingFromSelf()) {
            return null;
        }
        int element = mMatchMap.get(code);
        String tableName = (String) mTableMap.get(element);
        Uri insertUri = null;
        switch (element) {
        case LOCAL_PICTURE:
        case REMOTE_PICTURE:
        case GEO:
            // Only list URIs insert, and they replace any row that clashes on a constraint. A
            // failed insert returns -1, which fails the check below, so null is returned.
            long result = SqlUtils.insertWithOnConflict(db, tableName, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            if (result > 0) {
                insertUri = ContentUris.withAppendedId(uri, result);
                // Geo inserts send no notification. Picture inserts notify the new row URI and,
                // when the URI names an account, the combined picture URI.
                if (element == REMOTE_PICTURE
                        || element == LOCAL_PICTURE) {
                    mResolver.notifyChange(insertUri, null, false);
                    String account = parserAccount(uri);
                    if (!TextUtils.isEmpty(account)) {
                        Uri notifyUri = PictureData.getAccountUri(account);
                        mResolver.notifyChange(notifyUri, null, false);
                    }
                }
            }
            return insertUri;
        // Id URIs and combined picture URIs cannot be inserted into.
        case PICTURE:
        case PICTURE_ID:
        case LOCAL_PICTURE_ID:
        case REMOTE_PICTURE_ID:
        case GEO_ID:
            throw new IllegalArgumentException("URI not support insert: " + uri);
        }
        throw new IllegalArgumentException("Unknown URI: " + uri
                + " from (" + mContext.getPackageName()
                + ":PictureInfoProvider)");
    }

    @Override
    public int delete(SQLiteDatabase db, int code, Uri uri, String selection,
            String[] selectionArgs) {
        // Deletes from other callers remove nothing and return 0.
        if (!isCallingFromSelf()) {
            return  0;
        }
        int element = mMatchMap.get(code);
        String tableName = (String) mTableMap.get(element);
        switch (element) {
        case LOCAL_PICTURE:
        case REMOTE_PICTURE:
        case GEO:
            break;
        case LOCAL_PICTURE_ID:
        case REMOTE_PICTURE_ID:
        case GEO_ID:
            // For id URIs, "_id=<id>" taken from the URI is joined to the caller's selection
            // through concatSelection. For example, remote_picture/42 adds _id=42.
            selection = SqlUtils.concatSelection(BaseColumns._ID + "="
                    + ContentUris.parseId(uri), selection);
            break;
        case PICTURE:
        case PICTURE_ID:
            throw new IllegalArgumentException("URI not support update: " + uri);
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri
                    + " from (" + mContext.getPackageName()
                    + ":PictureInfoProvider)");
        }
        int conut = db.delete(tableName, selection, selectionArgs);
        // Geo deletes are not notified. Picture deletes notify the URI itself and the account's
        // combined picture URI.
        if (conut > 0 && uri != null) {
            if (element == LOCAL_PICTURE_ID || element == REMOTE_PICTURE_ID
                    || element == LOCAL_PICTURE || element == REMOTE_PICTURE) {
                mResolver.notifyChange(uri, null, false);
                String account = parserAccount(uri);
                if (!TextUtils.isEmpty(account)) {
                    Uri notifyUri = PictureData.getAccountUri(account);
                    mResolver.notifyChange(notifyUri, null, false);
                }
            }
        }
        return conut;
    }

    @Override
    public int update(SQLiteDatabase db, int code, Uri uri,
            ContentValues values, String selection, String[] selectionArgs) {
        // Updates from other callers change nothing and return 0.
        if (!isCallingFromSelf()) {
            return 0;
        }
        int element = mMatchMap.get(code);
        String tableName = (String) mTableMap.get(element);
        switch (element) {
        case PICTURE:
        case PICTURE_ID:
            throw new IllegalArgumentException("URI not support update: " + uri);
        case LOCAL_PICTURE:
        case REMOTE_PICTURE:
        case GEO:
            break;
        case LOCAL_PICTURE_ID:
        case REMOTE_PICTURE_ID:
        case GEO_ID:
            // Row restriction works the same way as in delete: the id from the URI is joined to
            // the selection.
            selection = SqlUtils.concatSelection(BaseColumns._ID + "="
                    + ContentUris.parseId(uri), selection);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri
                    + " from (" + mContext.getPackageName()
                    + ":PictureInfoProvider)");
        }
        int count = db.update(tableName, values, selection, selectionArgs);
        if (count > 0 && uri != null) {
            if (element == LOCAL_PICTURE_ID || element == REMOTE_PICTURE_ID
                    || element == LOCAL_PICTURE || element == REMOTE_PICTURE) {
                mResolver.notifyChange(uri, null, false);
                String account = parserAccount(uri);
                if (!TextUtils.isEmpty(account)) {
                    Uri notifyUri = PictureData.getAccountUri(account);
                    mResolver.notifyChange(notifyUri, null, false);
                }
            }
        }
        return count;
    }

    @Override
    protected boolean isSupportBulkInsert(int code) {
        int ele = mMatchMap.get(code);
        return ele == LOCAL_PICTURE || ele == REMOTE_PICTURE || ele == GEO;
    }

    @Override
    protected int bulkInsert(SQLiteDatabase db, int code, Uri uri,
            ContentValues[] values) {
        // Other callers get 0 with no transaction opened.
        if (!isCallingFromSelf()) {
            return 0;
        }
        int element = mMatchMap.get(code);
        String tableName = (String) mTableMap.get(element);
        int result = 0;
        DatabaseUtils.InsertHelper inserter = null;
        // All rows go in through one transaction. Each replace() counts only when it returns a
        // positive row id.
        db.beginTransaction();
        try {
            inserter = new DatabaseUtils.InsertHelper(db, tableName);
            long id;
            for (int i = 0; i < values.length; i++) {
                id = inserter.replace(values[i]);
                if (id > 0) {
                    result++;
                }
            }

            if (result > 0 && uri != null) {
                mResolver.notifyChange(uri, null, false);
            }
            db.setTransactionSuccessful();
        } catch(SQLException e) {
            Logger.e(LOG_TAG, "Bulk insert DB failed.", e);
            return 0;
        } finally {
            if (inserter != null) {
                inserter.close();
            }
            db.endTransaction();
        }
        return result;
    }

    @Override
    public Cursor query(SQLiteDatabase db, int code, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Other callers read views and only the columns in the projection maps. This process reads
        // the base tables with any columns.
        int ele = mMatchMap.get(code);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String view = null;
        boolean fromSelf = isCallingFromSelf();
        if (!fromSelf) {          
            view = (String) mViewMap.get(ele);
            switch (ele) {
            case LOCAL_PICTURE:
            case LOCAL_PICTURE_ID:
                builder.setProjectionMap(LocalPictureViewData.getColumnMap());
                break;
            case REMOTE_PICTURE:
            case REMOTE_PICTURE_ID:
                builder.setProjectionMap(RemotePictureViewData.getColumnMap());
                break;
            case PICTURE:
            case PICTURE_ID:
                builder.setProjectionMap(PictureViewData.getProjectionMap());
                break;
            }
        }

        String tableName = view == null ? (String) mTableMap.get(ele) : view;
        builder.setTables(tableName);
        PictureReq req = null;
        // Remote and combined picture URIs can carry query parameters. PictureReq parses them into
        // an extra selection and a limit.
        if (ele == REMOTE_PICTURE || ele == REMOTE_PICTURE_ID
                || ele == PICTURE || ele == PICTURE_ID) {
            req = PictureReq.parser(uri);
        }
        String wStr = null;
        switch (ele) {
        case LOCAL_PICTURE:
        case REMOTE_PICTURE:
        case GEO:
        case PICTURE:
            wStr = selection;
            break;
        case LOCAL_PICTURE_ID:
        case REMOTE_PICTURE_ID:
        case GEO_ID:
        case PICTURE_ID:
            // Id URIs add "_id=<id>" to the caller's selection, and that applies to all four id
            // kinds here, including picture/#.
            wStr = SqlUtils.concatSelection(BaseColumns._ID + "="
                    + ContentUris.parseId(uri), selection);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri
                    + " from (" + mContext.getPackageName()
                    + ":PictureInfoProvider)");
        }
        String limit = null;

        if (req != null) {
            limit = req.getLimit();
            wStr = req.appendSelection(wStr);
        }
        Cursor cursor = builder.query(db, projection, wStr, selectionArgs,
                null, null, sortOrder, limit);

        // A refresh request is sent to KscService for the same URI unless the request's refresh
        // type is NOT_DO.
        if (req != null && !NotifyMode.NOT_DO.equals(req.getRefreshType())) {
            Intent service = new Intent(mContext, KscService.class);
            service.setAction("IPictureService.REFRESH");
            service.setData(uri);
            mContext.startService(service);
        }

        String account = parserAccount(uri);

        if (!fromSelf) {
            // The notification URI is set when there is no request, or when bit 1 of its notify
            // type is set.
            if (req == null || (req.getNotifyType() & 1) != 0) {
                cursor.setNotificationUri(mResolver, uri);
            }

            // Outside callers get the account's stored sync states as cursor extras, with 0 when
            // no value is saved.
            PreferenceUtils pref = PreferenceUtils.getInstance(mContext, account);
            int serverState = pref.getInt("picture_sync:server_state", 0);
            int state = pref.getInt("picture_sync:state", 0);
            cursor = new ExtrasCursor(cursor);
            Bundle bundle = cursor.getExtras();
            bundle.putInt("state", state);
            bundle.putInt("server_state", serverState);
        }

        // When the URI names an account, the cursor is wrapped together with this provider and
        // that account. Otherwise it is returned as is.
        if (!TextUtils.isEmpty(account)) {
            return new AccountCursor(this, account, cursor);
        } else {
            return cursor;
        }
    }
}
