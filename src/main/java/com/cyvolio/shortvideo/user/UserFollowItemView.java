/*
 * A list row that shows a ranked user or topic with a title, a new-items badge, video and follower
 * counts with plural labels, an avatar and a follow button. initViews builds the row once, and
 * bindData fills it and re-creates the follow button's click handler for each item. Unfollowing
 * asks for confirmation first, while following is reported straight to the optional
 * FollowListener.
 */
package com.cyvolio.shortvideo.user;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.view.AvatarView;

public class UserFollowItemView extends FrameLayout {
	private TextView rankText;
	private TextView titleText;
	private TextView newCountText;
	private TextView videoCountText;
	private TextView videoCountTipText;
	private TextView followCountText;
	private TextView followCountTipText;
	private ImageView followBtn;
	private AvatarView avatarView;

	private FollowListener followListener;
	private Context context;

	public UserFollowItemView(Context context) {
		this(context, null);
	}

	public UserFollowItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserFollowItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflating with a null root ignores the layout root's own layout params, so addView gives
		// the row FrameLayout's default params.
		View rootView = LayoutInflater.from(context).inflate(R.layout.item_user_liked_follow, null);
		rankText = ViewUtils.findChildView(rootView, R.id.item_rank);
		titleText = ViewUtils.findChildView(rootView, R.id.topic_title);
		newCountText = ViewUtils.findChildView(rootView, R.id.topic_new_count);
		videoCountText = ViewUtils.findChildView(rootView, R.id.topic_video_count);
		videoCountTipText = ViewUtils.findChildView(rootView, R.id.topic_video_count_tip);
		followCountText = ViewUtils.findChildView(rootView, R.id.topic_follow_count);
		followCountTipText = ViewUtils.findChildView(rootView, R.id.topic_follow_count_tip);
		followBtn = ViewUtils.findChildView(rootView, R.id.follow_btn);
		avatarView = ViewUtils.findChildView(rootView, R.id.item_user);
		addView(rootView);
	}

	/**
	 * 弹出取消关注对话框
	 */
	private void showUnfollowDialog() {
		new CustomAlertDialog.Builder(context)
				.setTitleResource(R.string.tip)
				.setMessage(R.string.dialog_unfollow_user)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (followListener != null) {
							followListener.onFollowChanged(false);
						}
					}
				}).create().show();
	}

	public void bindData(final int rank, final String title, final long ren, final long video,
			final long follow, final boolean isFollowed, String userIcon, final long userId, final int userType) {
		// A rank of zero or below hides the rank text.
		if (rank > 0) {
			rankText.setText(String.valueOf(rank));
			rankText.setVisibility(View.VISIBLE);
		} else {
			rankText.setVisibility(View.GONE);
		}

		titleText.setText(title);
		// The new count shows as "+42" for 42, and anything above 999, such as 1500, shows as
		// "999+".
		if (ren > 0) {
			newCountText.setVisibility(View.VISIBLE);
			String newCount = "+" + ren;
			if (ren > 999) {
				newCount = "999+";
			}
			newCountText.setText(newCount);
		} else {
			newCountText.setVisibility(View.GONE);
		}

		videoCountText.setText(String.valueOf(video) + " ");
		// The long counts are cast to int to choose the plural form, so values beyond int range
		// wrap.
		videoCountTipText.setText(context.getResources()
				.getQuantityString(R.plurals.user_upload_items, (int) video));

		followCountText.setText("  " + String.valueOf(follow) + " ");
		followCountTipText.setText(context.getResources()
				.getQuantityString(R.plurals.follower_num, (int) follow));

		// INVISIBLE keeps the button's space on the current user's own row, so rows stay aligned.
		if (userId == UserSession.getInstance().getUid()) {
			followBtn.setVisibility(View.INVISIBLE);
		} else {
			followBtn.setVisibility(View.VISIBLE);
		}
		followBtn.setSelected(isFollowed);
		// The handler captures isFollowed from this bind. A click does not change the button, so
		// the caller has to bind again to show the new state.
		followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isFollowed) {
					showUnfollowDialog();
				} else {
					if (followListener != null) {
						followListener.onFollowChanged(!isFollowed);
					}
				}
			}
		});

		// An empty or null icon URL falls back to the default head drawable.
		if (TextUtils.isEmpty(userIcon)) {
			avatarView.setAvatar(R.drawable.default_head_icon);
		} else {
			avatarView.setAvatar(userIcon);
		}
		avatarView.setUserType(userType);
	}

	public void setFollowListener(FollowListener followListener) {
		this.followListener = followListener;
	}

	public interface FollowListener {
		void onFollowChanged(boolean isFollow);
	}
}
