/*
 * Binds rows of a comment and reply message list. bindContent sets the avatar and time, then
 * dispatches on subCategory: 103 goes to bindResourceMessage, 104 to bindVideoMessage, 105 to
 * bindTopicMessage, 106 to bindMusicMessage, and any other value to bindCommentMessage, which
 * fills title and content only for 101 and 102. The bind methods set title color, compound
 * drawables, max lines and cover and join visibility explicitly. Body text goes through
 * AtUserSpanHelper.buildAtUserText with Color.RED and a listener whose callback is empty, so
 * tapping a mention does nothing. Rows with a video resource also report a VideoShowEvent through
 * StatReporter.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.common.account.UserTypeHelper;
import com.cyvolio.shortvideo.common.report.StatReporter;
import com.cyvolio.shortvideo.common.utils.DisplayUtils;
import com.cyvolio.shortvideo.common.utils.TimeUtils;
import com.cyvolio.shortvideo.push.msgcenter.MessageContent;
import com.cyvolio.shortvideo.report.event.VideoShowEvent;
import com.cyvolio.shortvideo.video.AtUserSpanHelper;
import com.cyvolio.shortvideo.video.AtUser;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.List;

public class CommentMessageAdapter extends MessageAdapter {
    public CommentMessageAdapter(Context context, List<MessageContent> dtoList, String ts) {
        super(context, dtoList, ts);
    }

    /**
     * Builds the same layout as the mention adapter: the name, two spaces, then the
     * msg_reply_video phrase. It returns null when userName is null or empty.
     */
    private SpannableStringBuilder buildNameSpan(Context context, MessageResponse.MessageDTO dto) {
        SpannableStringBuilder ssb = null;
        if (!TextUtils.isEmpty(dto.userName)) {
            String displayName = withAtPrefix(dto.userName);
            String about = context.getResources().getString(R.string.msg_reply_video);
            ssb = new SpannableStringBuilder(displayName + "  " + about);

            int start = 0;
            int end = start + displayName.length();

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_light_80alpha));
            ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // For a displayName of length 5, the name span is [0,5) and the phrase span starts at
            // 7, just after the two spaces.
            start = end + "  ".length();
            end = start + about.length();
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_light_60alpha));
            ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private void bindCommentMessage(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        // The topic path hides the cover, so this path sets it visible again before choosing an
        // image.
        holder.coverView.setVisibility(View.VISIBLE);
        if (dto.hasResource) {
            holder.coverView.setImageURI(dto.resourceUrl);
            // parseLong throws NumberFormatException when resourceId is null or not numeric. The
            // catch only skips the show report, since the cover is already set. For example,
            // resourceId "12345" reports videoId 12345.
            try {
                ShortVideo video = new ShortVideo();
                video.videoId = Long.parseLong(dto.resourceId);
                video.gcid = dto.source2Id;
                // Length and encrypt type are fixed at zero. Only the id and source2Id vary per
                // message.
                video.length = 0L;
                video.encryptType = 0;
                StatReporter.report(context, VideoShowEvent.create(video, "own_message", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.coverView.setImageResource(R.drawable.default_message_video_delete_ic);
        }
        holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_light_80alpha));
        // Clears any music or topic icon that another path may have attached to the title.
        holder.titleView.setCompoundDrawables(null, null, null, null);
        holder.contentView.setTextColor(context.getResources().getColor(R.color.text_color_light));
        holder.joinView.setVisibility(View.GONE);
        // 101 shows just the @-prefixed name over up to two lines, and 102 uses the two-color name
        // span. Any other subCategory reaching here leaves the title and content text untouched.
        if (dto.subCategory == 101) {
            holder.titleView.setText(withAtPrefix(dto.userName));
            holder.titleView.setMaxLines(2);
            holder.optionalView.setVisibility(View.GONE);
            holder.contentView.setText(AtUserSpanHelper.buildAtUserText(dto.title, dto.atList, Color.RED,
                    new AtUserSpanHelper.OnAtUserClickListener() {
                @Override
                public void onAtUserClick(AtUser user) {}
            }));
        } else if (dto.subCategory == 102) {
            holder.titleView.setText(buildNameSpan(context, dto));
            holder.titleView.setMaxLines(2);
            holder.contentView.setText(AtUserSpanHelper.buildAtUserText(dto.title, dto.atList, Color.RED,
                    new AtUserSpanHelper.OnAtUserClickListener() {
                @Override
                public void onAtUserClick(AtUser user) {}
            }));
        }
    }

    private void bindResourceMessage(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        // A resource row puts the message's own text in the title, and the resource's title with
        // its own mention list in the content.
        holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_light));
        holder.titleView.setCompoundDrawables(null, null, null, null);
        holder.titleView.setMaxLines(2);
        holder.titleView.setText(AtUserSpanHelper.buildAtUserText(dto.title, dto.atList, Color.RED,
                new AtUserSpanHelper.OnAtUserClickListener() {
            @Override
            public void onAtUserClick(AtUser user) {}
        }));
        holder.optionalView.setVisibility(View.GONE);
        holder.contentView.setTextColor(context.getResources().getColor(R.color.text_color_light_80alpha));
        holder.contentView.setText(AtUserSpanHelper.buildAtUserText(dto.resourceTitle, dto.resourceAtList, Color.RED,
                new AtUserSpanHelper.OnAtUserClickListener() {
            @Override
            public void onAtUserClick(AtUser user) {}
        }));
        holder.coverView.setVisibility(View.VISIBLE);
        // There is no hasResource check here, so the cover loads resourceUrl as given.
        holder.coverView.setImageURI(dto.resourceUrl);
        holder.joinView.setVisibility(View.GONE);
    }

    private void bindMusicMessage(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_light));
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_music_video);
        // setCompoundDrawables draws using the drawable's current bounds, so the bounds are set to
        // its minimum size first. Without this step the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.titleView.setCompoundDrawables(drawable, null, null, null);
        holder.titleView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 3.0F));
        holder.titleView.setMaxLines(1);
        // The title is the single-line audioTitle next to the music icon, and the cover shows the
        // audio poster rather than a video cover.
        holder.titleView.setText(dto.audioTitle);
        holder.optionalView.setVisibility(View.GONE);
        holder.contentView.setTextColor(context.getResources().getColor(R.color.text_color_light_80alpha));
        holder.contentView.setText(AtUserSpanHelper.buildAtUserText(dto.title, dto.atList, Color.RED,
                new AtUserSpanHelper.OnAtUserClickListener() {
            @Override
            public void onAtUserClick(AtUser user) {}
        }));
        holder.coverView.setVisibility(View.VISIBLE);
        holder.coverView.setImageURI(dto.audioPosterUrl);
        // The join label is set, but the view stays hidden in music rows. In this adapter only
        // topic rows make it visible.
        holder.joinView.setText(R.string.join);
        holder.joinView.setVisibility(View.GONE);
    }

    private void bindTopicMessage(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_light));
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sharp);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.titleView.setCompoundDrawables(drawable, null, null, null);
        holder.titleView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 3.0F));
        holder.titleView.setMaxLines(1);
        // Only the first tag is shown. A null or empty titleTags array gives an empty title
        // instead of an index error.
        if (dto.titleTags != null && dto.titleTags.length > 0) {
            holder.titleView.setText(dto.titleTags[0]);
        } else {
            holder.titleView.setText("");
        }
        holder.optionalView.setVisibility(View.GONE);
        holder.contentView.setTextColor(context.getResources().getColor(R.color.text_color_light_80alpha));
        holder.contentView.setText(AtUserSpanHelper.buildAtUserText(dto.title, dto.atList, Color.RED,
                new AtUserSpanHelper.OnAtUserClickListener() {
            @Override
            public void onAtUserClick(AtUser user) {}
        }));
        // Topic rows have no cover image and show the join view instead.
        holder.coverView.setVisibility(View.GONE);
        holder.joinView.setText(R.string.join);
        holder.joinView.setVisibility(View.VISIBLE);
    }

    private void bindVideoMessage(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_light));
        holder.titleView.setCompoundDrawables(null, null, null, null);
        holder.titleView.setMaxLines(2);
        if (dto.hasResource) {
            String mainTitle = dto.mainTitle;
            // Falls back to resourceOwner when mainTitle is null or empty.
            String title = TextUtils.isEmpty(mainTitle) ? dto.resourceOwner : mainTitle;
            holder.titleView.setText(title);
            holder.contentView.setText(AtUserSpanHelper.buildAtUserText(dto.title, dto.atList, Color.RED,
                    new AtUserSpanHelper.OnAtUserClickListener() {
                @Override
                public void onAtUserClick(AtUser user) {}
            }));
        } else {
            // A deleted video replaces both title and content with fixed strings and skips the
            // mention text.
            holder.titleView.setText(R.string.msg_video_delete_title);
            holder.contentView.setText(R.string.msg_video_delete_content);
        }
        holder.contentView.setTextColor(context.getResources().getColor(R.color.text_color_light_80alpha));
        holder.optionalView.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.VISIBLE);
        // Sends the same show report as bindCommentMessage. A failed parse of resourceId only
        // skips the report.
        if (dto.hasResource) {
            holder.coverView.setImageURI(dto.resourceUrl);
            try {
                ShortVideo video = new ShortVideo();
                video.videoId = Long.parseLong(dto.resourceId);
                video.gcid = dto.source2Id;
                video.length = 0L;
                video.encryptType = 0;
                StatReporter.report(context, VideoShowEvent.create(video, "own_message", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.coverView.setImageResource(R.drawable.default_message_video_delete_ic);
        }
        holder.joinView.setVisibility(View.GONE);
    }

    @Override
    public void bindContent(MessageViewHolder holder, MessageResponse.MessageDTO dto) {
        if (!TextUtils.isEmpty(dto.headIconUrl)) {
            holder.avatarView.setAvatar(dto.headIconUrl);
        } else {
            holder.avatarView.setAvatar(R.drawable.default_head_icon);
        }
        holder.avatarView.setUserType(UserTypeHelper.parseUserType(dto.userTypes));
        holder.timeView.setText(TimeUtils.formatMessageTime(context, dto.createTime));
        switch (dto.subCategory) {
            case 103:
                bindResourceMessage(holder, dto);
                break;
            case 104:
                bindVideoMessage(holder, dto);
                break;
            case 105:
                bindTopicMessage(holder, dto);
                break;
            case 106:
                bindMusicMessage(holder, dto);
                break;
            // The default case covers 101, 102 and any unknown subCategory.
            default:
                bindCommentMessage(holder, dto);
                break;
        }
    }
}
