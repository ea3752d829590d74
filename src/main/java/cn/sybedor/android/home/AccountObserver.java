package cn.sybedor.android.home;

import android.database.ContentObserver;
import android.os.Handler;

/** Watches the stored users: when they change, the drawer reads its user's info again. */
class AccountObserver extends ContentObserver {

    private final NavigationDrawerFragment fragment;

    AccountObserver(NavigationDrawerFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (fragment.isAdded()) {
            fragment.runServiceCommand(2022);
        }
    }
}
