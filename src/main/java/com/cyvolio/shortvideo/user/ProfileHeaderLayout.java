/*
 * Shows a user's profile header: avatar with a blurred copy as background, name, id, description,
 * sex/age, star sign, location, identity badge, follow/fans/visitor counts and a follow button.
 * The constructor inflates the layout into this view and reads the visitor flag once from XML
 * attributes. After that, callers fill each field through the public setters. Every registered
 * click goes through one onClick, which forwards to the optional listeners, shows a dialog or
 * reports an event. The count setters cache their values so that a count click reports the last
 * number shown.
 */
package com.cyvolio.shortvideo.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.activity.DiscoverFriendsActivity;
import com.cyvolio.shortvideo.analytics.event.IdentityClickEvent;
import com.cyvolio.shortvideo.analytics.event.SeekPageClickEvent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DateTimeUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.view.BlurPostprocessor;
import com.cyvolio.shortvideo.view.FollowButton;
import com.cyvolio.shortvideo.view.dialog.IdentityDialog;

public class ProfileHeaderLayout extends LinearLayout implements View.OnClickListener {
	private SimpleDraweeView bgImage;
	private SimpleDraweeView iconImage;

	private ImageView vipIcon;

	private TextView userNameText;
	private TextView userIdText;
	private TextView userInfoText;
	private TextView userTypeText;
	private TextView userSexAgeText;
	private TextView userStarSignText;
	private TextView userLocationText;
	private TextView followNumText;
	private TextView fansNumText;
	private TextView visitorNumText;

	private View infoEditTip;
	private FollowButton followButton;

	/**
	 * Read only in initView from the first entry of the ProfileHeaderLayout styleable, and false
	 * when the view is built without attributes. It hides the visitor count and the
	 * discover-friends button, gates setFollowState and the edit tip, and is passed to the
	 * listeners as their mine argument.
	 */
	private boolean visitorMode;
	/**
	 * Cached by the setters (default 0) so that onClick can pass the current value to
	 * countClickListener.
	 */
	private long followCount;
	private long fansCount;
	private long visitorCount;
	private String iconUrl;
	/**
	 * Time of the last icon click that was forwarded, used for the 500 ms debounce in onClick.
	 */
	private long lastIconClickTime = 0;

	private IconClickListener iconClickListener;
	private CountClickListener countClickListener;
	private FollowListener followListener;
	private Context appContext;

	public ProfileHeaderLayout(Context context) {
		this(context, null);
	}

	public ProfileHeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfileHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Used for event reporting and string and color lookups, while dialogs and startActivity
		// use getContext().
		this.appContext = context.getApplicationContext();
		initView(context, attrs);
	}

	/**
	 * Registers this view as the click listener only when the child exists and returns null
	 * otherwise, so the chained setVisibility calls in initView require those ids to be in the
	 * layout.
	 */
	private <T extends View> T findClickableView(View parent, int viewId) {
		T view = ViewUtils.findChildView(parent, viewId);
		if (view != null) {
			view.setOnClickListener(this);
		}
		return view;
	}

	/**
	 * Zero and negative counts both display "0", and only positive counts go through
	 * NumberFormatUtils.
	 */
	private String formatCount(long count) {
		return count > 0 ? NumberFormatUtils.formatCount(count) : "0";
	}

	/**
	 * Maps identity codes 7 to 10 to a dialog icon, title, description and analytics action. Any
	 * other code leaves iconRes at 0, so no dialog is shown and no event is reported.
	 */
	private void showIdentityDialog(final int identity) {
		int iconRes = 0;
		int titleRes = 0;
		int tipRes = 0;
		String identityAction = null;
		switch (identity) {
			case 7:
				iconRes = R.drawable.icon_host_dl;
				titleRes = R.string.host_user_signal;
				tipRes = R.string.host_user_desc;
				identityAction = "anchor";
				break;
			case 8:
				iconRes = R.drawable.icon_vip_dl;
				titleRes = R.string.original_user_signal;
				tipRes = R.string.original_user_desc;
				identityAction = "talent";
				break;
			case 9:
				iconRes = R.drawable.icon_god_dl;
				titleRes = R.string.god_user_signal;
				tipRes = R.string.god_user_desc;
				identityAction = "hero";
				break;
			case 10:
				iconRes = R.drawable.icon_goddess_dl;
				titleRes = R.string.goddess_user_signal;
				tipRes = R.string.goddess_user_desc;
				identityAction = "goddess";
				break;
		}

		if (iconRes != 0) {
			new IdentityDialog(getContext(), iconRes, titleRes, tipRes).show();

			// 上报点击事件
			EventReporter.report(appContext, IdentityClickEvent.create(identityAction));
		}
	}

	private void initView(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);

		LayoutInflater.from(context).inflate(R.layout.header_profile, this);

		// attrs is null when the view is created from code, and visitorMode then stays false.
		if (attrs != null) {
			TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileHeaderLayout);
			try {
				// Index 0 is the first attribute declared in R.styleable.ProfileHeaderLayout, so
				// reordering that styleable changes what is read here.
				visitorMode = typeArray.getBoolean(0, false);
			} finally {
				if (typeArray != null) {
					typeArray.recycle();
				}
			}
		}

		// bg image
		bgImage = ViewUtils.findChildView(this, R.id.header_bg);
		// default icon image
		iconImage = findClickableView(this, R.id.header_icon_img);

		vipIcon = ViewUtils.findChildView(this, R.id.header_icon_vip);

		userNameText = ViewUtils.findChildView(this, R.id.user_name);
		userIdText = ViewUtils.findChildView(this, R.id.user_id);

		userInfoText = ViewUtils.findChildView(this, R.id.user_info);
		userTypeText = ViewUtils.findChildView(this, R.id.user_type);
		userSexAgeText = ViewUtils.findChildView(this, R.id.user_sex_age);
		userStarSignText = ViewUtils.findChildView(this, R.id.user_star_sign);
		userLocationText = ViewUtils.findChildView(this, R.id.user_location);

		followNumText = ViewUtils.findChildView(this, R.id.follow_num);
		fansNumText = ViewUtils.findChildView(this, R.id.fans_num);
		visitorNumText = ViewUtils.findChildView(this, R.id.visitor_num);
		followButton = findClickableView(this, R.id.btn_follow);
		infoEditTip = ViewUtils.findChildView(this, R.id.info_edit_tip);

		findClickableView(this, R.id.follow_layout);
		findClickableView(this, R.id.fans_layout);

		// 游客不显示 访客
		findClickableView(this, R.id.visitor_layout).setVisibility(visitorMode ? View.GONE : View.VISIBLE);

		// 发现好友 按钮只在自己动态可见
		findClickableView(this, R.id.discover_friends_btn).setVisibility(visitorMode ? View.GONE : View.VISIBLE);
	}

	/**
	 * Male and female always show their icon and background. With a negative age the text is
	 * cleared and the icon padding drops to 0, so only the icon remains. Any other sex shows no
	 * icon and hides the view unless age >= 0. For example, ("female", 25) gives the woman icon
	 * plus "25", and (null, -1) makes the view GONE.
	 */
	private void setSexAndAge(String sex, int age) {
		if ("male".equals(sex)) {
			userSexAgeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man_icon, 0, 0, 0);
			userSexAgeText.setCompoundDrawablePadding(age >= 0 ? AppUtils.dpToPx(getContext(), 3) : 0);
			userSexAgeText.setText(age >= 0 ? String.valueOf(age) : null);
			userSexAgeText.setBackgroundResource(R.drawable.bg_man);
			userSexAgeText.setVisibility(View.VISIBLE);
		} else if ("female".equals(sex)) {
			userSexAgeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.women_icon, 0, 0, 0);
			userSexAgeText.setCompoundDrawablePadding(age >= 0 ? AppUtils.dpToPx(getContext(), 3) : 0);
			userSexAgeText.setText(age >= 0 ? String.valueOf(age) : null);
			userSexAgeText.setBackgroundResource(R.drawable.bg_woman);
			userSexAgeText.setVisibility(View.VISIBLE);
		} else {
			userSexAgeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			userSexAgeText.setCompoundDrawablePadding(0);
			userSexAgeText.setText(age >= 0 ? String.valueOf(age) : null);
			userSexAgeText.setBackgroundResource(R.drawable.bg_unknown);
			userSexAgeText.setVisibility(age >= 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 弹出取消关注对话框
	 */
	private void showUnfollowDialog() {
		new CustomAlertDialog.Builder(getContext())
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

	private void setUserStarSign(String starSign) {
		userStarSignText.setText(starSign);
		userStarSignText.setVisibility(TextUtils.isEmpty(starSign) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Codes 7 to 10 show the badge icon and the type text, and any other code hides both. A
	 * non-empty userTypeStr replaces the default title and is cut to 6 characters, so "ABCDEFGH"
	 * becomes "ABCDEF". The click listener is replaced on every call and captures this identity.
	 */
	public void setIdentityBadge(final int identity, String userTypeStr) {
		int progressBarVisibility = View.GONE;
		int iconRes = 0;
		int titleRes = 0;
		int bgRes = 0;

		switch (identity) {
			case 7:
				iconRes = R.drawable.icon_host_own;
				titleRes = R.string.host_user_signal;
				bgRes = R.drawable.bg_host_user_signal;
				progressBarVisibility = View.VISIBLE;
				break;
			case 8:
				iconRes = R.drawable.icon_vip_own;
				titleRes = R.string.original_user_signal;
				bgRes = R.drawable.bg_original_user_signal;
				progressBarVisibility = View.VISIBLE;
				break;
			case 9:
				iconRes = R.drawable.icon_god_own;
				titleRes = R.string.god_user_signal;
				bgRes = R.drawable.bg_god_user_signal;
				progressBarVisibility = View.VISIBLE;
				break;
			case 10:
				iconRes = R.drawable.icon_goddess_own;
				titleRes = R.string.goddess_user_signal;
				bgRes = R.drawable.bg_goddess_user_signal;
				progressBarVisibility = View.VISIBLE;
				break;
		}

		// The badge icon and the type text share one visibility value, despite the variable's
		// name.
		vipIcon.setVisibility(progressBarVisibility);
		userTypeText.setVisibility(progressBarVisibility);

		// With an unknown code the previous image, background and text are kept, but the views are
		// hidden.
		if (iconRes != 0) {
			vipIcon.setImageResource(iconRes);
		}

		if (bgRes != 0) {
			userTypeText.setBackgroundResource(bgRes);
		}

		if (!TextUtils.isEmpty(userTypeStr)) {
			if (userTypeStr.length() > 6) {
				userTypeStr = userTypeStr.substring(0, 6);
			}
			userTypeText.setText(userTypeStr);
		} else if (titleRes != 0) {
			userTypeText.setText(titleRes);
		}

		userTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showIdentityDialog(identity);
			}
		});
	}

	/**
	 * The thumbnail goes into the avatar. The full URL, or the thumbnail when the full URL is
	 * empty, is stored for icon clicks and loaded blurred into the background. When both are empty
	 * the background is left unchanged.
	 */
	public void setHeaderIcon(String iconUrlThumbnail, String iconUrl) {
		iconImage.setImageURI(iconUrlThumbnail);
		this.iconUrl = TextUtils.isEmpty(iconUrl) ? iconUrlThumbnail : iconUrl;

		if (!TextUtils.isEmpty(this.iconUrl)) {
			// blur bg icon image
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl))
					.setPostprocessor(new BlurPostprocessor(this.iconUrl))
					.build();
			PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(bgImage.getController())
					.build();
			bgImage.setController(controller);
		}
	}

	public void setEditTipVisible(boolean visible) {
		// In visitor mode the tip is never changed, and isEditTipShown returns false.
		if (!visitorMode) {
			infoEditTip.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 如果是游客，则根据是否显示，和是否关注，来显示按钮状态
	 */
	public void setFollowState(boolean isShow, boolean isFocus) {
		// Outside visitor mode this does nothing, so the follow button keeps whatever visibility
		// the layout gives it.
		if (visitorMode) {
			if (isShow) {
				followButton.setFollowed(isFocus);
				followButton.setVisibility(View.VISIBLE);
			} else {
				followButton.setVisibility(View.GONE);
			}
		}
	}

	public boolean isEditTipShown() {
		return (!visitorMode) && (infoEditTip.getVisibility() == VISIBLE);
	}

	public void bindBirthday(String birthday, String constellation) {
		// Both age and star sign are derived from the constellation argument, while the birthday
		// argument is passed to setSexAndAge as the sex.
		int age = DateTimeUtils.getAgeFromString(constellation);
		String starSign = DateTimeUtils.getStarSignFromString(getContext(), constellation);

		// Ages above 99 are capped, so 120 shows "99". Negative ages pass through, and
		// setSexAndAge then drops the number.
		setSexAndAge(birthday, age > 99 ? 99 : age);
		setUserStarSign(starSign);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.header_icon_img:
				long now = System.currentTimeMillis();
				// A click is ignored unless more than 500 ms have passed since the last forwarded
				// one. For example, after a forwarded click at t=1000, a click at 1300 is ignored
				// and one at 1600 is forwarded. The time is only updated when a listener is set.
				if (iconClickListener != null && Math.abs(now - lastIconClickTime) > 500) {
					lastIconClickTime = now;
					iconClickListener.onIconClick(iconImage, iconUrl, visitorMode);
				}
				break;

			case R.id.follow_layout:
				if (countClickListener != null) {
					// Count type codes: 0 is follow, 1 is fans, 2 is visitors.
					countClickListener.onCountClick(0, visitorMode, followCount);
				}
				break;

			case R.id.fans_layout:
				if (countClickListener != null) {
					countClickListener.onCountClick(1, visitorMode, fansCount);
				}
				break;

			case R.id.visitor_layout:
				if (countClickListener != null) {
					countClickListener.onCountClick(2, visitorMode, visitorCount);
				}
				break;

			case R.id.btn_follow:
				// Unfollowing reaches the listener only after the dialog's confirm button, while
				// following is reported at once. The button's own state is not changed here, so
				// the caller must call setFollowState to update it.
				boolean isFollow = followButton.isFollowed();
				if (isFollow) {
					showUnfollowDialog();

				} else {
					if (followListener != null) {
						followListener.onFollowChanged(!isFollow);
					}
				}
				break;

			case R.id.discover_friends_btn:
				// 发现好友按钮点击上报
				EventReporter.report(appContext, new SeekPageClickEvent());

				// 跳转 发现好友页面
				getContext().startActivity(new Intent(getContext(), DiscoverFriendsActivity.class));
				break;
		}
	}

	public void setFansCount(final long fansCount) {
		this.fansCount = fansCount;
		fansNumText.setText(formatCount(fansCount));
	}

	public void setFollowCount(final long followCount) {
		this.followCount = followCount;
		followNumText.setText(formatCount(followCount));
	}

	public void setOnCountClickListener(CountClickListener countClickListener) {
		this.countClickListener = countClickListener;
	}

	public void setOnFollowListener(FollowListener followListener) {
		this.followListener = followListener;
	}

	public void setOnIconClickListener(IconClickListener iconClickListener) {
		this.iconClickListener = iconClickListener;
	}

	public void setUserId(final long userId) {
		this.userIdText.setText(appContext.getString(R.string.user_setting_id, userId));
	}

	public void setUserInfo(final String userInfo) {
		// A null, empty or spaces-only description shows a placeholder string, which is chosen by
		// visitorMode.
		if (TextUtils.isEmpty(userInfo) || TextUtils.isEmpty(userInfo.replaceAll(" ", ""))) {
			this.userInfoText.setText(visitorMode ? R.string.no_user_desc : R.string.no_own_desc);
		} else {
			this.userInfoText.setText(userInfo.trim());
		}
	}

	public void setUserLocation(final String location) {
		userLocationText.setText(location);
		userLocationText.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
	}

	public void setUserName(final String userName) {
		// The name is masked only when it equals the logged-in user's phone number and has 11
		// characters. The regex keeps the first 3 and last 4 digits, so "12345678901" becomes
		// "123****8901". A name that is not all digits does not match the regex and is shown as
		// is.
		if (!TextUtils.isEmpty(userName) && UserSession.getInstance().getUser() != null
				&& userName.equals(UserSession.getInstance().getUser().getPhoneNum()) && userName.length() == 11) {
			// 设置手机号中间四位为星号
			final String result = userName.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
			userNameText.setText(result.trim());
		} else {
			userNameText.setText(userName == null ? null : userName.trim());
		}
	}

	public void setUserSpecial(boolean isSpecial) {
		userNameText.setTextColor(
				ContextCompat.getColor(appContext, isSpecial ? R.color.colorAccent : R.color.white));
	}

	public void setVisitorCount(final long visitorCount) {
		this.visitorCount = visitorCount;
		visitorNumText.setText(formatCount(visitorCount));
	}

	/**
	 * type is 0, 1 or 2 (follow, fans, visitors), and mine carries the header's visitorMode.
	 */
	public interface CountClickListener {
		void onCountClick(int type, boolean mine, long count);
	}

	public interface FollowListener {
		void onFollowChanged(boolean isFollow);
	}

	public interface IconClickListener {
		void onIconClick(View view, String iconUrl, boolean mine);
	}
}
