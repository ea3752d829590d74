package cn.sybedor.android.app;

/**
 * Implemented by the screen that hosts the navigation drawer: it shows the guide telling how to
 * close the drawer, and enables or locks the drawer.
 */
public interface DrawerGuideListener {

    void showCloseDrawerGuide();

    void setDrawerEnabled(boolean enable);
}
