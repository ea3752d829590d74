/*
 * Backs a list of followed users with the same row layout and holder pattern as the search results
 * list: getView reuses or inflates a row, and bindItem shows the avatar, nickname and description.
 * setUsers replaces the list and addUsers appends to it, and each refreshes the view. A tap on a
 * row's avatar or name reads the position kept in that view's tag and hands the user there to
 * OnFollowUserClickListener.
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

import com.cyvolio.shortvideo.api.user.UserFollowListResponse;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class UserFollowAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty at first; setUsers then keeps the caller's list itself, so addUsers appends into that
     * list.
     */
    private List<UserFollowListResponse.UserFollowItem> users = new ArrayList<>();

    private OnFollowUserClickListener listener;

    public UserFollowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Resolves the user at click time rather than at bind time, so the list's current content is
     * used. With no listener set, the click is dropped.
     */
    private void notifyItemClicked(int position) {
        UserFollowListResponse.UserFollowItem user = getUser(position);
        if (listener != null) {
            listener.onFollowUserClick(user);
        }
    }

    public UserFollowListResponse.UserFollowItem getUser(int position) {
        // Null only for an empty list; otherwise the position must be a valid index.
        return (users != null && !users.isEmpty() ? users.get(position) : null);
    }

    /**
     * 列表的item项被点击后的回调对象。
     */
    public interface OnFollowUserClickListener {
        public void onFollowUserClick(UserFollowListResponse.UserFollowItem user);
    }

    /**
     * 设置用户项被点击后的回调。
     *
     * @param listener
     */
    public void setOnFollowUserClickListener(OnFollowUserClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(FollowUserViewHolder holder, int position) {
        UserFollowListResponse.UserFollowItem user = getUser(position);
        if (user != null) {
            holder.avatarView.setAvatar(user.headIconUrl);
            // Unlike the search adapter, the nickname is set as is, with no keyword emphasis.
            holder.nameView.setText(user.nickName);
            holder.signView.setText(TextUtils.isEmpty(user.description)
                    ? context.getResources().getString(R.string.no_user_desc) : user.description);

            // 点击事件
            holder.avatarView.setTag(position);
            // The position tag is rewritten on each bind because row views are recycled across
            // positions; the listener reads it when the view is clicked.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    notifyItemClicked(pos);
                }
            });

            holder.nameView.setTag(position);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    notifyItemClicked(pos);
                }
            });
        }
    }

    public void setUsers(List<UserFollowListResponse.UserFollowItem> users) {
        // A null list is ignored. An empty one replaces the rows and leaves the list blank.
        if (users != null) {
            this.users = users;
            notifyDataSetChanged();
        }
    }

    public void addUsers(List<UserFollowListResponse.UserFollowItem> users) {
        // Null or empty pages change nothing and trigger no refresh.
        if (users != null && !users.isEmpty()) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowUserViewHolder holder = null;
        if (convertView == null) {
            holder = new FollowUserViewHolder();
            // The holder is cached as the row's tag so that recycled rows reuse the child views
            // already found.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_select, null);
            holder.avatarView = (AvatarView) convertView.findViewById(R.id.item_user);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_username);
            holder.signView = (TextView) convertView.findViewById(R.id.item_sign);
            convertView.setTag(holder);
        } else {
            holder = (FollowUserViewHolder) convertView.getTag();
        }

        // 填充数据
        bindItem(holder, position);

        return convertView;
    }

    public static class FollowUserViewHolder {
        public AvatarView avatarView;
        public TextView nameView;
        public TextView signView;
    }
}
