/*
 * Fills one row of a mention-message list from a MessageResponse.MessageDTO by overriding
 * MessageAdapter.bindContent. The title holds both the sender name and a phrase saying whether the
 * mention was in a comment or a video. buildNameSpan builds that title as one two-color
 * SpannableStringBuilder, so the separate content view is hidden.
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
import com.cyvolio.shortvideo.common.account.UserTypeHelper;
import com.cyvolio.shortvideo.common.utils.DisplayUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.TimeUtils;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;

import java.util.List;

public class AtMessageAdapter extends MessageAdapter {
    public AtMessageAdapter(Context context, List<MessageContent> dtoList, String ts) {
        super(context, dtoList, ts);
    }

    @Override
    public void bindContent(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        // A null or empty headIconUrl falls back to the bundled default head icon instead of
        // loading a URL.
        if (!TextUtils.isEmpty(dto.headIconUrl)) {
            holder.avatarView.setAvatar(dto.headIconUrl);
        } else {
            holder.avatarView.setAvatar(R.drawable.default_head_icon);
        }
        holder.avatarView.setUserType(UserTypeHelper.parseUserType(dto.userTypes));
        holder.titleView.setText(buildNameSpan(context, dto));
        holder.contentView.setVisibility(View.GONE);
        holder.timeView.setText(TimeUtils.formatMessageTime(context, dto.createTime));
        holder.timeView.setPadding(0, DisplayUtils.dip2px(context, 7.0F), 0, 0);
        LogUtils.d("hasRes", "" + dto.hasResource);
        // Without a resource, the cover shows the deleted-video placeholder drawable in place of a
        // loaded image.
        if (dto.hasResource) {
            holder.coverView.setImageURI(dto.resourceUrl);
        } else {
            holder.coverView.setActualImageResource(R.drawable.default_message_video_delete_ic);
        }
    }

    /**
     * Returns null when userName is null or empty, so the title gets null text. Otherwise it
     * returns the name, two spaces and the about phrase, each in its own color.
     */
    private SpannableStringBuilder buildNameSpan(Context context, MessageResponse.MessageDTO dto) {
        SpannableStringBuilder ssb = null;
        if (!TextUtils.isEmpty(dto.userName)) {
            String displayName = withAtPrefix(dto.userName);
            // Any subCategory other than 501 or 502 keeps about empty, so the title becomes the
            // name followed by two trailing spaces.
            String about = "";
            // 502: mentioned in a comment, 501: mentioned in a video
            if (dto.subCategory == 502) {
                about = context.getResources().getString(R.string.message_at_comment);
            } else if (dto.subCategory == 501) {
                about = context.getResources().getString(R.string.message_at_video);
            }
            String displayContent = displayName + "  " + about;
            ssb = new SpannableStringBuilder(displayContent);

            int start = 0;
            int end = start + displayName.length();

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_light_80alpha));
            ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Skips the two separator spaces. For a displayName of length 4, the name span covers
            // [0,4) and the phrase span starts at 6. With an empty about, the second span is
            // zero-length at [6,6).
            start = end + "  ".length();
            end = start + about.length();
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_light_60alpha));
            ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
