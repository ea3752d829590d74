package cn.sybedor.android.provider.sms;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sybedor.android.provider.HelperCreator;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.KssDatabaseHelper;

/**
 * Makes the message backup database of an account.
 */
class SmsDbSchema implements HelperCreator {
    static final String DATABASE = "sms_backup.db";
    static final int DB_VERSION = 4;

    private final SmsBackupProvider mProvider;

    SmsDbSchema(SmsBackupProvider provider) {
        mProvider = provider;
    }

    @Override
    public SQLiteOpenHelper createHelper(Context context, String account) {
        return new KssDatabaseHelper(context, AccountDbHelperGroup.getDatabaseName(account, DATABASE),
                DB_VERSION, SmsRemoteData.tableInfo, SmsSyncData.sTableInfo);
    }
}
