/*
 * Shows blocked users in a list and passes row and remove-button taps to a listener. getView
 * inflates a row once, keeps its holder in the view tag and rebinds avatar, name and id on each
 * call. The holder keeps the user id of its current row, so its click handler reports the right
 * user even after the row is recycled. Taps are dropped while no listener is set.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.user.UserBlacklistResponse;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.List;

public class UserBlacklistAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept as given and not copied, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private List<UserBlacklistResponse.BlacklistResp> blacklist;
    private BlacklistActionListener listener;

    public UserBlacklistAdapter(Context context, List<UserBlacklistResponse.BlacklistResp> blacklist) {
        this.context = context;
        this.blacklist = blacklist;
    }

    public UserBlacklistResponse.BlacklistResp getBlacklistItem(int position) {
        return blacklist != null ? blacklist.get(position) : null;
    }

    public void setListener(BlacklistActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return blacklist != null ? blacklist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getBlacklistItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlacklistViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle. Recycled rows get their
        // holder back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_blacklist, parent, false);
            holder = new BlacklistViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BlacklistViewHolder) convertView.getTag();
        }

        UserBlacklistResponse.BlacklistResp item = getBlacklistItem(position);
        if (item != null && holder != null) {
            // The id is rebound along with the views, so a recycled holder's clicks refer to the
            // user now shown.
            holder.userId = item.blackListUserId;
            holder.bindAvatar(item.portrait);
            holder.bindName(item.nickName);
            holder.bindId(item.blackListUserId);
        }

        return convertView;
    }

    public interface BlacklistActionListener {
        void onItemClick(long userId);

        void onRemoveClick(long userId);
    }

    private class BlacklistViewHolder implements View.OnClickListener {

        public long userId;
        public AvatarView avatarView;
        public TextView nameView;
        public TextView idView;
        public View removeButton;

        public BlacklistViewHolder(View view) {
            if (view != null) {
                avatarView = (AvatarView) ViewUtils.findChildView(view, R.id.item_avatar);
                nameView = (TextView) ViewUtils.findChildView(view, R.id.item_name);
                idView = (TextView) ViewUtils.findChildView(view, R.id.item_id);
                removeButton = ViewUtils.findChildView(view, R.id.btn_remove);
                // The whole row and the remove button share this handler, which tells them apart
                // by view id.
                view.setOnClickListener(this);
                removeButton.setOnClickListener(this);
            }
        }

        public void bindId(long uid) {
            // The id is shown through a formatted string resource that takes the numeric uid as
            // its argument.
            idView.setText(context.getString(R.string.user_setting_id, uid));
        }

        public void bindAvatar(String imageUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                avatarView.setAvatar(imageUrl);
            } else {
                avatarView.setAvatar(R.drawable.default_head_icon);
            }
        }

        public void bindName(String userName) {
            // Leading and trailing spaces are trimmed, and a null name is set as is.
            userName = userName == null ? null : userName.trim();
            nameView.setText(userName);
        }

        @Override
        public void onClick(View v) {
            // A tap on the remove button calls onRemoveClick; a tap anywhere else on the row calls
            // onItemClick. Both pass the holder's current userId.
            switch (v.getId()) {
                case R.id.btn_remove:
                    if (listener != null) {
                        listener.onRemoveClick(userId);
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onItemClick(userId);
                    }
                    break;
            }
        }
    }

}
