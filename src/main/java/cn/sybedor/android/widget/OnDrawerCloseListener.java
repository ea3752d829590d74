package cn.sybedor.android.widget;

/** Told when a {@link SlidingDrawer} has closed. */
public interface OnDrawerCloseListener {
    void onDrawerClosed();
}
