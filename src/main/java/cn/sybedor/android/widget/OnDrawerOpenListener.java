package cn.sybedor.android.widget;

/** Told when a {@link SlidingDrawer} has opened. */
public interface OnDrawerOpenListener {
    void onDrawerOpened();
}
