/*
 * Renders the row for items of type 1, which shows three ranking entries, each with the avatar of
 * a user whose userType matches it. setTopUsers supplies the users; it stores the list and fires
 * "payload_user_top" through the delegate callback so the row can be refreshed. The adapter itself
 * listens for clicks on all three entries and opens UserRankActivity with a type string that
 * matches the tapped entry.
 */
package com.cyvolio.shortvideo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.activity.UserRankActivity;
import com.cyvolio.shortvideo.adapter.delegate.AdapterDelegate;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.share.ListItem;
import com.cyvolio.shortvideo.user.UserInfo;

import java.util.List;

public class DiscoveryTopAdapter extends AdapterDelegate<List<ListItem>> implements View.OnClickListener {

    /**
     * Users whose userType selects the avatar slot they fill; null or empty means the bind step
     * sets no avatars.
     */
    private List<UserInfo> topUsers;

    private Activity activity;

    public DiscoveryTopAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the item at the position, or null when the list is null or the index is out of
     * range; it does no type check, so the item type test happens in isForViewType.
     */
    private ListItem getItem(List<ListItem> items, int position) {
        ListItem result = null;
        int size = items == null ? 0 : items.size();
        if (size > 0 && position >= 0 && position < size) {
            ListItem item = items.get(position);
            result = item;
        }
        return result;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_discovery_top, parent, false);
        return new TopViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<ListItem> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ListItem item = getItem(items, position);
        if (item == null || holder == null) {
            return;
        }

        TopViewHolder tvh = (TopViewHolder) holder;
        // Click listeners are attached only on a full bind with no payloads. A payload bind, such
        // as the one triggered by setTopUsers, only needs the avatars refreshed, and listeners set
        // earlier stay on the reused views.
        if (payloads == null || payloads.isEmpty()) {
            tvh.godRankView.setOnClickListener(this);
            tvh.goddessRankView.setOnClickListener(this);
            tvh.darenRankView.setOnClickListener(this);
        }

        // userType 8 fills the daren icon, 9 the god icon and 10 the goddess icon; other types are
        // skipped. If two users share a type, the later one in the list wins because its image is
        // set last.
        if (topUsers != null && !topUsers.isEmpty()) {
            for (UserInfo user : topUsers) {
                SimpleDraweeView iconView = null;
                switch (user.userType) {
                    case 8: {
                        iconView = tvh.darenIcon;
                        break;
                    }
                    case 9: {
                        iconView = tvh.godIcon;
                        break;
                    }
                    case 10: {
                        iconView = tvh.goddessIcon;
                        break;
                    }
                }
                if (iconView != null) {
                    iconView.setImageURI(user.avatarUrl);
                }
            }
        }
    }

    /**
     * Keeps the list reference and asks the host, through the callback if one is set, to rebind
     * with the "payload_user_top" payload.
     */
    public void setTopUsers(List<UserInfo> topUsers) {
        this.topUsers = topUsers;

        if (callback != null) {
            callback.onDelegateEvent(this, "payload_user_top");
        }
    }

    @Override
    protected boolean isForViewType(List<ListItem> items, int position) {
        ListItem item = getItem(items, position);
        return item != null && item.getItemType() == 1;
    }

    /**
     * Maps the tapped entry's id to the rank type passed to UserRankActivity, with "discovery" as
     * the source tag.
     */
    @Override
    public void onClick(View v) {
        String type = null;
        switch (v.getId()) {
            case R.id.user_god_rank: {
                type = "nanshen";
                break;
            }
            case R.id.user_goddess_rank: {
                type = "nvshen";
                break;
            }
            case R.id.user_daren_rank: {
                type = "daren";
                break;
            }
        }
        UserRankActivity.start(activity, type, "discovery");
    }

    /**
     * Holds the three clickable entry views and their avatar views, looked up once per inflated
     * row.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {

        View goddessRankView;
        View godRankView;
        View darenRankView;

        SimpleDraweeView goddessIcon;
        SimpleDraweeView godIcon;
        SimpleDraweeView darenIcon;

        public TopViewHolder(View itemView) {
            super(itemView);
            goddessRankView = ViewUtils.findChildView(itemView, R.id.user_goddess_rank);
            godRankView = ViewUtils.findChildView(itemView, R.id.user_god_rank);
            darenRankView = ViewUtils.findChildView(itemView, R.id.user_daren_rank);

            goddessIcon = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.icon_user_goddess);
            godIcon = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.icon_user_god);
            darenIcon = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.icon_user_daren);
        }
    }

}
