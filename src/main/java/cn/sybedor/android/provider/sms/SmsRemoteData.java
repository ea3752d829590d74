/*
 * Row wrapper and URI helpers for the remote_sms table used by SmsBackupProvider. The column names
 * double as the ContentValues keys that the provider reads when hashing a message. The static sets
 * tell AbsData how to read each column from the cursor. getContentUri caches the plain URI, while
 * getAccountUri builds one with the account query parameter the provider needs to pick a database.
 */
package cn.sybedor.android.provider.sms;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class SmsRemoteData extends AbsData {

    public static final String SERVER_ID = "server_id";
    public static final String ADDRESS = "address";
    public static final String FORMAT_ADDRESS = "format_address";
    public static final String DATE = "date";
    public static final String DATE_SENT = "date_sent";
    public static final String DISPLAY_NAME = "display_name";
    public static final String TYPE = "type";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    public static final String DELETED = "deleted";
    public static final String THREAD_COUNT = "thread_count";
    public static final String OP_VERSION = "op_version";
    
    public static final String DEVICE_NAME = "device_name";
    public static final String IMEI = "imei";
    public static final String HASH = "hash";
    
    /**
     * TYPE is in the string set, so AbsData reads it as text even though these codes are ints.
     */
    public static final int TYPE_INBOX = 1;
    public static final int TYPE_SENT = 2;
    public static final int TYPE_DRAFT = 3;
    
    static final DataTableInfo tableInfo;
    static {
        tableInfo = new RemoteSmsTable("remote_sms");
    }
    
    private static final HashSet COLUMNS_INT;
    private static final HashSet COLUMNS_STR;
    private static final HashSet COLUMNS_LONG;
    private static final HashSet COLUMNS_BOOL;
    static {
        // FORMAT_ADDRESS, DATE_SENT's neighbours THREAD_COUNT and OP_VERSION, and HASH are left
        // out of all four sets, so they are in no type set passed to AbsData.
        COLUMNS_INT = new HashSet();
        COLUMNS_STR = new HashSet();
        COLUMNS_LONG = new HashSet();
        COLUMNS_BOOL = new HashSet();
        
        COLUMNS_INT.add(BaseColumns._ID);
        COLUMNS_STR.add(SERVER_ID);
        COLUMNS_STR.add(ADDRESS);
        COLUMNS_STR.add(DISPLAY_NAME);
        
        COLUMNS_LONG.add(DATE);
        COLUMNS_LONG.add(DATE_SENT);
        
        COLUMNS_STR.add(TYPE);
        COLUMNS_STR.add(SUBJECT);
        COLUMNS_STR.add(BODY);
        COLUMNS_STR.add(DEVICE_NAME);
        COLUMNS_STR.add(IMEI);
        
        COLUMNS_BOOL.add(DELETED);
    }
    
    public SmsRemoteData(Cursor cursor) {
        super(cursor, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }
    
    static Uri getContentUri() {
        if(sContentUri == null) {
            sContentUri = Uri.withAppendedPath(
                    BaseDataProvider.getContentUri(), "remote_sms");
        }
        return sContentUri;
    }
    private static Uri sContentUri = null;
    
    /**
     * Builds a new URI on every call, with no cache. An empty account leaves out the account
     * parameter, and SmsBackupProvider's getRealHelper rejects such a URI.
     */
    public static Uri getAccountUri(String account) {
        Uri.Builder uri = BaseDataProvider.getContentUri().buildUpon();
        uri.appendEncodedPath("remote_sms");
        if(!TextUtils.isEmpty(account)) {
            uri.appendQueryParameter("account", account);
        }
        return uri.build();
    }
    
    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

}
