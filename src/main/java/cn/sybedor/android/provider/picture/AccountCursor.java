package cn.sybedor.android.provider.picture;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

/**
 * A cursor of the picture provider tied to one account: its extras name the account beside
 * those of the cursor it wraps.
 */
class AccountCursor extends CursorWrapper {
    private final PictureInfoProvider mProvider;
    private final String mAccount;

    AccountCursor(PictureInfoProvider provider, String account, Cursor cursor) {
        super(cursor);
        mProvider = provider;
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }

    @Override
    public Bundle getExtras() {
        Bundle extras = new Bundle(super.getExtras());
        extras.putString("account", mAccount);
        return extras;
    }
}
