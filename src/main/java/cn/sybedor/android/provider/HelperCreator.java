package cn.sybedor.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Makes the database helper of one account for a provider that keeps a database per account.
 */
public interface HelperCreator {
    SQLiteOpenHelper createHelper(Context context, String account);
}
