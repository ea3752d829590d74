package com.cyvolio.shortvideo.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.user.UserRankInfo;

/**
 * Builds and fills UserTopLimitView's slots: slot i shows user i of the view's list, and a slot
 * with no user in the list is hidden.
 */
class UserTopLimitAdapter {
    private final UserTopLimitView parent;

    UserTopLimitAdapter(UserTopLimitView parent) {
        this.parent = parent;
    }

    int getCount() {
        return UserTopLimitView.slotCount;
    }

    View createItemView(int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_top_limit, parent, false);
        itemView.setTag(new UserTopViewHolder(itemView, position));
        return itemView;
    }

    void bindView(int position, View itemView) {
        if (itemView == null) {
            return;
        }
        if (parent.userList == null || position >= parent.userList.size()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        UserRankInfo user = parent.userList.get(position);
        UserTopViewHolder holder = (UserTopViewHolder) itemView.getTag();
        itemView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(user.avatarUrl)) {
            holder.avatar.setAvatar(user.avatarUrl);
        } else {
            holder.avatar.setAvatar(R.drawable.default_head_icon);
        }
        holder.avatar.setUserType(user.userType);
        holder.name.setText(user.userName);
        holder.score.setText(String.valueOf(user.score));
    }
}
