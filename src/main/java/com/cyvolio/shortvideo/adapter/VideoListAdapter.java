/*
 * Grid adapter for short video lists that mixes video cells with a draft-box cell through
 * delegatesManager. It adds an item decoration that spaces the grid columns evenly. The
 * ShortVideoFlowAdapter delegate renders the videos and also handles paging and playback; most
 * public methods forward to it, and every notify wrapper calls its markLoadTime after notifying
 * RecyclerView. As the DelegateCallback, a null event triggers a full refresh and any other event
 * a payload refresh of the visible rows. The nested interfaces define callbacks that hand over a
 * ShortVideoItemView together with its ShortVideo.
 */
package com.cyvolio.shortvideo.adapter;

import com.cyvolio.shortvideo.video.player.VideoShareView;
import com.cyvolio.shortvideo.video.ShortVideoItemView;
import com.cyvolio.shortvideo.video.ShortVideo;
import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.delegate.AdapterDelegate;
import com.cyvolio.shortvideo.adapter.delegate.BaseItemDelegate;
import com.cyvolio.shortvideo.adapter.delegate.DelegateCallback;
import com.cyvolio.shortvideo.share.ViewTyped;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.video.VideoListCategory;

import java.util.List;

public class VideoListAdapter extends BaseItemDelegate<List<ViewTyped>> implements DelegateCallback {

    private Activity activity;
    private final XRecyclerView recyclerView;

    private ShortVideoFlowAdapter paginator;

    public VideoListAdapter(Activity activity, Fragment fragment, XRecyclerView recyclerView, VideoListCategory category, List<ViewTyped> list) {
        paginator = new ShortVideoFlowAdapter(activity, fragment, recyclerView, category);
        paginator.setCallback(this);

        // Key 0 serves video entries and key 1 the draft cell. Any position that neither claims
        // goes to the placeholder.
        delegatesManager.addDelegate(0, paginator);
        delegatesManager.addDelegate(1, new DraftVideoAdapter(activity, recyclerView));
        delegatesManager.setFallbackDelegate(new PlaceholderDelegate());
        this.activity = activity;
        this.recyclerView = recyclerView;
        setItems(list);

        this.activity.getResources();
        int spacing = this.activity.getResources().getDimensionPixelSize(R.dimen.video_item_divider_size);
        // The decoration is added in the constructor, so each new adapter on the same RecyclerView
        // adds another one.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
    }

    public void resetPaging() {
        paginator.pauseFlow();
    }

    /**
     * Fallback that claims no position, creates a null holder and binds nothing.
     */
    class PlaceholderDelegate extends AdapterDelegate<List<ViewTyped>> {

        @Override
        protected boolean isForViewType(List<ViewTyped> list, int position) {
            return false;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        protected void onBindViewHolder(List<ViewTyped> list, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        }
    }

    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                // The adapter position minus the XRecyclerView header views gives the data
                // position. Headers and positions past the data get no offsets.
                int position = parent.getChildAdapterPosition(child)
                        - ((XRecyclerView) parent).getHeaderViewsCount(); // item position
                if (position < 0 || position >= getItemCount())
                    return;
                int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                // spread the gaps so every column gets the same width
                int allSpaceSize = (spanCount - 1) * spacing;
                // Every column gives up the same total of allSpaceSize / spanCount. With 3 spans
                // and 12 px spacing, columnSize is 12 - 24 / 3 = 4, so the columns get left/right
                // offsets of 0/8, 4/4 and 8/0, leaving 12 px between neighbours.
                int columnSize = spacing - allSpaceSize / spanCount;
                int currentColumn = position % spanCount;

                outRect.left = currentColumn * columnSize;
                outRect.right = allSpaceSize / spanCount - currentColumn * columnSize;

                // Only rows after the first get a top gap, so the first row is not pushed down.
                if (position > spanCount - 1) {
                    outRect.top = spacing;
                }
            }
        }
    }

    public void refreshItem(int position) {
        paginator.onScrollStateChanged(items, position);
    }

    /**
     * Each notify wrapper records a load time on the paginator after notifying, so every change
     * made through these wrappers updates it.
     */
    public void notifyItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
        paginator.markLoadTime();
    }

    public void notifyItemsChanged(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(positionStart, itemCount, payload);
        paginator.markLoadTime();
    }

    @Override
    public void onDelegateEvent(AdapterDelegate delegate, Object event) {
        // A null event refreshes everything. Any other event is sent as a payload to the visible
        // data rows only.
        if (event == null)
            notifyAllChanged();
        else {
            int firstVisbile = -1, lastVisibile = -1;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The refresh header row comes before the added header views.
                int headers = recyclerView.getHeaderViewsCount() + 1;
                // Visible adapter positions are shifted into data positions and clamped. With one
                // header view (offset 2) and visible rows 2 to 7, data rows 0 to 5 are refreshed,
                // a count of 6.
                firstVisbile = Math.max(0, layoutManager.findFirstVisibleItemPosition() - headers);
                lastVisibile = Math.min(getItemCount() - 1, layoutManager.findLastVisibleItemPosition() - headers);
            }
            // Without a GridLayoutManager, or with an empty list, the range stays negative and
            // nothing is notified.
            if (firstVisbile >= 0 && lastVisibile >= 0)
                notifyItemsChanged(firstVisbile, Math.abs(lastVisibile - firstVisbile) + 1, event);
        }
    }

    public void setListener(ShortVideoFlowAdapter.VideoClickListener listener) {
        paginator.setClickListener(listener);
    }

    public void setCategory(VideoListCategory category) {
        paginator.setCategory(category);
    }

    /**
     * Passes the current items and the flag to the paginator's onDataLoaded.
     */
    public void setLoadMoreEnabled(boolean isVisible) {
        paginator.onDataLoaded(items, isVisible);
    }

    public void notifyAllChanged() {
        notifyDataSetChanged();
        paginator.markLoadTime();
    }

    public void notifyItemsRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
        paginator.markLoadTime();
    }

    /**
     * Forwards the flag to the paginator's setPlaying.
     */
    public void setLoadingEnabled(boolean isVisible) {
        paginator.setPlaying(isVisible);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Listeners of a video row ({@link ShortVideoItemView}); the row hands itself over so the
     * caller can play in it or update it.
     */
    public interface OnVideoClickListener {
        void onVideoClick(View view, int position, ShortVideo video, ShortVideoItemView itemView);
    }

    public interface OnVideoReplayListener {
        void onVideoReplay(View view, int position, ShortVideoItemView itemView);
    }

    public interface OnVideoShareListener {
        void onShare(VideoShareView shareView, int position, ShortVideo video);
    }

    public interface OnVideoOperationListener {
        /**
         * viewId tells the listener which control inside the row was used.
         */
        void onVideoOperation(int viewId, ShortVideo video, ShortVideoItemView itemView);
    }

    public interface OnCommentOperationListener {
        void onCommentOperation(int viewId, ShortVideo video, ShortVideoItemView itemView);
    }

    public interface OnVideoEncryptClickListener {
        void onEncryptClick(ShortVideo video, ShortVideoItemView itemView);
    }
}
