package cn.sybedor.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sybedor.android.provider.HelperCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * One database per account: stands where a provider expects its helper, and hands out the
 * account's own helper (made by the creator on first use, its database named
 * "ACCOUNT_db_NAME"). The group itself opens no database.
 */
public class AccountDbHelperGroup extends SQLiteOpenHelper {

    private final Context mContext;
    private final HelperCreator mCreator;
    private final Map<String, SQLiteOpenHelper> mHelpers = new HashMap<String, SQLiteOpenHelper>();

    public AccountDbHelperGroup(Context context, HelperCreator creator) {
        super(context, null, null, 1);
        mContext = context;
        mCreator = creator;
    }

    /** The name of the account's database for the given base name. */
    public static String getDatabaseName(String account, String name) {
        return account + "_db_" + name;
    }

    public synchronized SQLiteOpenHelper getHelper(String account) {
        String key = account.toLowerCase();
        SQLiteOpenHelper helper = mHelpers.get(key);
        if (helper == null) {
            helper = mCreator.createHelper(mContext, key);
            mHelpers.put(key, helper);
        }
        return helper;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        throw new UnsupportedOperationException("A database of the group needs an account.");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        throw new UnsupportedOperationException("A database of the group needs an account.");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        throw new UnsupportedOperationException("The group opens no database of its own.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new UnsupportedOperationException("The group opens no database of its own.");
    }

    @Override
    public synchronized void close() {
        for (SQLiteOpenHelper helper : mHelpers.values()) {
            helper.close();
        }
        mHelpers.clear();
    }
}
