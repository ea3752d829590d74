/*
 * Shows a ranked list of users in which each row carries a rank number, an avatar with a user
 * type, a name, video and fan counts, and a video cover thumbnail. The rank type given at
 * construction picks which user type the avatar gets and whether the video count is shown, and for
 * "hongren" it hides the count and video sections. getView binds each row through
 * UserRankViewHolder, which keeps the row's user and video ids for its own click handler. A tap on
 * the thumbnail goes to OnVideoThumbClickListener, and a tap anywhere else on the row goes to
 * OnUserItemClickListener.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.api.user.UserRankResponse;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class UserRankAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: setUsers copies entries into it and never keeps the caller's list.
     */
    private List<UserRankResponse.UserRankResp> users = new ArrayList<>();
    /**
     * Compared against "daren", "nvshen", "nanshen" and "hongren"; any other value takes the
     * default branch in each check.
     */
    private String rankType;

    private OnVideoThumbClickListener videoClickListener;
    private OnUserItemClickListener userClickListener;

    public UserRankAdapter(Context context, String rankType) {
        this.context = context;
        this.rankType = rankType;
    }

    public UserRankResponse.UserRankResp getUser(int position) {
        // An empty list is not special-cased here, so any position must be a valid index.
        return users != null ? users.get(position) : null;
    }

    public void setOnUserItemClickListener(OnUserItemClickListener listener) {
        this.userClickListener = listener;
    }

    public void setOnVideoThumbClickListener(OnVideoThumbClickListener listener) {
        this.videoClickListener = listener;
    }

    public void setUsers(List<UserRankResponse.UserRankResp> userRankList) {
        // Clears before copying, so null or an empty list leaves no rows, and the view is
        // refreshed in every case.
        users.clear();
        if (userRankList != null && !userRankList.isEmpty()) {
            users.addAll(userRankList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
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
        UserRankViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_rank, parent, false);
            holder = new UserRankViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserRankViewHolder) convertView.getTag();
        }

        UserRankResponse.UserRankResp user = getUser(position);
        if (user != null && holder != null) {
            // Ids are stored first because setVideoCover decides on videoId and the click handler
            // reports both ids.
            holder.setIds(user.userId, user.videoId);
            holder.userNameView.setText(user.userName);
            // Ranks are one-based, so position 0 shows 1.
            holder.setRank(position);
            holder.setAvatar(user.headIconUrl);
            holder.setUserTypes(user.userTypes);
            holder.bindCounts(rankType, user.videoCount, user.userFansCount);
            holder.setVideoCover(user.videoCover);
            // Only this rank type hides these sections; the counts are still bound above.
            if (TextUtils.equals("hongren", rankType)) {
                holder.countLayout.setVisibility(View.GONE);
                holder.videoLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class UserRankViewHolder implements View.OnClickListener {
        TextView rankView;
        AvatarView avatarView;
        TextView userNameView;
        SimpleDraweeView videoThumb;
        View playView;
        TextView videoCountView;
        TextView fansCountView;
        TextView videoCountTipView;
        TextView fansCountTipView;
        View countLayout;
        View videoLayout;
        long userId;
        long videoId;

        public UserRankViewHolder(View v) {
            if (v != null) {
                avatarView = (AvatarView) ViewUtils.findChildView(v, R.id.avatar);
                videoThumb = (SimpleDraweeView) ViewUtils.findChildView(v, R.id.video_thumb);
                playView = ViewUtils.findChildView(v, R.id.video_play);
                rankView = (TextView) ViewUtils.findChildView(v, R.id.user_rank);
                userNameView = (TextView) ViewUtils.findChildView(v, R.id.user_name);
                videoCountView = (TextView) ViewUtils.findChildView(v, R.id.video_count);
                videoCountTipView = (TextView) ViewUtils.findChildView(v, R.id.video_count_tip);
                fansCountView = (TextView) ViewUtils.findChildView(v, R.id.fans_count);
                fansCountTipView = (TextView) ViewUtils.findChildView(v, R.id.fans_count_tip);
                countLayout = ViewUtils.findChildView(v, R.id.count_layout);
                videoLayout = ViewUtils.findChildView(v, R.id.video_layout);

                // The row itself and the thumbnail share this handler, and onClick tells them
                // apart by view id.
                v.setOnClickListener(this);
                videoThumb.setOnClickListener(this);
            }
        }

        public void setRank(int position) {
            // The first three positions (0 to 2) get the accent colour, and the rest get
            // text_color_white_80alpha.
            rankView.setTextColor(ContextCompat.getColor(context, (position < 3
                    ? R.color.colorAccent : R.color.text_color_white_80alpha)));
            rankView.setText(String.valueOf(position + 1));
        }

        public void setIds(long userId, long videoId) {
            this.videoId = videoId;
            this.userId = userId;
        }

        public void setAvatar(String url) {
            // A null or empty URL falls back to the default head icon drawable.
            if (!TextUtils.isEmpty(url)) {
                avatarView.setAvatar(url);
            } else {
                avatarView.setAvatar(R.drawable.default_head_icon);
            }
        }

        public void bindCounts(String rankType, long videoCount, long fansCount) {
            // The video count and its label are shown only for the "daren" list, while the fan
            // count is bound for every rank type.
            boolean isDaren = TextUtils.equals("daren", rankType);

            videoCountView.setText(DurationUtils.formatDuration(context, videoCount));
            videoCountView.setVisibility(isDaren ? View.VISIBLE : View.GONE);
            // The long count is cast to int only to pick the plural form of the label.
            videoCountTipView.setText(context.getResources().getQuantityString(R.plurals.user_upload_items, (int) videoCount));
            videoCountTipView.setVisibility(isDaren ? View.VISIBLE : View.GONE);

            fansCountView.setText(DurationUtils.formatDuration(context, fansCount));
            fansCountTipView.setText(context.getResources().getQuantityString(R.plurals.follower_num, (int) fansCount));
        }

        public void setUserTypes(int[] userTypes) {
            // user type key that matches the current rank list; 0 means none
            int showTypeKey = 0;
            // daren maps to key 8, nanshen to 9 and nvshen to 10. Every other rank type, including
            // hongren, keeps 0.
            if (TextUtils.equals("daren", rankType)) {
                showTypeKey = 8;
            } else if (TextUtils.equals("nvshen", rankType)) {
                showTypeKey = 10;
            } else if (TextUtils.equals("nanshen", rankType)) {
                showTypeKey = 9;
            }

            // With no mapped key, the avatar gets UserInfo.maxTypeKey over all of the user's
            // types. Otherwise it gets UserInfo.findTypeKey for the rank's key; for example, an
            // nvshen row looks up 10.
            int showType = showTypeKey == 0
                    ? UserInfo.maxTypeKey(userTypes) : UserInfo.findTypeKey(userTypes, showTypeKey);

            avatarView.setUserType(showType);
        }

        public void setVideoCover(String cover) {
            // Relies on setIds having run first. A videoId of zero or less shows the placeholder
            // image and hides the play icon.
            if (videoId <= 0) {
                videoThumb.setActualImageResource(R.drawable.default_message_video_delete_ic);
                playView.setVisibility(View.GONE);
            } else {
                playView.setVisibility(View.VISIBLE);
                // With a video but no cover URL, the thumbnail is set to transparent.
                if (!TextUtils.isEmpty(cover)) {
                    videoThumb.setImageURI(cover);
                } else {
                    videoThumb.setActualImageResource(R.drawable.transparent);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Both listeners receive the ids stored by the last setIds, so they match the row
            // currently bound.
            switch (v.getId()) {
                case R.id.video_thumb:
                    if (videoClickListener != null) {
                        videoClickListener.onVideoThumbClick(userId, videoId);
                    }
                    break;
                // The only other view registered with this handler is the row root, so its taps
                // count as user clicks.
                default:
                    if (userClickListener != null) {
                        userClickListener.onUserItemClick(userId, videoId);
                    }
                    break;
            }
        }
    }

    public interface OnUserItemClickListener {
        public void onUserItemClick(long userId, long videoId);
    }

    public interface OnVideoThumbClickListener {
        public void onVideoThumbClick(long userId, long videoId);
    }
}
