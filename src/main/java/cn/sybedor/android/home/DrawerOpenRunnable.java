package cn.sybedor.android.home;

import android.app.Activity;

import cn.sybedor.android.app.DrawerGuideListener;

/**
 * Run once the drawer layout is laid out: the toggle takes the drawer's state, and a drawer open
 * at start (the user has not learned it yet) gets the guide telling how to close it.
 */
class DrawerOpenRunnable implements Runnable {

    private final NavigationDrawerFragment fragment;

    DrawerOpenRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (null == fragment.drawerToggle || !fragment.isAdded()) {
            return;
        }
        fragment.drawerToggle.syncState();
        Activity activity = fragment.getActivity();
        if (fragment.isDrawerOpened() && activity instanceof DrawerGuideListener) {
            ((DrawerGuideListener) activity).showCloseDrawerGuide();
        }
    }
}
