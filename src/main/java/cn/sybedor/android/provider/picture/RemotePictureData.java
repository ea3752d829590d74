/*
 * Row wrapper and URI helpers for the remote_picture content path. The static block sorts each
 * column name into a type set, and the constructor hands those sets to AbsData with the cursor so
 * each column is read with a matching type. URIs are built from BaseDataProvider's content URI:
 * getContentUri caches one plain URI, and getAccountUri caches one per account, carrying an
 * account query parameter.
 */
package cn.sybedor.android.provider.picture;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RemotePictureData extends AbsData implements Pictures.RemotePictureColumns {
    public static final String CONTENT_NAME = "remote_picture";
    private static final Set COLUMNS_INT;
    private static final Set COLUMNS_STR;
    private static final Set COLUMNS_LONG;
    private static final Set COLUMNS_DOUBLE;
    private static final Set COLUMNS_BOOL;
    static {
        HashSet<String> hInt = new HashSet<String>();
        HashSet<String> hStr = new HashSet<String>();
        HashSet<String> hLong = new HashSet<String>();
        HashSet<String> hBool = new HashSet<String>();
        HashSet<String> hGPS = new HashSet<String>();
        
        hInt.add(_ID);
        hLong.add(FILE_ID);
        hStr.add(PATH);
        hStr.add(SHA1);
        
        hInt.add(WIDTH);
        hInt.add(HEIGHT);
        hLong.add(MODIFY_TIME);
        hLong.add(OP_VER);
        hLong.add(CAMERA_TIME);
        hStr.add(GEO_CODE);
        hGPS.add(GPS_X);
        hGPS.add(GPS_Y);
        hStr.add(EXIF);
        hBool.add(FAV);
        hStr.add(TAGS);
        
        hInt.add(DEPTH);
        
        COLUMNS_INT = Collections.unmodifiableSet(hInt);
        COLUMNS_STR = Collections.unmodifiableSet(hStr);
        COLUMNS_LONG = Collections.unmodifiableSet(hLong);
        COLUMNS_DOUBLE = Collections.unmodifiableSet(hGPS);
        COLUMNS_BOOL = Collections.unmodifiableSet(hBool);
    }
    
    private static Uri sContentUri = null;
    /**
     * Keyed by the account string as passed. A null or empty account maps to the URI with no
     * account parameter, and HashMap accepts null as a key.
     */
    private static final HashMap sUriCache = new HashMap();
    
    /**
     * Table description named by CONTENT_NAME, so the table name and the URI path segment match.
     */
    static final DataTableInfo tableInfo = new RemotePictureTable(CONTENT_NAME);
    
    public static Uri getAccountUri(String account) {
        Uri result = (Uri) sUriCache.get(account);
        if(result == null) {
            Uri.Builder uri = BaseDataProvider.getContentUri().buildUpon();
            uri.appendEncodedPath(CONTENT_NAME);
            if(!TextUtils.isEmpty(account)) {
                uri.appendQueryParameter("account", account);
            }
            result = uri.build();
            sUriCache.put(account, result);
        }
        return result;
    }
    
    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), CONTENT_NAME);
        }
        return sContentUri;
    }
    
    /**
     * The null sits between the boolean and double sets in AbsData's argument list; this class
     * supplies no set for that slot.
     */
    public RemotePictureData(Cursor cursor) {
        super(cursor, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL, null, COLUMNS_DOUBLE);
    }
    
    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }
}
