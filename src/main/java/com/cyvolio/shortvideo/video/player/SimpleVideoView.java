/*
 * Plays one video through a VideoPlayer that draws onto a TextureView, and keeps the overlays
 * around it in step with playback. start() asks for audio focus, then either builds a player,
 * seeks it to the saved position, prepares it and creates the NativeMediaController, or
 * re-prepares the existing player. State callbacks then show and hide the loading, buffering,
 * thumbnail, volume, hot comment and rest time views, and report to a PlayPageCallback. A
 * ProgressHandler loop reports progress every 200 ms from start() or restart() until the video
 * ends or release() runs. release() drops the player but keeps playerPosition, so the next start()
 * builds a fresh player that resumes there, and while the view is attached to a window, volume
 * events from RxBus mute or unmute the audio track.
 */
package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.model.MobileDataConfig;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.video.model.VolumeEvent;
import com.cyvolio.shortvideo.view.CircleTransformation;
import com.cyvolio.shortvideo.view.RollView;
import com.cyvolio.shortvideo.view.VideoRestTimeView;

import rx.Subscription;
import rx.functions.Action1;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hosts one VideoPlayer on a TextureView, with a thumbnail, loading and buffering overlays, a
 * volume button, rolling hot comments and restTimeView. It also builds the views for
 * NativeMediaController. The player and its controller are created lazily by the first start().
 */
public class SimpleVideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        NativeMediaController.UIGenerator, NativeMediaController.ControllerOtherOperation, VideoPlayer.PlayerListener {

    private static final String TAG = "SimpleVideoView";
    /**
     * The only message ProgressHandler acts on. Each handled copy posts the next one, so a single
     * pending message keeps the progress loop alive.
     */
    private static final int MSG_REPORT_PROGRESS = 1;
    private AudioManager audioManager;
    private VideoTextureView textureView;
    private ImageView thumbView;
    private VideoPlayer player;
    private NativeMediaController mediaController;
    private PlayPageCallback playPageCallback;
    private ErrorListener errorListener;
    private OnTouchListener touchListener;
    private boolean fullscreenEnabled = true;
    private boolean fullscreen;
    private View loadingLayout;
    private View bufferingLayout;
    private Uri contentUri;
    private int index = 0;
    private String title;
    private boolean autoStart;
    /**
     * Start position for the next player built by preparePlayer(). It is updated by
     * setPlayerPosition() and by every getCurrentPosition() call while a player exists, which
     * includes each progress tick.
     */
    private long playerPosition;
    private long duration;
    /**
     * True while prepare() still has to run. It is set for each new player and by onError(), and
     * cleared right after prepare() is called.
     */
    private boolean needsPrepare;
    /**
     * videoWidth, videoHeight and videoRotation hold the last values from onVideoSizeChanged().
     * start() sets them back to 0.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private RollView rollComments;
    private Context context;
    private ImageView volumeButton;
    private VideoRestTimeView restTimeView;
    /**
     * VIEW_MODE_FULLSCREEN gives the controller a mask background and a back button, and hides its
     * fullscreen button; see createControllerViews().
     */
    private int viewMode;
    private static final int VIEW_MODE_DEFAULT = 0;
    private static final int VIEW_MODE_FULLSCREEN = 1;
    /**
     * Only a permanent loss releases the player. Transient losses, including those that allow
     * ducking, are ignored here.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager
            .OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                release();
            }
        }
    };
    /**
     * True after STATE_ENDED or release(). It goes back to false on buffering, preparing or
     * ready. After ENDED the player object is still kept, so hasPlayer() can be true while this is
     * true.
     */
    private boolean released;
    private Subscription volumeSubscription;
    /**
     * Created together with the view, so this Handler is bound to the looper of the thread that
     * constructs the view.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);

    public SimpleVideoView(Context context) {
        // Delegates with VIEW_MODE_DEFAULT, so fullscreen starts false.
        this(context, VIEW_MODE_DEFAULT);
    }

    public SimpleVideoView(Context context, int viewMode) {
        super(context);
        this.context = context;
        this.viewMode = viewMode;
        // fullscreen is derived only here. setViewMode() does not change it later; only
        // setFullscreen() does.
        fullscreen = this.viewMode ==  VIEW_MODE_FULLSCREEN;
        initViews();
    }

    /**
     * When inflated from XML, viewMode stays VIEW_MODE_DEFAULT and fullscreen stays false.
     */
    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Shown at PREPARING and hidden at READY or ENDED.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * Shows restTimeView only when a controller exists and is hidden, so the two are not on screen
     * together.
     */
    private void stopRestTimeIfIdle() {
        if (mediaController != null && !mediaController.isShowing()) {
            restTimeView.show();
        }
    }

    private void resetRestTime() {
        restTimeView.reset();
    }

    /**
     * Builds the player on first use. The seek to playerPosition comes before prepare() so
     * playback begins at the saved point. The controller is created here because it needs the new
     * player's PlayerControl. If the TextureView has no SurfaceTexture yet, video output is
     * attached later by onSurfaceTextureAvailable().
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new VideoPlayer(getRendererBuilder());
            player.addListener(this);
            Logger.d(TAG, "video playing from:" + playerPosition);
            player.seekTo(playerPosition);
            needsPrepare = true;
            initController();
        }
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }

        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        Logger.d(TAG, "preparePlayer textureView.getSurfaceTexture=" + surfaceTexture);
        if (surfaceTexture != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Used by start() when a player already exists, for example after ENDED or pause(). It calls
     * prepare() again only if onError() asked for it, reattaches the current texture and sets
     * playWhenReady; it does not seek.
     */
    private void rePreparePlayer(boolean playWhenReady) {
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        Logger.d(TAG, "rePrepareplayer textureView.getSurfaceTexture=" + surfaceTexture);
        if (surfaceTexture != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
        player.setPlayWhenReady(playWhenReady);
    }

    private void setThumbVisible(boolean visible) {
        thumbView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setBufferingVisible(boolean visible) {
        bufferingLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * contentUri is read here, once per player. A later setContentUri() only affects the next
     * player created after release().
     */
    private VideoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        switch (index) {
            case 0:
                return new DefaultRendererBuilder(context, userAgent, contentUri);
            default:
                return new DefaultRendererBuilder(context, userAgent, contentUri);
        }
    }

    /**
     * Inflates the layout into this view and wires up the touch and volume handlers. Every
     * constructor calls it, before any player exists.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.simple_video_view_layout, this, true);
        thumbView = (ImageView) root.findViewById(R.id.video_thumb);
        loadingLayout = root.findViewById(R.id.loading_layout);
        bufferingLayout = root.findViewById(R.id.buffering_layout);
        textureView = (VideoTextureView) root.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Installed through super because setOnTouchListener() is overridden to only store the
        // caller's listener, which this handler then calls. With no caller listener, a touch
        // toggles the controller and is reported as consumed.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consumed = true;
                // In fullscreen, ACTION_DOWN tells the parent not to intercept the rest of the
                // gesture, so the parent cannot take it over.
                if (isFullscreen() && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (touchListener != null) {
                    consumed =  touchListener.onTouch(view, motionEvent);
                } else {
                    toggleController();
                }
                return consumed;
            }
        });

        rollComments = (RollView) root.findViewById(R.id.video_hot_comments);
        restTimeView = (VideoRestTimeView) root.findViewById(R.id.video_rest_time_layout);

        volumeButton = (ImageView) root.findViewById(R.id.video_volume);
        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The new state is the opposite of the button's current selected state. Selected
                // means muted, which matches the check in updateVolumeButton().
                boolean selected = !volumeButton.isSelected();
                setVolumeMuted(selected);
            }
        });
    }

    private void updateVolumeButton() {
        // Skipped while the controller is missing or showing, so the button keeps whatever state
        // and visibility it had.
        if (mediaController == null || mediaController.isShowing()) {
            return;
        }
        // selected while the audio renderer (index 1) plays its track 0
        volumeButton.setSelected(player != null && player.getSelectedTrack(1) == 0);
        volumeButton.setVisibility(View.VISIBLE);
    }

    private void hideVolumeButton() {
        volumeButton.setVisibility(View.GONE);
    }

    private void showHotComments() {
        // Comments roll only when a controller exists, it is hidden and the player is playing.
        // Otherwise nothing changes, even if the comments are already visible.
        if (mediaController != null && !mediaController.isShowing() && isPlaying()) {
            rollComments.setVisibility(VISIBLE);
            rollComments.startRoll();
        }
    }

    private void hideHotComments() {
        rollComments.stopRoll();
        rollComments.setVisibility(View.GONE);
    }

    /**
     * Needs player to be set, because both the controller and restTimeView take its PlayerControl.
     * It runs once per new player, so each release() followed by start() replaces the controller.
     */
    private void initController() {
        mediaController = new NativeMediaController(context);
        mediaController.setUIGenerator(this);
        mediaController.setControllerOtherOperation(this);
        mediaController.setAnchorView(SimpleVideoView.this);
        mediaController.setMediaPlayer(player.getPlayerControl());
        mediaController.setEnabled(true);
        mediaController.setTitle(title, autoStart);
        mediaController.setFullscreenEnable(fullscreenEnabled);
        updateControllerState();
        restTimeView.setPlayerControl(player.getPlayerControl());
    }

    /**
     * Only a full grant counts. start() and restart() do nothing without it.
     */
    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Called through UIGenerator, and viewMode is read at that moment. Fullscreen mode gets the
     * mask background, the back button and no fullscreen button. The default mode gets a
     * transparent background, no back button and a visible fullscreen button.
     */
    @Override
    public  ControllerViews createControllerViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean containsCloseButton = viewMode == VIEW_MODE_FULLSCREEN;
        View layout = inflater.inflate(R.layout.video_native_media_controler, null);
        ControllerViews controllerViews = new ControllerViews();
        controllerViews.rootView = layout;
        controllerViews.rootView.setBackgroundResource(containsCloseButton ?
                R.drawable.bg_video_view_mask : R.color.transparent);
        controllerViews.progressLayout = layout.findViewById(R.id.progress_layout);
        controllerViews.startButton = (ImageButton) layout.findViewById(R.id.footer_start);
        controllerViews.currentTimeView = (TextView) layout.findViewById(R.id.footer_currenttime);
        controllerViews.totalTimeView = (TextView) layout.findViewById(R.id.footer_totaltime);
        controllerViews.seekBar = (SeekBar) layout.findViewById(R.id.footer_seekbar);
        controllerViews.fullscreenButton = (ImageButton) layout.findViewById(R.id.footer_fullscreen);
        controllerViews.fullscreenButton.setVisibility(containsCloseButton ? GONE : VISIBLE);
        controllerViews.headerLayout = layout.findViewById(R.id.video_controller_view_header);
        controllerViews.backButton = (ImageButton) layout.findViewById(R.id.header_back);
        controllerViews.backButton.setVisibility(containsCloseButton ? VISIBLE : GONE);
        controllerViews.titleView = (TextView) layout.findViewById(R.id.header_title);
        controllerViews.pauseIcon = R.drawable.icon_video_pause;
        controllerViews.playIcon = R.drawable.icon_video_play;
        controllerViews.fullscreenIcon = R.drawable.selector_video_btn_fullscreen;
        controllerViews.unfullscreenIcon = R.drawable.selector_video_btn_unfullscreen;
        return controllerViews;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Logger.d(TAG, "onVideoSizeChanged width=" + width + "   height=" + height
                +"   pixelWidthHeightRatio=" + pixelWidthHeightRatio + "    unappliedRotationDegrees=" + unappliedRotationDegrees);
        // Width is scaled by the pixel ratio before dividing. For example, 1280 x 720 with a ratio
        // of 1 gives about 1.78. A zero height falls back to 1 instead of dividing by zero.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        textureView.setRatioAndRotation(aspectRatio, unappliedRotationDegrees);
        videoWidth = width;
        videoHeight = height;
        videoRotation = unappliedRotationDegrees;
    }

    @Override
    public void onError(Exception e) {
        Logger.d(TAG, "player onError");
        // Makes the next start() call prepare() again on the same player.
        needsPrepare = true;
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    public void setTitleAndAutoStart(String title, boolean autoStart) {
        this.title = title;
        this.autoStart = autoStart;
    }

    /**
     * Renderer 1 is given track 0 when mute is true and -1 otherwise, and the button's selected
     * state follows mute. MobileDataConfig receives the opposite of mute, and the READY branch
     * passes !isMuted() back in, so a stored value reproduces itself: a stored false leads to
     * setVolumeMuted(true), which stores false again. Nothing happens when there is no player.
     */
    public void setVolumeMuted(boolean mute) {
        if (player != null) {
            boolean muted = false;
            player.setSelectedTrack(1, mute ? 0 : -1);
            volumeButton.setSelected(mute);
            muted = !mute;
            MobileDataConfig.setMuted(muted);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean play_when_ready, int playbackState) {
        String text = "playWhenReady=" + play_when_ready + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                released = false;
                setBufferingVisible(true);
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                // Playback has finished, but the player is not released. start() reuses it
                // through rePreparePlayer().
                released = true;
                hideController();
                resetRestTime();
                hideVolumeButton();
                stopRollComments();
                setBufferingVisible(false);
                hideLoading();
                if (playPageCallback != null) {
                    playPageCallback.onEnded();
                }
                // Stops the progress loop. start() or restart() begins it again.
                progressHandler.removeMessages(MSG_REPORT_PROGRESS);
                setKeepScreenOn(false);
                audioManager.abandonAudioFocus(audioFocusListener);
                break;
            case ExoPlayer.STATE_IDLE:
                // With playWhenReady set and no network, a no-network tip is shown. The overlays
                // are left as they are in this state.
                if (play_when_ready && !NetworkUtils.isNetworkAvailable(context)) {
                    Toast toast = Toast.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                released = false;
                showLoading();
                break;
            case ExoPlayer.STATE_READY:
                released = false;
                setBufferingVisible(false);
                hideLoading();
                stopRestTimeIfIdle();
                // Reapplies the stored mute setting to the audio track before updateVolumeButton()
                // reads that track to pick the button state.
                setVolumeMuted(!MobileDataConfig.isMuted());
                updateVolumeButton();
                showHotComments();
                // The thumbnail shown by start() or restart() stays until the first READY.
                setThumbVisible(false);
                if (playPageCallback != null) {
                    playPageCallback.onPrepared();
                }
                setKeepScreenOn(true);
                text += "ready";
                if (player != null) {
                    // Cached so that getDuration() still has a value after release() clears the
                    // player.
                    duration = player.getDuration();
                }
                break;
            default:
                text += "unknown";
                break;
        }
        Logger.d(TAG, "onStateChanged " + text);
    }

    @Override
    public void onPlaybackReady() {
        // Passed to the page as onRetry, and only when fullscreen is enabled.
        if (fullscreenEnabled && playPageCallback != null) {
            playPageCallback.onRetry();
        }
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public void onPlayerPaused() {
        if (playPageCallback != null) {
            playPageCallback.onPaused();
        }
        setKeepScreenOn(false);
        // Focus is given up on pause, so start() or restart() must request it again.
        audioManager.abandonAudioFocus(audioFocusListener);
        hideHotComments();
    }

    @Override
    public void onPlayerResumed() {
        if (playPageCallback != null) {
            playPageCallback.onResumed();
        }
        setKeepScreenOn(true);
    }

    @Override
    public void onPlayerEnded() {
        resetRestTime();
        hideVolumeButton();
        hideHotComments();
    }

    @Override
    public void onPlayerPrepared() {
        // Hot comments follow the playing state at this exact moment: they are shown when playing
        // and hidden otherwise.
        stopRestTimeIfIdle();
        updateVolumeButton();
        if (isPlaying()) {
            showHotComments();
        } else {
            hideHotComments();
        }
    }

    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * Saves the live position so it survives release(). The next preparePlayer() seeks to it.
     */
    public long getCurrentPosition() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
        }
        return playerPosition;
    }

    public long getDuration() {
        // Returns the live value while a player exists. Otherwise it returns the value cached at
        // the last READY, or 0 if there was none.
        return player != null ? player.getDuration() : duration;
    }

    public long getPlayerPosition() {
        return playerPosition;
    }

    public String getTitle() {
        return title;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void stopRollComments(){
        // Unlike hideHotComments(), this also resets the roll, and it leaves visibility unchanged.
        rollComments.stopRoll();
        rollComments.reset();
    }

    public void start(){
        // Returns early if audio focus is not fully granted. A new player starts from
        // playerPosition; an existing one goes on from where it is, since only rePreparePlayer()
        // runs. The thumbnail then shows until READY, and the progress loop restarts.
        if (!requestAudioFocus()) {
            return;
        }
        Logger.d(TAG, " start() player=" + player);
        if (player == null) {
            preparePlayer(true);
        } else {
            rePreparePlayer(true);
        }
        // Cleared so the size getters read 0 until onVideoSizeChanged() reports the video again.
        videoRotation = 0;
        videoHeight = 0;
        videoWidth = 0;
        setKeepScreenOn(true);
        setThumbVisible(true);
        if (playPageCallback != null) {
            playPageCallback.onRestarted();
        }
        // Removing first keeps a single message chain. Without it, each call would add another 200
        // ms loop.
        progressHandler.removeMessages(MSG_REPORT_PROGRESS);
        progressHandler.sendEmptyMessage(MSG_REPORT_PROGRESS);
    }

    public boolean isPlaying() {
        return player != null && player.getPlayerControl().isPlaying();
    }

    /**
     * Holds the player where it is; start() goes on from there.
     */
    public void pause() {
        if (player != null) {
            player.getPlayerControl().pause();
            onPlayerPaused();
        }
    }

    /**
     * The height of an inline player: 9/16 of the screen width.
     */
    public static int getDefaultHeight(Context context) {
        // For a width of 1080 pixels: 1080 * 9 / 16 = 607.5, which is truncated to 607.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 9f / 16f);
    }

    public boolean hasPlayer(){
        return player != null;
    }

    /**
     * Also runs on permanent audio focus loss. playerPosition is kept, so a later start() resumes
     * from there. errorListener is cleared even when there was no player.
     */
    public void release(){
        Logger.d(TAG, " release() player=" + player);
        if (player != null) {
            hideController();
            resetRestTime();
            hideVolumeButton();
            stopRollComments();
            setThumbVisible(false);
            // mediaController is always set whenever player is, since both are created in
            // preparePlayer(). The controller outlives this call without a player, and the next
            // start() builds a new one.
            mediaController.setMediaPlayer(null);
            restTimeView.setPlayerControl(null);
            player.release();
            player = null;
            released = true;
            if (playPageCallback != null) {
                playPageCallback.onStarted();
            }
            progressHandler.removeMessages(MSG_REPORT_PROGRESS);
        }
        errorListener = null;
        setKeepScreenOn(false);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    public boolean isReleased(){
        return released;
    }

    public void restart(){
        // Returns early if audio focus is not fully granted. restart() never sets playWhenReady
        // itself. With no player, only the overlays, the callback and the progress loop change.
        if (!requestAudioFocus()) {
            return;
        }
        if (player != null) {
            player.seekTo(0L);
        }
        setKeepScreenOn(true);
        setThumbVisible(true);
        if (playPageCallback != null) {
            playPageCallback.onSeeked();
        }
        progressHandler.removeMessages(MSG_REPORT_PROGRESS);
        progressHandler.sendEmptyMessage(MSG_REPORT_PROGRESS);
    }

    public void showController(){
        // Needs a controller, which exists only after the first start().
        mediaController.show(2000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment. VolumeChangeReceiver posts the volume events
        // from the main thread.
        volumeSubscription = RxBus.getInstance().toObservable(VolumeEvent.class)
                .subscribe(new Action1<VolumeEvent>() {
                    @Override
                    public void call(VolumeEvent event) {
                        onEventMainThread(event);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null if the view was never attached.
        if (volumeSubscription != null) {
            volumeSubscription.unsubscribe();
        }
    }

    public void onEventMainThread(VolumeEvent event){
        // A null event is ignored. Otherwise event.muted is inverted before setVolumeMuted(), the
        // same inversion the READY branch applies to the stored value.
        if(event == null){
            return;
        }
        setVolumeMuted(!event.muted);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(textureView != null){
            // The texture is laid out over this view's full bounds, whatever size the layout gave
            // it.
            textureView.layout(0, 0, (r - l), (b - t));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Covers the case where preparePlayer() ran before the texture existed. A player that
        // already has a surface keeps it.
        if (player != null && player.getSurface() == null) {
            Logger.d(TAG, "onSurfaceTextureAvailable player.setSurface");
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d(TAG, "----------onSurfaceTextureDestroyed");
        if (player != null) {
            // The player is asked to give up its surface before this method returns.
            player.blockingClearSurface();
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d(TAG, "onSurfaceTextureSizeChanged: (" + width + "," + height + ")");

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void hideController(){
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
    }

    public void toggleController(){
        if (mediaController != null) {
            if (mediaController.isShowing()) {
                hideController();
            } else {
                showController();
            }
        }
    }

    public void updateControllerState(){
        // Applies the fullscreen flag to the controller. setFullscreen() on its own only stores
        // the flag.
        if (mediaController != null) {
            if (isFullscreen()) {
                mediaController.switchToFullscreen();
            } else {
                mediaController.switchToNormal();
            }
        }
    }

    void reportProgress() {
        // Runs on each tick. It reports only while playing and only when both position and
        // duration are above 0, so a tick before the duration is known sends nothing. Each report
        // also saves the position into playerPosition.
        if (playPageCallback != null && isPlaying()) {
            long progress = getCurrentPosition();
            long duration = getDuration();
            if (duration > 0 && progress > 0) {
                playPageCallback.onProgress(progress, duration);
                if (restTimeView != null) {
                    restTimeView.refresh();
                }
            }
        }
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setFullscreenEnable(boolean enable){
        this.fullscreenEnabled = enable;
        if (mediaController != null) {
            mediaController.setFullscreenEnable(this.fullscreenEnabled);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        touchListener = onTouchListener;
    }

    public void setPlayPageCallback(PlayPageCallback playPageCallback) {
        this.playPageCallback = playPageCallback;
    }

    public void setPlayerPosition(long playerPosition) {
        this.playerPosition = playerPosition;
    }

    public void setRollComments(final List<VideoCommentListResponse.CommentResp> comments){
        // A null or empty list is ignored and keeps any earlier adapter. The adapter captures this
        // list reference, not a copy.
        if(comments == null || comments.isEmpty() || rollComments == null){
            return;
        }
        RollView.RollAdapter rollAdapter = new RollView.RollAdapter() {
            @Override
            public int getVisibleCount() {
                return 3;
            }

            @Override
            public void bindView(View view, int position) {
                ImageView userImg = (ImageView) view.findViewById(R.id.comment_user);
                TextView commentMsg = (TextView) view.findViewById(R.id.comment_msg);
                VideoCommentListResponse.CommentResp commentResp = comments.get(position);
                // A null entry leaves the item's text and image as they already were.
                if(commentResp != null){
                    commentMsg.setText(commentResp.comment);
                    // The avatar is loaded with full disk caching, a default head placeholder and
                    // a circular transform.
                    Glide.with(context).load(commentResp.userImg).diskCacheStrategy(
                            DiskCacheStrategy.ALL).placeholder(R.drawable.default_head_icon).transform(
                                    new CircleTransformation(context)).into(userImg);
                }
            }

            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public View createView() {
                LayoutInflater inflater = LayoutInflater.from(context);
                View rollItem = inflater.inflate(R.layout.item_roll_comment, null);
                return rollItem;
            }
        };
        rollComments.setAdapter(rollAdapter);

        // Rolling starts at once only while playing. Otherwise it starts later through READY or
        // onPlayerPrepared().
        if (isPlaying()) {
            showHotComments();
        }
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbView.setImageDrawable(drawable);
    }

    public void setViewMode(int viewMode) {
        // Only affects controller views built after this call. fullscreen is not updated.
        this.viewMode = viewMode;
    }

    public interface ErrorListener {
        void onError(Exception e);
    }

    public interface PlayPageCallback {
        void onPaused();

        void onResumed();

        void onPrepared();

        void onEnded();

        void onStarted();

        void onProgress(long progress, long duration);

        void onRetry();

        void onRestarted();

        void onSeeked();
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive. Once the view is collected,
     * the loop ends because nothing posts the next message.
     */
    private static class ProgressHandler extends Handler {
        WeakReference<SimpleVideoView> viewRef;

        ProgressHandler(SimpleVideoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SimpleVideoView simpleVideoView = viewRef.get();
            if (simpleVideoView != null) {
                if (msg.what == MSG_REPORT_PROGRESS) {
                    simpleVideoView.reportProgress();
                    // Each handled message schedules the next one 200 ms later, so the loop runs
                    // until removeMessages() clears it.
                    sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, 200);
                }
            }
        }
    }


}
