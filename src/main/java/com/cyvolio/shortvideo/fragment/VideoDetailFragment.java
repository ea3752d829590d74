/*
 * Shows one short video full screen, with an overlay of author, title, tag, location, music and
 * like, comment and share controls, built from the ShortVideo passed in through newInstance.
 * Becoming visible posts MSG_PLAY_VIDEO_ON_WIFI to mainHandler, which leads through
 * playCurrentVideo to either playing the original URL or asking the download library for a play
 * URL, and then to bindPlayer, which wires the VideoView callbacks. The `video` object is shared
 * state: taps, event-bus subscriptions and the user-info fetch change its fields in place, and the
 * update* methods redraw views from it. The PlayState singleton carries autostart, keep-playing
 * and prepared flags across fragments. Becoming invisible cancels pending messages, releases the
 * player, unregisters the network receiver and dismisses any dialogs.
 */
package com.cyvolio.shortvideo.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.cyvolio.android.shortvideo.ShortVideoInterface;
import com.cyvolio.android.shortvideo.ShortVideoTask;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.activity.BaseActivity;
import com.cyvolio.shortvideo.activity.LocationVideoActivity;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.MusicVideoActivity;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.activity.VideoReportActivity;
import com.cyvolio.shortvideo.analytics.event.AtClickEvent;
import com.cyvolio.shortvideo.analytics.event.AvatarClickEvent;
import com.cyvolio.shortvideo.analytics.event.BgmCoverClickEvent;
import com.cyvolio.shortvideo.analytics.event.BgmTitleClickEvent;
import com.cyvolio.shortvideo.analytics.event.CommentClickEvent;
import com.cyvolio.shortvideo.analytics.event.FileExpoEvent;
import com.cyvolio.shortvideo.analytics.event.FilePraiseEvent;
import com.cyvolio.shortvideo.analytics.event.PlayFailureEvent;
import com.cyvolio.shortvideo.analytics.event.ShareClickEvent;
import com.cyvolio.shortvideo.analytics.event.TagClickEvent;
import com.cyvolio.shortvideo.analytics.event.VMoreClickEvent;
import com.cyvolio.shortvideo.analytics.event.VideoLbsClickEvent;
import com.cyvolio.shortvideo.api.user.GetUserInfoResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.FrameAnimator;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.user.event.ThirdPartyLoginRequest;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.video.SaveVideoTask;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.model.DurationHolder;
import com.cyvolio.shortvideo.video.model.PositionHolder;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.video.player.PlayState;
import com.cyvolio.shortvideo.video.player.SimplePlayCallback;
import com.cyvolio.shortvideo.video.player.VideoView;
import com.cyvolio.shortvideo.view.AvatarView;
import com.cyvolio.shortvideo.view.FitWidthScaleType;
import com.cyvolio.shortvideo.view.RotateAnimator;
import com.cyvolio.shortvideo.view.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * A single onClick dispatches every overlay tap by view id, so each view registered with `this` in
 * bindViews or updateAudioInfo needs its own case there.
 */
public class VideoDetailFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = VideoDetailFragment.class.getSimpleName();

	/**
	 * Read from the arguments in onCreate and never replaced afterwards, only changed field by
	 * field. Most methods dereference it without a null check, so the arguments must always carry
	 * a video.
	 */
	private ShortVideo video;
    private String pageName;
	private String from;
    /**
     * Set true once the user accepts playing on mobile data from the playCurrentVideo path.
     * NetworkChangeReceiver then stops pausing for a Wi-Fi loss. playCurrentVideo sets it back to
     * false whenever no dialog is needed.
     */
    private boolean userConfirmedMobile = false;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Playback position saved in onUserInvisible when the host activity is not resumed. The play
     * message applies it once through setSeekPos and then zeroes it. onReleased also reads it to
     * choose between pausing and resetting the rotation.
     */
    private long pendingSeekPos;

    /**
     * While this is true, onUserVisible skips autoplay, the user-info fetch and the exposure
     * event, but still registers the network receiver. Only setSkipNextResume changes it.
     */
    private boolean resumeSuppressed = false;

    /**
     * These three tip flags are reloaded from PrefsHelper on every onUserVisible. Each is cleared,
     * along with its preference, the first time its tip shows.
     */
    private boolean shouldShowDoubleClickTip = true;
    private boolean shouldShowFollowTip = true;
    private boolean shouldShowGuideTip = true;
    /**
     * True while the scroll-tip overlay is attached. playVideo ignores every play request until
     * hideScrollTip clears it.
     */
    private boolean scrollTipShowing = false;

    /**
     * Rotates audioPosterView continuously, one turn per 6000 ms, and is created lazily in
     * toggleControls. The player callbacks start, pause and reset it.
     */
    private RotateAnimator autoHider;
    /**
     * The like, double-tap and unlike animators are created once and reused. followAnimation is
     * rebuilt on each follow and nulled when it stops, so that isFollowAnimating turns false.
     */
    private FrameAnimator likeAnimation;
    private FrameAnimator doubleClickLikeAnimation;
    private FrameAnimator unlikeAnimation;
    private FrameAnimator followAnimation;
    private ValueAnimator bufferingAnimator;
    private ValueAnimator doubleClickTipAnimator;
    private ShareDialog actionSheet;
    private FragmentActivity activity;
    private VideoListCallback videoListCallback;
    private VideoActionListener shareCallback;
    private CustomAlertDialog dialog;
    private ShortVideoInterface shortVideoInterface;
    private View scrollTip;

    /**
     * 33 frames that likeAnimation plays on likeIcon when a like succeeds.
     */
    private final int[] likeFrames = new int[] {
            R.drawable.small_like_00,  R.drawable.small_like_01,  R.drawable.small_like_02,  R.drawable.small_like_03,
            R.drawable.small_like_04,  R.drawable.small_like_05,  R.drawable.small_like_06,  R.drawable.small_like_07,
            R.drawable.small_like_08,  R.drawable.small_like_09,  R.drawable.small_like_10,  R.drawable.small_like_11,
            R.drawable.small_like_12,  R.drawable.small_like_13,  R.drawable.small_like_14,  R.drawable.small_like_15,
            R.drawable.small_like_16,  R.drawable.small_like_17,  R.drawable.small_like_18,  R.drawable.small_like_19,
            R.drawable.small_like_20,  R.drawable.small_like_21,  R.drawable.small_like_22,  R.drawable.small_like_23,
            R.drawable.small_like_24,  R.drawable.small_like_25,  R.drawable.small_like_26,  R.drawable.small_like_27,
            R.drawable.small_like_28,  R.drawable.small_like_29,  R.drawable.small_like_30,  R.drawable.small_like_31,
            R.drawable.small_like_32,
    };

    /**
     * 30 frames that doubleClickLikeAnimation plays on largeLikeIcon at the tap point.
     */
    private final int[] largeLikeFrames = new int[] {
            R.drawable.large_like_00,  R.drawable.large_like_01,  R.drawable.large_like_02,  R.drawable.large_like_03,
            R.drawable.large_like_04,  R.drawable.large_like_05,  R.drawable.large_like_06,  R.drawable.large_like_07,
            R.drawable.large_like_08,  R.drawable.large_like_09,  R.drawable.large_like_10,  R.drawable.large_like_11,
            R.drawable.large_like_12,  R.drawable.large_like_13,  R.drawable.large_like_14,  R.drawable.large_like_15,
            R.drawable.large_like_16,  R.drawable.large_like_17,  R.drawable.large_like_18,  R.drawable.large_like_19,
            R.drawable.large_like_20,  R.drawable.large_like_21,  R.drawable.large_like_22,  R.drawable.large_like_23,
            R.drawable.large_like_24,  R.drawable.large_like_25,  R.drawable.large_like_26,  R.drawable.large_like_27,
            R.drawable.large_like_28,  R.drawable.large_like_29,
    };

    /**
     * 15 frames that unlikeAnimation plays on likeIcon when a like is cancelled.
     */
    private final int[] dislikeFrames = new int[] {
            R.drawable.dislike_00, R.drawable.dislike_01, R.drawable.dislike_02, R.drawable.dislike_03,
            R.drawable.dislike_04, R.drawable.dislike_05, R.drawable.dislike_06, R.drawable.dislike_07,
            R.drawable.dislike_08, R.drawable.dislike_09, R.drawable.dislike_10, R.drawable.dislike_11,
            R.drawable.dislike_12, R.drawable.dislike_13, R.drawable.dislike_14,
    };

    /**
     * 35 frames that followAnimation plays on followIcon after a follow request.
     */
    private final int[] followFrames = new int[] {
            R.drawable.follow_anim_00, R.drawable.follow_anim_01, R.drawable.follow_anim_02, R.drawable.follow_anim_03,
            R.drawable.follow_anim_04, R.drawable.follow_anim_05, R.drawable.follow_anim_06, R.drawable.follow_anim_07,
            R.drawable.follow_anim_08, R.drawable.follow_anim_09, R.drawable.follow_anim_10, R.drawable.follow_anim_11,
            R.drawable.follow_anim_12, R.drawable.follow_anim_13, R.drawable.follow_anim_14, R.drawable.follow_anim_15,
            R.drawable.follow_anim_16, R.drawable.follow_anim_17, R.drawable.follow_anim_18, R.drawable.follow_anim_19,
            R.drawable.follow_anim_20, R.drawable.follow_anim_21, R.drawable.follow_anim_22, R.drawable.follow_anim_23,
            R.drawable.follow_anim_24, R.drawable.follow_anim_25, R.drawable.follow_anim_26, R.drawable.follow_anim_27,
            R.drawable.follow_anim_28, R.drawable.follow_anim_29, R.drawable.follow_anim_30, R.drawable.follow_anim_31,
            R.drawable.follow_anim_32, R.drawable.follow_anim_33, R.drawable.follow_anim_34,
    };

    /**
     * Bound to the main looper, so every branch below may touch views. onDestroy clears all of its
     * messages, and onUserInvisible drops the play and pre-download messages.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // If mobile data is active, the confirmation preference is on and PlayState was not
            // told to keep playing, the video is not started at all. Only the play icon shows, and
            // a tap decides later.
            if (msg.what == MSG_PLAY_VIDEO_ON_WIFI) {
                if ((ConnectivityUtils.isMobileNetwork(VideoDetailFragment.this.activity)) &&
                        (PrefsHelper.isShowMobileNetworkDialog()) && !PlayState.getInstance().isKeepPlaying()) {
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    // Applies the position saved by onUserInvisible before playback starts and
                    // zeroes it, so it is used exactly once.
                    if ((pendingSeekPos > 0) && (videoView != null)) {
                        videoView.setSeekPos(pendingSeekPos);
                        pendingSeekPos = 0L;
                    }

                    playCurrentVideo();
                }

            } else if (msg.what == MSG_CREATE_PLAY_TASKS) {
                // msg.obj is the list captured in playWithDownload. No first video is passed, so
                // these tasks only pre-download and the callback result is ignored.
                List<ShortVideo> playList = (List<ShortVideo>) msg.obj;
                if (playList != null && !playList.isEmpty()) {
                    createPlayTasks(null, playList, new ShortVideoInterface.PlayTaskCallback() {
                        @Override
                        public void onPlayTaskCreated(String playUrl, ShortVideoTask.STATUS status, int errCode) {
                            // 预下载任务的结果无需处理
                        }
                    });
                }
            } else if (msg.what == MSG_DISMISS_FOLLOW_TIP) {
                // Fires 5000 ms after onEnded shows the follow tip, and hides it unless a follow
                // tap already did.
                if (userFollowTip.getVisibility() == View.VISIBLE) {
                    userFollowTip.setVisibility(View.GONE);
                }
            } else if (msg.what == MSG_DISMISS_DOUBLE_TAP_TIP) {
                stopDoubleClickTipAnimation();
            }
        }

    };

    /**
     * Either the host activity implements this, detected in onCreate, or a caller sets it with
     * setVideoListCallback. getPlayList supplies the videos to pre-download after this one.
     */
    public interface VideoListCallback {

        void onCommentClick(ShortVideo video);

        List<ShortVideo> getPlayList(ShortVideo video);

    }

	/**
	 * Message codes for mainHandler. They only need to differ from each other, because
	 * removeMessages and the handler branches match on them.
	 */
	private static final int MSG_PLAY_VIDEO_ON_WIFI = 102;
    private static final int MSG_CREATE_PLAY_TASKS = 101;
    private static final int MSG_DISMISS_FOLLOW_TIP = 103;
    private static final int MSG_DISMISS_DOUBLE_TAP_TIP = 104;

    /**
     * 启动buffering动画
     */
    private void startBufferingAnimation() {
        // Builds a new animator only when none is running, so repeated onLoadingStart calls do not
        // stack sweeps. The bar slides from -screenWidth to +screenWidth every 1000 ms, restarting
        // forever, and a null interpolator makes the motion linear.
        if (bufferingAnimator == null || !bufferingAnimator.isRunning()) {
            int screenWidth = AppUtils.getScreenWidth(activity);
            bufferingAnimator = ObjectAnimator.ofFloat(buffering, "translationX", -screenWidth, screenWidth);
            bufferingAnimator.setDuration(1000);
            bufferingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            bufferingAnimator.setRepeatMode(ValueAnimator.RESTART);
            bufferingAnimator.setInterpolator(null);
            bufferingAnimator.start();
            bufferingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止buffering动画
     */
    private void stopBufferingAnimation() {
        // end() jumps the animator to its final value and stops it. The layout is hidden even when
        // no animator ever ran.
        if (bufferingAnimator != null && bufferingAnimator.isRunning()) {
            bufferingAnimator.end();
        }
        bufferingLayout.setVisibility(View.GONE);
    }

    private void showMoreMenu() {
        // Dismisses a sheet that is already open, so at most one menu belongs to this fragment and
        // onUserInvisible can close it through this field.
        if (actionSheet != null && actionSheet.isShowing()) {
            actionSheet.dismiss();
        }

        actionSheet = ShareHelper.showVideoMenu(activity, video, new ShareDialog.ItemClickListener() {
            @Override
            public void onPlatformSelected(View view, int res) {
                // Delete, report and save are handled here. Every other item id counts as a share
                // platform and goes to shareVideo with the resource id unchanged.
                if (R.string.delete == res) {
                    EventReporter.report(activity, VMoreClickEvent.create(activity.getApplicationContext(),  pageName, "delete"));
                    deleteVideo(video.videoId, video.gcid);
                } else if (R.string.report_video == res) {
                    Intent intent = new Intent(activity, VideoReportActivity.class);
                    intent.putExtra("video", video);
                    intent.putExtra("pageName", pageName);
                    activity.startActivity(intent);
                    EventReporter.report(activity, VMoreClickEvent.create(activity.getApplicationContext(), pageName, "report"));
                } else if (R.string.save_video == res) {
                    saveVideo(video);
                    EventReporter.report(activity, VMoreClickEvent.create(activity.getApplicationContext(), pageName, "save"));
                } else {
                    shareVideo(res, video, false);
                }
            }
        }, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel, a share-click event with action "cancel" is reported for this video.
                dialog.dismiss();
                EventReporter.report(activity, ShareClickEvent.create(pageName, "page", "cancel", "", video.gcid, video.videoId, "video", from));
            }
        });
    }

    private void likeAtScreenCenter() {
        // Halving the screen size with >>1 puts the heart in the middle: for a 1080x1920 display
        // the point is (540, 960). fromDoubleTap is false, so the praise is reported as "common".
        likeVideo(false, activity.getResources().getDisplayMetrics().widthPixels >> 1, activity.getResources().getDisplayMetrics().heightPixels >> 1);
    }

    /**
     * The checks run in a fixed order: an animation in progress ignores the tap, a logged-out user
     * goes to login, no network shows a toast, and only then is the like removed.
     */
    private void cancelLike() {
        // 如果动画正在播放, 不响应操作
        if (isLikeAnimating()) {
            return;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.startLoginFromActivity(activity, -1, "");

            // 如果网络连接不可用, 不响应操作
        } else if (!ConnectivityUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);

            // 否则执行取消点赞动画, 并取消点赞
        } else {
            if (unlikeAnimation == null) {
                // onStart shows the selected icon so the dislike frames start from a liked look.
                // onStop calls updateLikeState, which paints the final icon from video.isLiked.
                unlikeAnimation = new FrameAnimator(likeIcon, dislikeFrames, 40, false);
                unlikeAnimation.setListener(new FrameAnimator.AnimationListener() {
                    @Override
                    public void onStart() {
                        likeIcon.setImageResource(R.drawable.icon_toolbar_like_selected);
                    }

                    @Override
                    public void onStop() {
                        updateLikeState();
                    }
                });
            }

            unlikeAnimation.start();

            // The local state flips before any server reply. onVideoStatusChanged can overwrite
            // isLiked and the count when a RankedItem for this video arrives.
            video.isLiked = false;
            ShortVideoManager.getInstance(activity).unpraiseVideo(video.videoId, video.gcid);
            FilePraiseEvent praiseEvent = FilePraiseEvent.create(video.gcid, video.videoId, pageName, "", from, "cancel");
            EventReporter.report(activity, praiseEvent);
        }
    }

    /**
     * Covers both directions, so a tap during either the like or the unlike animation is ignored
     * by likeVideo and cancelLike.
     */
    private boolean isLikeAnimating() {
        return (likeAnimation != null && likeAnimation.isRunning() ||
                (unlikeAnimation != null && unlikeAnimation.isRunning()));
    }

    /**
     * Checks no login itself. onClick checks login first, and onActivityResult calls this only
     * after the login screen returns RESULT_OK.
     */
    private void followUser() {
        // 如果动画正在播放, 不响应操作
        if (isFollowAnimating()) {
            return;
        }

        // 如果网络连接不可用, 不响应操作
        if (!ConnectivityUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);

            // 否则执行关注动画, 并关注
        } else {
            // A fresh animator per follow. Its onStop nulls the field before calling
            // updateFollowButton, because that method leaves the icon alone while
            // isFollowAnimating is true.
            followAnimation = new FrameAnimator(followIcon, followFrames, 40, false);
            followAnimation.setListener(new FrameAnimator.AnimationListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    followAnimation = null;
                    updateFollowButton();
                }
            });

            followAnimation.start();

            // Marked followed at once, so when the animation stops, updateFollowButton hides the
            // icon. A UserProfile event can still change this value later.
            video.isFollowed = true;
            UserApiImpl.getInstance().followUserFromPage(String.valueOf(video.userId), -1, pageName);
        }
    }

    private boolean isFollowAnimating() {
        return followAnimation != null && followAnimation.isRunning();
    }

    /**
     * The animator counts 0..1480 over 1480 ms, so each value is about one millisecond of a cycle
     * that repeats until stopped. A dismissal is scheduled 5000 ms after start.
     */
    private void startDoubleClickTipAnimation() {
        doubleClickTip.setVisibility(View.VISIBLE);

        final View insideView = doubleClickTip.findViewById(R.id.iv_inside);
        final View outsideView = doubleClickTip.findViewById(R.id.iv_outside);
        doubleClickTipAnimator = ValueAnimator.ofInt(0, 1480);
        doubleClickTipAnimator.setDuration(1480);

        doubleClickTipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                float scale = 1;
                float alpha = 0;

                // Two pulses per cycle. For example, at value 180 the scale is 1 + 0.1*180/280 ≈
                // 1.064 and the alpha is 1 - (180-80)/200 = 0.5. In 480..560 and 1040..1480 the
                // defaults apply: scale 1 and alpha 0, which hides the outer ring.
                if (value >= 0 && value < 280) {
                    scale = 1 + 0.1f * value / 280;
                    alpha = value > 80 ? 1 - (value - 80) / 200f : 1;
                } else if (value >= 280 && value < 480) {
                    scale = 1.1f - 0.1f * (value - 280) / 200;
                } else if (value >= 560 && value < 840) {
                    scale = 1 + 0.1f * (value - 560) / 280;
                    alpha = value > 640 ? 1 - (value - 640) / 200f : 1;
                } else if (value >= 840 && value < 1040) {
                    scale = 1.1f - 0.1f * (value - 840) / 200;
                }

                insideView.setScaleX(scale);
                insideView.setScaleY(scale);
                outsideView.setScaleX(scale);
                outsideView.setScaleY(scale);
                outsideView.setAlpha(alpha);
            }
        });

        doubleClickTipAnimator.setInterpolator(new LinearInterpolator());
        doubleClickTipAnimator.setRepeatCount(ValueAnimator.INFINITE);
        doubleClickTipAnimator.start();

        // Removing the pending dismissal first makes the 5000 ms countdown restart whenever the
        // tip is started again.
        mainHandler.removeMessages(MSG_DISMISS_DOUBLE_TAP_TIP);
        mainHandler.sendEmptyMessageDelayed(MSG_DISMISS_DOUBLE_TAP_TIP, 5000);
    }

    private void stopDoubleClickTipAnimation() {
        if (doubleClickTipAnimator != null) {
            // Nulling after end() means a later start always builds a new animator. The tip is
            // hidden even when no animator exists.
            doubleClickTipAnimator.end();
            doubleClickTipAnimator = null;
        }

        doubleClickTip.setVisibility(View.GONE);
    }

    private TextView adminTagView;
    private TextView userNameView;
    private TextView commentCountView;

    private TextView shareCountView;
    private ImageView shareIcon;
    private TextView likeCountView;
    private ImageView likeIcon;
    private ImageView largeLikeIcon;

    private ImageView followIcon;

    private ImageView playIcon;

    private TextView titleView;
    private TextView tagView;
    private TextView audioTitleView;
    private TextView locationView;

    private AvatarView avatarView;
    private SimpleDraweeView coverView;
    private SimpleDraweeView audioPosterView;
    private View bufferingLayout;
    private View buffering;

    private View videoInfoContainer;
    private View tagLocationLayout;

    private View doubleClickTip;
    private View userFollowTip;

    private VideoView videoView;

    /**
     * The arguments Bundle is the only input: onCreate reads "video", "pageName" and "from" back
     * from it, so the fragment must be created through this method.
     */
    public static VideoDetailFragment newInstance(ShortVideo video, String pageName, String from) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("video", video);
        bundle.putString("pageName", pageName);
        bundle.putString("from", from);

        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	protected boolean hasToolbar() {
		return false;
	}

    public ShortVideo getVideo() {
        return video;
    }

    /**
     * Prefers realGcid. Otherwise, logo videos get a "0" appended to gcid, so gcid "abc" with logo
     * true yields "abc0", and other videos use gcid as is. createPlayTasks uses the result as the
     * task id.
     */
    private String getPlayGcid(ShortVideo video) {
        return !TextUtils.isEmpty(video.realGcid) ? video.realGcid : (video.logo ? video.gcid + "0" : video.gcid);
    }

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_video_detail;
	}

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		activity = getActivity();
        if(activity instanceof VideoListCallback) {
            videoListCallback = (VideoListCallback) activity;
        }

        if (activity instanceof VideoActionListener) {
            shareCallback = (VideoActionListener) activity;
        }

        video = (ShortVideo) getArguments().getSerializable("video");
        pageName = getArguments().getString("pageName");
        from = getArguments().getString("from");

        subscribeEvents();
    }

    /**
     * Centres the large heart on (x, y) through margins. With a 300 px wide heart tapped at x=1000
     * on a 1080 px screen, leftMargin is 850. Since 850+300 exceeds 1080, rightMargin becomes
     * 1080-850-300 = -70, letting the icon keep its width past the edge.
     */
    private void showLargeLikeAt(float x, float y) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int width = activity.getResources().getDimensionPixelSize(R.dimen.double_click_like_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.double_click_like_height);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) largeLikeIcon.getLayoutParams();
        lp.leftMargin = (int) (x - (width >> 1));
        lp.topMargin = (int) (y - (height >> 1));

        if (lp.leftMargin + width > screenWidth) {
            lp.rightMargin = screenWidth - lp.leftMargin - width;
        } else {
            lp.rightMargin = 0;
        }

        if (lp.topMargin + height > screenHeight) {
            lp.bottomMargin = screenHeight - lp.topMargin - height;
        } else {
            lp.bottomMargin = 0;
        }

        largeLikeIcon.setLayoutParams(lp);

        // Reused after the first use. reset() lets a new double tap restart the heart even if the
        // previous one is still playing.
        if (doubleClickLikeAnimation == null) {
            doubleClickLikeAnimation = new FrameAnimator(largeLikeIcon, largeLikeFrames, 40, false);
            doubleClickLikeAnimation.setListener(new FrameAnimator.AnimationListener() {
                @Override
                public void onStart() {

                    largeLikeIcon.setVisibility(View.VISIBLE);
                    largeLikeIcon.setImageResource(R.drawable.large_like_00);
                }

                @Override
                public void onStop() {
                    largeLikeIcon.setVisibility(View.GONE);
                }
            });
        } else {
            doubleClickLikeAnimation.reset();
        }

        doubleClickLikeAnimation.start();
    }

    /**
     * Only videos with status 1 may be shared; any other status shows a toast. With no
     * shareCallback from the host, a share tap does nothing.
     */
    private void shareVideo(int resId, ShortVideo video, boolean isPublish) {
        if (video != null) {
            if (video.status != 1) {
                ToastUtils.showToast(activity, R.string.unreviewed_video_cannot_share, Toast.LENGTH_SHORT);
            } else if (shareCallback != null) {
                shareCallback.onVideoAction(video, resId, isPublish, pageName, "", from);
            }
        }
    }

    /**
     * fetchId receives the gcid. The player is released before the delete request is issued, so
     * the video being removed is no longer playing.
     */
    private void deleteVideo(final long videoId, final String fetchId) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setMessage(R.string.delete_video_dialog_title).setTitleResource(R.string.delete_video_dialog_tip);
        builder.setPositiveButton(R.string.delete_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (videoView.isPlayerActive()) {
                    videoView.release();
                }
                ShortVideoManager.getInstance(activity).deleteVideo(videoId, fetchId);
            }
        }).setNegativeButton(R.string.operation_cancel, null).create().show();
    }

    /**
     * The download interface is created lazily on first use, receiving 104857600 (100 * 1024 *
     * 1024) and AppConfig.videoCacheDir. createPlayTasks and the MSG_CREATE_PLAY_TASKS branch both
     * rely on it being non-null, and they are only reached after this point.
     */
    private void playWithDownload(final Uri uri) {
        if (shortVideoInterface == null) {
          shortVideoInterface = ShortVideoInterface.getInstance(activity.getApplicationContext(), 100 * 1024 * 1024,
                  AppConfig.videoCacheDir, null);
        }

        List<ShortVideo> nextVideoList = null;
        if (videoListCallback != null ) {
            nextVideoList = videoListCallback.getPlayList(video);
        }

        // 首次进入播放页面时候，先用原始地址进行播放，并开始其他视频的预下载
        if (PlayState.getInstance().isAutoStart()) {
            // The autostart flag is cleared first, so only the first video played after it was set
            // takes this direct path. Every later call goes through the download library.
            PlayState.getInstance().setAutoStart(false);

            // 此时，直接播原始地址
            playVideo(uri, false, null);
            LogUtils.verbose(TAG, "is first time to play video, do not use download lib");
            LogUtils.verbose(TAG, "play title=" + video.title + ", origin url=" + uri.toString());

            // 延迟发送消息，为后续视频创建预下载任务
            mainHandler.removeMessages(MSG_CREATE_PLAY_TASKS);
            // Pre-download of the following videos is delayed 2000 ms, and any earlier pending
            // request is removed above, so only the latest list is used.
            Message msg = mainHandler.obtainMessage(MSG_CREATE_PLAY_TASKS, nextVideoList);
            mainHandler.sendMessageDelayed(msg, 2000);
        } else {
            // The pre-download request is cancelled because the createPlayTasks call below already
            // includes nextVideoList together with the current video.
            mainHandler.removeMessages(MSG_CREATE_PLAY_TASKS);

            // 根据下载SDK返回的结果决定用原始地址还是代理地址进行播放
            createPlayTasks(video, nextVideoList, new ShortVideoInterface.PlayTaskCallback() {
                @Override
                public void onPlayTaskCreated(final String playUrl, final ShortVideoTask.STATUS status, final int errCode) {
                    // The result is moved to the UI thread and dropped if the user has left this
                    // page. errCode 0 plays the library's URL with autoStart true and its status;
                    // any other code falls back to the original uri.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isUserVisible) {
                                LogUtils.verbose(TAG, "onCreatePlayTaskSuccess playUrl = " + playUrl + " status = "
                                        + String.valueOf(status) + " errCode = " + errCode);

                                if (errCode == 0) {
                                    shortVideoInterface.notifyPlayerEvent(ShortVideoInterface.PlayerEvent.PLAYER_CALL_START);
                                    playVideo(Uri.parse(playUrl), true, status);
                                } else {
                                    playVideo(uri, false, null);
                                }
                            }
                        }
                    });
                }
            });

        }
    }

	/**
	 * Two modes. With autoStart true, uri is null and confirming resumes the existing player. With
	 * autoStart false, confirming starts a new playback of uri. Any earlier dialog is dismissed,
	 * so only one is open.
	 */
	private void confirmMobileNetworkPlay(final Uri uri, final boolean autoStart) {

        PlayState.getInstance().setKeepPlaying(false);
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_checkbox, null, false);
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);
        checkBox.setChecked(false);

		dialog = builder.setMessage(R.string.mobile_network_dialog_title)
				.setTitleResource(R.string.mobile_network_dialog_tip)
				.setView(contentView)
				.setNegativeButton(R.string.mobile_network_dialog_cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton(R.string.mobile_network_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // A checked box turns off the mobile-data prompt for good, and every check
                        // that reads isShowMobileNetworkDialog then plays without asking.
                        if (checkBox.isChecked()) {
                            PrefsHelper.setShowMobileNetworkDialog(false);
                        }

                        // The resume path does not set userConfirmedMobile, so a later network
                        // change can ask again. The new-playback path sets it, which stops
                        // NetworkChangeReceiver from asking again.
                        if (autoStart) {
                            if ((videoView != null) && !videoView.isPlayingNow()) {
                                videoView.resume();
                            }
                        } else {
                            playVideo(uri, false, null);

                            // 用户点击确定播放后，本页面中不再弹窗，即使网络切换也不再弹
                            userConfirmedMobile = true;
                            LogUtils.verbose(TAG, "play title=" + video.title + ", origin url=" + uri.toString());
                        }
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Both the cancel button and a back-press cancel lead here, leaving the
                        // play icon visible so a tap can retry.
                        playIcon.setVisibility(View.VISIBLE);
                    }
                }).create();

        dialog.show();
	}

    /**
     * Dropped entirely while the scroll tip is showing. On the "hot" page, the first time ever
     * (preference still set) and while visible, binding is deferred until the user taps the tip
     * away.
     */
    private void playVideo(final Uri uri, final boolean autoStart, final ShortVideoTask.STATUS status) {
        if (!scrollTipShowing) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    bindPlayer(uri, autoStart, status);
                }
            };

            if ("hot".equals(pageName) && isUserVisible && PrefsHelper.isShowVideoScrollTip()) {
                PrefsHelper.setShowVideoScrollTip(false);
                showScrollTip(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * The current video, when given, is added with its full length. Each later video also gets a
     * pre-download length capped at 6: a length of 4 gives 4, a length of 15 gives 6. Nothing is
     * sent when the list ends up empty.
     */
    private void createPlayTasks(ShortVideo firstVideo, List<ShortVideo> nextVideoList, ShortVideoInterface.PlayTaskCallback callback) {
        ArrayList<ShortVideoInterface.PlayTaskInfo> tasks = new ArrayList<ShortVideoInterface.PlayTaskInfo>();
        if (firstVideo != null) {
            tasks.add(new ShortVideoInterface.PlayTaskInfo(firstVideo.videoUrl, getPlayGcid(firstVideo), firstVideo.title, (int) firstVideo.length));
        }

        if ((nextVideoList != null)) {
            for (ShortVideo video : nextVideoList) {
                if (video != null) {
                    int preDownLen = (video.length < 6L) ? (int) video.length : 6;
                    tasks.add(new ShortVideoInterface.PlayTaskInfo(video.videoUrl, getPlayGcid(video), video.title,
                            (int) video.length, preDownLen));
                }
            }
        }

        if (!tasks.isEmpty()) {
            shortVideoInterface.createPlayTasks(tasks, callback);
        }
    }

    /**
     * The tip is added to the activity's decor view, so it covers the whole window, toolbars
     * included. Tapping it removes it and runs the deferred play only if this fragment is still
     * visible.
     */
    private void showScrollTip(final Runnable runnable) {
        scrollTip = LayoutInflater.from(activity).inflate(R.layout.layout_video_scroll_tip, null);
        scrollTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideScrollTip();

                // 检查一下用户是否仍在此Fragment上，是则继续播放
                if (isUserVisible) {
                    runnable.run();
                }
            }
        });

        // scrollTip的位置放在整个Activity最上面
        ((ViewGroup) activity.getWindow().getDecorView()).addView(scrollTip);
        scrollTipShowing = true;
    }

	/**
	 * The checks run in order: an animation in progress ignores the gesture, logged out goes to
	 * login, an already-liked video on double tap only shows the big heart without a request, no
	 * network shows a toast, and otherwise the like is performed.
	 */
	private void likeVideo(final boolean fromDoubleTap, float x, float y) {
		// 如果动画正在播放, 不响应操作
		if (isLikeAnimating()) {
			return;
		}
		
		if (!UserSession.getInstance().isLoggedIn()) {
			LoginActivity.startLoginFromActivity(activity, -1, "");

		// 如果已经点过赞, 则不需要重复点赞
		} else if (video.isLiked) {
			
			// 双击点赞时, 播放动画
 			if (fromDoubleTap) {
				showLargeLikeAt(x, y);
			}

		// 如果网络连接不可用, 不响应操作
		} else if (!ConnectivityUtils.isNetworkAvailable(activity)) {
			ToastUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
			
		// 否则执行点赞动画, 并点赞
		} else {
			if (likeAnimation == null) {
				// onStart sets the normal icon so the like frames start from an unliked look.
				// onStop repaints from video.isLiked through updateLikeState.
				likeAnimation = new FrameAnimator(likeIcon, likeFrames, 40, false);
				likeAnimation.setListener(new FrameAnimator.AnimationListener() {
					@Override
					public void onStart() {
						likeIcon.setImageResource(R.drawable.icon_toolbar_like_normal);
					}

					@Override
					public void onStop() {
						updateLikeState();
					}
				});
			}
			
			likeAnimation.start();
			// The large heart appears for both tap and double-tap likes. For a tap, (x, y) is the
			// screen centre from likeAtScreenCenter.
			showLargeLikeAt(x, y);
			
			video.isLiked = true;
			ShortVideoManager.getInstance(activity).praiseVideo(video.videoId, video.gcid);
            // Analytics tells the two gestures apart: "double" for a double tap, "common" for a
            // tap on the like button.
            String likeType = fromDoubleTap ? "double" : "common";
            FilePraiseEvent praiseEvent = FilePraiseEvent.create(video.gcid, video.videoId, pageName, "", from, likeType);
            EventReporter.report(activity, praiseEvent);
		}
	}

	/**
	 * PlayState is reset and then filled with this uri, the autostart flag passed in as isPlaying,
	 * and the download status, which is null for original-URL playback. Looping and fit-width
	 * scaling are set before the content uri and the callbacks, and start() comes last.
	 */
	private void bindPlayer(Uri uri, boolean isPlaying, ShortVideoTask.STATUS status) {
        PlayState.getInstance().reset();
        PlayState.getInstance().setUri(uri);
        PlayState.getInstance().setPlaying(isPlaying);
        PlayState.getInstance().setStatus(status);

		videoView.setLoopedPlay(true);

		videoView.setScaleType(VideoView.ScaleType.FIT_WIDTH);
		videoView.setContentUri(uri);

		videoView.setPlayPageCallback(new SimplePlayCallback(activity.getApplicationContext(), video, pageName, from) {
            // Accumulates the length of each finished loop, so the double-tap tip can fire after
            // 10 s of total watching even for short looping videos.
            private long playedTime = 0;

			@Override
			public void onStart() {
				super.onStart();
				playIcon.setVisibility(View.GONE);
                toggleControls();
            }
			
			@Override
			public void onEnded(long duration) {
				super.onEnded(duration);
                // For example, a 4000 ms clip looped twice gives playedTime 8000. At position 2000
                // the sum reaches 10000, and onProgress shows the double-tap tip.
                playedTime += duration;

                // Resets the poster rotation only when looping is off.
                if (!videoView.isLoopedPlay()) {
                    resumeControlsTimer();
                }

                // After the first full play of a video from an unfollowed author, the follow tip
                // is shown once and auto-dismissed 5000 ms later. Both the field and the
                // preference are cleared.
                if (!video.isFollowed && shouldShowFollowTip) {
                    PrefsHelper.setShowFollowTip(false);
                    shouldShowFollowTip = false;

                    userFollowTip.setVisibility(View.VISIBLE);
                    mainHandler.removeMessages(MSG_DISMISS_FOLLOW_TIP);
                    mainHandler.sendEmptyMessageDelayed(MSG_DISMISS_FOLLOW_TIP, 5000);
                }
			}

            @Override
            public void onProgress(long currentPosition, long duration) {
                super.onProgress(currentPosition, duration);

                // Requires the video to be unliked, at least 10 s of total watch time, the tip
                // still allowed and a logged-in user. The tip then starts once, and its preference
                // is cleared.
                if (!video.isLiked && (playedTime + currentPosition >= 10 * 1000)
                        && (shouldShowDoubleClickTip) && UserSession.getInstance().isLoggedIn()) {
                    PrefsHelper.setShowDoubleClickTip(false);
                    shouldShowDoubleClickTip = false;

                    startDoubleClickTipAnimation();
                }
            }

            @Override
            public void onError(Exception e) {
				super.onError(e);

				// The player is released before the error is examined, so every branch below
				// begins from an inactive player.
				videoView.release();

                if ((e != null) && (e.getCause() != null)
                        && (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException)
                        && (((HttpDataSource.InvalidResponseCodeException) e.getCause()).responseCode == 503)
                        && ("127.0.0.1".equals(videoView.getContentUri().getHost()))) {

                    PlayState.getInstance().setPrepared(true);

                    // 用户可见状态下，用源地址播放
                    if (isUserVisible) {
                        playCurrentVideo();
                    } else {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                } else { // 其他错误，仍然弹出Toast提示"播放失败"，并显示"播放"图标
                    playIcon.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(activity, R.string.video_play_failed, Toast.LENGTH_SHORT);

                    // The message is cut to at most 100 characters before reporting. A null
                    // exception or a null message becomes the empty string.
                    String errStr = (e != null) ? e.getMessage() : "";

                    if ((errStr != null) && (errStr.length() > 100)) {
                        errStr = errStr.substring(0, 100);
                    }

                    EventReporter.report(activity, new PlayFailureEvent(video.videoId, video.gcid, errStr));
                }
			}

			@Override
			public void onRestart() {
				super.onRestart();
				playIcon.setVisibility(View.GONE);
                toggleControls();
			}

			@Override
			public void onReleased(long lastPosition, long duration) {
				super.onReleased(lastPosition, duration);
				playIcon.setVisibility(View.GONE);

                // A saved seek position means the release came from leaving the page, so the
                // rotation is paused where it is. Otherwise it is reset.
                if (pendingSeekPos > 0) {
                    pauseControlsTimer();
                } else {
                    resumeControlsTimer();
                }
			}

			@Override
			public void onReady() {
				super.onReady();
                coverView.setVisibility(View.GONE);

                // Only on the "hot" and "follow" pages, and only once per visibility while the
                // preference allows it. The preference is cleared and a
                // ThirdPartyLoginRequest(true) is posted on RxBus.
                if (shouldShowGuideTip && (("hot".equals(pageName)
                        || ("follow".equals(pageName)))))
                {
                    shouldShowGuideTip = false;

                    PrefsHelper.setShowOpenCameraTip(false);
                    RxBus.getInstance().post(new ThirdPartyLoginRequest(true));
                }
			}

			@Override
			public void onClickPause() {
				super.onClickPause();
				playIcon.setVisibility(View.VISIBLE);

                pauseControlsTimer();
			}

			@Override
			public void onClickPlay() {
				super.onClickPlay();
				playIcon.setVisibility(View.GONE);
                toggleControls();
			}

		});

        // Links the player's loading state to the sweeping buffering bar: it is shown on loading
        // start and hidden on loading end.
        videoView.setOnLoadingListener(new VideoView.LoadingListener() {
            @Override
            public void onLoadingStart() {
                startBufferingAnimation();
            }

            @Override
            public void onLoadingEnd() {
                stopBufferingAnimation();
            }
        });

        videoView.setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a permanent focus loss shows the play icon. Transient losses leave the view
                // as it is.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        videoView.start();
	}

	/**
	 * Saving needs videoLogoUrl. The gcid prefers realGcid and, unlike getPlayGcid, never appends
	 * "0". No network shows a toast, mobile data asks first, and anything else saves at once.
	 * THREAD_POOL_EXECUTOR lets saves run in parallel instead of on AsyncTask's serial executor.
	 */
	private void saveVideo(final ShortVideo video) {
		if (!TextUtils.isEmpty(video.videoLogoUrl)) {
            final String gcid = !TextUtils.isEmpty(video.realGcid) ? video.realGcid : video.gcid;
            if (!ConnectivityUtils.isNetworkAvailable(activity.getApplicationContext())) {
                ToastUtils.showToast(activity, R.string.save_video_network_error, Toast.LENGTH_SHORT);
            } else if (ConnectivityUtils.isMobileNetwork(activity.getApplicationContext())) {
                new CustomAlertDialog.Builder(activity).setTitleResource(R.string.save_video_mobile_dialog_msg)
                        .setNegativeButton(R.string.save_video_mobile_dialog_cancel, null)
                        .setPositiveButton(R.string.save_video_mobile_dialog_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        SaveVideoTask saveVideoTask = new SaveVideoTask(activity, video.videoLogoUrl, gcid);
                                        saveVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }).create().show();
            } else {
                SaveVideoTask saveVideoTask = new SaveVideoTask(activity, video.videoLogoUrl, gcid);
                saveVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}
	}

	/**
	 * Fills every overlay view from `video` and is called once from bindViews. Later changes
	 * redraw only the affected parts through the individual update* methods.
	 */
	private void updateViews() {
		updateAvatarAndName();

		coverView.setVisibility(View.VISIBLE);
		if (coverView != null && !TextUtils.isEmpty(video.thumbUrl)) {
            GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
            hierarchy.setActualImageScaleType(FitWidthScaleType.FIT_WIDTH);
            coverView.setHierarchy(hierarchy);
            coverView.setImageURI(video.thumbUrl);
		}

		// Only the first admin tag is shown, trimmed. A null array, an empty array or an empty
		// first tag hides the view.
		if (video.adminTags != null && video.adminTags.length > 0 && !TextUtils.isEmpty(video.adminTags[0])) {
			adminTagView.setText(video.adminTags[0].trim());
            adminTagView.setVisibility(View.VISIBLE);
		} else {
            adminTagView.setText("");
			adminTagView.setVisibility(View.GONE);
		}

        if (!TextUtils.isEmpty(video.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(video.title.trim());
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }

        boolean hasTitleTag = (video.titleTags != null) && (video.titleTags.length > 0)
                && (!TextUtils.isEmpty(video.titleTags[0]));
        boolean hasLocation = !TextUtils.isEmpty(video.locationCode) && !TextUtils.isEmpty(video.locationName);

        if (hasTitleTag) {
            String tagStr = video.titleTags[0].trim();
            // The tag is cut only when a location shares the row: "abcdefghijkl" with a location
            // becomes "abcdefghi...", and without one it stays whole.
            if ((tagStr.length() > 9) && hasLocation) {
                tagStr = tagStr.substring(0, 9) + "...";
            }

            tagView.setText(tagStr);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setText("");
            tagView.setVisibility(View.GONE);
        }

        if (hasLocation) {
            String locationStr = video.locationName.trim();
            locationView.setText(locationStr);
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setText("");
            locationView.setVisibility(View.GONE);
        }

        // The shared row is hidden only when neither a tag nor a location is present.
        tagLocationLayout.setVisibility((hasTitleTag || hasLocation) ? View.VISIBLE : View.GONE);

		updateCommentCount();
		updateShareCount();
		updateLikeState();
		updateFollowButton();
        updateAudioInfo();
	}

	/**
	 * Four event types keep this page in step. Each handler ignores events for other videos,
	 * matching on videoId, or for other authors, matching on the userId string.
	 */
	private void subscribeEvents() {
        subscribeByClass(RankedItem.class, new Action1<RankedItem>() {
            @Override
            public void call(RankedItem rankedItem) {
                onVideoStatusChanged(rankedItem);
            }
        });

        subscribeByClass(DurationHolder.class, new Action1<DurationHolder>() {
            @Override
            public void call(DurationHolder holder) {
                // Decrements on a matching DurationHolder, but only while the count is positive,
                // so it never drops below zero.
                if (holder.duration == video.videoId) {
                    if (video.commentCount > 0) {
                        --video.commentCount;
                        updateCommentCount();
                    }
                }
            }
        });

        subscribeByClass(UserProfile.class, new Action1<UserProfile>() {
            @Override
            public void call(UserProfile userProfile) {
                // A follow change for this author, identified by userProfile.userName equal to the
                // userId as text, updates isFollowed and the button.
                if (userProfile.userName.equals(String.valueOf(video.userId))) {
                    video.isFollowed = userProfile.isFollowed;
                    updateFollowButton();
                }
            }
        });

        subscribeByClass(PositionHolder.class, new Action1<PositionHolder>() {
            @Override
            public void call(PositionHolder holder) {
                // Increments on a matching PositionHolder, with no upper bound.
                if (holder.position == video.videoId) {
                    ++video.commentCount;
                    updateCommentCount();
                }
            }
        });
	}

    private void fetchUserInfo() {
        // The request runs on an IO thread. A null response or a non-zero code emits nothing and
        // just completes, so the overlay keeps the values it had.
        Observable<GetUserInfoResponse> userInfoObservable = Observable.create(new Observable.OnSubscribe<GetUserInfoResponse>() {
            @Override
            public void call(Subscriber<? super GetUserInfoResponse> subscriber) {
                GetUserInfoResponse response = UserApiImpl.getInstance().getUserInfo(video.userId, "video_detail");

                if ((response != null) && (response.code == 0)) {
                    subscriber.onNext(response);
                }

                subscriber.onCompleted();
            }
        });

        // The author fields are applied on the main thread and then the avatar, name and follow
        // button are redrawn. userType takes maxTypeKey over the returned types.
        RxUtils.subscribeOnMain(userInfoObservable.subscribeOn(rx.schedulers.Schedulers.io()), new Action1<GetUserInfoResponse>() {
            @Override
            public void call(GetUserInfoResponse response) {
                video.userName = response.userName;
                video.headIconUrl = response.headIconUrl;
                video.userType = UserInfo.maxTypeKey(response.userTypes);
                video.isFollowed = response.isFollowed;

                updateAvatarAndName();
                updateFollowButton();
            }
        });
    }

	private void updateAvatarAndName() {
		// An empty head icon URL falls back to the default drawable. The name is always formatted
		// through the at_username string.
		if (!TextUtils.isEmpty(video.headIconUrl)) {
			avatarView.setAvatar(video.headIconUrl);
		} else {
			avatarView.setAvatar(R.drawable.default_head_icon);
		}
		userNameView.setText(activity.getString(R.string.at_username, video.userName));
	}

	/**
	 * A logged-out user always sees the follow icon, so tapping it leads to login. The author sees
	 * no follow icon on their own video. While the follow animation runs the icon is left alone;
	 * otherwise it is hidden once followed.
	 */
	private void updateFollowButton() {
		if (UserSession.getInstance().isLoggedIn()) {
			if (UserSession.getInstance().getUid() == video.userId) {
				followIcon.setVisibility(View.GONE);
			} else if (!isFollowAnimating()) {
				if (video.isFollowed) {
					followIcon.setVisibility(View.GONE);
				} else {
					followIcon.setVisibility(View.VISIBLE);
					followIcon.setImageResource(R.drawable.icon_follow_normal);
				}
			}
		} else {
			followIcon.setVisibility(View.VISIBLE);
			followIcon.setImageResource(R.drawable.icon_follow_normal);
		}
	}
	
	private void updateCommentCount() {
		// The comment count is formatted through DurationUtils.formatDuration, as are the share
		// and like counts.
		commentCountView.setText(DurationUtils.formatDuration(activity, video.commentCount));
	}

	private void updateShareCount() {
        // On the logged-in user's own video the share icon becomes a "more" icon. Both icons open
        // showMoreMenu, and ShareHelper decides which items appear.
        if (UserSession.getInstance().isLoggedIn() && (UserSession.getInstance().getUid() == video.userId)) {
            shareIcon.setImageResource(R.drawable.icon_toolbar_more);
        } else {
            shareIcon.setImageResource(R.drawable.icon_toolbar_share);
        }

		shareCountView.setText(DurationUtils.formatDuration(activity, video.shareNum));
	}

	private void updateLikeState() {
        // During a like or unlike animation only the count is updated. The icon is left to the
        // animation, whose onStop calls this again to set the final icon.
        if (isLikeAnimating()) { // 动画进行时，赞数改变不更新图标状态
            likeCountView.setText(DurationUtils.formatDuration(activity, video.likeNum));
        } else {
            likeCountView.setText(DurationUtils.formatDuration(activity, video.likeNum));
            likeIcon.setImageResource(video.isLiked ? R.drawable.icon_toolbar_like_selected : R.drawable.icon_toolbar_like_normal);
        }
	}

    private void updateAudioInfo() {
        if (!TextUtils.isEmpty(video.audioTitle)) {
            audioTitleView.setVisibility(View.VISIBLE);
            audioTitleView.setText(video.audioTitle);
        } else {
            audioTitleView.setVisibility(View.GONE);
        }

        // The poster is clickable only with a positive audioId and a poster URL. Otherwise the
        // click listener is removed and the disc placeholder is shown.
        if ((video.audioId > 0) && !TextUtils.isEmpty(video.audioPosterUrl)) {
            audioPosterView.setOnClickListener(this);
            audioPosterView.setImageURI(video.audioPosterUrl);
        } else {
            audioPosterView.setOnClickListener(null);
            audioPosterView.setActualImageResource(R.drawable.icon_disc);
        }
    }

    /**
     * Despite the name, this starts or resumes the poster rotation, and does nothing while it is
     * already running. It is called on start, restart and play taps.
     */
    private void toggleControls() {
        // 如果相应按钮的动画没播结束不处理
        if ((autoHider != null) && autoHider.isRunning()) {
            return;
        }

        if (autoHider == null) {
            autoHider = new RotateAnimator(audioPosterView);
            autoHider.setDuration(6000);
            autoHider.setInterpolator(null);
            autoHider.setRepeatCount(ValueAnimator.INFINITE);
        }

        if (autoHider.isPaused()) {
            autoHider.resume();
        } else {
            autoHider.start();
        }
    }

    /**
     * Pauses in place, so a later toggleControls resumes from the same angle.
     */
    private void pauseControlsTimer() {
        if (autoHider != null) {
            autoHider.pause();
        }
    }

    /**
     * reset() returns the rotation to its initial state. It is called when playback is released
     * without a saved position.
     */
    private void resumeControlsTimer() {
        if (autoHider != null) {
            autoHider.reset();
        }
    }

    /**
     * Sizes the player to screen width with the video's aspect ratio, capped at screen height. A
     * 720x1280 video on a 1080 px wide screen gets 1280*1080/720 = 1920. Multiplying before
     * dividing avoids integer truncation of h/w.
     */
    private void adjustPlayerSize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        int w = video.width;
        int h = video.height;
        // 没有尺寸信息时保持原布局
        if ((w > 0) && (h > 0)) {
            int screenWidth;
            int screenHeight;
            DisplayMetrics dm =activity.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;

            // On API 21 and later the full heightPixels is the cap. Older versions subtract the
            // status bar height from it.
            if (Build.VERSION.SDK_INT >= 21) {
                screenHeight = dm.heightPixels;
            } else {
                screenHeight = dm.heightPixels - AppUtils.getStatusBarHeight(activity);
            }

            lp.width = screenWidth;
            lp.height = h * screenWidth / w;

            if (lp.height > screenHeight) {
                lp.height = screenHeight;
            }

            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(lp);
        }
    }

	@Override
	protected void bindViews(LayoutInflater inflater, View rootView, Bundle saveInstance) {
		// videoView is looked up first because adjustPlayerSize reads its layout params. `video`
		// is already set, since onCreate runs before the views are bound.
		this.rootView = rootView;
		videoView = (VideoView) ViewUtils.findChildView(rootView, R.id.video_view);
        adjustPlayerSize();
		coverView = (SimpleDraweeView) ViewUtils.findChildView(rootView, R.id.iv_thumb);
		playIcon = (ImageView) ViewUtils.findChildView(rootView, R.id.play_iv);
        bufferingLayout = ViewUtils.findChildView(rootView, R.id.buffering_layout);
        buffering = ViewUtils.findChildView(rootView, R.id.buffering);
        videoInfoContainer = ViewUtils.findChildView(rootView, R.id.video_info_container);
		avatarView = (AvatarView) ViewUtils.findChildView(rootView, R.id.user_avatar);
		userNameView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_user_name);
		followIcon = (ImageView) ViewUtils.findChildView(rootView, R.id.iv_follow);
		adminTagView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_admin_tag);
		titleView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_title);
        tagLocationLayout = ViewUtils.findChildView(rootView, R.id.ll_tag_location);
		tagView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_tag);
		locationView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_location);
        audioTitleView  = (TextView) ViewUtils.findChildView(rootView, R.id.tv_audio_title);
		commentCountView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_comment_count);
		shareCountView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_share_count);
		shareIcon = (ImageView) ViewUtils.findChildView(rootView, R.id.iv_share);
		likeCountView = (TextView) ViewUtils.findChildView(rootView, R.id.tv_like_count);
		likeIcon = (ImageView) ViewUtils.findChildView(rootView, R.id.iv_like);
		largeLikeIcon = (ImageView) ViewUtils.findChildView(rootView, R.id.large_like_iv);
        audioPosterView = (SimpleDraweeView) ViewUtils.findChildView(rootView, R.id.iv_audio_poster);
        userFollowTip = ViewUtils.findChildView(rootView, R.id.user_follow_tip);
        doubleClickTip = ViewUtils.findChildView(rootView, R.id.container_double_click_tip);

		followIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
		userNameView.setOnClickListener(this);
        tagView.setOnClickListener(this);
        locationView.setSelected(true);
		locationView.setOnClickListener(this);
        audioTitleView.setOnClickListener(this);

        ViewUtils.findChildView(rootView, R.id.rl_like).setOnClickListener(this);
        ViewUtils.findChildView(rootView, R.id.ll_comment).setOnClickListener(this);
        ViewUtils.findChildView(rootView, R.id.ll_share).setOnClickListener(this);

        // The detector tells the gestures apart. onSingleTapConfirmed fires only once the
        // double-tap timeout has passed, so a double tap likes without also toggling playback.
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                likeVideo(true, event.getX(), event.getY());

                stopDoubleClickTipAnimation();

                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // With an active player, a tap pauses, asks about mobile data, or resumes. With no
                // player, the tap starts a fresh playCurrentVideo.
                if (videoView.isPlayerActive()) {
                    if (videoView.isPlayingNow()) {
                        videoView.pause();

                    } else if ((ConnectivityUtils.isMobileNetwork(activity)) && (PrefsHelper.isShowMobileNetworkDialog())) {
                        // A null uri and autoStart true mean that confirming the dialog only
                        // resumes the existing player.
                        confirmMobileNetworkPlay(null, true);
                    } else {
                        videoView.resume();
                    }
                } else {
                    playCurrentVideo();
                }

                return false;
            }

        });

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Returning true consumes ACTION_DOWN. Without that, Android delivers no further
                // events in the gesture and the detector could not see taps.
                return true;
            }

        });

		updateViews();
	}

    public void setVideoListCallback(VideoListCallback listCallback) {
        videoListCallback = listCallback;
    }

    /**
     * Public and also called from the RankedItem subscription. It applies only to this video,
     * matched by rankedItem.timestamp. With position 0, rank selects which count rankedItem.type
     * replaces; ranks 3 and 6 also set isLiked true and false.
     */
    public void onVideoStatusChanged(RankedItem rankedItem) {
        if (rankedItem.timestamp == video.videoId) {
            if (rankedItem.position == 0) {
                switch(rankedItem.rank) {
                    case 2:
                        video.shareNum = rankedItem.type;
                        updateShareCount();
                        break;

                    case 3:
                        video.likeNum = rankedItem.type;
                        video.isLiked = true;
                        updateLikeState();
                        break;

                    case 4:
                        video.playNum = rankedItem.type;
                        break;

                    case 6:
                        video.likeNum = rankedItem.type;
                        video.isLiked = false;
                        updateLikeState();
                        break;

                    default:
                        break;
                }
            } else if (rankedItem.rank == 3) {
                if (rankedItem.position == 8005) {
                    video.isLiked = false;
                    ToastUtils.show(activity, R.string.blacklist_error_operation);
                } else {
                    video.isLiked = true;
                }

                updateLikeState();
            }
        }
    }

    /**
     * The tip flags are reloaded from preferences first, so the tips from bindPlayer see current
     * values. Playback goes through MSG_PLAY_VIDEO_ON_WIFI, so the handler's mobile-data check
     * always runs before playing.
     */
    @Override
	public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);

        shouldShowDoubleClickTip = PrefsHelper.isShowDoubleClickTip();
        shouldShowFollowTip = PrefsHelper.isShowFollowTip();
        shouldShowGuideTip = PrefsHelper.isShowOpenCameraTip();

        if (!resumeSuppressed) {
            resumeSuppressed = false;

            if (ConnectivityUtils.isNetworkAvailable(activity)) {
                mainHandler.sendEmptyMessage(MSG_PLAY_VIDEO_ON_WIFI);
            } else {
                playIcon.setVisibility(View.VISIBLE);
            }

            // User info is fetched only on the first visibility, and the exposure event is
            // reported on each visibility that is not suppressed.
            if (firstVisible) {
                fetchUserInfo();
            }

            EventReporter.report(activity, FileExpoEvent.create(video, pageName, ""));
        }

        // 注册网络变化广播接收器
        registerNetworkReceiver();
	}

	/**
	 * Inside MainActivity, playback on resume is allowed only if this fragment is the current page
	 * of a VideoPlayListFragment inside the current HomepageFragment. Inside any other activity it
	 * is always allowed.
	 */
	@Override
	protected boolean shouldLoadOnResume() {
		if (activity instanceof MainActivity) {
			Fragment fragment = ((MainActivity) activity).getCurrentFragment();
			if (fragment != null && fragment instanceof HomepageFragment) {
				Fragment childFragment = ((HomepageFragment) fragment).getCurrentFragment();
				// 定位到当前Fragment
				if (childFragment != null && childFragment instanceof VideoPlayListFragment) {
					return this == ((VideoPlayListFragment) childFragment).getCurrentFragment();
				}
			}

			return false;
		} else {
			return true;
		}
	}

    @Override
    public void onUserInvisible(boolean lastInvisible) {
        super.onUserInvisible(lastInvisible);

        // Both pending messages are removed so this page neither autoplays nor creates play tasks
        // after the user leaves.
        mainHandler.removeMessages(MSG_CREATE_PLAY_TASKS);
        mainHandler.removeMessages(MSG_PLAY_VIDEO_ON_WIFI);

        // 注销网络变化广播接收器
        unregisterNetworkReceiver();

        // The position is kept only when the host activity is itself not resumed, so a return
        // restores it. Swiping to another video inside a resumed host leaves pendingSeekPos
        // unchanged.
        boolean isResumed = (activity instanceof BaseActivity) && ((BaseActivity) activity).isActivityResumed();

        // 宿主Activity不在前台时记录播放进度，用于下次进入时恢复
        if (!isResumed && videoView.isPlayerActive()) {
            pendingSeekPos = videoView.getCurrentPosition();
        }
        // The player is released unconditionally, and both dialogs and the scroll tip are closed,
        // so nothing from this page stays on screen.
        videoView.release();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        if (actionSheet != null && actionSheet.isShowing()) {
            actionSheet.dismiss();
        }
        actionSheet = null;

        if (scrollTipShowing) {
            hideScrollTip();
        }
    }

    /**
     * Sets the flag that makes onUserVisible skip autoplay, fetching and exposure reporting.
     */
    public void setSkipNextResume(boolean suppress) {
        resumeSuppressed = suppress;
    }

    public void setVideoInfoVisible(boolean visible) {
        videoInfoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // 1003 is the request code passed to login from the follow tap. After a successful login
        // the button is redrawn and, unless the video is the user's own, the follow proceeds.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    updateFollowButton();
                    if (UserSession.getInstance().getUid() != video.userId) {
                        followUser();
                    }
                    break;

                default:
                    break;
            }
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_user_name: {
				EventReporter.report(activity, new AtClickEvent(pageName));
				OtherUserCenterActivity.start(activity, video.userId);
				break;
			}

			case R.id.tv_location: {
				LocationVideoActivity.start(activity, video.locationCode, video.locationName, video.locationType, pageName);
				EventReporter.report(activity, VideoLbsClickEvent.create(video.videoId, video.locationCode, video.locationName));
				break;
			}

			case R.id.user_avatar: {
				EventReporter.report(activity, AvatarClickEvent.create(pageName, "head", video.userId));
				OtherUserCenterActivity.start(activity, video.userId);
				break;
			}
			
			// The like area toggles: a liked video is unliked, otherwise it is liked with the
			// heart at screen centre.
			case R.id.rl_like: {
                if (video.isLiked) {
                    cancelLike();
                } else {
                    likeAtScreenCenter();
                }
				break;
			}
			
			case R.id.iv_follow: {
				if (UserSession.getInstance().isLoggedIn()) {
					followUser();
				} else {
					LoginActivity.startLoginFromFragment(this, 1003, "");
				}

                // Any follow tap hides the follow tip, whether it leads to following or to login.
                if (userFollowTip.getVisibility() == View.VISIBLE) {
                    userFollowTip.setVisibility(View.GONE);
                }
				break;
			}
			
			case R.id.ll_comment: {
                EventReporter.report(activity, CommentClickEvent.create(video.gcid, video.videoId, pageName, from));
                if (videoListCallback != null) {
                    videoListCallback.onCommentClick(video);
                }
                break;
			}

			case R.id.ll_share: {
				showMoreMenu();
				break;
			}

            case R.id.iv_audio_poster: {
                EventReporter.report(activity, new BgmCoverClickEvent(pageName, video.audioTitle));
                MusicVideoActivity.start(activity, video.audioId, video.audioTitle, video.audioSinger, video.audioPosterUrl);
                break;
            }

            case R.id.tv_tag: {
                EventReporter.report(activity, new TagClickEvent(pageName));
                // Opens the first title tag's topic, but only if the tag array exists and is not
                // empty.
                if ((video.titleTags != null) && (video.titleTags.length > 0)) {
                    TopicVideoActivity.start(activity, video.titleTags[0], 0);
                }
                break;
            }

            case R.id.tv_audio_title: {
                EventReporter.report(activity, new BgmTitleClickEvent(pageName, video.audioTitle));
                MusicVideoActivity.start(activity, video.audioId, video.audioTitle, video.audioSinger, video.audioPosterUrl);
                break;
            }

			default: {
				break;
			}
		}
	}

    /**
     * Decides how to play. No network shows a toast, and an empty videoUrl does nothing. Mobile
     * data with the prompt preference opens the dialog. Otherwise the original URL plays directly
     * when short video is disabled, on mobile data, or when PlayState is prepared; all other cases
     * go through the download library.
     */
    private void playCurrentVideo() {
        if (!ConnectivityUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        } else if (!TextUtils.isEmpty(video.videoUrl)) {
            Uri uri = Uri.parse(video.videoUrl);

            boolean isMobileNetwork = ConnectivityUtils.isMobileNetwork(activity);
            if (isMobileNetwork && PrefsHelper.isShowMobileNetworkDialog()) {
                confirmMobileNetworkPlay(uri, false);
            } else {
                // Reset here, so after a later Wi-Fi loss NetworkChangeReceiver can pause and ask
                // again.
                userConfirmedMobile = false;
                if (!AppConfig.isShortVideoEnabled() || isMobileNetwork || PlayState.getInstance().isPrepared()) {
                    playVideo(uri, false, null);
                    LogUtils.verbose(TAG, "play title=" + video.title + ", origin url=" + uri.toString());

                } else {
                    playWithDownload(uri);
                }
            }
        }
    }

    /**
     * Detaches the tip from whatever parent holds it and clears both fields, which lets playVideo
     * run again.
     */
    private void hideScrollTip() {
        if ((scrollTip != null) && (scrollTip.getParent() != null)) {
            ((ViewGroup) scrollTip.getParent()).removeView(scrollTip);
        }
        scrollTip = null;
        scrollTipShowing = false;
    }

    /**
     * Registered only while the fragment is visible. It pauses an active player and asks again
     * when Wi-Fi is down, mobile data is up, the prompt preference is on and the user has not
     * confirmed mobile playback on this page.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Boolean wifiConnected = (wifiInfo != null) && wifiInfo.isConnected();

            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            Boolean mobileConnected = (mobileInfo != null) && mobileInfo.isConnected();

            // wifi已断开、切到移动网络且正在播放时，暂停并提示
            if (!wifiConnected && mobileConnected && PrefsHelper.isShowMobileNetworkDialog()) {
                if ((videoView != null) && videoView.isPlayerActive() && !VideoDetailFragment.this.userConfirmedMobile) {
                    videoView.pause();
                    confirmMobileNetworkPlay(null, true);
                }
            }
        }
    }

    /**
     * Unregistering any previous receiver first prevents a double registration when onUserVisible
     * runs twice. The filter uses the CONNECTIVITY_CHANGE broadcast action.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterNetworkReceiver();
        }

        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(VideoDetailFragment.this.networkReceiver, intentFilter);
    }

    /**
     * Safe to call repeatedly: the field is nulled after unregistering, so a second call does
     * nothing.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            activity.unregisterReceiver(VideoDetailFragment.this.networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Removing all messages and callbacks stops the main-looper handler from running code after
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 彻底退出才移除掉所有回调Runnable
        mainHandler.removeCallbacksAndMessages(null);
    }

}
