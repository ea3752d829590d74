package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the common widgets under the name the screens use, with the few
 * state calls they make on top of it.
 */
public class RefreshListView extends com.cyvolio.shortvideo.common.widget.rlv.RefreshListView {

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A list that may load no more says "no more" at its end once its rows fill it.
     */
    public void setPullLoadEnableWithData(boolean enable) {
        setHasMore(enable, true);
    }

    public void setLoadMoreState(boolean hasMore, boolean hasData) {
        setHasMore(hasMore, hasData);
    }

    public void showNoMoreData() {
        setHasMore(false, true);
    }

    public void setPullPrivateEnable(boolean enable) {
        setPullRefreshEnable(enable);
    }

    /**
     * Ends a refresh and a load-more that are still running.
     */
    public void resetState() {
        stopRefresh();
        stopLoadMore();
    }

    /**
     * Folds the refresh header away.
     */
    public void resetHeader() {
        stopRefresh();
    }
}
