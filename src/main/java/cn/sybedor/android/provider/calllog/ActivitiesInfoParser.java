package cn.sybedor.android.provider.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sybedor.android.provider.HelperCreator;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.KssDatabaseHelper;

/**
 * Makes the call-log backup database of an account.
 */
class ActivitiesInfoParser implements HelperCreator {
    static final String DATABASE = "calllog_backup.db";
    static final int DB_VERSION = 1;

    private final CallLogBackupProvider mProvider;

    ActivitiesInfoParser(CallLogBackupProvider provider) {
        mProvider = provider;
    }

    @Override
    public SQLiteOpenHelper createHelper(Context context, String account) {
        return new KssDatabaseHelper(context, AccountDbHelperGroup.getDatabaseName(account, DATABASE),
                DB_VERSION, CallLogData.tableDef);
    }
}
