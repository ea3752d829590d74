/*
 * Exposes four SQLite tables (VIDEO_ITEM, UPLOAD_ITEM, APP_INFO, APP_SCAN_CONFIG) through content
 * URIs under the host package name plus ".videoprovider". Each table is reachable as a whole-table
 * path or as path/# for one row. onCreate must run first, because it registers every URI pattern
 * on the shared static matcher and creates the database helper. Every other method maps the URI to
 * a table through that matcher, then reads or writes through the helper's writable database.
 * Single-row forms filter on the table's key column: _id for the first two tables, APP_ID for app
 * info and DIR_ID for scan config. Writes notify observers so cursors registered in query refresh.
 */
package com.cyvolio.shortvideolib.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

import java.util.HashMap;

public class ShortVideoNewProvider extends ContentProvider {
    /**
     * Match codes come in pairs: the odd code is the bare table path and the next even code is the
     * same path with a numeric id segment. query, insert, delete, update and bulkInsert group each
     * pair onto one table.
     */
    private static final int VIDEOITEM = 1;
    private static final int VIDEOITEM_ID = 2;
    /**
     * UploadItemDataUtils builds its content URI from UPLOAD_ITEM_PATH, so renaming a path changes
     * the URIs clients must use.
     */
    public static final String VIDEO_ITEM_PATH = "videoitem";
    private static final int UPLOADITEM = 3;
    private static final int UPLOADITEM_ID = 4;
    public static final String UPLOAD_ITEM_PATH = "uploaditem";

    private static final int APPINFO = 5;
    private static final int APPINFO_ID = 6;
    public static final String APP_INFO_PATH = "appinfo";

    private static final int APPSCANCONFIG = 7;
    private static final int APPSCANCONFIG_ID = 8;

    public static final String APPSCAN_CONFIG_PATH = "appscanconfig";

    /**
     * Filled in onCreate as "<package>.videoprovider", so the authority depends on the package of
     * the app that hosts the provider.
     */
    private static String AUTHORITY;

    /**
     * Created empty in the static block; patterns are added only in onCreate, so match() returns
     * NO_MATCH for every URI until the provider has been created.
     */
    private static final UriMatcher mUriMatcher;
    private static HashMap<String, String> sprogrammersProjectionMap;
    private static final String DB_NAME = "scan.db";
    private static final int DB_VERSION = 17;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * Database file name handed to ShortVideoDBHelper in onCreate.
     */
    private final String DATABASE_NAME = "xlps_short_video.db";
    /**
     * Created in onCreate; every CRUD method reaches SQLite through it via getDataBase.
     */
    private ShortVideoDBHelper helper = null;

    @Override
    public boolean onCreate() {
        // The authority must be known before addURI runs, so it is built here from the context
        // rather than in the static block, where no context exists.
        AUTHORITY = getContext().getPackageName() + ".videoprovider";
        mUriMatcher.addURI(AUTHORITY, VIDEO_ITEM_PATH, VIDEOITEM);
        mUriMatcher.addURI(AUTHORITY, VIDEO_ITEM_PATH + "/#", VIDEOITEM_ID);

        mUriMatcher.addURI(AUTHORITY, UPLOAD_ITEM_PATH, UPLOADITEM);
        mUriMatcher.addURI(AUTHORITY, UPLOAD_ITEM_PATH + "/#", UPLOADITEM_ID);

        mUriMatcher.addURI(AUTHORITY, APP_INFO_PATH, APPINFO);
        mUriMatcher.addURI(AUTHORITY, APP_INFO_PATH + "/#", APPINFO_ID);

        mUriMatcher.addURI(AUTHORITY, APPSCAN_CONFIG_PATH, APPSCANCONFIG);
        mUriMatcher.addURI(AUTHORITY, APPSCAN_CONFIG_PATH + "/#", APPSCANCONFIG_ID);
        helper = new ShortVideoDBHelper(getContext(), DATABASE_NAME, null);
        return true;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        String type = null;
        switch (mUriMatcher.match(uri)) {
            case VIDEOITEM:
                type = "vnd.android.cursor.dir/videoitem";
                break;
            case VIDEOITEM_ID:
                type = "vnd.android.cursor.item/videoitem";
                break;
            case UPLOADITEM:
                type = "vnd.android.cursor.dir/uploaditem";
                break;
            case UPLOADITEM_ID:
                type = "vnd.android.cursor.item/uploaditem";
                break;
            case APPINFO:
                type = "vnd.android.cursor.dir/appinfo";
                break;
            case APPINFO_ID:
                type = "vnd.android.cursor.item/appinfo";
                break;
            case APPSCANCONFIG:
                type = "vnd.android.cursor.dir/appscanconfig";
                break;
            case APPSCANCONFIG_ID:
                type = "vnd.android.cursor.item/appscanconfig";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Default orders used by query when sortOrder is empty: highest _id first for videos and
     * uploads, highest APP_ID for app info and highest DIR_ID for scan config.
     */
    public static final String DEFAULT_ID_SORT_ORDER = "_id desc";

    public static final String DEFAULT_DIRID_SORT_ORDER = "DIR_ID desc";

    public static final String DEFAULT_APPID_SORT_ORDER = "APP_ID desc";

    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = "";
        int type = mUriMatcher.match(uri);
        switch (type) {
            case VIDEOITEM_ID:
            case VIDEOITEM:
                qb.setTables("VIDEO_ITEM");
                // The caller's sortOrder wins, and null or empty falls back to the table default.
                // For example, a videoitem query with no order sorts by "_id desc".
                orderBy = (TextUtils.isEmpty(sortOrder)) ? DEFAULT_ID_SORT_ORDER
                        : sortOrder;
                // The id is the last path segment, so videoitem/42 adds _id=42. SQLiteQueryBuilder
                // ANDs this appended clause with any caller selection.
                if (type == VIDEOITEM_ID) {
                    String id = uri.getLastPathSegment();
                    /**
                     * 检测通过,应用访问组件就将其ID添加至返回查询的筛选语句字符串中。 */
                    qb.appendWhere("_id" + "=" + id);
                }
                break;
            case UPLOADITEM_ID:
            case UPLOADITEM:
                qb.setTables("UPLOAD_ITEM");
                orderBy = (TextUtils.isEmpty(sortOrder)) ? DEFAULT_ID_SORT_ORDER
                        : sortOrder;
                if (type == UPLOADITEM_ID) {
                    String id = uri.getLastPathSegment();
                    /**
                     * 检测通过,应用访问组件就将其ID添加至返回查询的筛选语句字符串中。 */
                    qb.appendWhere("_id" + "=" + id);
                }
                break;

            case APPINFO_ID:
            case APPINFO:
                qb.setTables("APP_INFO");
                orderBy = (TextUtils.isEmpty(sortOrder)) ? DEFAULT_APPID_SORT_ORDER
                        : sortOrder;
                // App info rows are keyed by APP_ID, not _id, so appinfo/7 filters on APP_ID=7.
                if (type == APPINFO_ID) {
                    String id = uri.getLastPathSegment();
                    /**
                     * 检测通过,应用访问组件就将其ID添加至返回查询的筛选语句字符串中。 */
                    qb.appendWhere("APP_ID" + "=" + id);
                }
                break;
            case APPSCANCONFIG_ID:
            case APPSCANCONFIG:
                qb.setTables("APP_SCAN_CONFIG");
                orderBy = (TextUtils.isEmpty(sortOrder)) ? DEFAULT_DIRID_SORT_ORDER
                        : sortOrder;
                // Scan config rows are keyed by DIR_ID, so appscanconfig/3 filters on DIR_ID=3.
                if (type == APPSCANCONFIG_ID) {
                    String id = uri.getLastPathSegment();
                    qb.appendWhere("DIR_ID" + "=" + id);
                }
                break;
            default:
                break;
        }
        /**
         * set the sortOrder if the sortOrder is not present then pass the
         * sortOrder to the result
         */

        Cursor c = null;
        try {
            // groupBy and having are null; orderBy is always the resolved value, so the default
            // order applies whenever the caller gives none.
            c = qb.query(getDataBase(type), projection, selection,
                    selectionArgs, null, null, orderBy);
            // Registering the request URI lets a notifyChange on this URI or a path beneath it,
            // from the write methods below, tell this cursor's observers to reload. If a
            // SQLiteException is thrown, c stays null and the method returns null, so callers must
            // handle a null cursor.
            c.setNotificationUri(XunleiShortVideoSdkImpl.getApplicationContext()
                    .getContentResolver(), uri);
        } catch (SQLiteException sle) {
        }

        return c;
    }

    /**
     * All four tables live in the one helper database, so every call returns its writable handle
     * whatever the type; reads use it too.
     */
    private SQLiteDatabase getDataBase(int type) {
        return helper.getWritableDatabase();
    }

    /**
     * The caller's values are copied, or an empty set is used when values is null, and inserted
     * into the table the URI maps to. The id form counts the same as the table form, so inserting
     * at videoitem/3 still creates a new row with its own id.
     */
    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        /**
         * defining ContentValues object.
         */
        ContentValues vals = null;
        if (values != null) {
            vals = new ContentValues(values);
        } else {
            vals = new ContentValues();
        }

        // An unmatched URI leaves the name empty. SQLiteDatabase.insert then returns -1, and the
        // method throws SQLException below.
        String tableName = "";

        switch (mUriMatcher.match(uri)) {
            case VIDEOITEM_ID:
            case VIDEOITEM:
                tableName = "VIDEO_ITEM";
                break;
            case UPLOADITEM_ID:
            case UPLOADITEM:
                tableName = "UPLOAD_ITEM";
                break;
            case APPINFO_ID:
            case APPINFO:
                tableName = "APP_INFO";
                break;
            case APPSCANCONFIG_ID:
            case APPSCANCONFIG:
                tableName = "APP_SCAN_CONFIG";
                break;
        }
        long rowId = getDataBase(mUriMatcher.match(uri)).insert(tableName, null, vals);
        /**
         * If record is added successfully
         */
        if (rowId > 0) {

            // The new row's URI is the request URI plus the row id; for example, uploaditem with
            // row 12 gives uploaditem/12. Observers are notified on that URI, which is also
            // returned.
            Uri linkUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(linkUri, null);
            return linkUri;
        }
        // insert reports failure as -1, so any non-positive id ends in an exception rather than a
        // null return.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deletes from the mapped table and returns SQLite's affected-row count. For path/# URIs the
     * key filter is combined with the caller's clause as "key=id and (where)", so both must hold.
     * whereArgs bind only into the caller's part.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        String id = null;
        int type = mUriMatcher.match(uri);

        SQLiteDatabase db = getDataBase(type);
        // An unmatched URI hits no case, so nothing is deleted and 0 is returned, yet observers
        // are still notified below.
        switch (type) {

            case VIDEOITEM_ID:
                // Each id case reads the last segment, then falls through into its table case with
                // id set. The table case alone leaves id null and uses the caller's clause
                // unchanged, and an empty clause with no id deletes every row of that table.
                if (mUriMatcher.match(uri) == VIDEOITEM_ID) {
                    id = uri.getLastPathSegment();
                }
            case VIDEOITEM: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        count = db.delete("VIDEO_ITEM", "_id" + "=" + id, null);
                    } else {
                        count = db.delete("VIDEO_ITEM", where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.delete("VIDEO_ITEM",
                                "_id" + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.delete("VIDEO_ITEM", where, whereArgs);
                    }
                }
                break;
            }
            case UPLOADITEM_ID:
                if (mUriMatcher.match(uri) == UPLOADITEM_ID) {
                    id = uri.getLastPathSegment();
                }
            case UPLOADITEM: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        count = db.delete("UPLOAD_ITEM", "_id" + "=" + id, null);
                    } else {
                        count = db.delete("UPLOAD_ITEM", where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.delete("UPLOAD_ITEM",
                                "_id" + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.delete("UPLOAD_ITEM", where, whereArgs);
                    }
                }
                break;
            }
            case APPINFO_ID:
                if (mUriMatcher.match(uri) == APPINFO_ID) {
                    id = uri.getLastPathSegment();
                }
            case APPINFO: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        // App info deletes key on APP_ID; for example, appinfo/9 with where "a=?"
                        // runs "APP_ID=9 and (a=?)".
                        count = db.delete("APP_INFO", "APP_ID" + "=" + id, null);
                    } else {
                        count = db.delete("APP_INFO", where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.delete("APP_INFO",
                                "APP_ID" + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.delete("APP_INFO", where, whereArgs);
                    }
                }
                break;
            }
            case APPSCANCONFIG_ID:
                if (mUriMatcher.match(uri) == APPSCANCONFIG_ID) {
                    id = uri.getLastPathSegment();
                }
            case APPSCANCONFIG: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        // Scan config deletes key on DIR_ID, built the same way as the other
                        // tables.
                        count = db.delete("APP_SCAN_CONFIG", "DIR_ID"
                                + "=" + id, null);
                    } else {
                        count = db.delete("APP_SCAN_CONFIG", where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.delete("APP_SCAN_CONFIG", "DIR_ID"
                                + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.delete("APP_SCAN_CONFIG", where, whereArgs);
                    }
                }
                break;
            }
        }
        /**
         * This method will return number of rows affected on execution of this
         * query.
         */
        getContext().getContentResolver().notifyChange(uri, null);
        // Observers were notified on the request URI whatever the count, including when no row
        // matched.
        return count;
    }

    /**
     * Follows delete: the same table mapping, key columns and clause combining, but values are
     * written into the matched rows. An empty clause on a table URI updates every row. An
     * unmatched URI updates nothing and returns 0, yet still notifies.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        int count = 0;
        String id = null;
        int type = mUriMatcher.match(uri);

        SQLiteDatabase db = getDataBase(type);

        switch (type) {
            case VIDEOITEM_ID:
                // As in delete, the id case takes the last segment and falls through into the
                // table case with id set.
                if (mUriMatcher.match(uri) == VIDEOITEM_ID) {
                    id = uri.getLastPathSegment();
                }
            case VIDEOITEM: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        count = db.update("VIDEO_ITEM", values, "_id" + "=" + id, null);
                    } else {
                        count = db.update("VIDEO_ITEM", values, where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.update("VIDEO_ITEM", values, "_id"
                                + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.update("VIDEO_ITEM", values, where, whereArgs);
                    }
                }
                break;
            }

            case UPLOADITEM_ID:
                if (mUriMatcher.match(uri) == UPLOADITEM_ID) {
                    id = uri.getLastPathSegment();
                }
            case UPLOADITEM: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        count = db.update("UPLOAD_ITEM", values, "_id" + "=" + id, null);
                    } else {
                        count = db.update("UPLOAD_ITEM", values, where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.update("UPLOAD_ITEM", values,
                                "_id" + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.update("UPLOAD_ITEM", values, where, whereArgs);
                    }
                }

                break;

            }
            case APPINFO_ID:
                if (mUriMatcher.match(uri) == APPINFO_ID) {
                    id = uri.getLastPathSegment();
                }
            case APPINFO: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        // App info updates key on APP_ID; for example, appinfo/9 with no where
                        // runs "APP_ID=9" with null args.
                        count = db.update("APP_INFO", values, "APP_ID" + "=" + id, null);
                    } else {
                        count = db.update("APP_INFO", values, where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.update("APP_INFO", values,
                                "APP_ID" + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.update("APP_INFO", values, where, whereArgs);
                    }
                }
                break;
            }

            case APPSCANCONFIG_ID:
                if (mUriMatcher.match(uri) == APPSCANCONFIG_ID) {
                    id = uri.getLastPathSegment();
                }

            case APPSCANCONFIG: {
                if (TextUtils.isEmpty(where)) {
                    if (id != null) {
                        // Scan config updates key on DIR_ID.
                        count = db.update("APP_SCAN_CONFIG", values, "DIR_ID" + "=" + id, null);
                    } else {
                        count = db.update("APP_SCAN_CONFIG", values, where, whereArgs);
                    }
                } else {
                    if (id != null) {
                        count = db.update("APP_SCAN_CONFIG", values,
                                "DIR_ID" + "=" + id + " and (" + where + ")", whereArgs);
                    } else {
                        count = db.update("APP_SCAN_CONFIG", values, where, whereArgs);
                    }
                }

                break;

            }

        }

        // Notification uses the request URI; because cursors watch descendants, a cursor on the
        // table path also hears an update made at path/#.
        getContext().getContentResolver().notifyChange(uri, null);
        /**
         * This method will return Number of rows affected on execution of
         * this query.
         */
        return count;
    }


    /**
     * Inserts every row in one transaction and returns how many got a positive row id. A row whose
     * insert returns -1 is skipped, not fatal, and the transaction is still marked successful, so
     * the other rows commit. A null array throws inside the try, and endTransaction then rolls
     * back.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        SQLiteDatabase db = getDataBase(mUriMatcher.match(uri));

        String tableName = "";
        switch (mUriMatcher.match(uri)) {
            case VIDEOITEM_ID:
            case VIDEOITEM:
                tableName = "VIDEO_ITEM";
                break;
            case UPLOADITEM_ID:
            case UPLOADITEM:
                tableName = "UPLOAD_ITEM";
                break;
            case APPINFO_ID:
            case APPINFO:
                tableName = "APP_INFO";
                break;
            case APPSCANCONFIG_ID:
            case APPSCANCONFIG:
                tableName = "APP_SCAN_CONFIG";
                break;
        }
        // Opening the transaction before the loop makes the batch a single commit. endTransaction
        // in finally commits only if setTransactionSuccessful was reached, so an exception
        // mid-loop rolls back rows already inserted.
        db.beginTransaction();
        int numValues;
        int inserted = 0;
        try {
            numValues = values.length;
            for (int i = 0; i < numValues; i++) {

                long rowId = db.insert(tableName, null, values[i]);
                if (rowId > 0) {
                    inserted++;
                    ContentUris.withAppendedId(uri, rowId);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification covers the whole batch on the request URI, unlike insert, which
        // notifies once per row URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }
}
