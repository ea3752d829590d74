/*
 * Hosts one shared SimpleVideoView and a VideoShareView above a list of ShortVideoItemView rows,
 * and places the player over the playing row, in a half-size corner window, or fullscreen.
 * playVideo releases the previous PlayerManager task, records the playing row, position and video,
 * sizes the player, and installs a PlayPageCallback. That callback updates the row, sends start,
 * end_part, end_all and real_play progress reports and StatEvents, and then forwards each event to
 * the outside playPageListener. The flags playStarted, playEnded and loadReported are shared
 * across these callbacks so that each report fires once per play. Scroll handlers recompute the
 * bound fields and apply them through updateLayoutParams; player and shareView are looked up in
 * onFinishInflate, so the other methods depend on inflation having finished.
 */
package com.cyvolio.shortvideo.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.android.shortvideo.ShortVideoTask;
import com.cyvolio.shortvideo.analytics.ActivityLauncher;
import com.cyvolio.shortvideo.analytics.events.StatEvent;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.model.MobileDataConfig;
import com.cyvolio.shortvideo.model.ShareResources;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.player.PlayerManager;
import com.cyvolio.shortvideo.video.player.SimpleVideoView;
import com.cyvolio.shortvideo.video.player.SimpleVideoView.PlayPageCallback;
import com.cyvolio.shortvideo.video.player.VideoShareView;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;

import java.util.List;

/**
 * 视频播放页面
 */
public class VideoFrameLayout extends FrameLayout {

    /**
     * List whose attached children are searched for the playing row. When null, playVideo aligns
     * the player directly to the item view instead of computing small-window bounds.
     */
    private ListView listView;
    /**
     * Passed to ShortVideoManager.getCategoryName to name the page in every progress report and
     * StatEvent.
     */
    private VideoListCategory category;
    private Context context;
    /**
     * The single player view reused for every row, found in onFinishInflate by R.id.video_player.
     */
    private SimpleVideoView player;
    private VideoShareView shareView;

    // 当前播放的位置
    private int playingPosition = -1;
    // 当前播放的短视频数据
    private ShortVideo playingVideo;
    // 当前播放的子视图项
    private ShortVideoItemView playingItemView;

    /**
     * Outside listener that receives each player event after this layout has handled it; every
     * call site checks it for null.
     */
    private PlayPageCallback playPageListener;
    private FullscreenListener fullscreenListener;
    /**
     * Passed unchanged into each StatEvent.
     */
    private String tagName;

    private boolean playStarted = false;     // 是否播放器开始播放,因拖动等有可能会出现多次触发开始或结束
    private boolean playEnded = true;        // 是否播放器已停止播放
    private boolean loadReported = true;     // 是否控制加载时长的上报(play_start到play_real中间的加载时间)
    private long playStartTime;             // play_start上报的时间
    /**
     * True while the player sits in the half-size corner window. updateSmallWindowBounds sets it,
     * enterFullscreen clears it, and the touch listener reads it to decide whether a tap enters
     * fullscreen.
     */
    private boolean smallWindowShowing = false;
    /**
     * When false, updateSmallWindowBounds never shows the corner window, and onScrolled stops
     * playback once the row leaves the visible area.
     */
    private boolean supportSmallWindow = false;
    /**
     * Copied into each StatEvent as the auto-play flag.
     */
    private boolean autoPlay = false;

    public VideoFrameLayout(Context context) {
        this(context, null);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Returns the video view of the attached list child whose position equals playingItemView's
     * position, or null if no child matches. It matches by position rather than by the stored
     * object because a ListView can reuse its row views for other positions.
     */
    private View getPlayingVideoView() {
        if (listView == null || playingItemView == null) {
            return null;
        }
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (child instanceof ShortVideoItemView) {
                ShortVideoItemView itemView = (ShortVideoItemView) child;
                if (itemView.getPosition() == playingItemView.getPosition()) {
                    return itemView.getVideoView();
                }
            }
        }
        return null;
    }

    /**
     * Maps the PlayerManager task status to a code for the real_play event. The result is "0" with
     * no task, a null status or any other status; "1" for INIT or PREDOWNLOADING; "2" for
     * PREDOWNLOADED or FULLDOWNLOADING; and "3" for SUCCESS. For example, a PREDOWNLOADED task
     * gives "2".
     */
    private String getStartPlayStatus() {
        String status = "0";
        if (PlayerManager.getInstance().hasTask()) {
            ShortVideoTask.STATUS taskStatus = PlayerManager.getInstance().getTaskStatus();
            if (taskStatus != null) {
                switch (taskStatus) {
                    case INIT:
                    case PREDOWNLOADING:
                        status = "1";
                        break;
                    case PREDOWNLOADED:
                    case FULLDOWNLOADING:
                        status = "2";
                        break;
                    case SUCCESS:
                        status = "3";
                        break;
                    default:
                        status = "0";
                }
            }
        }
        return status;
    }

    /**
     * Window y coordinate of this layout's top edge. Subtracting it from a row's window y converts
     * that y into this layout's coordinates, which the bound fields use.
     */
    private int getTopPositionOfVideo() {
        int[] outLocation = new int[2];
        getLocationInWindow(outLocation);
        return outLocation[1];
    }

    /**
     * Asks for confirmation before playing over mobile data. If the box is ticked when the user
     * confirms, the tip is turned off for later plays; confirming also hides the share view and
     * restarts the player. Cancel only dismisses the dialog.
     */
    private void showMobileNetworkDialog() {
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_dialog_checkbox, null, true);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        checkBox.setChecked(false);

        builder.setTitle(R.string.mobile_network_dialog_title).setMessage(R.string.mobile_network_dialog_tip)
                .setView(v).setNegativeButton(R.string.mobile_network_dialog_cancle, null)
                .setPositiveButton(R.string.mobile_network_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkBox.isChecked()) {
                            MobileDataConfig.setMobileNetworkTipEnabled(false);
                        }
                        shareView.updateVisibility(false, 1);
                        player.restart();
                    }
                }).create().show();
    }

    /**
     * In fullscreen the player fills this layout. Otherwise its size and margins come from the
     * four bound fields, so callers update those fields before calling this.
     */
    private void updateLayoutParams() {
        if (player.isFullscreen()) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            player.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(boundRight - boundLeft, boundBottom - boundTop);
            layoutParams.leftMargin = boundLeft;
            layoutParams.topMargin = boundTop;
            player.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the decoded size and rotation when both dimensions are non-zero, and otherwise falls
     * back to the ShortVideo width and height. For example, 1920x1080 with rotation 90 returns
     * true, and the same size with rotation 0 returns false; a square frame counts as portrait.
     * With no player or video it returns false, so enterFullscreen then picks landscape.
     */
    private boolean isPortrait() {
        if (player == null || playingVideo == null) {
            return false;
        }

        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        int rotation = player.getVideoRotation();
        if (videoWidth != 0 && videoHeight != 0) {
            if (rotation == 90 || rotation == 270) {
                return videoWidth > videoHeight;
            } else {
                return videoWidth <= videoHeight;
            }
        } else {
            return playingVideo.width <= playingVideo.height;
        }
    }

    /**
     * Shorthand that plays without the Wi-Fi pre-download flag and without a pre-download status.
     */
    public void playVideo(final ShortVideoItemView itemView, final Uri uri, long restoreMilliseconds,
                    final String title, int position, final boolean showShare) {
        playVideo(itemView, uri, restoreMilliseconds, title, position, showShare, false, null);
    }

    public void playVideo(final ShortVideoItemView itemView, Uri uri, long restoreMilliseconds,
                    final String title, int position, final boolean showShare, boolean isWifiPre, ShortVideoTask.STATUS preDownloadStatus) {
        Logger.log("VideoFrameLayout", "playVideo release before play");
        // The previous task is released first so the shared player is not bound to two rows, and
        // then the new row, view, uri and pre-download state are handed to PlayerManager.
        PlayerManager.getInstance().release();
        playingItemView = itemView;
        playingPosition = position;
        playingVideo = itemView.getShortVideo();

        PlayerManager.getInstance().setItemView(itemView);
        PlayerManager.getInstance().setVideoView(player);
        PlayerManager.getInstance().setUri(uri);
        PlayerManager.getInstance().setWifiPre(isWifiPre);
        PlayerManager.getInstance().setStatus(preDownloadStatus);

        itemView.setHasPlay(true);
        // The player shows the row's thumbnail drawable when the row has a thumbnail view.
        if (itemView.getThumbView() != null) {
            Drawable background = itemView.getThumbView().getDrawable();
            player.setThumbDrawable(background);
        }

        final ShortVideo shortVideo = itemView.getShortVideo();

        player.setVisibility(View.VISIBLE);
        // Outside fullscreen the player is placed over the row: with small-window bounds when a
        // list is attached, otherwise with the item's own bounds.
        if (!player.isFullscreen()) {
            if (listView != null) {
                updateSmallWindowBounds();
            } else {
                updateBoundsToItem();
            }
        }

        player.setContentUri(uri);
        // length is in seconds, so a 30-second video accepts restore points from 1 to 29999 ms. A
        // restore point of 0, or one of 30000 ms or more, starts from 0 instead.
        if (restoreMilliseconds > 0 && restoreMilliseconds < shortVideo.length * 1000L) {
            player.setPlayerPosition(restoreMilliseconds);
        } else {
            player.setPlayerPosition(0);
        }

        // Auto-start is on only when original equals 1.
        player.setTitleAndAutoStart(title, playingVideo.original == 1);

        itemView.setPlayed(false);
        itemView.getEncryptLayout().setVisibility(GONE);

        // Resets the report flags for the new video. Because loadReported is false, the next
        // onPrepared reports real_play once, and until then onError shows a failure toast.
        playStarted = false;
        loadReported = false;
        playEnded = true;
        // The callback captures this call's itemView and shortVideo, so events are reported
        // against the video that was passed here, even if the row is later rebound.
        player.setPlayPageCallback(new PlayPageCallback() {
            @Override
            public void onProgress(long position, long total) {
                if (playPageListener != null) {
                    playPageListener.onProgress(position, total);
                }
            }

            @Override
            public void onRestarted() {
                Logger.log("VideoFrameLayout", "onStart");
                if (!playStarted) {
                    ShortVideoManager shortVideoManager = ShortVideoManager.getInstance(context.getApplicationContext());
                    String videoListPageName = ShortVideoManager.getCategoryName(category);
                    shortVideoManager.reportPlayProgress(shortVideo.videoId, shortVideo.gcid, "start", 0, 0);

                    StatEvent statEvent = StatEvent.create(context, shortVideo, videoListPageName, "", tagName,
                                    "start", 0L, 0L, autoPlay, 0L, null);
                    ActivityLauncher.report(context, statEvent);

                }
                playStarted = true;
                playEnded = false;
                loadReported = false;
                playStartTime = System.currentTimeMillis();

                if (playPageListener != null) {
                    playPageListener.onRestarted();
                }
            }

            @Override
            public void onStarted() {
                if (playStarted) {
                    Logger.log("VideoFrameLayout", "onReleased");
                    // Compares object identity, because the row may now show a different video.
                    if (itemView.getShortVideo() == shortVideo) {
                        itemView.setPlayed(shortVideo.isPlayed && shareViewEnabled);
                        itemView.setPlayVisible(!shortVideo.isPlayed || !shareViewEnabled);
                        itemView.setHasPlay(false);
                    }
                    playingItemView = null;
                    playingPosition = -1;

                    long videoLength = 0;
                    long playPosition = 0;
                    if (player != null) {
                        player.setVisibility(View.GONE);
                        // Duration and position are in milliseconds and are converted to whole
                        // seconds; for example, 65400 becomes 65.
                        videoLength = player.getDuration() / 1000;
                        playPosition = player.getCurrentPosition() / 1000;
                    }

                    // 是否已播放完成
                    if (!playEnded) {
                        String videoListPageName = ShortVideoManager.getCategoryName(category);
                        ShortVideoManager shortVideoManager = ShortVideoManager.getInstance(context.getApplicationContext());
                        shortVideoManager.reportPlayProgress(shortVideo.videoId, shortVideo.gcid,
                                        "end_part", videoLength, playPosition);

                        StatEvent statEvent = StatEvent.create(context, shortVideo, videoListPageName, "", tagName,
                                        "end_part", videoLength, playPosition, autoPlay, 0L, null);
                        ActivityLauncher.report(context, statEvent);
                    }

                    playStarted = false;
                    playEnded = true;
                    if (playPageListener != null) {
                        playPageListener.onStarted();
                    }
                }
            }

            @Override
            public void onEnded() {
                Logger.log("VideoFrameLayout", "onEnded");
                shortVideo.isPlayed = true;
                boolean fullscreen = player.isFullscreen();
                player.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
                shareView.updateVisibility(fullscreen && shareViewEnabled, 1);
                final int shareType = ShareResources.getShareType();
                if (fullscreen && shareViewEnabled && showShare) {
                    shareView.highlightItem(shareType);
                }
                itemView.setHasPlay(false);
                if (!fullscreen) {
                    playingItemView = null;
                    playingPosition = -1;
                    PlayerManager.getInstance().setItemView((ShortVideoItemView) null);
                }
                // With sharing enabled, the row shows its played state and hides the play button;
                // otherwise the play button is shown again.
                itemView.setPlayVisible(!shareViewEnabled);
                itemView.setPlayed(shareViewEnabled);

                // Inline, the highlight goes to the row's own share view; in fullscreen it went to
                // the overlay share view above.
                if (!fullscreen && shareViewEnabled && showShare) {
                    itemView.getShareView().highlightItem(shareType);
                }

                String videoListPageName = ShortVideoManager.getCategoryName(category);
                long videoLength = player.getDuration() / 1000;
                ShortVideoManager shortVideoManager = ShortVideoManager.getInstance(context.getApplicationContext());
                shortVideoManager.reportPlayProgress(shortVideo.videoId, shortVideo.gcid,
                                "end_all", videoLength, videoLength);

                StatEvent statEvent = StatEvent.create(context, shortVideo, videoListPageName, "", tagName,
                                "end_all", videoLength, videoLength, autoPlay, 0L, null);
                ActivityLauncher.report(context, statEvent);

                playEnded = true;
                playStarted = false;

                if (playPageListener != null) {
                    playPageListener.onEnded();
                }
            }

            @Override
            public void onPaused() {
                Logger.log("VideoFrameLayout", "clickPause");
                if (playPageListener != null) {
                    playPageListener.onPaused();
                }
            }

            @Override
            public void onResumed() {
                Logger.log("VideoFrameLayout", "clickPlay");
                if (playPageListener != null) {
                    playPageListener.onResumed();
                }
            }

            @Override
            public void onSeeked() {
                Logger.log("VideoFrameLayout", "onRestart");

                if (!playStarted) {
                    ShortVideoManager shortVideoManager = ShortVideoManager.getInstance(context.getApplicationContext());
                    String videoListPageName = ShortVideoManager.getCategoryName(category);
                    shortVideoManager.reportPlayProgress(shortVideo.videoId, shortVideo.gcid, "start", 0, 0);

                    StatEvent statEvent = StatEvent.create(context, shortVideo, videoListPageName, "", tagName,
                                    "start", 0L, 0L, autoPlay, 0L, null);
                    ActivityLauncher.report(context, statEvent);
                }
                playStarted = true;
                playEnded = false;
                loadReported = false;
                playStartTime = System.currentTimeMillis();

                if (playPageListener != null) {
                    playPageListener.onSeeked();
                }
            }

            @Override
            public void onPrepared() {
                Logger.log("VideoFrameLayout", "onReady");

                shareView.updateVisibility(false, 1);
                itemView.setPlayed(false);

                if (!loadReported) {
                    loadReported = true;
                    ShortVideoManager shortVideoManager = ShortVideoManager.getInstance(context.getApplicationContext());
                    String videoListPageName = ShortVideoManager.getCategoryName(category);
                    final long costTime = System.currentTimeMillis() - playStartTime;
                    // Clearing the start time, together with loadReported, marks this load as
                    // already measured.
                    playStartTime = 0;
                    shortVideoManager.reportPlayProgress(shortVideo.videoId, shortVideo.gcid, "real_play", 0, 0);
                    String preDownloadStatus = getStartPlayStatus();
                    StatEvent statEvent = StatEvent.create(context, shortVideo, videoListPageName, "", tagName,
                                    "real_play", 0L, 0L, autoPlay, costTime, preDownloadStatus);
                    ActivityLauncher.report(context, statEvent);

                    Logger.log("VideoFrameLayout", "play video load time " + costTime);
                }

                if (playPageListener != null) {
                    playPageListener.onPrepared();
                }
            }

            @Override
            public void onRetry() {
                Logger.log("VideoFrameLayout", "doFullscreen");

                if (player.isFullscreen()) {
                    exitFullscreen();
                } else {
                    enterFullscreen();
                }

                if (playPageListener != null) {
                    playPageListener.onRetry();
                }
            }
        });

        player.setErrorListener(new SimpleVideoView.ErrorListener() {
            @Override
            public void onError(Exception e) {
                Logger.log("VideoFrameLayout", e.toString());
                // A failure before the first onPrepared of the current start shows a toast and
                // releases the player; later errors are only logged.
                if (!loadReported) {
                    ToastUtils.show(context, R.string.video_play_failed);
                    player.release();
                }
            }
        });

        player.start();
    }

    public boolean isPlayStarted() {
        return playStarted;
    }

    public boolean isFullscreen() {
        return player.isFullscreen();
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        if (PlayerManager.getInstance().getPlayer() == player) {
            PlayerManager.getInstance().release();
        }

        player.setVisibility(View.GONE);
        player.stopRollComments();

        if (playingItemView != null) {
            playingItemView.setHasPlay(false);
        }
        if (playingItemView != null && playingVideo != null && playingItemView.getShortVideo() == playingVideo) {
            playingItemView.setPlayed(playingVideo.isPlayed);
        }

        playingPosition = -1;
        playingVideo = null;
        playingItemView = null;
    }

    /**
     * Does nothing in fullscreen. Without small-window support, playback stops when the row leaves
     * this layout's visible area or its position is outside the list's visible range. The header
     * count is subtracted so that list positions compare with data positions. If the player is
     * still visible afterwards, it is repositioned.
     */
    public void onScrolled() {
        if (!isFullscreen()) {
            // 播放项滑出可见区域时停止播放
            if (!supportSmallWindow && player != null && player.hasPlayer() && playingItemView != null) {
                int[] location = new int[2];
                View videoView = getPlayingVideoView();
                if (videoView != null) {
                    videoView.getLocationInWindow(location);
                }
                // When the playing row isn't attached, location stays {0, 0}, so its top is taken
                // as window y 0.
                int locTop = location[1];
                int toolBarTop = getTopPositionOfVideo();
                int toolBarBottom = getTopPositionOfVideo() + getHeight();
                int firstVisibleIndex = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                int lastVisibleIndex = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                // Example: with the layout top at 100 and height 800, its bottom is 900. A row top
                // at 950 stops playback, and so does a row at -300 with height 300, whose bottom 0
                // is above 100.
                if (locTop > toolBarBottom || locTop + playingItemView.getVideoView().getHeight() < toolBarTop ||
                                playingPosition < firstVisibleIndex || playingPosition > lastVisibleIndex) {
                    stopPlaying();
                }
            }

            // 更新位置
            if (player != null && player.getVisibility() == VISIBLE) {
                updateSmallWindowBounds();
            }
        }
    }

    /**
     * Computes the player rectangle in this layout's coordinates. It follows the playing row while
     * that row is on screen, and otherwise places the player in the bottom-right corner window
     * when small windows are supported.
     */
    public void updateSmallWindowBounds() {
        if (playingItemView == null) {
            return;
        }
        int firstVisibleIndex = 0;
        int lastVisibleIndex = 0;
        // The first index is clamped to 0 because header rows can make the difference negative;
        // without a list, both indexes are 0.
        firstVisibleIndex = listView == null ? 0 : Math.max(listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(), 0);
        lastVisibleIndex = listView == null ? 0 : listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        int[] location = new int[2];
        View playingVideoView = getPlayingVideoView();
        if (playingVideoView != null) {
            playingVideoView.getLocationInWindow(location);
        }
        // When the row isn't attached, the stored item's video view still gives the width and
        // height.
        View sizeView = playingVideoView != null ? playingVideoView : playingItemView.getVideoView();

        int locTop = playingVideoView == null ? 0 : location[1];
        int locTopBottom = locTop - getTopPositionOfVideo() + (playingVideoView == null ? 0 : playingVideoView.getHeight());

        int top = locTop - getTopPositionOfVideo();;
        int left = 0;
        int right = left + (sizeView == null ? 0 : sizeView.getWidth());
        int bottom = locTopBottom;

        boolean showWindow = true;
        // Inside the visible range, the first visible row shows the window only once its bottom
        // edge is at or above this layout's top. The last visible row shows it only once its top
        // is at or below this layout's bottom, and middle rows never show it. A position outside
        // the range shows the window.
        if (playingPosition >= firstVisibleIndex && playingPosition <= lastVisibleIndex) {
            if (playingPosition == firstVisibleIndex) {
                showWindow = locTopBottom > 0 ? false : true;
            } else if (playingPosition == lastVisibleIndex) {
                showWindow = locTop - getTopPositionOfVideo() < getHeight() ? false : true;
            } else {
                showWindow = false;
            }
        }
        showWindow = supportSmallWindow ? showWindow : false;
        // Example: with a layout height of 1000 and a 720x400 sizeView, the window spans top 800,
        // bottom 1000, left 360 and right 720.
        if (showWindow) {
            // 小窗口：半宽半高，位于右下角
            top = getHeight() - (sizeView == null ? 0 : (sizeView.getHeight() >> 1));
            bottom = getHeight();
            left = (left + right) >> 1;
        }

        smallWindowShowing = showWindow;
        if (smallWindowShowing) {
            player.hideController();
        }

        // Re-layout happens only when a bound changes, so a scroll event that doesn't move the row
        // causes no layout request.
        if (boundLeft != left || boundTop != top || boundRight != right || boundBottom != bottom) {
            boundLeft = left;
            boundTop = top;
            boundRight = right;
            boundBottom = bottom;

            updateLayoutParams();
        }
    }

    /**
     * Realigns a visible, non-fullscreen player with its row, using the item's bounds rather than
     * the small-window logic.
     */
    public void resumeOnRestart() {
        if (!isFullscreen() && player != null && player.getVisibility() == VISIBLE) {
            updateBoundsToItem();
        }
    }

    /**
     * Uses the item view's window position with its video view's size. Unlike
     * updateSmallWindowBounds, it also applies the window x. Example: an item at window (0, 500),
     * a layout top of 200 and a 720x405 video give bounds 0, 300, 720, 705.
     */
    public void updateBoundsToItem() {
        if (playingItemView != null) {
            View videoView = playingItemView.getVideoView();
            int[] location = new int[2];
            playingItemView.getLocationInWindow(location);
            int width = videoView.getWidth();
            int height = videoView.getHeight();

            int left = 0 + location[0];
            int top = 0 + location[1] - getTopPositionOfVideo();
            int right = left + width;
            int bottom = top + height;

            if (boundLeft != left || boundTop != top || boundRight != right || boundBottom != bottom) {
                boundLeft = left;
                boundTop = top;
                boundRight = right;
                boundBottom = bottom;

                updateLayoutParams();
            }
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public ShortVideo getPlayingVideo() {
        return playingVideo;
    }

    public ShortVideoItemView getPlayingVideoItemView() {
        return playingItemView;
    }

    public SimpleVideoView getVideoView() {
        return player;
    }

    public VideoShareView getViewShareView() {
        return shareView;
    }

    /**
     * Last applied player rectangle in this layout's coordinates, kept so unchanged bounds skip
     * setLayoutParams. exitFullscreen reuses them without recomputing.
     */
    private int boundLeft;
    private int boundTop;
    private int boundRight;
    private int boundBottom;

    /**
     * Selects view mode 1 for landscape and 0 for portrait. The fullscreen flag is set before
     * updateLayoutParams so the player fills the layout, and the share view header then shows the
     * video title.
     */
    public void enterFullscreen() {
        smallWindowShowing = false;
        boolean landscape = !isPortrait();
        player.setViewMode(landscape ? 1 : 0);
        player.setFullscreen(true);
        updateLayoutParams();
        player.updateControllerState();

        if (playingVideo != null) {
            shareView.setHeaderVisible(true, playingVideo.title);
        }

        if (fullscreenListener != null) {
            fullscreenListener.onEnterFullscreen(landscape);
        }
    }

    /**
     * Returns to view mode 0 and re-lays out the player with the stored bounds. The share view is
     * hidden, and the player stays visible only if it hasn't been released.
     */
    public void exitFullscreen() {
        player.setViewMode(0);
        player.setFullscreen(false);
        updateLayoutParams();
        shareView.updateVisibility(false, 1);
        player.setVisibility(player.isReleased() ? GONE : VISIBLE);

        boolean landscape = !isPortrait();
        if (fullscreenListener != null) {
            fullscreenListener.onExitFullscreen(landscape);
        }
        player.updateControllerState();
    }

    /**
     * Acts only when the context is an Activity, applying the value to the window's decor view.
     */
    public void hideSystemUi() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getWindow().getDecorView();
            view.setSystemUiVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both views must exist in the inflated layout; the listeners below and most public
        // methods use them.
        player = (SimpleVideoView) findViewById(R.id.video_player);
        shareView = (VideoShareView) findViewById(R.id.video_share);
        // On touch down, a tap on the corner window enters fullscreen, and any other tap toggles
        // the controller. The event is consumed in fullscreen or in the corner window; inline it
        // returns false so other handlers still receive it.
        player.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!player.isFullscreen() && smallWindowShowing) {
                        enterFullscreen();
                    } else {
                        player.toggleController();
                    }
                }
                if (player.isFullscreen() || smallWindowShowing) {
                    return true;
                }
                return false;
            }
        });
        shareView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (player.isFullscreen() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // In fullscreen, this stops the parent from intercepting the gesture, so
                    // touches stay with the share view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        shareView.setRePlayClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay checks the network first: with no network it shows a toast, on mobile
                // data with the tip enabled it asks first, and otherwise it restarts at once.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                } else if (NetworkUtils.isMobileNetwork(context) && MobileDataConfig.isMobileNetworkTipEnabled()) {
                    showMobileNetworkDialog();
                } else {
                    shareView.updateVisibility(false, 1);
                    player.restart();
                }
            }
        });
        this.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only fullscreen reacts when the system bars become visible. The runnable checks
                // the state again because fullscreen may have ended within the 4000 ms delay.
                if (visibility == View.VISIBLE && isFullscreen()) {
                    // 延迟后，若仍全屏且activity未结束，再次隐藏系统栏
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFullscreen() && context instanceof Activity && !((Activity) context).isFinishing()) {
                                hideSystemUi();
                            }
                        }
                    }, 4000);
                }
            }
        });

        // The share view starts hidden, before any video has ended.
        shareView.updateVisibility(false, 1);
        // Back leaves fullscreen if needed, and then notifies the outside listener through
        // onRetry.
        shareView.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isFullscreen()) {
                    exitFullscreen();
                }
                if (playPageListener != null) {
                    playPageListener.onRetry();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                    int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCategory(VideoListCategory category) {
        this.category = category;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setOnFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    public void setPlayPageCallback(PlayPageCallback listener) {
        playPageListener = listener;
    }

    /**
     * Lets a caller set the playing row without playVideo. onScrolled and updateSmallWindowBounds
     * compare this value with the visible indexes.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public void setPlayingVideoItemView(ShortVideoItemView itemView) {
        playingItemView = itemView;
    }

    /**
     * Ignored when the player hasn't been found yet.
     */
    public void setRollComments(List<VideoCommentListResponse.CommentResp> rollComments) {
        if (player != null) {
            player.setRollComments(rollComments);
        }
    }

    /**
     * Defaults to true. It decides whether an ended video shows the share view and the played
     * state, or shows the play button again.
     */
    private boolean shareViewEnabled = true;
    public void setShareViewEnable(boolean shareEnabled) {
        shareViewEnabled = shareEnabled;
    }

    public void setSupportSmallWindowMode(boolean support) {
        supportSmallWindow = support;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * No-op implementations of every PlayPageCallback method, so a subclass overrides only the
     * events it needs.
     */
    public static abstract class PlayPageCallbackAdapter implements PlayPageCallback {
        @Override
        public void onProgress(long position, long total) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onEnded() {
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
        public void onSeeked() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onRetry() {
        }
    }

    /**
     * The landscape flag is computed as the inverse of isPortrait at the moment of each call.
     */
    public static interface FullscreenListener {
        public void onEnterFullscreen(boolean landscape);
        public void onExitFullscreen(boolean landscape);
    }
}
