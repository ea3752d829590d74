/*
 * The "mine" tab of a main screen shows the signed-in user's profile header above a two-page pager
 * of the user's own videos and liked videos. It also handles pull-to-refresh and a toolbar that
 * turns opaque as the header scrolls away. onCreate captures the activity and fragment manager and
 * subscribes to RxBus events; initViews relies on both when it wires the views. Pull-to-refresh
 * fetches user info off the main thread and broadcasts an own-feed FeedType, while the header
 * itself is repainted by the GetUserInfoResponse and UserProfile subscriptions. The flags atTop,
 * titleShown, needsRefresh and uploadPending carry state between scroll callbacks, bus events and
 * tab selection.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.SettingActivity;
import com.cyvolio.shortvideo.activity.ShareResultListener;
import com.cyvolio.shortvideo.activity.UserFansActivity;
import com.cyvolio.shortvideo.activity.UserFollowActivity;
import com.cyvolio.shortvideo.activity.UserInfoSettingActivity;
import com.cyvolio.shortvideo.activity.UserVisitActivity;
import com.cyvolio.shortvideo.activity.WebPageActivity;
import com.cyvolio.shortvideo.adapter.FragmentTabAdapter;
import com.cyvolio.shortvideo.analytics.event.AvatarClickEvent;
import com.cyvolio.shortvideo.analytics.event.HelpTipsClickEvent;
import com.cyvolio.shortvideo.analytics.event.HelpTipsExpoEvent;
import com.cyvolio.shortvideo.analytics.event.VisitorPageClickEvent;
import com.cyvolio.shortvideo.api.user.GetUserInfoResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.ptr.FixPtrFrameLayout;
import com.cyvolio.shortvideo.common.widget.ptr.PtrDefaultHeader;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideo.user.ProfileHeaderLayout;
import com.cyvolio.shortvideo.user.event.LoginRequest;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackB;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.model.FeedType;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.view.StickyNavLayout;
import com.cyvolio.shortvideo.view.tab.SlidingTabLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class MineFragment extends BaseMainFragment implements View.OnClickListener, ShareResultListener, Permissions,
		ProfileHeaderLayout.IconClickListener,
		ProfileHeaderLayout.CountClickListener {

	/**
	 * Default income page address; onClick overwrites it with the configured URL whenever that is
	 * non-empty, and because the field is static the override persists for later instances.
	 */
	private static String profitUrl = "http://profit.example/income/dist/";

	private Activity activity;
	private FragmentManager fragmentManager;

	private View toolbar;
	private TextView toolbarTitle;

	private FixPtrFrameLayout refreshLayout;
	private StickyNavLayout stickyNavLayout;

	private ProfileHeaderLayout profileHeader;
	private ViewPager viewPager;
	private MinePagerAdapter pagerAdapter;
	private SlidingTabLayout tabLayout;

	/**
	 * True only while stick progress is exactly 0, meaning the header is fully expanded; it gates
	 * both pull-to-refresh and the auto refresh in onShareResult.
	 */
	private boolean atTop = true;

	/**
	 * Mirrors the sticky state so refreshProfileHeader writes the toolbar title only while the
	 * header is collapsed.
	 */
	private boolean titleShown;
	/**
	 * Set by a login result and consumed once in onPageSelected, which clears it and posts a video
	 * refresh.
	 */
	private boolean needsRefresh = false;
	/**
	 * Set from LoginRequest events for the "own_upload" account and cleared on any login result;
	 * while true, showing the first page posts an auto-login request.
	 */
	private boolean uploadPending = false;

	/**
	 * Returns null and binds nothing when the id is not found under root.
	 */
	private View findAndBindClick(View root, int resId) {
		View view = ViewUtils.findChildView(root, resId);
		if (view != null) {
			view.setOnClickListener(this);
		}
		return view;
	}

	/**
	 * Maps a dummy "" item on the io scheduler to run getCurrentUserInfo, then delivers the result
	 * on the main thread; the result only ends the refresh spinner.
	 */
	private void refreshUserInfo() {

		RxUtils.subscribeOnMain(Observable.just("").subscribeOn(rx.schedulers.Schedulers.io())
				.map(new Func1<String, GetUserInfoResponse>() {
					@Override
					public GetUserInfoResponse call(String s) {
						GetUserInfoResponse response = UserApiImpl.getInstance()
								.getCurrentUserInfo("mine");
						return response;
					}
				}), new Action1<GetUserInfoResponse>() {
			@Override
			public void call(GetUserInfoResponse getUserInfoResponse) {
				// Guard needed because onPageSelected also calls this when no pull is in progress.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.refreshComplete();
				}
			}
		});
	}

	/**
	 * Broadcasts the own-feed type on RxBus so any subscriber for it can reload; this fragment
	 * holds no reference to those subscribers.
	 */
	private void postVideoRefresh() {
		RxBus.getInstance().post(FeedType.ofOwn());
	}

	/**
	 * Returns the login state and, when logged out, also opens the login screen with request code
	 * -1 and source "own", so callers simply skip their action.
	 */
	private boolean ensureLoggedIn() {
		boolean loggedIn = UserSession.getInstance().isLoggedIn();
		if (!loggedIn) {
			LoginActivity.startLoginFromActivity(activity, -1, "own");
		}
		return loggedIn;
	}

	/**
	 * Falls back to 0 when there is no session.
	 */
	private long getUserId() {
		UserSession session = UserSession.getInstance();
		return session == null ? 0 : session.getUid();
	}

	/**
	 * Copies every field of the cached session user into the header; it does nothing when no user
	 * is cached.
	 */
	private void refreshProfileHeader() {
		UserInfo userInfo = UserSession.getInstance().getUser();
		if (userInfo != null) {
			if (titleShown) {
				toolbarTitle.setText(userInfo.getUserName());
			}
			profileHeader.setUserId(userInfo.getUid());
			profileHeader.setUserName(userInfo.getUserName());
			profileHeader.setHeaderIcon(userInfo.getHeadIconUrl(), userInfo.getHeadIcon600Url());
			profileHeader.setIdentityBadge(userInfo.getUserType(), userInfo.getUserTypeName());
			profileHeader.bindBirthday(userInfo.getSex(), userInfo.getBirthday());
			profileHeader.setUserLocation(userInfo.getLocation());
			profileHeader.setFollowCount(userInfo.getFollowCount());
			profileHeader.setFansCount(userInfo.getFansCount());
			profileHeader.setVisitorCount(userInfo.getVisitorCount());
			profileHeader.setUserInfo(userInfo.getDesc());

			// Show the tips when the profile is still missing some fields
			if (PrefsHelper.isShowUserInfoEditTip(getUserId()) &&
					(TextUtils.isEmpty(userInfo.getBirthday()) || TextUtils.isEmpty(userInfo.getLocation()) || TextUtils.isEmpty(userInfo.getDesc()))) {
				// The tip needs both the per-user preference and at least one of birthday,
				// location or description empty. An exposure event is reported on every refresh
				// that shows it.
				profileHeader.setEditTipVisible(true);
				EventReporter.report(activity, new HelpTipsExpoEvent("info"));
			} else {
				profileHeader.setEditTipVisible(false);
			}

			// Runs after all header fields change so the sticky layout picks up the new header
			// content.
			stickyNavLayout.updateTopView();
		}
	}

	/**
	 * Looks the visible page up by the adapter's tag; null if that page has not been added yet.
	 */
	private Fragment getCurrentFragment() {
		int currentItem = viewPager.getCurrentItem();
		String tag = pagerAdapter.getFragmentTag(currentItem);
		return fragmentManager.findFragmentByTag(tag);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_mine;
	}

	@Override
	public void onShareResult(int shareType) {
		boolean loggedIn = UserSession.getInstance().isLoggedIn();
		// Auto refresh only when the header is fully expanded and a user is logged in.
		if (atTop && loggedIn) {
			refreshLayout.autoRefresh();
		}
	}

	@Override
	public void onCountClick(int type, boolean isMine, long count) {
		if (ensureLoggedIn()) {
			switch (type) {
				case 0:
					UserFollowActivity.start(activity, getUserId(), count, VideoListCategory.Own);
					break;
				case 1:
					UserFansActivity.start(activity, getUserId(), count, VideoListCategory.Own);
					break;
				case 2:
					UserVisitActivity.start(activity,"user");
					EventReporter.report(activity, new VisitorPageClickEvent());
					break;
			}
		}
	}

	@Override
	protected void initViews(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
		toolbar = ViewUtils.findChildView(rootView, R.id.toolbar);
		ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();

		// From Lollipop the toolbar spans status bar plus action bar; this height is reused below
		// as the stick offset, so on older versions the offset is the layout's own height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			layoutParams.height = AppUtils.getStatusBarHeight(activity) + AppUtils.getActionBarHeight(activity);
			toolbar.setLayoutParams(layoutParams);
		}

		toolbarTitle = ViewUtils.findChildView(rootView, R.id.toolbar_title);

		findAndBindClick(rootView, R.id.btn_profit);
		findAndBindClick(rootView, R.id.btn_setting);

		profileHeader = ViewUtils.findChildView(rootView, R.id.id_stickynavlayout_topview);
		profileHeader.setOnIconClickListener(this);
		profileHeader.setOnCountClickListener(this);

		viewPager = ViewUtils.findChildView(rootView, R.id.id_stickynavlayout_viewpager);
		pagerAdapter = new MinePagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 2 keeps both page fragments alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// For example, swiping back to page 0 while uploadPending is true posts
				// LoginRequest(true, "own"); any other selection posts false.
				boolean autoLogin = position == 0 && uploadPending;
				RxBus.getInstance().post(new LoginRequest(autoLogin, "own"));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Forwards the scroll state to the current page only when it implements
				// PageSelector.
				Fragment fragment = getCurrentFragment();
				if (fragment != null && fragment instanceof PageSelector) {
					((PageSelector) fragment).selectPage(state);
				}
			}
		});

		tabLayout = ViewUtils.findChildView(rootView, R.id.id_stickynavlayout_indicator);
		tabLayout.setViewPager(viewPager);

		stickyNavLayout = ViewUtils.findChildView(rootView, R.id.stick_nav_layout);
		// The header sticks just below the toolbar rather than at the very top.
		stickyNavLayout.setStickOffset(layoutParams.height);

		// One-shot: after the first layout, pad the pager bottom by the header height, then
		// unregister so later layout passes don't repeat it.
		stickyNavLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int stickyNavHeight = stickyNavLayout.getTopViewHeight();
				viewPager.setPadding(0, 0, 0, stickyNavHeight);
				stickyNavLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		stickyNavLayout.setOnStickStateChangeListener(new StickyNavLayout.OnStickStateListener() {
			@Override
			public void onStickProgress(float progress) {
				// Progress runs from 0 (expanded) to 1 (stuck), and the toolbar turns opaque from
				// 0.95. For example, progress 0.4 gives header alpha 0.6 and bottom padding of 0.6
				// times the header height.
				atTop = (progress == 0);
				toolbar.setBackgroundResource(progress - 0.95f >= 0 ? R.color.colorPrimary : R.color.transparent);
				progress = 1 - progress;
				profileHeader.setAlpha(progress);
				int stickyNavHeight = stickyNavLayout.getTopViewHeight();
				viewPager.setPadding(0, 0, 0, (int) (progress * stickyNavHeight));
			}

			@Override
			public void onStickStateChanged(boolean sticky) {
				// The title is cleared when the header expands and set to the user name when it
				// sticks.
				titleShown = sticky;
				UserInfo userInfo = UserSession.getInstance().getUser();
				if (userInfo != null) {
					toolbarTitle.setText(sticky ? userInfo.getUserName() : "");
				}
			}
		});

		refreshLayout = ViewUtils.findChildView(rootView, R.id.refresh_layout);
		// Keeps horizontal pager swipes from starting a pull.
		refreshLayout.disableWhenHorizontalMove(true);

		PtrDefaultHeader ptrHeader = new PtrDefaultHeader(activity);
		ptrHeader.setContentPadding(0,
				AppUtils.dpToPx(activity, 5.0f),
				0,
				AppUtils.dpToPx(activity, 5.0f));
		refreshLayout.setHeaderView(ptrHeader);
		refreshLayout.addPtrUIHandler(ptrHeader);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshUserInfo();
				postVideoRefresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts only when the header is expanded and the page content is scrolled
				// to its top.
				return atTop && stickyNavLayout.isContentAtTop();
			}
		});

	}

	@Override
	public void onIconClick(View target, String user, boolean isMine) {
		// Clicks flagged isMine are ignored here; only the other case leads to the profile editor.
		if (isMine) {
			return;
		}

		if (ensureLoggedIn()) {
			// Opening the editor dismisses the edit tip and logs the tip click before the avatar
			// click.
			if (profileHeader.isEditTipShown()) {
				profileHeader.setEditTipVisible(false);
				EventReporter.report(activity, new HelpTipsClickEvent("info"));
			}

			Intent intent = new Intent(activity, UserInfoSettingActivity.class);
			intent.putExtra("userId", getUserId());
			startActivity(intent);
			EventReporter.report(activity, AvatarClickEvent.create("own", "", getUserId()));
		}
	}

	@Override
	public void onPageSelected(boolean currentTab) {
		super.onPageSelected(currentTab);
		EventReporter.onPageStart(activity, "own");

		if (currentTab) {
			refreshUserInfo();
		} else {
			refreshProfileHeader();
		}

		// A login that happened while away triggers one video refresh here.
		if (needsRefresh) {
			needsRefresh = false;
			postVideoRefresh();
		}

		// Mirrors the pager callback for the case where the tab itself becomes visible on page 0
		// with an upload pending.
		if (!currentTab && uploadPending && viewPager.getCurrentItem() == 0) {
			RxBus.getInstance().post(new LoginRequest(true, "own"));
		}
	}

	@Override
	public void onPageUnselected(boolean currentTab) {
		super.onPageUnselected(currentTab);
		EventReporter.onPageEnd(activity, "own");

		// Leaving the tab always cancels any auto-login request.
		RxBus.getInstance().post(new LoginRequest(false, "own"));
	}

	@Override
	protected boolean shouldHideToolbar() {
		return false;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.btn_profit:
				// The configured URL, when present, replaces the default for this and later
				// clicks.
				String profit = ConfigureManager.getUserProfitUrl(activity);
				if (!TextUtils.isEmpty(profit)) {
					profitUrl = profit;
				}

				if (ensureLoggedIn()) {
					WebPageActivity.start(activity, profitUrl,
							getString(R.string.user_profit_text));
				}

				break;

			case R.id.btn_setting:
				Intent intent = new Intent(activity, SettingActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		fragmentManager = getFragmentManager();

		// After a login result, schedule a video refresh for the next selection and drop the
		// pending upload flag.
		subscribeByClass(LoginResultCallbackB.class, new Action1<LoginResultCallbackB>() {
			@Override
			public void call(LoginResultCallbackB callback) {
				needsRefresh = true;

				uploadPending = false;
			}
		});

		subscribeByClass(RankedItem.class, new Action1<RankedItem>() {
			@Override
			public void call(RankedItem rankedItem) {
				// Only ranks 3, 5 and 6 refresh the tab titles; other ranks are ignored.
				if (rankedItem.rank == 6
						|| rankedItem.rank == 3
						|| rankedItem.rank == 5) {
					tabLayout.notifyDataSetChanged();
				}
			}
		});

		subscribeByClass(UploadResult.class, new Action1<UploadResult>() {
			@Override
			public void call(UploadResult result) {
				tabLayout.notifyDataSetChanged();
			}
		});

		subscribeByClass(GetUserInfoResponse.class, new Action1<GetUserInfoResponse>() {
			@Override
			public void call(GetUserInfoResponse getUserInfoResponse) {
				// Responses for other users are ignored, so visiting someone else's profile does
				// not overwrite this header.
				if (getUserInfoResponse.userId == UserSession.getInstance().getUid()) {
					refreshProfileHeader();
					tabLayout.notifyDataSetChanged();
				}
			}
		});

		subscribeByClass(UserProfile.class, new Action1<UserProfile>() {
			@Override
			public void call(UserProfile userProfile) {
				refreshProfileHeader();
			}
		});

		subscribeByClass(LoginRequest.class, new Action1<LoginRequest>() {
			@Override
			public void call(LoginRequest request) {
				// Only "own_upload" requests change the flag; the requests this fragment posts use
				// "own" and so never feed back into it.
				if ("own_upload".equals(request.account)) {
					uploadPending = request.autoLogin;
				}
			}
		});
	}

	/**
	 * Two-page adapter whose page titles embed the user's upload and like counts.
	 */
	private class MinePagerAdapter extends FragmentTabAdapter {

		private MinePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getFragment(int position) {
			Fragment fragment = null;

			Bundle args = new Bundle();
			UserInfo userInfo = UserSession.getInstance().getUser();
			// Pages receive -1 as userId when no user is cached.
			args.putLong("userId", userInfo == null ? -1 : userInfo.getUid());

			switch (position) {
				case 0:
					fragment = VideoFragmentFactory.createFragment(VideoListCategory.Own, args);
					break;

				case 1:
					fragment = VideoFragmentFactory.createFragment(VideoListCategory.OwnLiked, args);
					break;

				// Positions other than 0 and 1 yield null; getCount never requests them.
				default:
					break;
			}

			return fragment;
		}

		@Override
		public String getFragmentTag(int position) {
			// getCurrentFragment uses these tags to find pages; for example, position 1 gives
			// "Mine_Video_1".
			return "Mine_Video_" + position;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Counts stay empty when no user is cached; each formatted title is trimmed, and
			// positions outside 0 and 1 return null.
			String title = null;

			UserInfo userInfo = UserSession.getInstance().getUser();
			String videoCount = "", likeCount = "";
			if (userInfo != null) {
				videoCount = NumberFormatUtils.formatCount(userInfo.getUploadCount());
				likeCount = NumberFormatUtils.formatCount(userInfo.getLikeCount());
			}

			switch (position) {
				case 0:
					title = getString(R.string.tab_my_video, videoCount).trim();
					break;

				case 1:
					title = getString(R.string.tab_like, likeCount).trim();
					break;
			}

			return title;
		}
	}
}
