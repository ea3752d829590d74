/*
 * Shows another user's profile page: a header with avatar, counts and follow state, a toolbar that
 * changes as the header collapses, and two tabs listing the user's videos and liked videos.
 * onCreate reads the user id from the intent and builds the views through close().
 * isHuaweiDevice() then fetches the profile on an IO thread, and bindUserInfo() fills the views
 * with the result. Follow, unfollow, blacklist and report requests go through UserApiImpl, and
 * follow changes arrive back as UserProfile events that update the header, the toolbar button and
 * the local fans count.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.analytics.event.AccessHomepageEvent;
import com.cyvolio.shortvideo.analytics.event.AddUserToBlacklistEvent;
import com.cyvolio.shortvideo.adapter.FragmentTabAdapter;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.GetUserInfoResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.common.widget.menu.CommonPopupMenu;
import com.cyvolio.shortvideo.fragment.PageSelector;
import com.cyvolio.shortvideo.fragment.VideoFragmentFactory;
import com.cyvolio.shortvideo.user.ProfileHeaderLayout;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.view.FollowButton;
import com.cyvolio.shortvideo.view.StickyNavLayout;
import com.cyvolio.shortvideo.view.photoview.ImageViewerBuilder;
import com.cyvolio.shortvideo.view.tab.SlidingTabLayout;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OtherUserCenterActivity extends BaseActivity implements View.OnClickListener, ProfileHeaderLayout.IconClickListener, ProfileHeaderLayout.FollowListener, ProfileHeaderLayout.CountClickListener {
	private Toolbar toolbar;
	private ImageView toolbarOverflow;
	private TextView toolbarTitle;
	private FollowButton toolbarFollow;
	private ProfileHeaderLayout profileHeaderLayout;
	private StickyNavLayout stickyNavLayout;
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private UserPagerAdapter pagerAdapter;
	private FragmentManager fragmentManager;

	/**
	 * Id of the profile shown, read from the "userId" extra; it stays 0 when the intent is
	 * missing.
	 */
	private long userId;
	private String userName;
	private boolean followed;
	/**
	 * Local fans count, set from the server response and then stepped by one on each follow event,
	 * so the header updates without a reload.
	 */
	private long fansCount;

	/**
	 * True while StickyNavLayout reports the header as stuck; it decides whether the toolbar shows
	 * the title and follow button.
	 */
	private boolean stuck;
	/**
	 * Chooses the menu labels and the direction of the blacklist dialog; it changes only after a
	 * request succeeds.
	 */
	private boolean blacklisted;
	/**
	 * Video and like counts feed the tab titles and the choice of the first tab in bindUserInfo.
	 */
	private long videoCount;
	private long likeCount;

	/**
	 * 启动用户中心页
	 * @param userId 用户ID
	 */
	public static void start(Context context, long userId) {
		// The "userId" key must match the getLongExtra call in onCreate.
		Intent intent = new Intent(context, OtherUserCenterActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_other_user_center;
	}

	@Override
	protected boolean useToolbar() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1003 is the request code onFollowChanged passes to the login screen, so a successful
		// login replays the follow with the same arguments. Only follow is replayed here.
		if (1003 == requestCode && resultCode == Activity.RESULT_OK) {
			UserApiImpl.getInstance().followUserFromPage(String.valueOf(userId), -1001, "other");
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.toolbar_overflow) {
			showMoreMenu(view);
		} else if (id == R.id.toolbar_follow) {
			// A followed user is first confirmed through a dialog; an unfollowed one is followed
			// at once, which may route to login first.
			if (toolbarFollow.isFollowed()) {
				showUnfollowDialog();
			} else {
				onFollowChanged(true);
			}
		}
	}

	/**
	 * 显示更多按钮菜单
	 */
	private void showMoreMenu(View view) {
		UserSession session = UserSession.getInstance();
		// A logged-in viewer looking at someone else gets the blacklist array, with add or cancel
		// labels chosen by blacklisted; anyone else gets only the report entry. Index 0 always
		// opens the report dialog and index 1 the blacklist dialog, so both blacklist arrays must
		// list the report entry first.
		boolean isLogin = session.isLoggedIn() && userId != UserSession.getInstance().getUid();
		String[] moreMenus = isLogin ?
				getResources().getStringArray(blacklisted ? R.array.array_blacklist_cancel : R.array.array_blacklist_add)
				:
				new String[] {getString(R.string.report_user)};

		CommonPopupMenu popupMenu = new CommonPopupMenu(this, moreMenus);
		popupMenu.setListener(new CommonPopupMenu.MenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int index) {
				switch (index) {
					case 0:
						showReportDialog();
						break;
					case 1:
						showBlacklistDialog();
						break;
				}
				return true;
			}
		});
		popupMenu.showAsDropDown(view);
	}

	@Override
	public void onCountClick(int type, boolean selected, long count) {
		// Type 0 opens the follow list and type 1 the fans list, passing on the count shown; other
		// types do nothing.
		switch (type) {
			case 0:
				UserFollowActivity.start(this, userId, count, VideoListCategory.Other);
				break;
			case 1:
				UserFansActivity.start(this, userId, count, VideoListCategory.Other);
				break;
		}
	}

	@Override
	public void onIconClick(View view, String iconUrl, boolean hasIcon) {
		// Opens the avatar only when the user has one, using the tapped view as the transition
		// source.
		if (hasIcon) {
			// 显示头像视图
			ImageViewerBuilder.create(this, PhotoActivity.class)
					.setUrl(iconUrl)
					.setTransitionView(view)
					.setAnimation(true)
					.build();
		}
	}

	@Override
	public void onFollowChanged(boolean follow) {
		// A logged-out viewer is sent to login with request code 1003, and onActivityResult picks
		// that result up.
		if (!UserSession.getInstance().isLoggedIn()) {
			LoginActivity.startLoginFromActivity(this, 1003, "");
		} else {
			UserApiImpl api = UserApiImpl.getInstance();
			if (follow) {
				api.followUserFromPage(String.valueOf(userId), -1001, "other");
			} else {
				api.unfollowUser(String.valueOf(userId), -1001, "other");
			}
		}
	}

	/**
	 * 加载用户信息并上报访问主页事件
	 */
	private void isHuaweiDevice() {
		// Calls getUserInfo on the IO scheduler. A null response becomes an error and shows a
		// toast; otherwise the response goes to bindUserInfo. The homepage access event is
		// reported right away, without waiting for the load.
		RxUtils.subscribeWithObserver(Observable.create(new Observable.OnSubscribe<GetUserInfoResponse>() {
			@Override
			public void call(Subscriber<? super GetUserInfoResponse> subscriber) {
				GetUserInfoResponse response = UserApiImpl.getInstance().getUserInfo(userId, "user");
				if (response == null) {
					subscriber.onError(new Throwable());
				} else {
					subscriber.onNext(response);
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.io()), new Subscriber<GetUserInfoResponse>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable throwable) {
				showToast(R.string.get_user_info_err);
			}

			@Override
			public void onNext(GetUserInfoResponse response) {
				bindUserInfo(response);
			}
		});
		EventReporter.report(this, new AccessHomepageEvent(userId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		subscribeEvent(UserProfile.class, new Action1<UserProfile>() {
			@Override
			public void call(UserProfile profile) {
				// Only events with userId 0 whose userName equals this page's id as text are
				// handled. For example, with userId 42 the event must carry userName "42".
				// hasAuthority is false when the id is the viewer's own.
				if (profile.userId == 0 && profile.userName.equals(String.valueOf(userId))) {
					boolean hasAuthority = userId != UserSession.getInstance().getUid();
					profileHeaderLayout.setFollowState(hasAuthority, profile.isFollowed);
					updateFansCount(hasAuthority, profile.isFollowed);
					// Stored after updateFansCount, so a later onStickStateChanged applies the
					// same state to the toolbar button.
					followed = profile.isFollowed;
					if (stuck) {
						toolbarFollow.setVisibility(hasAuthority ? View.VISIBLE : View.INVISIBLE);
					}
					toolbarFollow.setFollowed(followed);
				}
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getLongExtra("userId", 0);
		}
		// View setup and the load run on every create, a recreation (rotation) included.
		close();
		isHuaweiDevice();
	}

	/**
	 * 更新粉丝数量视图
	 */
	private void updateFansCount(boolean hasAuthority, boolean follow) {
		// Counts change only when viewing someone else: with 10 fans, a follow gives 11 and an
		// unfollow gives 9.
		if (hasAuthority) {
			if (follow) {
				fansCount++;
			} else {
				fansCount--;
			}
			profileHeaderLayout.setFansCount(fansCount);
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void close() {
		toolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.toolbar);
		setSupportActionBar(toolbar);
		ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
		// From API 21 the toolbar grows by the status bar height and pads its content down by that
		// amount, so it draws under the status bar. For example, 24 + 56 gives a height of 80. The
		// resulting height is reused as the stick offset.
		if (Build.VERSION.SDK_INT >= 21) {
			int statusBarHeight = AppUtils.getStatusBarHeight(this);
			int actionBarHeight = AppUtils.getActionBarHeight(this);
			layoutParams.height = statusBarHeight + actionBarHeight;
			toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
			toolbar.setLayoutParams(layoutParams);
		}
		viewPager = (ViewPager) ViewUtils.findActivityView(this, R.id.id_stickynavlayout_viewpager);
		pagerAdapter = new UserPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		// With two pages, a limit of 1 keeps both fragments alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Looks up the current page's fragment under the adapter's tag and passes the
				// scroll state on only if it implements PageSelector.
				Fragment fragment = setupStatusBar();
				if (fragment != null && fragment instanceof PageSelector) {
					((PageSelector) fragment).selectPage(state);
				}
			}
		});

		profileHeaderLayout = (ProfileHeaderLayout) ViewUtils.findActivityView(this, R.id.id_stickynavlayout_topview);
		profileHeaderLayout.setOnIconClickListener(this);
		profileHeaderLayout.setOnCountClickListener(this);
		profileHeaderLayout.setOnFollowListener(this);

		toolbarTitle = (TextView) ViewUtils.findActivityView(this, R.id.toolbar_title);
		toolbarFollow = (FollowButton) ViewUtils.findActivityView(this, R.id.toolbar_follow);
		toolbarOverflow = (ImageView) ViewUtils.findActivityView(this, R.id.toolbar_overflow);
		toolbarOverflow.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
		toolbarOverflow.setOnClickListener(this);
		toolbarFollow.setOnClickListener(this);

		tabLayout = (SlidingTabLayout) ViewUtils.findActivityView(this, R.id.id_stickynavlayout_indicator);
		tabLayout.setViewPager(viewPager);
		stickyNavLayout = (StickyNavLayout) ViewUtils.findActivityView(this, R.id.stick_nav_layout);
		stickyNavLayout.setStickOffset(layoutParams.height);
		// A one-shot listener: after the first layout it pads the pager bottom by the header
		// height, then removes itself so it does not run on every layout.
		stickyNavLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = stickyNavLayout.getTopViewHeight();
				viewPager.setPadding(0, 0, 0, height);
				stickyNavLayout.getViewTreeObserver().
						removeOnGlobalLayoutListener(this);
			}
		});

		stickyNavLayout.setOnStickStateChangeListener(new StickyNavLayout.OnStickStateListener() {
			@Override
			public void onStickProgress(float percent) {
				// The toolbar turns opaque at 95% progress. The header fades as 1 - percent, and
				// the pager's bottom padding shrinks with it: at 0.5 with a 600 header, alpha is
				// 0.5 and padding is 300.
				toolbar.setBackgroundResource(percent - 0.95f >= 0 ? R.color.colorPrimary : R.color.transparent);
				float alpha = 1f - percent;
				profileHeaderLayout.setAlpha(alpha);
				int height = stickyNavLayout.getTopViewHeight();
				viewPager.setPadding(0, 0, 0, (int)(height * alpha));
			}

			@Override
			public void onStickStateChanged(boolean state) {
				stuck = state;
				// When stuck, the title shows the name and the overflow hides. The follow button
				// is visible for others, INVISIBLE for the viewer's own profile (it keeps its
				// space) and GONE when not stuck.
				toolbarTitle.setText(state ? userName : "");
				toolbarOverflow.setVisibility(isSelf() || state ? View.GONE : View.VISIBLE);
				toolbarFollow.setVisibility(state ? (userId != UserSession.getInstance().getUid() ? View.VISIBLE : View.INVISIBLE) : View.GONE);
				toolbarFollow.setFollowed(followed);
			}
		});
	}

	/**
	 * Stores the counts and flags first, because the toolbar, the tab titles and the tab choice
	 * below read these fields.
	 */
	public void bindUserInfo(GetUserInfoResponse response) {
		// 获取的用户名
		userName = response.userName;
		// 是否已关注
		followed = response.isFollowed;
		// 粉丝数
		fansCount = response.userFansCount;
		// 视频数
		videoCount = response.videoCount;
		// 喜欢数
		likeCount = response.userPrasieCount;

		blacklisted = response.isDefriended;

		// Unlike isSelf, this compares ids without checking login.
		boolean hasAuthority = userId != UserSession.getInstance().getUid();

		// Mirrors onStickStateChanged, so data arriving while the header is already stuck still
		// reaches the toolbar.
		if (stuck) {
			toolbarTitle.setText(response.userName);
			toolbarFollow.setVisibility(hasAuthority ? View.VISIBLE : View.INVISIBLE);
			toolbarFollow.setFollowed(followed);
			toolbarOverflow.setVisibility(View.GONE);
		} else {
			toolbarOverflow.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
		}
		profileHeaderLayout.setUserId(userId);
		int type = UserInfo.maxTypeKey(response.userTypes);   // 身份标识
		String typeName = UserInfo.pickTypeName(response.userTypes, response.userTypeNames);  // 身份名称

		profileHeaderLayout.setIdentityBadge(type, typeName);
		profileHeaderLayout.setUserName(response.userName);
		profileHeaderLayout.setHeaderIcon(response.headIconUrl, response.headIcon600Url); // 同时传入600px的头像Url
		profileHeaderLayout.bindBirthday(response.sex, response.birthday); // 性别和生日
		profileHeaderLayout.setUserLocation(response.location);
		profileHeaderLayout.setFollowCount(response.userFollowCount);     // 关注数
		profileHeaderLayout.setFansCount(response.userFansCount);         // 粉丝数
		profileHeaderLayout.setUserInfo(response.description);            // 简介
		profileHeaderLayout.setFollowState(hasAuthority, response.isFollowed);
		// 仅在调试模式下显示
		if (AppConfig.debugMode) {
			profileHeaderLayout.setUserSpecial(response.isSpecial);
		}
		// The refreshes let the tab titles pick up the new videoCount and likeCount through
		// getPageTitle.
		stickyNavLayout.refresh();
		tabLayout.refresh();
		int currentItem = 0;
		// Opens the liked tab only when there are no videos but some likes: 0 videos and 5 likes
		// gives tab 1, and 0 and 0 gives tab 0.
		if (videoCount <= 0 && likeCount > 0) {
			currentItem = 1;
		}
		viewPager.setCurrentItem(currentItem);
	}

	/**
	 * 取消关注用户弹窗
	 */
	private void showUnfollowDialog() {
		// Confirming sends the unfollow through onFollowChanged(false), which has the same login
		// check.
		new CustomAlertDialog.Builder(this)
				.setMessage(R.string.tip)
				.setTitleResource(R.string.dialog_unfollow_user)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onFollowChanged(false);
					}
				})
				.create()
				.show();
	}

	/**
	 * 是否为当前登录用户自己
	 */
	private boolean isSelf() {
		// True only for a logged-in viewer whose uid matches; it hides the overflow button.
		return UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUid() == userId;
	}

	/**
	 * 确认将该用户加入或移出黑名单
	 */
	private void showBlacklistDialog() {
		new CustomAlertDialog.Builder(this)
				.setMessage(blacklisted ? R.string.blacklist_cancel : R.string.blacklist_add)
				.setTitleResource(blacklisted ? R.string.blacklist_cancel_msg : R.string.blacklist_add_msg)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The direction is read when confirm is tapped, so it follows the latest
						// blacklisted value.
						if (blacklisted) {
							removeFromBlacklist();
						} else {
							addToBlacklist();
						}
					}
				})
				.create()
				.show();
	}

	/**
	 * 将用户加入黑名单
	 */
	private void addToBlacklist() {
		// Checks the network before any request. Success means a non-null response with code 0;
		// only then is the flag set, and the event is reported either way.
		if (!ConnectivityUtils.isNetworkAvailable(this)) {
			showToast(R.string.network_not_available);
			return;
		}
		RxUtils.subscribeOnMain(Observable.create((Observable.OnSubscribe<CommonResultResponse>) subscriber -> {
			subscriber.onNext(UserApiImpl.getInstance().defriend(userId));
			subscriber.onCompleted();
		}).subscribeOn(Schedulers.io()), (Action1<CommonResultResponse>) response -> {
			boolean success = response != null && response.code == 0;
			showToast(success ? R.string.blacklist_add_success : R.string.blacklist_add_failed);
			if (success) {
				blacklisted = true;
			}
			AddUserToBlacklistEvent event = new AddUserToBlacklistEvent("blacklist", success ? "success" : "failed");
			EventReporter.report(getApplicationContext(), event);
		});
	}

	/**
	 * 将用户移出黑名单
	 */
	private void removeFromBlacklist() {
		// Same flow as addToBlacklist, but it clears the flag and tags the event "remove".
		if (!ConnectivityUtils.isNetworkAvailable(this)) {
			showToast(R.string.network_not_available);
			return;
		}
		RxUtils.subscribeOnMain(Observable.create((Observable.OnSubscribe<CommonResultResponse>) subscriber -> {
			subscriber.onNext(UserApiImpl.getInstance().cancelDefriend(userId));
			subscriber.onCompleted();
		}).subscribeOn(Schedulers.io()), (Action1<CommonResultResponse>) response -> {
			boolean success = response != null && response.code == 0;
			showToast(success ? R.string.blacklist_cancel_success : R.string.blacklist_cancel_failed);
			if (success) {
				blacklisted = false;
			}
			AddUserToBlacklistEvent event = new AddUserToBlacklistEvent("remove", success ? "success" : "failed");
			EventReporter.report(getApplicationContext(), event);
		});
	}

	private void showReportDialog() {
		// List positions 0 to 3 map to report types 1 to 4; any other position sends nothing.
		final String[] reportItems = getResources().getStringArray(R.array.array_report_user);
		new CustomAlertDialog.Builder(this)
				.setItems(reportItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								reportUser(1);
								break;
							case 1:
								reportUser(2);
								break;
							case 2:
								reportUser(3);
								break;
							case 3:
								reportUser(4);
								break;
						}
					}
				})
				.create()
				.show();
	}

	/**
	 * 举报用户
	 */
	private void reportUser(final int type) {
		// With no network, it toasts and sends no report.
		if (!ConnectivityUtils.isNetworkAvailable(this)) {
			showToast(R.string.network_not_available);
			return;
		}

		RxUtils.subscribeOnMain(Observable.create((Observable.OnSubscribe<CommonResultResponse>) subscriber -> {
			CommonResultResponse response = UserApiImpl.getInstance().reportSpam(userId, type);
			subscriber.onNext(response);
			subscriber.onCompleted();
		}).subscribeOn(Schedulers.io()), (Action1<CommonResultResponse>) response -> {
			// Only a report the server took is told as sent; the outcome is reported either way.
			boolean success = response != null && response.code == 0;
			if (success) {
				showToast(R.string.report_user_success);
			}
			AddUserToBlacklistEvent event = new AddUserToBlacklistEvent("report", success ? "success" : "failed");
			EventReporter.report(getApplicationContext(), event);
		});
	}

	/**
	 * 获取当前页对应的Fragment
	 */
	private Fragment setupStatusBar() {
		// Returns the fragment for the current page, or null if none is registered under its tag
		// yet.
		int currentItem = viewPager.getCurrentItem();
		String tag = pagerAdapter.getFragmentTag(currentItem);
		return fragmentManager.findFragmentByTag(tag);
	}

	private class UserPagerAdapter extends FragmentTabAdapter {

		private UserPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getFragment(int i) {
			// Each call builds a new bundle carrying userId. Page 0 lists the user's videos and
			// page 1 their liked videos; other indices give null.
			Bundle bundle = new Bundle();
			bundle.putLong("userId", userId);
			Fragment fragment = null;
			switch (i) {
				case 0:
					fragment = VideoFragmentFactory.createFragment(VideoListCategory.Other, bundle);
					break;
				case 1:
					fragment = VideoFragmentFactory.createFragment(VideoListCategory.OtherLiked, bundle);
					break;
			}
			return fragment;
		}

		@Override
		public String getFragmentTag(int index) {
			// Gives "Other_Video_0" and "Other_Video_1", the tags setupStatusBar looks up.
			return "Other_Video_" + index;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = null;
			switch (position) {
				case 0:
					// Titles embed the formatted counts and are trimmed; before bindUserInfo runs,
					// both counts are 0.
					result = getString(R.string.tab_my_video, NumberFormatUtils.formatCount(videoCount)).trim();
					break;
				case 1:
					result = getString(R.string.tab_like, NumberFormatUtils.formatCount(likeCount)).trim();
					break;
			}
			return result;
		}


	}
}
