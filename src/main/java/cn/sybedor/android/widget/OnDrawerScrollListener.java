package cn.sybedor.android.widget;

/** Told when the user starts and stops dragging (or a fling animates) a {@link SlidingDrawer}. */
public interface OnDrawerScrollListener {
    void onScrollStarted();

    void onScrollEnded();
}
