package cn.sybedor.android.home;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The drawer toggle of the action bar. Once the user has opened the drawer, it is "learned" and
 * no longer opened by itself at start; the options menu is rebuilt on each open and close.
 */
class ActionBarToggle extends ActionBarDrawerToggle {

    private final NavigationDrawerFragment fragment;

    ActionBarToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout,
            int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
                closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (fragment.isAdded()) {
            fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }
        if (!fragment.preferences.getBoolean("NavigationDrawer:learned", false)) {
            fragment.preferences.edit().putBoolean("NavigationDrawer:learned", true).commit();
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
