/*
 * Wraps a call-log cursor row for AbsData, passing column-name sets grouped by value type, and
 * supplies the content URIs for the calls table served through BaseDataProvider.
 */
package cn.sybedor.android.provider.calllog;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class CallLogData extends AbsData {

    /**
     * Each column name is listed in exactly one type set; no column is listed as boolean.
     */
    final static private HashSet COLUMNS_INT = new HashSet();
    final static private HashSet COLUMNS_STR = new HashSet();
    final static private HashSet COLUMNS_LONG = new HashSet();
    final static private HashSet COLUMNS_BOOL = new HashSet();
    static {
        COLUMNS_INT.add("_id");

        COLUMNS_LONG.add("server_id");

        COLUMNS_STR.add("number");

        COLUMNS_LONG.add("date");
        COLUMNS_LONG.add("duration");
        COLUMNS_STR.add("type");
        COLUMNS_STR.add("name");
        COLUMNS_STR.add("number_label");
        COLUMNS_LONG.add("contact_id");
        COLUMNS_STR.add("number_type");
        COLUMNS_STR.add("countryiso");
        COLUMNS_INT.add("is_deleted");
        COLUMNS_STR.add("op_version");
    }

    private static Uri sContentUri = null;

    /**
     * Built on first use and then cached; it carries no account parameter.
     */
    static Uri getCallsUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(
                    BaseDataProvider.getContentUri(),
                    "calls");
        }
        return sContentUri;
    }

    /**
     * Adds 'account' only when it is non-empty; CallLogBackupProvider.getRealHelper throws for
     * URIs without it.
     */
    public static Uri getAccountUri(String account) {
        Uri.Builder rt = BaseDataProvider.getContentUri()
                .buildUpon();
        rt.appendEncodedPath("calls");
        if (!TextUtils.isEmpty(account)) {
            rt.appendQueryParameter(
                    CallLogBackupProvider.PARAM_ACCOUNT, account);
        }
        return rt.build();
    }

    final static DataTableInfo tableDef = new CallTableDef("calls");

    public CallLogData(Cursor cursor) {
        super(cursor, true, COLUMNS_STR, COLUMNS_INT,
                COLUMNS_LONG, COLUMNS_BOOL);
    }

    @Override
    protected Uri getBaseUri() {
        return getCallsUri();
    }
}
