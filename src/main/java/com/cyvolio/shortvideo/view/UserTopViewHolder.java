package com.cyvolio.shortvideo.view;

import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;

/** The views of one UserTopLimitView slot, kept as the slot view's tag with the slot's position. */
class UserTopViewHolder {
    final int position;
    final AvatarView avatar;
    final TextView name;
    final TextView score;

    UserTopViewHolder(View itemView, int position) {
        this.position = position;
        avatar = (AvatarView) itemView.findViewById(R.id.avatar);
        name = (TextView) itemView.findViewById(R.id.tv_name);
        score = (TextView) itemView.findViewById(R.id.tv_desc);
    }
}
