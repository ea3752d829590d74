/*
 * Presents claimable short videos as a deck of cards in a SwipeStack and lets a logged-in user
 * with enough points lock the top card's video for claiming. Pages of 10 videos are requested on a
 * background task through ShortVideoManager. They come back as a VideoListLoadedEvent on the main
 * thread and are appended to the videos list that the card adapter wraps. Whenever a new card
 * reaches the top, its video plays in the shared VideoFrameLayout, either directly, after a
 * mobile-data prompt, or through the download cache. A claim tap posts a lock request off the main
 * thread, and its outcome returns as a ClaimLockEvent. The loading and claiming flags,
 * lockingVideoId and goldBalance are the state that these paths share.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.android.shortvideo.ShortVideoInterface;
import com.cyvolio.android.shortvideo.ShortVideoTask;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.report.ActivityLauncher;
import com.cyvolio.shortvideo.report.event.StatAcquireEvent;
import com.cyvolio.shortvideo.report.event.StatVideoDetailEvent;
import com.cyvolio.shortvideo.report.event.StatVideoGetEvent;
import com.cyvolio.shortvideo.report.event.StatVideoViewEvent;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.MyPointActivity;
import com.cyvolio.shortvideo.activity.VideoPublishClaim2Activity;
import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.claim.VideoClaimLockRequest;
import com.cyvolio.shortvideo.api.video.claim.VideoClaimLockResponse;
import com.cyvolio.shortvideo.api.video.claim.VideoUnClaimRequest;
import com.cyvolio.shortvideo.api.video.claim.VideoUnClaimResponse;
import com.cyvolio.shortvideo.points.PointsManager;
import com.cyvolio.shortvideo.points.event.ClaimCompletedEvent;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.model.MobileDataConfig;
import com.cyvolio.shortvideo.model.VideoConfig;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoItemView;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.VideoFrameLayout;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.VideoPlayerManager;
import com.cyvolio.shortvideo.video.event.VideoListLoadedEvent;
import com.cyvolio.shortvideo.video.player.SimpleVideoView;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import link.fls.swipestack.SwipeStack;

public class ClaimFragment extends BaseMainFragment implements BackPressHandler,VideoFrameLayout.FullscreenListener{
	/**
	 * Carries a lock outcome from the background task to the main-thread handler. result is the
	 * response's code, or -10 when there was no response or a NetWorkException. video lets the
	 * handler ignore outcomes for a video that is no longer the one being locked.
	 */
	static class ClaimLockEvent {
		public int result;
		public ShortVideo video;

		public ClaimLockEvent(int result, ShortVideo video) {
			this.result = result;
			this.video = video;
		}
	}

	/**
	 * Stored as the card view's tag, so a recycled card reuses these lookups instead of calling
	 * findViewById again.
	 */
	static class ClaimItemHolder {
		public TextView descView;
		public ShortVideoItemView showView;
		public TextView claimView;

		public ClaimItemHolder(TextView descView, ShortVideoItemView showView,
				TextView claimView) {
			super();
			this.descView = descView;
			this.showView = showView;
			this.claimView = claimView;
		}
	}

	/**
	 * Wraps the fragment's own videos list instance, so the addAll plus notifyDataSetChanged in
	 * the VideoListLoadedEvent handler is what makes new cards appear.
	 */
	class ClaimVideoAdapter extends ArrayAdapter<ShortVideo> {
		private LayoutInflater inflater;
		private long clickGuardTime = 0;

		public ClaimVideoAdapter(Context context, int textViewResourceId,
				List<ShortVideo> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ClaimItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.claim_video_view_layout, null, false);

				TextView descView = (TextView) convertView
						.findViewById(R.id.claim_video_desc);
				ShortVideoItemView showView = (ShortVideoItemView) convertView
						.findViewById(R.id.claim_video_show);
				TextView claimView = (TextView) convertView
						.findViewById(R.id.claim_video);
				holder = new ClaimItemHolder(descView, showView, claimView);
				convertView.setTag(holder);
			} else {
				holder = (ClaimItemHolder) convertView.getTag();
			}

			// Listeners are bound again on every call because a recycled view may now show a
			// different position; each anonymous class captures this call's video and itemView.
			final ShortVideo video = getItem(position);
			final ShortVideoItemView itemView = holder.showView;
			itemView.bind(video, position, VideoListCategory.ClaimVideo, false);
			itemView.hideOperationViews();
			itemView.setShareEnabled(false);
			itemView.setVideoClickListener(new VideoListAdapter.OnVideoClickListener() {
				@Override
				public void onVideoClick(View view, int position,
						ShortVideo video, ShortVideoItemView clickedView) {
					// A tap plays only when nothing has started and clickGuardTime is not
					// positive. clickGuardTime is then also the start offset, so at its initial 0
					// the video starts from the beginning. autoplay is true and loop is false, so
					// on mobile data with the prompt disabled it still plays.
					if (!videoFrameLayout.isPlayStarted() && clickGuardTime <= 0) {
						playVideoWithOptions(clickGuardTime, position, video, itemView, true, false);
					}
				}
			});
			itemView.setVideoRePlayListener(new VideoListAdapter.OnVideoReplayListener() {
				@Override
				public void onVideoReplay(View replayView, int index,
						ShortVideoItemView itemview) {
					// A replay always restarts at 0 and uses the video captured in getView, with
					// the index taken from the callback.
					playVideoWithOptions(0, index, video, itemView, true, false);
				}
			});
			// Only treat it as a claim tap when the button did not move with the swipe stack.
			holder.claimView.setOnTouchListener(new View.OnTouchListener() {
				// Screen position of the claim button at touch down; each getView call creates its
				// own listener with its own pair of fields.
				int downX;
				int downY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The button's on-screen location is compared, not the touch coordinates,
						// because a dragged card carries the button with it. For example, with
						// tapSlop at 6px (3dp at density 2), a card dragged 10px gives dx 10 and
						// no claim.
						int[] locInWindow = new int[2];
						v.getLocationOnScreen(locInWindow);
						downX = locInWindow[0];
						downY = locInWindow[1];
						break;
					case MotionEvent.ACTION_CANCEL:
					// CANCEL is handled like UP, so a gesture taken over by a parent still counts
					// as a claim if the button stayed within the slop.
					case MotionEvent.ACTION_UP: {
						int[] loc = new int[2];
						v.getLocationOnScreen(loc);
						int dx = Math.abs(downX - loc[0]);
						int dy = Math.abs(downY - loc[1]);
						if (dx < tapSlop && dy < tapSlop) {
							onClaimClicked(video);
							// Consumes the event only for a tap; otherwise returns false so this
							// listener does not keep it.
							return true;
						}
					}
						break;
					default:
						break;
					}
					return false;
				}
			});

			// Every bind resets the button to the enabled 20sp claim label, which clears a locking
			// or locked label left on a recycled view.
			setClaimButtonState(holder.claimView, true,
					activity.getString(R.string.claim_video), 20);
			holder.descView.setText(video.title);
			return convertView;
		}
	}

	private static final String TAG = ClaimFragment.class.getSimpleName();
	/**
	 * Static and shared by every instance; the default of 10 is replaced in onCreate by
	 * VideoConfig.getClaimCost.
	 */
	private static long requiredGold = 10;
	/**
	 * Set in onCreate to 3dp converted to pixels for the current activity.
	 */
	private static int tapSlop;

	private Activity activity;
	private ShortVideoManager videoManager;
	private ShortVideoInterface shortVideoInterface;
	private long userId;
	/**
	 * Paging cursor passed to loadMoreRemoteVideos; reloadVideos resets it to empty.
	 */
	private String loadMoreKey;
	private List<ShortVideo> videos;
	private long goldBalance;
	/**
	 * True from loadVideos until the VideoListLoadedEvent handler clears it, which blocks
	 * overlapping page requests.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * True from claimVideo until the ClaimLockEvent handler runs, which allows one lock request at
	 * a time.
	 */
	private AtomicBoolean claiming = new AtomicBoolean(false);
	/**
	 * Starts true and turns false once the user taps the guide overlay; after that, setTipVisible
	 * always hides the tip.
	 */
	private AtomicBoolean tipShown = new AtomicBoolean(true);
	/**
	 * Id of the video in the latest lock request; -1 until the first claim.
	 */
	private long lockingVideoId;
	/**
	 * Last position that triggered a page load and last position that started playback, so
	 * repeated callbacks for the same card neither reload nor restart it.
	 */
	private int lastLoadPosition = 0;
	private int lastTopPosition = -1;
	private ClaimVideoAdapter adapter;
	private TextView pointHint, acquireView;
	private FrameLayout tipView;

	private SwipeStack swipeStack;
	private Handler handler;
	private VideoFrameLayout videoFrameLayout;
	private FullscreenListener fullscreenListener;
	private CommonDialog commonDialog;
	private RelativeLayout pointLayout;
	private Toolbar toolbar;

	/**
	 * While a lock is in flight, the swipe stack is disabled so the top card cannot change, and
	 * the top card's button (found through the null argument) shows the smaller locking label.
	 */
	private void claimVideo(final ShortVideo video) {
		if (!claiming.get()) {
			claiming.set(true);
			lockingVideoId = video.videoId;
			swipeStack.setEnabled(false);
			setClaimButtonState(null, false,
					activity.getString(R.string.claim_video_locking), 15);
			BackgroundTask.execute(new Runnable() {
				@Override
				public void run() {
					// Stays -10 when the response is null or a NetWorkException is caught, which
					// leads the handler's default branch to re-enable the button.
					int result = -10;
					try {
						VideoClaimLockRequest request = new VideoClaimLockRequest(
								video.rowKey, video.videoId);
						VideoClaimLockResponse response = InternetUtil.request(
								activity, request);
						if (null != response) {
							result = response.result;
						}
					} catch (NetWorkException e) {
						Logger.log(TAG, "claim lock error:" + e.getMessage());
					}
					// Posted after both the success and the caught-error paths. Without it,
					// claiming would stay true and the swipe stack would stay disabled.
					EventBus.getDefault()
							.post(new ClaimLockEvent(result, video));
				}
			});
		}
	}

	/**
	 * A null button means the current top card's claim button; if the stack has no top view,
	 * nothing changes.
	 */
	private void setClaimButtonState(TextView button, boolean enabled,
			String text, int textSize) {
		if (null != button) {
			button.setEnabled(enabled);
			button.setText(text);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		} else {
			View itemView = swipeStack.getTopView();
			if (itemView != null) {
				button = (TextView) itemView.findViewById(R.id.claim_video);
				button.setEnabled(enabled);
				button.setText(text);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
		}
	}

	private int getGuideOffset() {
		return (int) DimenUtil.dpToPx(activity, 3.0F);
	}

	// Returns true only on the first call ever; the flag is cleared right away.
	private boolean isFirstEnter() {
		// Uses the activity's own private preferences, so the flag is stored per activity class.
		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		boolean isFirst = preferences.getBoolean("video_claim_first_enter", true);
		preferences.edit().putBoolean("video_claim_first_enter", false).apply();
		return isFirst;
	}

	private boolean isLoggedIn() {
		return UserManager.getInstance(activity).isLoggedIn();
	}

	/**
	 * Returns at once; the videos arrive later through VideoListLoadedEvent, whose handler clears
	 * loading. Calls made while a request is pending are dropped rather than queued.
	 */
	private void loadVideos(final boolean firstLoad) {
		if (!loading.get()) {
			loading.set(true);
			BackgroundTask.execute(new Runnable() {
				@Override
				public void run() {
					// The current time is sent with each request, and each page asks for 10
					// videos.
					Long date = System.currentTimeMillis();
					if (firstLoad) {
						videoManager.firstLoadRemoteVideos(10, date,
								VideoListCategory.ClaimVideo, "", userId);
					} else {
						// The extra 1 and the empty string are passed unchanged for both load
						// paths.
						videoManager.loadMoreRemoteVideos(loadMoreKey, 1, 10,
								date, VideoListCategory.ClaimVideo, "", userId);
					}
				}
			});
		}
	}

	/**
	 * Uses the cached goldBalance, not a fresh read. For example, with goldBalance 8 and
	 * requiredGold 10, the user gets a toast and an error event and no request is sent. A
	 * logged-out user is sent to login, which is also reported as an error.
	 */
	private void onClaimClicked(final ShortVideo video) {
		if (!isLoggedIn()) {
			LoginActivity.start(activity);
			reportVideoEvent(video, "error");
			return;
		} else {
			if (goldBalance < requiredGold) {
				ToastUtils.show(activity,
						R.string.claim_video_failure_not_enough_gold);
				reportVideoEvent(video, "error");
				return;
			}
			claimVideo(video);
		}
	}

	/**
	 * pos is an adapter position, and the view comes from the stack's current top view; nothing
	 * happens when the stack or its top view is missing.
	 */
	private void playVideoAt(int pos) {
		if (swipeStack == null || swipeStack.getTopView() == null) {
			return;
		}
		View itemView = swipeStack.getTopView();
		ShortVideo video = (ShortVideo) swipeStack.getAdapter().getItem(pos);
		ShortVideoItemView showView = (ShortVideoItemView) itemView
				.findViewById(R.id.claim_video_show);
		playVideo(0, pos, video, showView);
	}

	/**
	 * Loops and does not force autoplay. On mobile data with the prompt disabled, the branches in
	 * playVideoWithOptions therefore play nothing.
	 */
	private void playVideo(long startPosInMs, int index, ShortVideo video, ShortVideoItemView showView) {
		playVideoWithOptions(startPosInMs, index, video, showView, false, true);
	}

	/**
	 * Cases: no network shows a toast. Mobile data with the prompt enabled shows the dialog.
	 * Wi-Fi, or mobile data with autoplay, plays the video. Mobile data without autoplay and with
	 * the prompt disabled does nothing. The download cache is used only off mobile data and when
	 * the download lib is enabled. The loop flag is what goes to setAutoPlay.
	 */
	private void playVideoWithOptions(long startPosInMs, int index, ShortVideo video, ShortVideoItemView showView, boolean autoplay, boolean loop) {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			// Stopping first leaves at most one video playing in the shared frame.
			videoFrameLayout.stopPlaying();
			videoFrameLayout.setAutoPlay(loop);
			final boolean isMobileNetwork = NetworkUtils.isMobileNetwork(activity);
			if (showView != null) {
				Uri uri = Uri.parse(video.videoUrl);
				String title = video.title;
				if (isMobileNetwork && MobileDataConfig.isMobileNetworkTipEnabled()) {
					showMobileNetworkDialog(showView, uri, startPosInMs, title);
				} else if (!isMobileNetwork || autoplay) {
					if (AppConfig.isDownloadLibEnabled() && !isMobileNetwork) {
						playWithDownloadCache(showView, uri, startPosInMs, title, index);
					} else {
						playVideoDirect(showView, uri, startPosInMs, title);
					}
				}
			}
		} else {
			Toast.makeText(activity, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
		}
	}

	void playVideoDirect(ShortVideoItemView showView, Uri uri,
			long startPosInMs, String title) {
		videoFrameLayout.playVideo(showView, uri, startPosInMs, title, -1,
				true);
		Logger.log(TAG, "play title=" + title + ", origin url="
				+ uri.toString());
	}

	/**
	 * The current video comes first, followed by up to maxCount minus 1 next videos. For example,
	 * with pos 3, maxCount 3 and 10 videos, indices 4 and 5 are added. A null entry is skipped but
	 * still uses up its slot.
	 */
	void playVideoList(ShortVideo video, int pos,
			ShortVideoInterface.PlayUrlListener listener) {
		ArrayList<ShortVideoInterface.VideoTaskInfo> urls = new ArrayList<ShortVideoInterface.VideoTaskInfo>();
		urls.add(new ShortVideoInterface.VideoTaskInfo(video.videoUrl, video.gcid, video.title,
				(int) video.length));
		int maxCount = VideoConfig.getPreloadCount(activity.getApplicationContext());
		for (int index = pos + 1; index < pos + maxCount && index<videos.size(); ++index) {
			ShortVideo nextVideo = videos.get(index);
			if (null == nextVideo)
				continue;
			urls.add(new ShortVideoInterface.VideoTaskInfo(nextVideo.videoUrl, nextVideo.gcid,
					nextVideo.title, (int) nextVideo.length, 6));
		}
		shortVideoInterface.startTasks(urls, listener);
	}

	void playWithDownloadCache(final ShortVideoItemView showView, Uri uri,
							   final long startPosInMs, final String title, final int index) {
		// When the download lib is not ready, this call starts its initialization and plays
		// directly this time. The interface is created once and then reused.
		if (VideoPlayerManager.getInstance().isDownloadLibReady()) {
			if (null == shortVideoInterface) {
				shortVideoInterface = ShortVideoInterface.getInstance(activity.getApplicationContext(),
						104857600L, AppConfig.DOWNLOAD_LIB_CACHE_DIR, AppConfig.DOWNLOAD_LIB_CONFIG);
			}
			// The video comes from the view, while index only sets where in videos the preload
			// list begins.
			final ShortVideo video = showView.getShortVideo();
			playVideoList(video, index, new ShortVideoInterface.PlayUrlListener() {
				@Override
				public void onPlayUrl(final String url, final ShortVideoTask.STATUS status) {
					// The callback may run off the main thread, so playback is posted to the UI
					// thread. It is skipped once the fragment no longer has an activity.
					final Activity activity = getActivity();
					if (null == activity) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							videoFrameLayout.playVideoWithStatus(showView, Uri.parse(url), startPosInMs, title, -1, true, true, status);
							Logger.log(TAG, "play title=" + video.title
									+ ", downlaodlib url=" + url + ", status = "
									+ String.valueOf(status));
						}
					});
				}
			});
		} else {
			VideoPlayerManager.getInstance().initDownloadLib();
			playVideoDirect(showView, uri, startPosInMs, title);
		}
	}

	/**
	 * Cached copy of PointsManager's points, refreshed on create, resume, page selection, unhide
	 * and claim completion.
	 */
	private void refreshGoldBalance() {
		goldBalance = PointsManager.getInstance(activity).getPoints();
	}

	private void reloadVideos() {
		loadMoreKey = "";
		loadVideos(true);
	}

	private void setTipVisible(boolean visible) {
		if (null != tipView) {
			tipView.setVisibility(visible && tipShown.get() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The overlay goes on the window's decor view, so it covers the whole screen, and one tap
	 * hides it, clears tipShown and detaches it.
	 */
	private void showGuideTip(final TextView claimView) {
		final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		tipView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.popup_claim_tip, null, false);
		tipView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		decorView.addView(tipView);
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipView.setVisibility(View.GONE);
				tipShown.set(false);
				if(tipView.getParent() != null&&tipView.getParent() instanceof ViewGroup) {
					((ViewGroup)tipView.getParent()).removeView(tipView);
				}
			}
		});
		final ImageView hintView = (ImageView) tipView.findViewById(R.id.claim_guide_hint);
		hintView.setVisibility(View.VISIBLE);
		final int[] asset = new int[2];

		claimView.getLocationOnScreen(asset);
		int hintWidth = activity.getResources().getDimensionPixelSize(R.dimen.claim_guide_hint_width);
		// Measuring at the exact hint width gives a measured height before layout, which the
		// position below needs.
		hintView.measure(View.MeasureSpec.makeMeasureSpec(hintWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int toolbarHeight = toolbar.getHeight();
		// Places the hint 7dp above the claim button. For example, with the button at y 1200, 7dp
		// at 14px and a hint 100px tall, the top margin is 1086.
		final float hintTop = asset[1] - DimenUtil.dpToPx(activity, 7.0F) - hintView.getMeasuredHeight();
		if(hintView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams)tipView.getLayoutParams()).bottomMargin = toolbarHeight;
			((ViewGroup.MarginLayoutParams) hintView.getLayoutParams()).topMargin = (int) hintTop;
		}
	}

	/**
	 * The stack is made INVISIBLE, not GONE, so it keeps its space while hidden, and playback
	 * stops whenever loading is shown.
	 */
	private void showLoading(boolean show) {
		View emptyView = rootView.findViewById(R.id.empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
			emptyView.findViewById(R.id.empty_icon).setVisibility(View.GONE);
			emptyView.findViewById(R.id.loading_progress).setVisibility(
					show ? View.VISIBLE : View.GONE);
			TextView msg = (TextView) emptyView
					.findViewById(R.id.empty_message);
			msg.setText(R.string.file_loading);
		}
		swipeStack.setVisibility(show?View.INVISIBLE:View.VISIBLE);
		if (videoFrameLayout != null && show) {
			videoFrameLayout.stopPlaying();
		}
	}

	/**
	 * Same layout as showLoading, but shows the icon and the given message instead of the spinner.
	 */
	private void showEmptyView(boolean show, int messageResId) {
		View emptyView = rootView.findViewById(R.id.empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
			emptyView.findViewById(R.id.loading_progress).setVisibility(
					View.GONE);
			emptyView.findViewById(R.id.empty_icon).setVisibility(
					show ? View.VISIBLE : View.GONE);
			TextView msg = (TextView) emptyView
					.findViewById(R.id.empty_message);
			msg.setText(messageResId);
		}
		swipeStack.setVisibility(show?View.INVISIBLE:View.VISIBLE);
		if (videoFrameLayout != null && show) {
			videoFrameLayout.stopPlaying();
		}
	}

	/**
	 * Only one dialog is kept; a previous one is dismissed first. The checkbox starts unticked.
	 * Confirming with it checked turns off later prompts. Confirm always plays directly, bypassing
	 * the download cache, and cancel does nothing.
	 */
	private void showMobileNetworkDialog(final ShortVideoItemView showView,
			final Uri uri, final long startPosInMs, final String title) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				activity);
		if (null != commonDialog && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
		View v = LayoutInflater.from(activity).inflate(
				R.layout.layout_dialog_checkbox, null, false);
		final CheckBox checkBox = (CheckBox) v
				.findViewById(R.id.checkBox);
		checkBox.setChecked(false);
		commonDialog = builder
				.setTitle(R.string.mobile_network_dialog_title)
				.setMessage(R.string.mobile_network_dialog_tip)
				.setView(v)
				.setNegativeButton(R.string.mobile_network_dialog_cancle, null)
				.setPositiveButton(R.string.mobile_network_dialog_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (checkBox.isChecked()) {
									MobileDataConfig.setMobileNetworkTipEnabled(false);
								}
								playVideoDirect(showView, uri, startPosInMs, title);
							}
						}).create();
		commonDialog.show();
	}

	private void updateClaimPointsText(TextView claimPointsView) {
		if (isLoggedIn()) {
			String template = getResources().getString(
					R.string.claim_own_points);
			String gold = " " + String.valueOf(PointsManager.getInstance(activity).getPoints()) + " ";
			String claimGold = " " + String.valueOf(requiredGold) + " ";
			String finalText = String.format(template, gold, claimGold);
			// For example, with a balance of 25 and a cost of 10, the spans cover " 25 " and " 10
			// "; the spaces pad each number inside the formatted text.
			int goldStart = finalText.indexOf(gold);
			int claimGoldStart = finalText.indexOf(claimGold);
			if (claimGoldStart == goldStart) {
				// this will pass if the gold and cliamGold are the same
				// string
				claimGoldStart = finalText.indexOf(claimGold, goldStart + gold.length());
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(
					finalText);
			builder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.claim_gold_color)), goldStart,
					goldStart + gold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.claim_gold_color)), claimGoldStart,
					claimGoldStart + claimGold.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			claimPointsView.setText(builder);
		} else {
			claimPointsView.setText(activity.getString(R.string.claim_video_unlogin));
		}
	}

	/**
	 * Fire-and-forget: the result code is only logged, and a null response logs nothing.
	 */
	private void unclaimVideo(final ShortVideo video) {
		BackgroundTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					VideoUnClaimRequest request = new VideoUnClaimRequest(
							video.rowKey, video.videoId, video.title);
					VideoUnClaimResponse response = InternetUtil.request(activity, request);
					if (null != response) {
						if (response.result == 0) {
							Logger.log(TAG, "unclaim video success");
						} else {
							Logger.log(TAG, "unclaim video failed");
						}
					}
				} catch (NetWorkException e) {
					Logger.log(TAG, "unclaim failed:" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Both states refresh the text. The logged-in state aligns it to the start and shows the
	 * acquire link; the logged-out state centers it and hides the link.
	 */
	private void updateHeader(boolean isLogin) {
		if (isLogin) {
			updateClaimPointsText(pointHint);
			pointHint.setGravity(Gravity.START|Gravity.CENTER);
			acquireView.setVisibility(View.VISIBLE);
		} else {
			updateClaimPointsText(pointHint);
			pointHint.setGravity(Gravity.CENTER);
			acquireView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view, Bundle savedInstanceState) {
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		ImageView overflowView = (ImageView) view.findViewById(R.id.toolbar_overflow);
		overflowView.setVisibility(View.VISIBLE);
		overflowView.setImageResource(R.drawable.icon_claim_help);
		overflowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DensityUtil.openUrl(activity, "http://points.example/award/claim");
			}
		});
		pointHint = ((TextView) view.findViewById(R.id.point_hint));
		updateClaimPointsText(pointHint);
		pointLayout = (RelativeLayout)view.findViewById(R.id.claim_point);
		// Opens login when logged out, and otherwise opens the points screen and reports an
		// acquire event.
		pointLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isLoggedIn()){
					LoginActivity.start(activity);
				}else{
					MyPointActivity.start(activity);
					ActivityLauncher.report(activity, new StatAcquireEvent(
							"video_get"));
				}
			}
		});
		acquireView = ((TextView) view.findViewById(R.id.acquire));
		acquireView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					MyPointActivity.start(activity);
					ActivityLauncher.report(activity, new StatAcquireEvent(
							"video_get"));
			}
		});
		updateHeader(isLoggedIn());
		videoFrameLayout = (VideoFrameLayout) view.findViewById(R.id.video_container_layout);
		videoFrameLayout.setOnFullscreenListener(this);
		videoFrameLayout.setCategory(VideoListCategory.ClaimVideo);
		videoFrameLayout.setPlayPageCallback(new SimpleVideoView.PlayPageCallback() {
			@Override
			public void onPrepared() {

			}

			@Override
			public void onStarted() {
				// When a video starts, marks it unplayed and shows the play control on the top
				// card.
				final ShortVideo video = videoFrameLayout
						.getPlayingVideo();
				if (null != video) {
					View itemView = swipeStack.getTopView();
					if (itemView != null) {
						ShortVideoItemView showView = (ShortVideoItemView) itemView
								.findViewById(R.id.claim_video_show);
						video.isPlayed = false;
						showView.setPlayVisible(true);
					}
				}
			}

			@Override
			public void onRestarted() {

			}

			@Override
			public void onPaused() {

			}

			@Override
			public void onResumed() {

			}

			@Override
			public void onEnded() {
				// Leaves fullscreen, then restarts the same video at 0 through playVideo. On
				// mobile data that call usually plays nothing, so the card is marked unplayed with
				// its play control shown.
				if(videoFrameLayout.isFullscreen()){
					videoFrameLayout.exitFullscreen();
				}
				final ShortVideo video = videoFrameLayout
						.getPlayingVideo();
				if (null != swipeStack && null != swipeStack.getTopView() && null != video) {
					View itemView = swipeStack.getTopView();
					int index = swipeStack.getCurrentPosition();
					ShortVideoItemView showView = (ShortVideoItemView) itemView
							.findViewById(R.id.claim_video_show);
					playVideo(0, index, video, showView);
					if (NetworkUtils.isMobileNetwork(activity)) {
						video.isPlayed = false;
						showView.setPlayVisible(true);
					}
				}
			}

			@Override
			public void onProgress(long curPosition, long duration) {

			}

			@Override
			public void onSeeked() {

			}

			@Override
			public void onRetry() {

			}
		});
		swipeStack = (SwipeStack) view.findViewById(R.id.claim_videos);
		adapter = new ClaimVideoAdapter(activity, R.id.acquire, videos);
		swipeStack.setAdapter(adapter);
		// The move listener drives playback, paging, the guide tip and view stats from the stack's
		// top card.
		swipeStack.setSwipeViewMoveListener(new SwipeStack.c() {
			@Override
			public void a() {
				videoFrameLayout.resumeOnRestart();
			}
			@Override
			public void a(View topView) {
				if (null != topView) {
					ShortVideoItemView showView = (ShortVideoItemView) topView.findViewById(R.id.claim_video_show);
					int position = showView.getPosition();
					if (position != lastTopPosition) {
						playVideoAt(position);
						lastTopPosition = position;
					}
					// Requests the next page at positions ending in 7, such as 7, 17 and 27, when
					// 3 cards of a 10-video page remain, and only once per position.
					if (position != lastLoadPosition && position % 10 == 7) {
						loadVideos(false);
						lastLoadPosition = position;
					}
					// isFirstEnter clears its flag on the first call, so the guide appears once,
					// but the preference is written on every callback.
					if (isFirstEnter()) {
						TextView claimView = (TextView) topView.findViewById(R.id.claim_video);
						showGuideTip(claimView);
					}
					// These stats are reported on each callback, including repeats for a position
					// that lastTopPosition kept from replaying.
					final ShortVideo video = (ShortVideo) swipeStack.getAdapter().getItem(position);
					reportVideoView(video);
					reportVideoPlay(video);
				}
			}
		});
		// Both position callbacks send an unclaim request for the video at that index and stop
		// playback; the no-argument callback shows loading and requests more.
		swipeStack.setListener(new SwipeStack.b() {
			@Override
			public void a(int arg0) {
				ShortVideo video = videos.get(arg0);
				unclaimVideo(video);
				videoFrameLayout.stopPlaying();
			}

			@Override
			public void b(int arg0) {
				ShortVideo video = videos.get(arg0);
				unclaimVideo(video);
				videoFrameLayout.stopPlaying();
			}

			@Override
			public void a() {
				showLoading(true);
				loadVideos(false);
			}
		});
		// Setting any click listener, even an empty one, makes the stack clickable.
		swipeStack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The view opens in the loading state and sends the first-page request.
		showLoading(true);
		reloadVideos();
	}

	@Override
	public void onEnterFullscreen(boolean forceFull) {
		swipeStack.setVisibility(View.GONE);
		toolbar.setVisibility(View.GONE);
		pointLayout.setVisibility(View.GONE);
		if(forceFull){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		if(fullscreenListener != null) fullscreenListener.onEnterFullscreen(forceFull);
	}

	@Override
	public void onExitFullscreen(boolean backToNormal) {
		swipeStack.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
		pointLayout.setVisibility(View.VISIBLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		if(videoFrameLayout !=null) {
			videoFrameLayout.resumeOnRestart();
		}
		if(fullscreenListener != null) fullscreenListener.onExitFullscreen(backToNormal);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_claim_content;
	}

	@Override
	public void onPageSelected(boolean reselected) {
		super.onPageSelected(reselected);
		ActivityLauncher.onPageStart(activity, "video_get");
		if ((swipeStack != null && swipeStack.b()) ||
				(!reselected && videos.isEmpty())) {
			showLoading(true);
			loadVideos(false);
		}
		refreshGoldBalance();
		if (pointHint != null) {
			updateClaimPointsText(pointHint);
		}
	}

	@Override
	public void onPageUnselected(boolean disselected) {
		super.onPageUnselected(disselected);
		ActivityLauncher.onPageEnd(activity, "video_get");
		if (videoFrameLayout != null) {
			if(videoFrameLayout.isFullscreen()){
				videoFrameLayout.exitFullscreen();
			}
			videoFrameLayout.stopPlaying();
		}
	}

	@Override
	public boolean onBackPressed() {
		if(videoFrameLayout != null && videoFrameLayout.isFullscreen()){
			videoFrameLayout.exitFullscreen();
			return true;
		}
		return false;
	}

	@Override
	protected int getToolbarTitleRes() {
		return R.string.tab_claim;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the request code used when opening the publish screen after a successful lock;
		// only RESULT_OK reaches swipeStack.a().
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			swipeStack.a();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		if(activity instanceof FullscreenListener){
			fullscreenListener = (FullscreenListener)activity;
		}
		handler = new Handler();
		videos = new ArrayList<ShortVideo>();
		videoManager = ShortVideoManager.getInstance(activity);
		userId = UserManager.getInstance(activity).getUserId();
		refreshGoldBalance();
		requiredGold = VideoConfig.getClaimCost(activity);
		lockingVideoId = -1;
		tapSlop = getGuideOffset();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops playback when the view hierarchy is torn down.
		videoFrameLayout.stopPlaying();
	}

	/**
	 * A completed claim changes the balance, so the cached value and the header text are
	 * refreshed.
	 */
	public void onEventMainThread(ClaimCompletedEvent event) {
		refreshGoldBalance();
		if (pointHint != null) {
			updateClaimPointsText(pointHint);
		}
	}

	public void onEventMainThread(ClaimLockEvent event) {
		// These are cleared before the id check, so even a stale outcome unblocks further claims.
		claiming.set(false);
		swipeStack.setEnabled(true);
		if (lockingVideoId != event.video.videoId) {// only
													// respond
													// the
													// current
													// locking
													// video
			return;
		}
		// 0 resets the button, opens the publish screen with request code 200 and reports success.
		// 100 shows the already-claimed toast and leaves the button disabled with the locked
		// label. Any other code, including -10, re-enables the button.
		switch (event.result) {
		case 0:
			setClaimButtonState(null, true,
					activity.getString(R.string.claim_video), 20);
			VideoPublishClaim2Activity.start(
					ClaimFragment.this, event.video,
					event.video.title, 200);
			reportVideoEvent(event.video, "success");
			break;
		case 100: {
			ToastUtils.show(activity,
					R.string.claim_video_already_claimed);
			setClaimButtonState(null, false, activity.getString(R.string.claim_video_already_locked), 15);
			reportVideoEvent(event.video, "error");
		}
			break;
		default: {
			setClaimButtonState(null, true,
					activity.getString(R.string.claim_video), 20);		
			reportVideoEvent(event.video, "error");
		}
			break;
		}
	}

	/**
	 * Reports a view event for the page tagged with the given result text.
	 */
	private void reportVideoEvent(ShortVideo video,String result) {
		ActivityLauncher.report(activity,
				new StatVideoViewEvent(video, "video_get", result));
	}

	public void onEventMainThread(VideoListLoadedEvent event) {
		// Events for other categories are ignored.
		if (event.category != VideoListCategory.ClaimVideo) {
			return;
		}
		showLoading(false);
		// New videos are appended, never replacing the existing list. The empty message appears
		// only when nothing arrived and swipeStack.b() is true.
		if (null != event.videos && !event.videos.isEmpty() && event.category == VideoListCategory.ClaimVideo) {
			videos.addAll(event.videos);
			adapter.notifyDataSetChanged();
		} else if (swipeStack.b()) {
			showEmptyView(true, R.string.claim_no_video);
		}
		// Cleared on every result for this category, empty ones included, so later loads can run.
		loading.set(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (swipeStack != null && !swipeStack.b()) {
				swipeStack.a();
				if(videoFrameLayout.isFullscreen()){
					videoFrameLayout.exitFullscreen();
				}
				videoFrameLayout.stopPlaying();
			}
			setTipVisible(false);
		} else {
			refreshGoldBalance();
			if (swipeStack != null && swipeStack.b()) {
				showLoading(true);
				loadVideos(false);
			} else {
				setTipVisible(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateHeader(isLoggedIn());
		refreshGoldBalance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (videoFrameLayout != null) {
			if(videoFrameLayout.isFullscreen()){
				videoFrameLayout.exitFullscreen();
			}
			videoFrameLayout.stopPlaying();
		}
	}


	/**
	 * Reported for every card that reaches the top, together with the detail event below.
	 */
	private void reportVideoView(ShortVideo video) {
		StatVideoGetEvent event = new StatVideoGetEvent(video,
				"video_get");
		ActivityLauncher.report(activity, event);
	}

	private void reportVideoPlay(ShortVideo video) {
		StatVideoDetailEvent event = StatVideoDetailEvent.create(
				activity, video,"video_get", "");
		ActivityLauncher.report(activity, event);
	}
}
