/*
 * Plays one video full screen. onCreate reads its fields from the saved Bundle or the launching
 * Intent, registers with EventBus, and then calls loadVideo. loadVideo asks ShortVideoManager for
 * the remote video and at once builds a SimpleVideoView, with a VideoShareView overlay, from the
 * Uri in the launch data. When a VideoEvent arrives on the main thread, the player switches to the
 * returned URL and starts, and an exposure is reported. Pause and resume stop and restart
 * playback, a share selection builds ShareContent and sends share and play-finished reports, and
 * the PlayerManager singleton is handed this view and released on destroy.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.model.CommentController;
import com.cyvolio.shortvideo.model.ConnectivityHelper;
import com.cyvolio.shortvideo.model.ShareContent;
import com.cyvolio.shortvideo.report.ReportSender;
import com.cyvolio.shortvideo.report.event.PlayFinishedEvent;
import com.cyvolio.shortvideo.report.event.PlayFinishedReporter;
import com.cyvolio.shortvideo.report.event.VideoExposureEvent;
import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.utils.LogUtils;
import com.cyvolio.shortvideo.utils.NetworkUtil;
import com.cyvolio.shortvideo.utils.ToastUtil;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.event.VideoEvent;
import com.cyvolio.shortvideo.video.player.PlayerCallback;
import com.cyvolio.shortvideo.video.player.PlayerManager;
import com.cyvolio.shortvideo.video.player.SimpleVideoView;
import com.cyvolio.shortvideo.video.player.VideoShareView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Full Screen playing activity for video playing
 */
public class FullScreenActivity extends BaseActivity implements View.OnClickListener, PlayerCallback {

    @Override
    protected boolean isSwipeBackEnabled() {
        // Returning false turns off the base class's swipe-back handling for this screen.
        return false;
    }

    /**
     * layout resource of this screen
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen;
    }

    /**
     * Parsed from the "videoId" string extra and stays 0 when that string is missing or empty. It
     * feeds queryRemoteVideo, the share URL and both reports.
     */
    long videoId;
    private String title;
    private String gcid;
    private String size;

    private String tab;
    /**
     * Read from the "formPush" extra with a default of false. When it is true, back press also
     * runs exitToMain.
     */
    boolean formPush = false;
    private Uri videoUri;

    /**
     * Set by onPause only when the video was actually playing, then consumed and cleared by
     * onResume. A video that was already paused therefore stays paused on return.
     */
    private boolean resumeAfterPause = false;
    private ShortVideoManager videoManager;

    /**
     * Performs the actual shares and receives onActivityResult, so share results can be handled.
     */
    private CommentController shareHelper;

    /**
     * player view of this screen
     */
    SimpleVideoView videoView;


    /**
     * {@link VideoShareView} for Share layer display
     */
    VideoShareView shareView;
    // the real video item to be display
    ShortVideo shortVideo;

    boolean playbackStarted = false;

    /**
     * Passed to setTitleAndAutoStart when the player view is built.
     */
    boolean autoPlay = true;
    boolean loadingVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the status bar. The flag is applied before super.onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A non-null Bundle means the activity was recreated, so every value comes from the keys
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            // A missing or empty "uri" is parsed as "", so Uri.parse never receives null.
            videoUri = Uri.parse(TextUtils.isEmpty(savedInstanceState.getString("uri"))?
                            "": savedInstanceState.getString("uri"));
            title = savedInstanceState.getString("title");
            gcid = savedInstanceState.getString("gcid");
            formPush = savedInstanceState.getBoolean("formPush", false);
            tab = savedInstanceState.getString("tab");
            size = savedInstanceState.getString("size");
            String videoIdStr = savedInstanceState.getString("videoId");
            // videoId keeps its default 0 when the saved string is empty.
            if (!TextUtils.isEmpty(videoIdStr)) {
                videoId = Long.parseLong(videoIdStr);
            }
        } else {
            if (getIntent() != null) {
                Intent intent = getIntent();
                videoUri = intent.getData();
                title = intent.getStringExtra("title");
                gcid = intent.getStringExtra("gcid");
                formPush = intent.getBooleanExtra("formPush", false);
                tab = intent.getStringExtra("tab");
                size = intent.getStringExtra("size");
                String videoIdStr = intent.getStringExtra("videoId");
                if (!TextUtils.isEmpty(videoIdStr)) {
                    videoId = Long.parseLong(videoIdStr);
                }
            } else {
                // Without an Intent there is nothing to play, so a toast is shown and setup stops
                // before EventBus registration and player creation.
                ToastUtil.show(this, R.string.error_incomplete_content);
                return;
            }
        }

        // EventBus, register video event handler
        EventBus.getDefault().register(this);

        // videoManager must exist before loadVideo, because loadVideo calls queryRemoteVideo on
        // it.
        videoManager = ShortVideoManager.getInstance(this);
        shareHelper = new CommentController(this);
        // The controller is initialised once here, before any share selection can reach it.
        shareHelper.init();
        loadVideo();
    }
    private void loadVideo() {
        // The Wi-Fi tip is shown only on mobile data, and only when ConnectivityHelper says the
        // tip is due.
        if (NetworkUtil.isMobileNetwork(this) && ConnectivityHelper.shouldShowTip()) {
            ToastUtil.show(this, R.string.tips_main_on_wifi);
        }
        // The result comes back later as a VideoEvent. Meanwhile initVideoView builds the player
        // with the Uri taken from the launch data.
        videoManager.queryRemoteVideo(videoId);
        initVideoView();
    }
    @Override
    protected void onResume() {
        LogUtils.debug("FullScreenActivity", "full on resume");
        super.onResume();
        // Playback restarts only if the video data has arrived, playback was running at pause and
        // the view exists.
        if (shortVideo != null && resumeAfterPause && videoView != null) {
            videoView.start();
        }
        // Cleared in every case, so a later resume without a playing-pause in between does not
        // start playback.
        resumeAfterPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            resumeAfterPause = true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("gcid", gcid);
        outState.putBoolean("formPush", formPush);
        outState.putString("tab", tab);
        outState.putString("size", size);
        // A null Uri is saved as "", which the restore path turns into Uri.parse("").
        outState.putString("uri", videoUri != null ? videoUri.toString() : "");
        // Saved as text and parsed back on restore. An unset id is saved as "0" and comes back as
        // 0.
        outState.putString("videoId", String.valueOf(videoId));

        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and frees the player that PlayerManager holds
        // for this view.
        EventBus.getDefault().unregister(this);
        PlayerManager.getInstance().release();
    }

    /**
     * initialize SimpleVideoView
     */
    private void initVideoView() {
        LogUtils.debug("FullScreenActivity", "full init view");
        FrameLayout container = (FrameLayout) findViewById(R.id.player_container);
        // Releases whatever player PlayerManager held before, and then registers this new view as
        // the current one.
        PlayerManager.getInstance().release();
        shareView = new VideoShareView(this);
        shareView.setShareItemListener(this);
        shareView.setRePlayClickListener(this);
        videoView = new SimpleVideoView(this, 1);
        PlayerManager.getInstance().setVideoView(videoView);
        videoView.setContentUri(videoUri);
        videoView.setTitleAndAutoStart(title, autoPlay);
        // Playback starts from the position PlayerManager reports.
        videoView.setPlayerPosition(PlayerManager.getInstance().getPosition());
        videoView.setPlayPageCallback(new PlayPageListener(this));
        videoView.setErrorListener(new PlayErrorListener(this));
        // The share overlay starts hidden. Its second argument is hasTab's 0/1 flag.
        shareView.updateVisibility(false, hasTab());
        // FrameLayout draws children in the order they are added, so the share overlay, added
        // second, sits above the video.
        container.addView(videoView);
        container.addView(shareView);
    }



    /**
     * Returns 1 when a tab was given and 0 otherwise. For example, tab "hot" gives 1, and null or
     * "" gives 0.
     */
    final int hasTab() {
        return TextUtils.isEmpty(tab)? 0: 1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // For a push launch, exitToMain(false) only finishes and does not start MainActivity.
        if (formPush) {
            exitToMain(false);
        }
    }

    private void exitToMain(boolean toMain) {
        // MainActivity is started only when toMain is true. The activity finishes in both cases.
        if (toMain) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share flow started by CommentController receive its
        // callback.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // This listener is registered only as the share view's replay listener. It hides the
        // overlay and plays the video again from the start.
        shareView.updateVisibility(false, hasTab());
        videoView.restart();
    }

    /**
     * EventBus delivers each posted VideoEvent here on the main thread. An event without a video
     * is ignored.
     */
    public void onEventMainThread(VideoEvent event) {
        if (event.video != null) {
            shortVideo = event.video;
            // The thumbnail URL is kept for the share image.
            thumbUrl = event.video.thumbUrl;
            videoUri = Uri.parse(event.video.videoUrl);
            videoView.setContentUri(videoUri);
            videoView.start();
            // expoVideo takes a list, so the single video is wrapped in a one-element list.
            List<ShortVideo> videos = new ArrayList<>();
            videos.add(event.video);
            videoManager.expoVideo(videos, "push", null);
            // Besides the manager's exposure call, a VideoExposureEvent for the same video is sent
            // with source "push".
            ReportSender.send(this, VideoExposureEvent.create(this, event.video, "push", ""));
        }
    }

    /**
     * Set only when a VideoEvent arrives, so a share made earlier carries a null image URL.
     */
    private String thumbUrl;

    @Override
    public void onShareItemSelected(VideoShareView shareView, int id) {
        String shareUrl = ShareHelper.buildShareUrl(videoId);
        // Stays "" when the id matches none of the cases, and that empty tag is what gets
        // reported.
        String tag = "";
        ShareContent shareContent = new ShareContent();
        shareContent.setUrl(shareUrl);
        shareContent.setImageUrl(thumbUrl);
        shareContent.setTitle(title);
        // Each of the four matched ids sets a report tag and passes a channel index from 0 to 3 to
        // share. Any other id shares nothing but still reaches the reports below.
        switch (id) {
            case 2131100169:
                tag = "wechat";
                shareHelper.share(shareContent, 0);
                break;
            case 2131100172:
                tag = "moments";
                shareHelper.share(shareContent, 1);
                break;
            case 2131099934:
                tag = "qq";
                shareHelper.share(shareContent, 2);
                break;
            case 2131099935:
                tag = "qzone";
                shareHelper.share(shareContent, 3);
                break;
            default:
                break;
        }
        // The share click is recorded only once the video data has arrived, because it needs
        // shortVideo's id and gcid.
        if (shortVideo != null) {
            videoManager.shareVideo(shortVideo.videoId, shortVideo.gcid, "share_click");
        }
        // Sent whether or not a channel matched, using the launch videoId and gcid rather than
        // shortVideo's values.
        ReportSender.send(this, PlayFinishedEvent.create(this, "push",
                "play_finished", tag, "", gcid, videoId));
        // The second report needs shortVideo.isRecommend, so it is skipped until the video data
        // has loaded.
        if (shortVideo != null) {
            PlayFinishedReporter.report("push", "play_finished", tag, "", gcid, videoId,
                    shortVideo.isRecommend);
        }
    }
}
