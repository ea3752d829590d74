package cn.sybedor.android.provider.contact;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sybedor.android.provider.HelperCreator;
import cn.sybedor.android.utils.AccountDbHelperGroup;
import cn.sybedor.android.utils.KssDatabaseHelper;

/**
 * Makes the contact database of an account, with its tables and views.
 */
class ContactDbHelperFactory implements HelperCreator {
    static final String DATABASE = "contact_sync.db";
    static final int DB_VERSION = 5;

    private final ContactSyncProvider mProvider;

    ContactDbHelperFactory(ContactSyncProvider provider) {
        mProvider = provider;
    }

    @Override
    public SQLiteOpenHelper createHelper(Context context, String account) {
        return new KssDatabaseHelper(context, AccountDbHelperGroup.getDatabaseName(account, DATABASE),
                DB_VERSION, ContactSyncData.table, ContactRemoteData.table, ContactRemoteStateData.table,
                KscContactData.tableInfo, SyncContactAccountData.accountTable,
                RawContactRecyleData.recycleTable, ContactPhotoData.table, new ContactSyncViews());
    }
}
