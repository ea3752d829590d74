/*
 * Serves the user table through a sub-provider that adds change notification and portrait reads on
 * top of the inherited insert, delete, update and query logic. Insert, delete and update tell the
 * resolver about the affected uri only when a row actually changed, and query registers its cursor
 * for those notifications. openAssetFile reads a portrait: for a directory uri carrying a url
 * parameter it first tries a file in the private portrait directory, and otherwise it reads the
 * portrait blob from kss_user, filtered by row id or by the url, account and uid query parameters.
 */
package cn.sybedor.android.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 用户服务的二级Provider
 */
public class KscUserProvider extends SimpleSubProvider {
    public static final String DIR_PORTRAIT = "portrait";
    public static final String PARAM_URL = "url";
    
    public KscUserProvider(BaseDataProvider parent, 
            String defAuthority) {
        super(parent, defAuthority, KssUser.class, true);
    }
    @Override
    public int delete(SQLiteDatabase db, int uriMatch, Uri uri,
            String selection, String[] selectionArgs) {
        // The resolver is notified only when at least one row was removed, so a no-op delete wakes
        // no observers.
        int r = super.delete(db, uriMatch, uri, selection, selectionArgs);
        if (r > 0)
            mResolver.notifyChange(uri, null);
        return r;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int uriMatch, Uri uri,
            ContentValues initialValues) {
        // The notification goes to the new row's uri, not the request uri, and is skipped when the
        // insert produced none.
        Uri recU = super.insert(db, uriMatch, uri, initialValues);
        if (recU != null)
            mResolver.notifyChange(recU, null);
        return recU;
    }

    @Override
    public AssetFileDescriptor openAssetFile(int uriMatch, Uri uri,
            String mode) throws FileNotFoundException {
        // Only plain read mode is served, so "w" or "rw" fail before any lookup.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Mode " + mode
                    + " not supported. for URI:" + uri);
        }
        String where = null;
        String[] whereArgs = null;
        AssetFileDescriptor afd = null;
        // An item uri selects the row by the numeric id parsed from the uri's last segment.
        if (uriMatch == MATCH_ITEM) {
            long id = ContentUris.parseId(uri);
            where = BaseColumns._ID + "=" + id;
        } else if (uriMatch == MATCH_DIR) {
            // The url, account and uid parameters each add a condition with the value as a bound
            // argument. For example, ?account=a&uid=7 gives conditions on account and user_id with
            // arguments {"a", "7"}.
            String url = uri.getQueryParameter(PARAM_URL);
            if (!TextUtils.isEmpty(url)) {
                // cached portrait file, named after the request uri
                int hashCode = uri.hashCode();
                File portrait = new File(mContext.getDir(
                        DIR_PORTRAIT, Context.MODE_PRIVATE), 
                        String.valueOf(hashCode));
                // A cached file wins, and the blob query below is then skipped even though the url
                // condition is still built.
                if (portrait.exists() && portrait.isFile()) {
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(portrait,
                            ParcelFileDescriptor.MODE_READ_ONLY);
                    afd = new AssetFileDescriptor(pfd, 0,
                            AssetFileDescriptor.UNKNOWN_LENGTH);
                }
                
                where = SqlUtils.joinWhere(new String[]{null,
                        SqlUtils.equalsArg("loaded_portrait_url")});
                whereArgs = SqlUtils.joinArgs(new String[][]{null, new String[]{url}});
            }
            String account = uri.getQueryParameter("account");
            if (!TextUtils.isEmpty(account)) {
                where = SqlUtils.joinWhere(where, 
                        SqlUtils.equalsArg("account"));
                whereArgs = SqlUtils.joinArgs(new String[][]{whereArgs, new String[]{account}});
            }
            
            String uid = uri.getQueryParameter("uid");
            if (!TextUtils.isEmpty(uid)) {
                where = SqlUtils.joinWhere(where,
                        SqlUtils.equalsArg("user_id"));
                whereArgs = SqlUtils.joinArgs(new String[][]{whereArgs, new String[]{uid}});
            }
            
            // With no usable parameter there would be no WHERE clause, so the request is refused
            // rather than matching every user.
            if (TextUtils.isEmpty(where)) {
                FileNotFoundException e = new FileNotFoundException(
                        "Miss account info in URI:" + uri);
                throw e;
            }
        } else {
            // Other uri matches are handled entirely by the parent class.
            return super.openAssetFile(uriMatch, uri, mode);
        }
        // The blob is read from the readable database of the helper the parent provider resolves
        // for this match.
        if (afd == null) {
            where = "SELECT portrait FROM kss_user WHERE " + where;
            afd = SqlUtils.openBlobFile(getRealHelper(((BaseDataProvider) mParent).getOpenHelper(uriMatch),
                    uriMatch, uri).getReadableDatabase(), where, whereArgs);
        }
        return afd;
    }

    @Override
    public Cursor query(SQLiteDatabase db, int uriMatch, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cur = super.query(db, uriMatch, uri, projection, selection, selectionArgs, sortOrder);
        // Cursors are not tied to change notifications when isCallingFromSelf() is true.
        if (!isCallingFromSelf() && cur != null) {
            cur.setNotificationUri(mResolver, uri);
        }
        return cur;
    }

    @Override
    public int update(SQLiteDatabase db, int uriMatch, Uri uri,
            ContentValues values, String selection, String[] selectionArgs) {
        int r =  super.update(db, uriMatch, uri, values, selection, selectionArgs);
        // As with delete, observers are notified only when at least one row changed.
        if (r > 0)
            mResolver.notifyChange(uri, null);
        return r;
    }

}
