/*
 * Shows a list of followed users and lets each row switch the follow state. setFollowItems copies
 * the given users into the adapter's own list and redraws. getView reuses a row view when it can,
 * fills it from the item and attaches a follow toggle. A logged-out user who taps follow is handed
 * to the outside FollowChangeListener, when one is set, and nothing else changes. Any other toggle
 * updates the item in place, redraws the list and calls the user API with the page source given to
 * the constructor.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserFollowListResponse;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.user.UserFollowItemView;

import java.util.ArrayList;
import java.util.List;

public class FollowListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned by the adapter and never reassigned, so getCount and getFollowItem always read the
     * latest list that setFollowItems copied in.
     */
    private List<UserFollowListResponse.UserFollowItem> followItems = new ArrayList<>();
    private FollowChangeListener followListener;
    private String pageSource;

    public FollowListAdapter(Context context, String pageSource) {
        this.context = context;
        this.pageSource = pageSource;
    }

    public UserFollowListResponse.UserFollowItem getFollowItem(int position) {
        return followItems != null ? followItems.get(position) : null;
    }

    public void setFollowListener(FollowChangeListener followListener) {
        this.followListener = followListener;
    }

    /**
     * Copies the given items and does not keep the caller's list. A null or empty argument leaves
     * the adapter empty and still triggers a redraw.
     */
    public void setFollowItems(List<UserFollowListResponse.UserFollowItem> followItems) {
        this.followItems.clear();
        if (followItems != null && !followItems.isEmpty()) {
            this.followItems.addAll(followItems);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return followItems != null ? followItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFollowItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserFollowListResponse.UserFollowItem item = getFollowItem(position);
        UserFollowItemView itemView = null;
        // Only a recycled UserFollowItemView is reused; any other view type is replaced with a
        // fresh item view.
        if (convertView != null && convertView instanceof UserFollowItemView) {
            itemView = (UserFollowItemView) convertView;
        } else {
            itemView = new UserFollowItemView(context);
        }

        if (item != null) {
            itemView.bindData(0, item.nickName, 0, item.auditedVideoCount, item.fansCount,
                    item.isFollowed, item.headIconUrl, item.userId, UserInfo.maxTypeKey(item.userTypes));
            itemView.setFollowListener(new UserFollowItemView.FollowListener() {
                @Override
                public void onFollowChanged(boolean isFollowed) {
                    // Example: logged out, the user taps follow, and a listener is set, so only
                    // the listener is called with the user id and row. If no listener is set, this
                    // falls through to the else branch.
                    if (!UserSession.getInstance().isLoggedIn() && isFollowed && followListener != null) {
                        //点击了关注，提示要登录
                        followListener.onFollowChanged(item.userId, position);
                    } else {
                        // The item flag is changed and the list redrawn before the API call, so
                        // the row shows the new state at once, whatever the request returns.
                        item.isFollowed = isFollowed;
                        FollowListAdapter.this.notifyDataSetChanged();
                        UserApiImpl api = UserApiImpl.getInstance();
                        if (isFollowed) {
                            api.followUserFromPage(String.valueOf(item.userId), position, pageSource);
                        } else {
                            api.unfollowUser(String.valueOf(item.userId), position, pageSource);
                        }
                    }
                }
            });
        }

        return itemView;
    }

    public static interface FollowChangeListener {
        public void onFollowChanged(long userId, int userPosition);
    }

}
