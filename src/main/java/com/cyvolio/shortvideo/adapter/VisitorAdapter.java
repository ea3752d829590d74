/*
 * Backs a ListView with one row per UserVisitResp, showing the visitor's avatar, name, user type,
 * visit kind, video thumbnail, sex and age, star sign, location and video count. Rows reuse their
 * views through a VisitorViewHolder stored in the view tag. Thumbnail taps from every row are
 * throttled and pushed into one shared PublishSubject. The constructor binds that subject to the
 * activity, and its handler reads the tapped holder's ids to open the video detail screen or show
 * a deleted-video toast, then reports a click event either way.
 */
package com.cyvolio.shortvideo.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.activity.BaseActivity;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.api.message.UserVisitResponse.UserVisitResp;
import com.cyvolio.shortvideo.common.account.UserTypeHelper;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DateTimeUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.analytics.event.UserOwnClickEvent;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class VisitorAdapter extends BaseAdapter {

    private BaseActivity activity;
    /**
     * One subject serves all rows; it emits the holder whose thumbnail was tapped, so the handler
     * sees the ids from that holder's latest bind.
     */
    private PublishSubject<VisitorViewHolder> clickSubject = PublishSubject.create();
    private List<UserVisitResp> visitors = new ArrayList<>();

    /**
     * The given list replaces the empty initial list; passing null makes getCount return 0 and
     * getVisitor return null.
     */
    public VisitorAdapter(BaseActivity activity, List<UserVisitResp> visitors) {
        this.activity = activity;
        this.visitors = visitors;

        activity.bind(clickSubject, new Action1<VisitorViewHolder>() {
            @Override
            public void call(VisitorViewHolder viewHolder) {
                // A videoId of zero or less is treated as a deleted video, which matches setThumb
                // showing the deleted placeholder for the same values. The event report below runs
                // in both branches.
                if (viewHolder.videoId <= 0) {
                    activity.showToast(R.string.msg_video_delete_content);
                } else {
                    VideoDetailActivity.start(activity, viewHolder.videoId, activity.getPageName());
                }
                EventReporter.report(activity, UserOwnClickEvent.create(activity.getPageName(), "cover",
                        viewHolder.userId, viewHolder.videoId));
            }
        });
    }

    public UserVisitResp getVisitor(int position) {
        // Returns null only when the list itself is null; an out-of-range position still fails in
        // List.get.
        return visitors != null ? visitors.get(position) : null;
    }

    @Override
    public int getCount() {
        return visitors != null ? visitors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getVisitor(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VisitorViewHolder viewHolder;
        // A fresh row is inflated and tagged with a new holder; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_visitor, parent, false);
            viewHolder = new VisitorViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VisitorViewHolder) convertView.getTag();
        }

        UserVisitResp visitor = getVisitor(position);
        if (visitor != null && viewHolder != null) {
            // The ids are set before setThumb because setThumb reads videoId to choose between the
            // deleted placeholder and the real thumbnail.
            viewHolder.userId = visitor.userId;
            viewHolder.videoId = visitor.videoId;
            viewHolder.nameView.setText(visitor.userName);
            viewHolder.setAvatar(visitor.headIconUrl);
            viewHolder.setUserType(UserTypeHelper.maxTypeKey(visitor.userTypes));
            viewHolder.updateVisitType(visitor.category);
            viewHolder.setThumb(visitor.vframe300Url);
            // Math.min caps the age at 99, so 120 shows as 99; negative values pass through
            // unchanged, and setSexAge treats them as an unknown age.
            viewHolder.setSexAge(visitor.sex, Math.min(99, DateTimeUtils.getAgeFromString(visitor.birthday)));
            viewHolder.setStarSign(DateTimeUtils.getStarSignFromString(activity, visitor.birthday));
            viewHolder.setLocation(visitor.location);
            viewHolder.setVideoCount(visitor.videoCount);

            // thumbnail clicks are forwarded to the click subject
            RxUtils.throttleClick(viewHolder.thumbView, parent, viewHolder).subscribe(clickSubject);
        }

        return convertView;
    }

    /**
     * Caches one row's views and the ids of the visitor last bound to it; the click handler reads
     * those ids.
     */
    private class VisitorViewHolder {

        long userId;
        long videoId;

        AvatarView avatarView;
        SimpleDraweeView thumbView;
        View videoPlayIcon;
        TextView nameView;

        TextView starSignView;
        TextView typeView;
        TextView sexAgeView;
        TextView locationView;
        TextView videoCountView;

        View videoLayout;

        /**
         * A null view leaves every view field null.
         */
        public VisitorViewHolder(View view) {
            if (view != null) {
                avatarView = (AvatarView) ViewUtils.findChildView(view, R.id.visitor_avatar);
                thumbView = (SimpleDraweeView) ViewUtils.findChildView(view, R.id.video_thumb);
                videoPlayIcon = ViewUtils.findChildView(view, R.id.video_play);
                nameView = (TextView) ViewUtils.findChildView(view, R.id.visitor_name);

                typeView = (TextView) ViewUtils.findChildView(view, R.id.visitor_type);
                sexAgeView = (TextView) ViewUtils.findChildView(view, R.id.visitor_sex_age);
                starSignView = (TextView) ViewUtils.findChildView(view, R.id.visitor_star_sign);
                locationView = (TextView) ViewUtils.findChildView(view, R.id.visitor_location);
                videoCountView = (TextView) ViewUtils.findChildView(view, R.id.video_count);

                videoLayout = ViewUtils.findChildView(view, R.id.video_layout);
            }
        }

        private void setUserType(int typeKey) {
            avatarView.setUserType(typeKey);
        }

        private void setAvatar(String url) {
            if (!TextUtils.isEmpty(url)) {
                avatarView.setAvatar(url);
            } else {
                avatarView.setAvatar(R.drawable.default_head_icon);
            }
        }

        /**
         * "male" and "female" pick the icon and background. An age of 0 or more shows the number
         * with 3dp of icon padding, while a negative age shows no text and no padding. For
         * example, "female" with age 25 shows the women icon, "25" and bg_woman. For any other sex
         * the label has no icon and is hidden entirely when the age is negative.
         */
        private void setSexAge(String sex, int age) {
            if ("male".equals(sex)) {
                sexAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man_icon, 0, 0, 0);
                sexAgeView.setCompoundDrawablePadding(age >= 0 ? AppUtils.dpToPx(activity, 3.0F) : 0);
                sexAgeView.setText(age >= 0 ? String.valueOf(age) : null);
                sexAgeView.setBackgroundResource(R.drawable.bg_man);
                sexAgeView.setVisibility(View.VISIBLE);
            } else if ("female".equals(sex)) {
                sexAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.women_icon, 0, 0, 0);
                sexAgeView.setCompoundDrawablePadding(age >= 0 ? AppUtils.dpToPx(activity, 3.0F) : 0);
                sexAgeView.setText(age >= 0 ? String.valueOf(age) : null);
                sexAgeView.setBackgroundResource(R.drawable.bg_woman);
                sexAgeView.setVisibility(View.VISIBLE);
            } else {
                sexAgeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sexAgeView.setCompoundDrawablePadding(0);
                sexAgeView.setText(age >= 0 ? String.valueOf(age) : null);
                sexAgeView.setBackgroundResource(R.drawable.bg_unknown);
                sexAgeView.setVisibility(age < 0 ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Every visibility starts as GONE and is set on every call, because reused rows may carry
         * an earlier visitor's state. Type 1 shows the homepage label and the video count, type 2
         * shows the works label and the video layout, and any other type hides all three.
         */
        private void updateVisitType(int type) {
            int typeVisibility = View.GONE;
            int layoutVisibility = View.GONE;
            int videoCountVisibility = View.GONE;

            switch (type) {
                case 1: {
                    typeView.setText(R.string.visit_homepage);
                    typeVisibility = View.VISIBLE;
                    videoCountVisibility = View.VISIBLE;
                    break;
                }
                case 2: {
                    typeView.setText(R.string.visit_works);
                    typeVisibility = View.VISIBLE;
                    layoutVisibility = View.VISIBLE;
                    break;
                }
            }
            typeView.setVisibility(typeVisibility);
            videoLayout.setVisibility(layoutVisibility);
            videoCountView.setVisibility(videoCountVisibility);
        }

        private void setStarSign(String starSign) {
            starSignView.setText(starSign);
            starSignView.setVisibility(TextUtils.isEmpty(starSign) ? View.GONE : View.VISIBLE);
        }

        /**
         * The count is always formatted and set, but the view stays hidden unless updateVisitType
         * showed it for type 1.
         */
        private void setVideoCount(int count) {
            String countText = NumberFormatUtils.formatCount(count);
            videoCountView.setText(activity.getString(R.string.visit_video_count, countText));
        }

        private void setLocation(String location) {
            locationView.setText(location);
            locationView.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        }

        /**
         * Relies on videoId already being set for this bind. A positive id with an empty URL shows
         * a transparent image while the play icon stays visible.
         */
        private void setThumb(String thumb) {
            if (videoId <= 0) {
                thumbView.setActualImageResource(R.drawable.default_message_video_delete_ic);
                videoPlayIcon.setVisibility(View.GONE);
            } else {
                videoPlayIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(thumb)) {
                    thumbView.setImageURI(thumb);
                } else {
                    thumbView.setActualImageResource(R.drawable.transparent);
                }
            }
        }

    }

}
