/*
 * Multi-type adapter for a discovery list. It routes each ListItem through delegatesManager to one
 * of three delegates, for top users, star users and popular videos, with a placeholder fallback.
 * It is the DelegateCallback of all three delegates and turns their top and star user events into
 * a payload refresh of the first data row. The public setters forward user lists and paging or
 * playback flags to the matching delegate.
 */
package com.cyvolio.shortvideo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyvolio.shortvideo.adapter.delegate.AdapterDelegate;
import com.cyvolio.shortvideo.adapter.delegate.BaseItemDelegate;
import com.cyvolio.shortvideo.adapter.delegate.DelegateCallback;
import com.cyvolio.shortvideo.share.ListItem;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.user.UserInfo;

import java.util.List;

public class UserListAdapter extends BaseItemDelegate<List<ListItem>> implements DelegateCallback {

    private DiscoveryTopAdapter topUserAdapter;
    private DiscoveryStarAdapter starUserAdapter;
    private PopularDelegate videoAdapter;
    private XRecyclerView listView;

    private int screenHeight = 0;

    public UserListAdapter(Activity activity, XRecyclerView listView, List<ListItem> list) {
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        this.listView = listView;
        topUserAdapter = new DiscoveryTopAdapter(activity);
        starUserAdapter = new DiscoveryStarAdapter(activity);
        videoAdapter = new PopularDelegate(activity, listView);
        // set callbacks
        topUserAdapter.setCallback(this);
        starUserAdapter.setCallback(this);
        videoAdapter.setCallback(this);
        // set delegates
        delegatesManager.addDelegate(1, topUserAdapter);
        // Delegate keys: 1 for top users, 3 for star users, 2 for videos.
        delegatesManager.addDelegate(3, starUserAdapter);
        delegatesManager.addDelegate(2, videoAdapter);
        delegatesManager.setFallbackDelegate(new PlaceholderDelegate());
        // set source
        setItems(list);
    }

    /**
     * Fallback that claims no position, creates a null holder and binds nothing.
     */
    class PlaceholderDelegate extends AdapterDelegate<List<ListItem>> {

        @Override
        protected boolean isForViewType(List<ListItem> list, int position) {
            return false;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        protected void onBindViewHolder(List<ListItem> list, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        }
    }

    /**
     * Converts a data position to an adapter position by adding the XRecyclerView's header count:
     * with two headers, data row 0 is adapter row 2.
     */
    private int getHeaderOffsetPosition(int position) {
        return listView.getHeaderViewsCount() + position;
    }

    public void refreshItem(int position) {
        videoAdapter.onStateChanged(items, position);
    }

    @Override
    public void onDelegateEvent(AdapterDelegate delegate, Object event) {
        // Null and non-String events are dropped. Of the String events, only the two user payload
        // names cause a refresh, and the name itself is sent as the payload to the rebinding
        // delegate.
        if (event == null || !(event instanceof String))
            return;
        // refresh the first row only for top and star user events
        final String eventName = (String) event;
        if ("payload_user_top".equals(eventName)
                || "payload_user_star".equals(eventName))
            notifyItemChanged(getHeaderOffsetPosition(0), event);
    }

    public void setTopUsers(List<UserInfo> infos) {
        topUserAdapter.setTopUsers(infos);
    }

    public void updateUserLists(List<UserInfo> topUsers, List<UserInfo> starUsers) {
        // The star list comes first here and the top list second, the reverse of this method's
        // parameter order.
        starUserAdapter.setStarUsers(starUsers, topUsers);
    }

    public void setFooterVisible(boolean isVisible) {
        videoAdapter.setVideosPlaying(isVisible);
    }

    public void setHasMore(boolean hasMore) {
        videoAdapter.onDataLoaded(items, hasMore);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
