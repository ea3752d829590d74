/*
 * Fills one message row in a list of praise messages. bindContent, called through the
 * MessageAdapter base class, sets the avatar and its user-type badge. It then builds a two-colour
 * line from buildContentText, hides the separate message text and shows a relative time. Last, it
 * loads the message's resource image, or a placeholder drawable when the message has no resource.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DateTimeUtils;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;

import java.util.List;

public class MessageDelegate extends MessageAdapter {

    public MessageDelegate(Context context, List<MessageContent> data, String type) {
        super(context, data, type);
    }

    /**
     * 创建文本内容, 用于映射到TextView.
     */
    private SpannableStringBuilder buildContentText(Context context, MessageResponse.MessageDTO message) {
        // An empty user name makes this return null, and the caller passes that null straight to
        // nameView.setText.
        if (TextUtils.isEmpty(message.userName)) {
            return null;
        }

        String name = withAtPrefix(message.userName);
        // Only subCategory 201 and 202 pick a phrase. Any other value leaves text empty, so the
        // line is just the name and two spaces, and the second span covers zero characters.
        String text = "";
        if (message.subCategory == 202) {
            text = context.getResources().getString(R.string.message_praise_comment);
        }

        if (message.subCategory == 201) {
            text = context.getResources().getString(R.string.message_praise_video);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(name + "  " + text);
        final int nameLength = name.length();
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_light_80alpha)),
                0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span starts after the name and the two-space gap. For example, a 4-character
        // name and a 5-character phrase give textStart 6 and textEnd 11, which is the builder's
        // full length.
        final int textStart = nameLength + "  ".length();
        final int textEnd = textStart + text.length();
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_light_60alpha)),
                textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


    @Override
    public void bindContent(MessageViewHolder holder, MessageResponse.MessageDTO message) {

        // An empty or null URL falls back to the bundled default head icon.
        if (!TextUtils.isEmpty(message.headIconUrl)) {
            holder.avatarView.setAvatar(message.headIconUrl);
        } else {
            holder.avatarView.setAvatar(R.drawable.default_head_icon);
        }
        holder.avatarView.setUserType(UserInfo.maxTypeKey(message.userTypes));

        //内容文本
        holder.nameView.setText(buildContentText(context, message));
        //消息文本
        holder.messageView.setVisibility(View.GONE);
        //时间信息
        holder.timeView.setText(DateTimeUtils.getRelativeTime(context, message.createTime));
        // The extra 7dp top gap is converted to pixels for the current screen density.
        holder.timeView.setPadding(0, AppUtils.dpToPx(context, 7.0F), 0, 0);

        if (message.hasResource) {
            holder.userImageView.setImageURI(message.resourceUrl);
        } else {
            holder.userImageView.setActualImageResource(R.drawable.default_message_video_delete_ic);
        }
    }
}
