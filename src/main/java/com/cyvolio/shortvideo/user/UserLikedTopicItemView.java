/*
 * Shows one topic row in a list: the title, a badge counting new items, video and follower counts
 * with plural labels, and a follow toggle. The constructor inflates the row and finds its child
 * views, so bind can be called on any new instance and called again to show a different topic.
 * Following is reported straight to FollowListener, while unfollowing first asks for confirmation
 * and is reported only when the user confirms.
 */
package com.cyvolio.shortvideo.user;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.utils.ViewUtils;

public class UserLikedTopicItemView extends FrameLayout {
    private Context context;
    private TextView titleView;
    private TextView newCountView;
    private TextView videoCountView;
    private TextView followCountView;
    private ImageView itemImage;

    private FollowListener followListener;
    private TextView videoCountTipView;
    private TextView followCountTipView;

    public UserLikedTopicItemView(Context context) {
        this(context, null);
    }

    public UserLikedTopicItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLikedTopicItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the root's layout params from the XML are dropped;
        // addView below attaches it with this frame's default params.
        View mView = LayoutInflater.from(context).inflate(R.layout.item_user_liked_topic, null);
        titleView = ViewUtils.findView(mView, R.id.topic_title);
        newCountView = ViewUtils.findView(mView, R.id.topic_new_count);
        videoCountView = ViewUtils.findView(mView, R.id.topic_video_count);
        videoCountTipView = ViewUtils.findView(mView, R.id.topic_video_count_tip);
        followCountView = ViewUtils.findView(mView, R.id.topic_follow_count);
        followCountTipView = ViewUtils.findView(mView, R.id.topic_follow_count_tip);
        followButton = ViewUtils.findView(mView, R.id.follow_btn);
        itemImage = ViewUtils.findView(mView, R.id.item_img);
        // Every row shows the same topic icon, so it is set once here rather than in bind.
        itemImage.setImageResource(R.drawable.icon_topic_video);
        addView(mView);
    }

    private ImageView followButton;

    /**
     * The followed flag is captured by the click listener, so a changed follow state needs another
     * bind call to update both the button's look and what a click does.
     */
    public void bind(String title, long newCount, long videoCount, long followCount, final boolean followed) {
        titleView.setText(title);
        if (newCount > 0) {
            newCountView.setVisibility(VISIBLE);
            String newCountStr = "+" + newCount;
            // Example: newCount 5 shows "+5", 999 shows "+999" and 1000 shows "999+"; a count of
            // zero or less hides the badge.
            if (newCount > 999) {
                newCountStr = "999+";
            }
            newCountView.setText(newCountStr);
        } else {
            newCountView.setVisibility(GONE);
        }
        videoCountView.setText(String.valueOf(videoCount) + " ");
        // The cast to int only picks the plural form; a count beyond int range is truncated before
        // the choice is made.
        videoCountTipView.setText(context.getResources().getQuantityString(R.plurals.user_upload_items, (int)videoCount));
        // The leading spaces set the follower count apart from the video label before it.
        followCountView.setText("  " + String.valueOf(followCount) + " ");
        followCountTipView.setText(context.getResources().getQuantityString(R.plurals.follower_num, (int)followCount));
        followButton.setSelected(followed);
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A followed topic only opens the dialog here, and a click reports nothing by
                // itself; an unfollowed topic reports true at once, and only when a listener is
                // set.
                if (followed) {
                    showUnfollowDialog();
                } else if (followListener != null) {
                    followListener.onFollowChanged(!followed);
                }
            }
        });
    }

    private void showUnfollowDialog() {
        // Cancel has no listener, so dismissing reports nothing; the listener field is read when
        // confirm is pressed, so a listener set while the dialog is open is the one called.
        new com.cyvolio.shortvideo.view.dialog.CommonDialog.Builder(context).setTitle(R.string.tip).setMessage(R.string.dialog_unfollow_topic).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if (followListener != null) {
                    followListener.onFollowChanged(false);
                }
            }
        }).create().show();

    }

    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
    }

    public interface FollowListener {
        void onFollowChanged(boolean isFollow);
    }

    public void setOperationTopic(boolean operation) {
        // Passing 0 as the end drawable clears it, so rebinding with false removes a marker left
        // by an earlier row.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, operation ? R.drawable.icon_operation_topic : 0, 0);
    }
}
