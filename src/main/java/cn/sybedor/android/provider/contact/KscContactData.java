/*
 * Reads one row of the ksc_contact_data table, using four column sets that AbsData uses to read
 * each column by its declared type. The class also builds URIs for that table, adding the
 * "account" query parameter that ContactSyncProvider uses to choose the per-account database.
 */
package cn.sybedor.android.provider.contact;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class KscContactData extends AbsData {
    /**
     * Each column name goes into exactly one set, which is the type AbsData uses when reading it;
     * the long set stays empty.
     */
    private static final HashSet COLUMNS_INT = new HashSet();
    private static final HashSet COLUMNS_STR = new HashSet();
    private static final HashSet COLUMNS_LONG = new HashSet();
    private static final HashSet COLUMNS_BOOL = new HashSet();
    
    /**
     * Cached on first use by getDataUri; it never carries an account parameter.
     */
    private static Uri sContentUri = null;
    static final DataTableInfo tableInfo;
    
    static {
        COLUMNS_INT.add("_id");
        
        // Filled on insert by ContactSyncProvider from sid and version, for example "a9_3".
        COLUMNS_STR.add("server_id_and_version");
        COLUMNS_STR.add("sid");
        COLUMNS_STR.add("source_id");
        
        COLUMNS_INT.add("deleted");
        
        COLUMNS_STR.add("account_name");
        COLUMNS_STR.add("account_type");
        COLUMNS_STR.add("data_set");
        COLUMNS_STR.add("account_source_id");
        
        COLUMNS_STR.add("display_name");
        COLUMNS_STR.add("summary_info");
        COLUMNS_STR.add("photo_url");
        COLUMNS_STR.add("photo_sha1");
        
        COLUMNS_INT.add("version");
        
        COLUMNS_STR.add("join_id");
        
        COLUMNS_STR.add("json");
        COLUMNS_BOOL.add("visible");
        
        tableInfo = new KscContactTableInfo("ksc_contact_data");
    }
    
    public KscContactData(Cursor cursor) {
        super(cursor, true, COLUMNS_STR, 
                COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }

    static Uri getDataUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), 
                    "ksc_contact_data");
        }
        return sContentUri;
    }
    
    /**
     * A null or empty account leaves the parameter off; for example, account "u1" gives
     * ".../ksc_contact_data?account=u1".
     */
    public static Uri getAccountUri(String account) {
        Uri.Builder build = BaseDataProvider.getContentUri().buildUpon();
        build.appendEncodedPath("ksc_contact_data");
        if (!TextUtils.isEmpty(account))
            build.appendQueryParameter(ContactSyncProvider.PARAM_ACCOUNT, 
                    account);
        return build.build();
    }

    @Override
    protected Uri getBaseUri() {
        return getDataUri();
    }
}
