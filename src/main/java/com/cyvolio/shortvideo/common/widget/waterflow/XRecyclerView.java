package com.cyvolio.shortvideo.common.widget.waterflow;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with a pull-to-refresh header ({@link LogoRefreshHeader}) above any added header
 * views, and a load-more footer ({@link LoadingMoreFooter}) that asks for the next page when the
 * list is scrolled to its end.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;
    private static final float DRAG_RATE = 2f;

    private final List<View> headerViews = new ArrayList<View>();
    private LogoRefreshHeader refreshHeader;
    private LoadingMoreFooter footerView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    private boolean considerScrollAngle;
    private boolean ignoreChildTouchRequest;
    private float lastX = -1;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new LogoRefreshHeader(context);
        footerView = new LoadingMoreFooter(context);
        footerView.setVisibility(GONE);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** The added header views, not counting the refresh header. */
    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled) {
            footerView.setVisibility(GONE);
        }
    }

    /** The height (dp) the header must be pulled to before a release refreshes. */
    public void setRefreshHeight(float dp) {
        refreshHeader.setWrapHeight(dp);
    }

    public void setFooterHintText(int stringId) {
        footerView.setHintText(stringId);
    }

    /** Counts a move as a pull only while it is more vertical than horizontal. */
    public void setConsiderScrollAngle(boolean consider) {
        this.considerScrollAngle = consider;
    }

    /** Keeps children from taking the touch away from the pull-to-refresh. */
    public void setIgnoreChildTouchRequest(boolean ignore) {
        this.ignoreChildTouchRequest = ignore;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (!ignoreChildTouchRequest) {
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /** Resets the list to its first state: no refresh running, no page loading, footer hidden. */
    public void prepare() {
        refreshHeader.setState(0);
        refreshHeader.setVisibleHeight(0);
        isLoadingData = false;
        isNoMore = false;
        footerView.setVisibility(GONE);
    }

    /** Shows the refresh header as if pulled, and asks the listener for a refresh. */
    public void startRefresh() {
        if (!pullRefreshEnabled || refreshHeader.isRefreshing() || loadingListener == null) {
            return;
        }
        refreshHeader.setState(2);
        refreshHeader.setVisibleHeight(refreshHeader.wrapHeight);
        loadingListener.onRefresh();
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footerView.setState(isNoMore ? 2 : 1);
        if (!isNoMore) {
            footerView.setVisibility(GONE);
        }
    }

    /** Marks the list as having (or not) further pages; showHint shows the footer's "no more" text. */
    public void setNoMore(boolean noMore, boolean showHint) {
        isLoadingData = false;
        isNoMore = noMore;
        footerView.setState(noMore ? 2 : 1);
        footerView.setHintHidden(!showHint);
        footerView.setVisibility(noMore && showHint ? VISIBLE : GONE);
    }

    public void refreshComplete() {
        refreshHeader.collapse();
        isNoMore = false;
        isLoadingData = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** The list's own adapter, without the refresh header, header views and footer. */
    public Adapter getInnerAdapter() {
        return wrapAdapter == null ? null : wrapAdapter.inner;
    }

    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastX = ev.getRawX();
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getRawX() - lastX;
                float deltaY = ev.getRawY() - lastY;
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                boolean vertical = !considerScrollAngle || Math.abs(deltaY) > Math.abs(deltaX);
                if (pullRefreshEnabled && vertical && isOnTop() && !refreshHeader.isRefreshing()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < 2) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && isOnTop() && refreshHeader.onRelease() && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || refreshHeader.getState() >= 2) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || wrapAdapter == null) {
            return;
        }
        int lastVisible = lastVisiblePosition(layoutManager);
        int itemCount = layoutManager.getItemCount();
        if (layoutManager.getChildCount() > 0 && lastVisible >= itemCount - 1
                && itemCount > layoutManager.getChildCount()) {
            isLoadingData = true;
            footerView.setVisibility(VISIBLE);
            footerView.setHintHidden(false);
            footerView.setState(0);
            loadingListener.onLoadMore();
        }
    }

    private static int lastVisiblePosition(LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int position : last) {
                max = Math.max(max, position);
            }
            return max;
        }
        return -1;
    }

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    /** Puts the refresh header and header views before the list's own items and the footer after. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter adapter) {
            this.inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + offset(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        int offset() {
            return 1 + headerViews.size();
        }

        @Override
        public int getItemCount() {
            return offset() + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < offset()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            int inside = position - offset();
            if (inside < inner.getItemCount()) {
                return inner.getItemViewType(inside);
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            int inside = position - offset();
            if (position >= offset() && inside < inner.getItemCount()) {
                return inner.getItemId(inside);
            }
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleHolder(footerView);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                return new SimpleHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inside = position - offset();
            if (position >= offset() && inside < inner.getItemCount()) {
                inner.onBindViewHolder(holder, inside);
            }
        }

        private boolean isSpecial(int position) {
            return position < offset() || position - offset() >= inner.getItemCount();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isSpecial(position) ? grid.getSpanCount() : 1;
                    }
                });
            }
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isSpecial(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            if (!isSpecial(holder.getLayoutPosition())) {
                inner.onViewAttachedToWindow(holder);
            }
        }
    }
}
