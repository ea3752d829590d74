/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. While the list is at its
 * top, finger movement grows the header by a damped distance. On release, a header taller than its
 * measured content height starts a refresh through OnRefreshListener.onRefresh. resetHeader then
 * animates the header height with a Scroller polled from a Handler. When scrolling comes to rest
 * near the end and loading is enabled, onLoadMore is called. The caller ends each operation with
 * stopRefresh or stopLoadMore and reports whether more data exists through setHasMore.
 */
package com.cyvolio.shortvideo.common.widget.rlv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.cyvolio.shortvideo.common.AppResources;

/**
 * ListView下拉刷新和加载更多
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The list stays refreshing until stopRefresh, and stays loading until stopLoadMore or
     * setHasMore; these flags block repeat calls.
     */
    public interface OnRefreshListener {
        /**
         * 下拉刷新
         */
        void onRefresh();

        /**
         * 加载更多数据
         */
        void onLoadMore();
    }

    /**
     * -1 means no reference point. onTouchEvent takes the current raw Y as the base when it sees
     * this value, and sets it back to -1 on release.
     */
    private float lastTouchY = -1;
    private RefreshListViewHeader header;
    private View headerContent;
    private RefreshListViewFooter footer;
    /**
     * Height of the header's content view after its first layout. It is both the pull distance
     * needed to start a refresh and a target height for resetHeader while refreshing.
     */
    private int headerHeight;// header高度
    private boolean pullRefreshEnabled = true; // 是否可以下拉刷新
    private boolean refreshing = false; // 是否正在刷新
    private int scrollState; // 滚动状态

    private int visibleItemCount;
    private boolean loadingMore; // 是否正在加载更多

    private AbsListView.OnScrollListener outerScrollListener;
    private boolean pullLoadEnabled = false; // 是否可以加载更多
    private boolean footerAdded = false; // footer是否已添加
    private OnRefreshListener refreshListener;
    private boolean hasNoMore = false;
    /**
     * Set when the "no more" hint may be shown. The next onScroll after the header animation ends
     * decides whether to show it and clears the flag.
     */
    private boolean checkFooter = false;
    private Scroller scroller;
    private Handler handler;

    private int totalItemCount;
    /**
     * Selects what scrollRunnable animates: 0 drives the header's visible height, and any other
     * value drives the footer's bottom margin.
     */
    private int scrollTarget;
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the animation to the current time and returns false
            // once it has finished, which ends the chain of reposts.
            if (scroller.computeScrollOffset()) {
                int currY = scroller.getCurrY();
                if (scrollTarget == 0) {
                    header.setVisibleHeight(currY);
                } else {
                    footer.setBottomMargin(currY);
                }
                // Clearing the queue first leaves a single pending frame, so a restarted animation
                // never runs two chains at once. Frames repeat every 15 ms.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this, 15);
            }
        }
    };

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void updateHeaderHeight(float visibleHeight) {
        // Adds the damped delta to the current height. E.g. visible 100 and delta -30 give 70; a
        // negative total is clamped to 0 by setVisibleHeight.
        int setHeight = (int) visibleHeight + header.getVisibleHeight();
        header.setVisibleHeight(setHeight);
        // While refreshing, the header keeps its refreshing look. Otherwise it switches to READY
        // once it is taller than headerHeight, so that a release would start a refresh.
        if (pullRefreshEnabled && !refreshing) {
            if (setHeight > headerHeight) {
                header.setState(RefreshListViewHeader.STATE_READY);
            } else {
                header.setState(RefreshListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned to its first row while the header grows, so the pull does not also
        // scroll the content.
        setSelection(0); // scroll to top each time
    }

    /**
     * 初始化RefreshListView
     */
    private void init(Context context) {
        // Bound to the looper of the thread running the constructor; it carries only
        // scrollRunnable frames.
        handler = new Handler();

        // 初始化滚动逻辑
        scroller = new Scroller(context, new DecelerateInterpolator());

        // 初始化AbsListView.OnScrollListener
        super.setOnScrollListener(this);

        // 初始化Header
        header = new RefreshListViewHeader(context);
        headerContent = header.findViewById(AppResources.Id.rlv_header_content);
        // The header is added here, before any adapter exists, while the footer waits for
        // setAdapter.
        addHeaderView(header);

        // 初始化Footer
        footer = new RefreshListViewFooter(context);

        // 等待Layout绘制完毕之后获取header高度
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measured only once: the listener removes itself after the first layout pass, so
                // later layouts do not change the threshold.
                headerHeight = headerContent.getHeight();
                header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 重置浮层高度
     */
    private void resetHeader() {
        int visibleHeight = header.getVisibleHeight();
        // Nothing to animate when the header is already collapsed and no refresh is running.
        if (visibleHeight == 0 && !refreshing) {
            return;
        }
        int finalHeight = 0;
        // The target is headerHeight when refreshing with the header either hidden or pulled past
        // that height, and 0 in every other case. E.g. refreshing with visible 250 and
        // headerHeight 180 scrolls from 250 by -70 over 300 ms; not refreshing with visible 120
        // scrolls from 120 by -120.
        if (refreshing && visibleHeight == 0) {
            finalHeight = headerHeight;
        }
        if (refreshing && visibleHeight > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollTarget = 0;
        // Stops any running animation so its remaining frames do not fight the new one.
        scroller.forceFinished(true);
        scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, 300);
        handler.removeCallbacksAndMessages(null);
        handler.post(scrollRunnable);
    }

    /**
     * 加载更多
     */
    private void startLoadMore() {
        // Set before the listener call so the idle-scroll check cannot start a second load while
        // this one is pending.
        loadingMore = true;
        footer.setState(RefreshListViewFooter.STATE_LOADING);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * Tells whether data rows fill the list. Only when the adapter has rows besides headers and
     * footers, it adds up the measured heights of the on-screen children other than the header and
     * footer views. It returns true as soon as that sum reaches the list's measured height. E.g.
     * in a 1000 px list with 300 px rows, the sum passes the height at the fourth row (1200 px).
     */
    private boolean isContentFilled() {
        int heaaderCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();
        int count = getAdapter().getCount();
        if (count - heaaderCount - footerCount > 0) {
            int contentHeight = getMeasuredHeight();
            int childCount = getChildCount();
            int childHeights = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof RefreshListViewHeader) {
                } else if (child instanceof RefreshListViewFooter) {
                } else {
                    childHeights += child.getMeasuredHeight();
                    if (childHeights >= contentHeight) {
                        return  true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 下拉刷新
     */
    public void startRefresh() {
        // Ignored while a refresh is already running or pull refresh is disabled.
        if (pullRefreshEnabled && !refreshing) {
            if (header != null) {
                refreshing = true;
                // 重置引导浮层高度
                header.setState(RefreshListViewHeader.STATE_REFRESHING);
                // With refreshing set and the header hidden, resetHeader expands the header to
                // headerHeight.
                resetHeader();
                // onRefresh is delayed by the same 300 ms as the header animation, and the
                // listener is looked up only when the delay ends.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * hasMore false stops both the idle-scroll trigger and tap loading. hasMore true clears
     * loadingMore, restores the footer in its normal look and lets a tap on it start a load.
     */
    public void setHasMore(boolean hasMore, boolean showNoMore) {
        this.pullLoadEnabled = hasMore;
        if (!pullLoadEnabled) {
            // 没有更多
            // 显示没有更多，但要先等待滚动完毕，检查内容是否填充满了ListView，显示如下所示：
            // 如果内容填充满了ListView，在ListView底部显示"没有更多了"
            // 如果内容没有填充满ListView, 在返回第一页时滚动到顶部，这时ListView底部空白，正常不显示
            // 正常，不显示"没有更多啦"
            hasNoMore = showNoMore;
             if (hasNoMore) {
                loadingMore = false;
                checkFooter = true;
            }else {
                footer.hideContent();// 隐藏内容
            }
            footer.setOnClickListener(null);
            // Footer dividers are drawn only while the footer offers loading.
            setFooterDividersEnabled(false);
        } else {
            // 显示更多
            loadingMore = false;
            footer.showContent(); // 显示内容
            footer.setState(RefreshListViewFooter.STATE_NORMAL);
            setFooterDividersEnabled(true);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 手动点击加载更多
                    startLoadMore();
                }
            });
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 刷新结束，恢复数据
     */
    public void stopRefresh() {
        // Acts only while refreshing, so extra calls do nothing.
        if (refreshing) {
            refreshing = false;
            // refreshing is cleared first so that resetHeader collapses the header to 0.
            resetHeader(); // 重置浮层高度
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 500 ms the header returns to its idle look, unless a new refresh
                    // started during the wait.
                    if (header != null && !refreshing) {
                        header.setState(RefreshListViewHeader.STATE_NORMAL);
                    }
                }
            }, 500);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * 加载结束，恢复数据
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setState(RefreshListViewFooter.STATE_NORMAL);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int pVisibleItemCount,
            int pTotalItemCount) {
        visibleItemCount = pVisibleItemCount;
        totalItemCount = pTotalItemCount;

        // The deferred "no more" check waits until the header Scroller has finished, and runs once
        // per setHasMore(false, true) call.
        if (checkFooter && !pullLoadEnabled && hasNoMore && scroller.isFinished()) {
            checkFooter = false;
            // A filled list shows the "no more" hint at its bottom. A short list keeps the footer
            // collapsed, so no hint appears in the empty space.
            if (isContentFilled()) {
                footer.showContent(); // 显示内容
                footer.setState(RefreshListViewFooter.STATE_FULLY_LOAD);
            } else {
                footer.hideContent();// 隐藏内容
            }
        }

        if (outerScrollListener != null) {
            // 调用外部Listener
            outerScrollListener.onScroll(view, firstVisibleItem, pVisibleItemCount, pTotalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int pScrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, pScrollState);
        }

        if (pScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // On coming to rest, a load starts when the last visible position is within 3 of
            // totalItemCount, which also counts the header and footer. E.g. 20 items with last
            // visible 17 gives 17 >= 17, so loading starts.
            if (getLastVisiblePosition() >= totalItemCount - 3
                    && pullLoadEnabled && !refreshing && !loadingMore) {
                // 进行加载更多
                startLoadMore();
            }
        }

        this.scrollState = pScrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures whose DOWN never reached this method, so the first event seen after a
        // release sets the reference.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastTouchY;
                // The reference moves with each event, so each MOVE adds only its own step.
                lastTouchY = ev.getRawY();

                // Resizes the header only at the top of the list. Once the header is hidden, only
                // a downward move opens it again. Dividing by 1.8 damps the pull: 90 px of finger
                // travel adds 50 px of header.
                if (pullRefreshEnabled && getFirstVisiblePosition() == 0 && (header
                        .getVisibleHeight() > 0 || deltaY > 0)) {
                    // 下拉时更新header高度
                    updateHeaderHeight(deltaY / 1.8f);
                }
                break;
            // Every action other than DOWN and MOVE, including UP and CANCEL, ends the pull.
            default:
                // 重置引导浮层高度
                lastTouchY = -1;
                if (getFirstVisiblePosition() == 0) {
                    int headerHeight = header.getVisibleHeight();
                    // The local headerHeight is the current visible height, and this.headerHeight
                    // is the threshold. Releasing past the threshold starts the refresh at once,
                    // without startRefresh's 300 ms delay.
                    if (pullRefreshEnabled && !refreshing && headerHeight > this.headerHeight) {
                        refreshing = true;
                        header.setState(RefreshListViewHeader.STATE_REFRESHING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        if (pullRefreshEnabled && refreshing) {
                            header.setState(RefreshListViewHeader.STATE_REFRESHING);
                        } else {
                            header.setState(RefreshListViewHeader.STATE_NORMAL);
                        }
                    }
                    // Runs after the state change so resetHeader sees the updated refreshing flag.
                    resetHeader();
                }
                break;
        }
        // The event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 确保footer在setAdapter之前添加
        if (!footerAdded) {
            footerAdded = true;
            // On older platform versions, ListView accepts footer views only before setAdapter.
            // The flag keeps a second setAdapter from adding the footer twice.
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }


    public void setOnRefreshListener(OnRefreshListener pRefreshListener) {
        this.refreshListener = pRefreshListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener pScrollListener) {
        // Stores the caller's listener instead of replacing the internal one registered in init;
        // onScroll and onScrollStateChanged forward events to it.
        this.outerScrollListener = pScrollListener;
    }

    /**
     * 设置是否可加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        // Same as setHasMore with no "no more" hint, so disabling collapses the footer content.
        setHasMore(enable, false);
    }

    /**
     * 设置是否可下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            // Hides the header content but keeps its layout space; with the flag off, touch moves
            // no longer resize the header.
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshingText(int refreshingTxtId) {
    }
}
