package cn.sybedor.android.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

/**
 * A vertical container around one refreshable view (its child from the layout) with a header
 * above it. When {@link #isPullDownReady()} allows, dragging down pulls the header in; released
 * beyond the header's height, the refresh listener is told and the header stays until
 * {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    /** Told when the user pulled far enough to refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float FRICTION = 2.0f;

    protected View refreshableView;
    private final TextView headerView;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float lastY;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.pull_to_refresh_pull);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        setPadding(0, -headerHeight, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            refreshableView = getChildAt(1);
        }
    }

    public View getRefreshableView() {
        return refreshableView;
    }

    /** Whether the refreshable view is where a pull down may begin. */
    protected abstract boolean isPullDownReady();

    public void setOnRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The refresh is over: the header goes back out of sight. */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setText(R.string.pull_to_refresh_pull);
        setHeaderScroll(0);
    }

    private void setHeaderScroll(int pulled) {
        setPadding(0, Math.min(0, pulled - headerHeight), 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = initialY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - lastY;
            if (dy > touchSlop && isPullDownReady()) {
                lastY = ev.getY();
                dragging = true;
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !dragging) {
            return super.onTouchEvent(ev);
        }
        int pulled = (int) Math.max(0, (ev.getY() - initialY) / FRICTION);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            setHeaderScroll(pulled);
            headerView.setText(pulled >= headerHeight ? R.string.pull_to_refresh_release
                    : R.string.pull_to_refresh_pull);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            if (pulled >= headerHeight && refreshListener != null) {
                refreshing = true;
                headerView.setText(R.string.pull_to_refresh_refreshing);
                setHeaderScroll(headerHeight);
                refreshListener.onRefresh();
            } else {
                setHeaderScroll(0);
            }
            return true;
        default:
            return true;
        }
    }
}
