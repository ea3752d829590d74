/*
 * Restyles the shared message row as a system notice. bindContent fixes the row height and
 * background, picks an avatar, and chooses a cover by subCategory. It hides the title and top
 * time, shows the message text in the content view, and moves the time to bottomTimeView.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.common.utils.DisplayUtils;
import com.cyvolio.shortvideo.common.utils.TimeUtils;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;
import com.cyvolio.shortvideo.video.AtUserSpanHelper;
import com.cyvolio.shortvideo.video.AtUser;

import java.util.List;

public class SystemMessageAdapter extends MessageAdapter {
    public SystemMessageAdapter(Context context, List<MessageContent> dtoList, String ts) {
        super(context, dtoList, ts);
    }

    @Override
    public void bindContent(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        // The casts require itemLayout and avatarView to hold RelativeLayout params and
        // contentLayout to hold LinearLayout params. Any other parent would throw
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        layoutParams.height = DisplayUtils.dip2px(this.context, 80.0F);
        layoutParams.bottomMargin = 0;
        holder.itemLayout.setLayoutParams(layoutParams);
        holder.itemLayout.setBackgroundResource(R.drawable.offical_msg_bg);
        // A non-empty headIconUrl selects the bundled msg_system_avatar drawable, and the URL
        // itself is never loaded.
        if (!TextUtils.isEmpty(dto.headIconUrl)) {
            holder.avatarView.setAvatar(R.drawable.msg_system_avatar);
        } else {
            holder.avatarView.setAvatar(R.drawable.default_head_icon);
        }
        ((RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams()).topMargin = DisplayUtils.dip2px(this.context,
                10.0F);
        // 304 and 305 show fixed board icons. Any other subCategory makes the content visible and
        // shows the resource cover, or the deleted placeholder when there is no resource.
        if (dto.subCategory == 304) {
            holder.coverView.setActualImageResource(R.drawable.icon_top_board);
            holder.coverView.setVisibility(View.VISIBLE);
        } else if (dto.subCategory == 305) {
            holder.coverView.setActualImageResource(R.drawable.icon_geek_board);
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.VISIBLE);
            if (dto.hasResource) {
                holder.coverView.setImageURI(dto.resourceUrl);
            } else {
                holder.coverView.setImageResource(R.drawable.default_message_video_delete_ic);
            }
        }
        // Top, right and bottom margins all get the same 10 value, and the left margin is kept as
        // it was.
        int margin = DisplayUtils.dip2px(this.context, 10.0F);
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        contentParams.topMargin = margin;
        contentParams.rightMargin = margin;
        contentParams.bottomMargin = margin;
        // With the title hidden, the message text goes into the content view with its own padding,
        // and the time moves from timeView to bottomTimeView.
        holder.titleView.setVisibility(View.GONE);
        holder.contentView.setText(AtUserSpanHelper.buildAtUserText(dto.title, dto.atList, Color.RED,
                new AtUserSpanHelper.OnAtUserClickListener() {
            @Override
            public void onAtUserClick(AtUser user) {}
        }));
        holder.contentView.setTextColor(this.context.getResources().getColor(R.color.text_color_white_80alpha));
        holder.contentView.setPadding(DisplayUtils.dip2px(this.context, 10.0F),
                DisplayUtils.dip2px(this.context, 6.0F), 0,
                DisplayUtils.dip2px(this.context, 10.0F));
        holder.timeView.setVisibility(View.GONE);
        holder.bottomTimeView.setText(TimeUtils.formatMessageTime(this.context, dto.createTime));
        holder.bottomTimeView.setVisibility(View.VISIBLE);
        holder.bottomView.setVisibility(View.GONE);
    }
}
