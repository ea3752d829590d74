package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import cn.sybedor.android.R;

/**
 * A header (id_stickynavlayout_topview) over a tab row (id_stickynavlayout_indicator) and a pager
 * (id_stickynavlayout_viewpager). Scrolling up first slides the header away until the tab row
 * sticks at the stick offset from the top; only then does the list in the pager scroll. Scrolling
 * down brings the header back once the list is at its top. The listener hears the progress from 0
 * (header fully shown) to 1 (tab row stuck) and each change of the stuck state.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * onStickProgress is called on each scroll; onStickStateChanged when the row sticks or
     * comes loose.
     */
    public abstract static class OnStickStateListener {
        public abstract void onStickProgress(float progress);

        public void onStickStateChanged(boolean isSticked) {
        }
    }

    private View topView;
    private View indicator;
    private View viewPager;
    private int topViewHeight;
    private int stickOffset;
    private boolean sticked;
    private OnStickStateListener listener;

    private final OverScroller scroller;
    private final int touchSlop;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        indicator = findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager fills what the tab row leaves once the header is gone.
        if (viewPager != null) {
            int indicatorHeight = indicator != null ? indicator.getMeasuredHeight() : 0;
            int pagerHeight = getMeasuredHeight() - indicatorHeight - stickOffset;
            if (pagerHeight > 0) {
                viewPager.getLayoutParams().height = pagerHeight;
                measureChild(viewPager, widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
                setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureTopView();
    }

    private void measureTopView() {
        topViewHeight = topView != null ? topView.getMeasuredHeight() : 0;
    }

    private int maxScroll() {
        return Math.max(0, topViewHeight - stickOffset);
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    /**
     * Space kept above the stuck tab row, e.g. for a toolbar lying over the header.
     */
    public void setStickOffset(int offset) {
        this.stickOffset = offset;
        requestLayout();
    }

    public void setOnStickStateChangeListener(OnStickStateListener listener) {
        this.listener = listener;
    }

    /**
     * The header changed its size: measure it again and keep the scroll inside the new range.
     */
    public void updateTopView() {
        post(new Runnable() {
            @Override
            public void run() {
                measureTopView();
                scrollTo(0, getScrollY());
            }
        });
    }

    public void updateStickState() {
        updateTopView();
    }

    public void refresh() {
        updateTopView();
    }

    /**
     * Shows the whole header again after it changed.
     */
    public void resetStickyState() {
        scroller.abortAnimation();
        scrollTo(0, 0);
        updateTopView();
    }

    /**
     * True while the header is fully shown, the only state in which a pull may refresh.
     */
    public boolean isContentAtTop() {
        return getScrollY() == 0;
    }

    public boolean canRefresh() {
        return isContentAtTop();
    }

    public boolean isStickyAtTop() {
        return isContentAtTop();
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(y, maxScroll()));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        int max = maxScroll();
        float progress = max == 0 ? 0f : (float) y / max;
        boolean nowSticked = max > 0 && y == max;
        if (listener != null) {
            listener.onStickProgress(progress);
            if (nowSticked != sticked) {
                listener.onStickStateChanged(nowSticked);
            }
        }
        sticked = nowSticked;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void fling(int velocityY) {
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScroll());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // ---- drags that start on the header or the tab row ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Only a vertical drag over the header part is taken; the pager's lists scroll
                // the layout through nested scrolling.
                if (Math.abs(dy) > touchSlop && ev.getY() + getScrollY() < topViewHeight
                        + (indicator != null ? indicator.getHeight() : 0)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollTo(0, (int) (getScrollY() - dy));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocityY) > minFlingVelocity) {
                    fling(-velocityY);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // ---- nested scrolling from the lists in the pager ----

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scroller.abortAnimation();
    }

    @Override
    public void onStopNestedScroll(View target) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Scrolling up hides the header before the list moves; scrolling down shows it again
        // once the list cannot go further up.
        boolean hideTop = dy > 0 && getScrollY() < maxScroll();
        boolean showTop = dy < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1);
        if (hideTop || showTop) {
            int before = getScrollY();
            scrollTo(0, before + dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        if (dyUnconsumed < 0) {
            scrollTo(0, getScrollY() + dyUnconsumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (velocityY > 0 && getScrollY() < maxScroll()) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (velocityY < 0 && !ViewCompat.canScrollVertically(target, -1)) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
