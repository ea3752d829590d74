package cn.sybedor.android.widget;

import android.view.View;
import android.widget.HorizontalScrollView;

/** Scrolls the path bar's scroll view to its right end, where the deepest folder is. */
class ScrollToViewRunnable implements Runnable {

    private final PathNavigationBar bar;
    private final HorizontalScrollView scrollView;

    ScrollToViewRunnable(PathNavigationBar bar, HorizontalScrollView scrollView) {
        this.bar = bar;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        if (scrollView != null && bar.getWindowToken() != null) {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }
}
