/*
 * Full-screen opening page that shows one Opening, either an image or a looping video, read from
 * the launching intent, reports campaign and playback analytics, and then hands over to
 * MainActivity. onCreate validates the extra through isValidOpening and falls back to MainActivity
 * if it fails; setupViews then builds either the image branch or the video branch. For video,
 * playback starts in every onResume through playVideo and is released in every onPause, with the
 * position kept across a trip to the background. The screen is left through onBackPressed (skip
 * button, timer message 102, image or playback error) or through onPlayClicked, which opens the
 * opening's jump target, possibly after a login round trip that returns in onActivityResult with
 * request code 1001.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import cn.sybedor.android.R;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.cyvolio.shortvideo.analytics.event.CampaignClickEvent;
import com.cyvolio.shortvideo.analytics.event.CampaignShowEvent;
import com.cyvolio.shortvideo.analytics.event.FileExpoEvent;
import com.cyvolio.shortvideo.analytics.event.FilePlayEvent;
import com.cyvolio.shortvideo.analytics.event.OpenScreenClickEvent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppLog;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.operation.OperationLauncher;
import com.cyvolio.shortvideo.operation.open.Opening;
import com.cyvolio.shortvideo.operation.open.OpeningManager;
import com.cyvolio.shortvideo.video.player.VideoView;

/**
 * 开屏引导页面
 */
public class OpeningActivity extends BaseActivity
        implements View.OnClickListener, VideoView.VolumeChangeListener {
    /**
     * Acts only on what 102, the auto-dismiss message posted by setupViews and removed by
     * onPlayClicked and onBackPressed; when it arrives, the screen is left exactly as if back were
     * pressed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 102) {
                onBackPressed();
            }
        }
    };
    /**
     * Set in onCreate; the video playback callbacks report their events with it rather than with
     * the activity.
     */
    private Context appContext;
    /**
     * Filled in by isValidOpening; the other methods dereference it without a null check, so they
     * rely on onCreate having passed validation.
     */
    private Opening opening;
    private SimpleDraweeView imageView;
    private VideoView videoView;
    private View volumeButton;
    /**
     * False when playback begins through onStart and true when it begins through onRestart; every
     * FilePlayEvent carries the current value.
     */
    private boolean playedByUser = false;
    // 如果是在后台回来，保留现场
    private long savedPosition = 0;

    /**
     * The Opening travels as a serializable extra under the key "opening", which is the key
     * isValidOpening reads back.
     */
    public static void start(Context ctx, Opening opening) {
        Intent intent = new Intent(ctx, OpeningActivity.class);
        intent.putExtra("opening", opening);
        ctx.startActivity(intent);
    }

    /**
     * Routes the found view's clicks into onClick; if the view is absent, nothing is bound and
     * null is returned.
     */
    private View findAndBindClick(int resId) {
        View v = ViewUtils.findActivityView(this, resId);
        if (v != null)
            v.setOnClickListener(this);
        return v;
    }

    /**
     * Whether the Opening passed in the intent is valid: it must be non-null, be a video or an
     * image, and have the uri of its type (VideoUri/ImageUri).
     *
     * @return true if the Opening is valid, false otherwise
     */
    private boolean isValidOpening() {
        // Any exception, whether from reading or casting the extra or from OpeningManager, counts
        // as an invalid opening, so onCreate falls back to MainActivity.
        try {
            opening = (Opening) getIntent().getSerializableExtra("opening");
            // Example: a video opening whose video uri is null fails the third clause and returns
            // false, as does an opening that is neither video nor image.
            if (opening == null
                    || (!opening.isOpenVideo() && !opening.isOpenImage())
                    || (opening.isOpenVideo() && opening.getVideoUri() == null)
                    || (opening.isOpenImage() && opening.getImageUri() == null)) {
                return false;
            }

            // startMethod 为 2 时，标记该开屏已被使用
            if (opening.startMethod == 2) {
                OpeningManager.getInstance(this).updatePlayed(opening, true);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return R.layout.activity_opening;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected boolean useTintStatusBar() {
        return false;
    }

    private void setupViews() {
        imageView = ViewUtils.findActivityView(this, R.id.image_view);
        volumeButton = findAndBindClick(R.id.video_volume);
        volumeButton.setSelected(true);// first set up as volume on
        videoView = ViewUtils.findActivityView(this, R.id.video_view);
        // With looped play the video keeps repeating for as long as the screen stays up, until the
        // timer, skip or a click ends it.
        videoView.setScaleType(VideoView.ScaleType.FIT_WIDTH);
        videoView.setLoopedPlay(true);
        videoView.setVideoVolume(true);// First set up video as sounded
        // The listener keeps the volume button's selected state matched to the player's actual
        // volume through onVolumeChanged.
        videoView.setVolumeChangedListener(this);

        // Image openings hide the volume button and the video view; the image becomes clickable
        // only when OperationLauncher.canLaunch accepts the jump type and url, so otherwise a tap
        // does nothing.
        if (opening.isOpenImage()) {
            volumeButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            // 设置图片
            if (OperationLauncher.canLaunch(this, opening.jumpType, opening.jumpUrl)) {
                imageView.setOnClickListener(this);
            }

            Uri imageUri = opening.getImageUri();
            // Reuses the view's previous controller; if the image fails to load, the screen is
            // left at once through onBackPressed.
            com.facebook.drawee.interfaces.DraweeController ctrl = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setOldController(imageView.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            if (throwable != null)
                                AppLog.debug("OpeningActivity", throwable.getMessage());
                            onBackPressed();
                        }
                    }).build();
            imageView.setController(ctrl);
            // For an image the show event fires once, here; for a video it fires in playVideo on
            // every resume. Default openings report the id "-1", all others report opening.id.
            EventReporter.report(
                    this, new CampaignShowEvent("open_screen", "open_screen", opening.isDefault ? "-1" : opening.id));
        } else if (opening.isOpenVideo()) {
            imageView.setVisibility(View.GONE);
            // 设置视屏
            if (OperationLauncher.canLaunch(this, opening.jumpType, opening.jumpUrl)) {
                videoView.setOnClickListener(this);
            }

            // The callback's fields track one play session: started/stopped make "start" fire once
            // per session and make "end_part" fire only while a session is open, and
            // realPlayCounted limits "real_play" to one report per start.
            videoView.setPlayPageCallback(new VideoView.PlayPageCallback() {
                boolean started = false;
                boolean stopped = true;
                boolean realPlayCounted = true;
                long startTime;

                @Override
                public void onStart() {
                    playedByUser = false;
                    // Example: onStart reports "start" and sets started; a second onStart before
                    // onReleased or onEnded sends no second "start" but still resets startTime.
                    if (!started) {
                        EventReporter.report(appContext,
                                FilePlayEvent.createOpeningPlay(opening,
                                        "start", 0, 0, 0, playedByUser));
                    }
                    started = true;
                    stopped = false;
                    realPlayCounted = false;
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onProgress(long currentPos, long total) {
                }

                @Override
                public void onError(Exception ex) {
                    if (ex != null) {
                        AppLog.debug("OpeningActivity", ex.getMessage());
                    }
                    onBackPressed();
                }

                @Override
                public void onRestart() {
                    playedByUser = true;
                    if (!started) {
                        EventReporter.report(appContext,
                                FilePlayEvent.createOpeningPlay(opening,
                                        "start", 0, 0, 0, playedByUser));
                    }
                    started = true;
                    stopped = false;
                    realPlayCounted = false;
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onClickPlay() {
                }

                @Override
                public void onClickPause() {
                }

                @Override
                public void onReleased(long currentPosition, long duration) {
                    // Example: a release at 12,345 ms of a 30,000 ms video reports duration 30 and
                    // position 12, because integer division truncates the milliseconds.
                    if (started && !stopped) {
                        long ypos = currentPosition / 1000L;
                        long xdur = duration / 1000L;
                        EventReporter.report(appContext,
                                FilePlayEvent.createOpeningPlay(opening,
                                        "end_part", xdur, ypos, 0, playedByUser));
                    }
                    started = false;
                    stopped = true;
                }

                @Override
                public void onReady() {
                    // Example: if onReady arrives 800 ms after onStart set startTime, "real_play"
                    // is reported with elapsed 800; further onReady calls are ignored until the
                    // next start.
                    if (!realPlayCounted) {
                        realPlayCounted = true;
                        long elapsed = System.currentTimeMillis() - startTime;
                        startTime = 0L;

                        EventReporter.report(appContext,
                                FilePlayEvent.createOpeningPlay(opening,
                                        "real_play", 0, 0, elapsed, playedByUser));
                    }
                }

                @Override
                public void onEnded(long duration) {
                    // Reports the position as equal to the duration and closes the session, so the
                    // next onStart or onRestart sends a fresh "start".
                    long xdur = duration / 1000L;
                    EventReporter.report(appContext,
                            FilePlayEvent.createOpeningPlay(opening,
                                    "end_all", xdur, xdur, 0, playedByUser));
                    started = false;
                    stopped = true;
                }
            });
        }

        // The skip button goes through onClick, which reports "entrance" and then leaves through
        // onBackPressed.
        findAndBindClick(R.id.btn_skip);

        // 设置定时器来跳过开屏页面
        if (opening.inMethod == 1 && opening.showTime > 0) {
            // 在展示时长之外再加500ms的延时
            long delayMs = opening.showTime * 1000 + 500;
            // Example: showTime 3 gives 3 * 1000 + 500 = 3500 ms before message 102 triggers
            // onBackPressed.
            handler.sendEmptyMessageDelayed(102, delayMs);
        }
    }

    private void playVideo() {
        // Called from every onResume, so the show and exposure events below repeat each time the
        // screen returns from the background.
        Uri uri = opening.getVideoUri();
        if (uri != null) {
            videoView.setContentUri(uri);
            videoView.start();
        }

        EventReporter.report(this,
                new CampaignShowEvent("open_screen", "open_screen", opening.isDefault ? "-1" : opening.id));
        EventReporter.report(this, FileExpoEvent.createOpeningExpo(opening));
    }

    @Override
    public void onVolumeChanged(boolean on) {
        volumeButton.setSelected(on);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view:
            case R.id.video_view:
                EventReporter.report(this,
                        new CampaignClickEvent("open_screen", "open_screen", opening.isDefault ? "-1" : opening.id));
                onPlayClicked();
                break;
            case R.id.video_volume:
                // The selected state mirrors the current volume, so the opposite value is
                // requested; the button itself is updated afterwards through onVolumeChanged, not
                // here.
                boolean requestedVolumSated = !volumeButton.isSelected();
                videoView.setVideoVolume(requestedVolumSated);
                EventReporter.report(this, OpenScreenClickEvent.create("mute"));
                break;
            case R.id.btn_skip:
                EventReporter.report(this, OpenScreenClickEvent.create("entrance"));
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started by onPlayClicked with code 1001 that succeeds continues to the
        // jump. On a cancelled login the user stays here, and because onPlayClicked already
        // removed the timer, the screen no longer dismisses itself.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 等待成功登陆后，再给正式跳转
            OperationLauncher.launchWithMain(this, opening.jumpType, opening.jumpUrl, opening.jumpTitle);
            videoView.release();
            finish();
        }
    }

    private void onPlayClicked() {
        if (opening.inMethod == 1 && opening.showTime > 0) {
            // The timer is removed first, so it cannot close the screen during the jump or while
            // login is under way.
            handler.removeMessages(102);
        }
        // 是否需要登陆才能跳转,
        boolean isLogin = UserSession.getInstance().isLoggedIn();
        if (opening.needLogin && !isLogin) {
            // Request code 1001 is the one onActivityResult matches before it performs the
            // deferred jump.
            LoginActivity.startLoginFromActivity(OpeningActivity.this, 1001, "");
        } else {
            OperationLauncher.launchWithMain(this, opening.jumpType, opening.jumpUrl, opening.jumpTitle);
            videoView.release();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Returning before setupViews leaves the view fields unset for an invalid opening.
        if (!isValidOpening()) {
            openActivity(MainActivity.class);
            finish();
            return;
        }
        setupViews();
    }

    @Override
    public void onBackPressed() {
        // Message 102 is only ever posted under this same condition, so the removal uses the same
        // guard.
        if (opening.inMethod == 1 && opening.showTime > 0) {
            handler.removeMessages(102);
        }
        // super is not called, so back always leads to MainActivity instead of just closing this
        // screen.
        openActivity(MainActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The video view is released for image openings too, even though it is hidden.
        videoView.release();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (opening.isOpenVideo()) {
            // Restores the position saved in onPause before playVideo restarts playback, then
            // clears it so a later resume starts fresh unless a new position is saved.
            if (savedPosition > 0) {
                videoView.setSeekPos(savedPosition);
                savedPosition = 0;
            }
            playVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (opening.isOpenVideo()) {
            // The position is kept only when isResumed() is false and the player is still active;
            // the release below runs on every video pause, so onResume always rebuilds playback.
            if (!isResumed()) {
                if (videoView.isPlayerActive()) {
                    savedPosition = videoView.getCurrentPosition();
                }
            }

            videoView.release();
        }
    }
}
