/*
 * Plays one video URI into this TextureView with ExoPlayer and reports playback to an optional
 * PlayPageCallback and loading listener. start() needs audio focus; it then builds the player
 * lazily in prepare() from contentUri and seekPos, keeps the screen on and starts a progress poll,
 * while release() undoes all of that and reports the final position. Player state changes feed the
 * loading listener, the callback and, while the shared PlayState says playing,
 * ShortVideoInterface. Volume lives in volumeOn, is applied whenever prepare runs, and can be
 * driven by RxBus VolumeEvents while the view is attached. Set the content URI, and any seek
 * position or scale type, before start.
 */
package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.cyvolio.android.shortvideo.ShortVideoInterface;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.video.model.VolumeEvent;

import java.lang.ref.WeakReference;

import rx.Subscription;

/**
 * Implements both player listener interfaces so that prepare can register this view itself for
 * state, error and video-size events.
 */
public class VideoView extends TextureView implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener {

    /**
     * Chooses how updateTransform scales the texture against the view's size.
     */
    public enum ScaleType {
        CENTER_CROP, CENTER_INSIDE, FIT_WIDTH, FIT_HEIGHT
    }

    /**
     * Receives buffering start and end, only when the tracked loading state changes.
     */
    public interface LoadingListener {
        public void onLoadingStart();

        public void onLoadingEnd();
    }

    /**
     * This view drives it: onStart and onRestart come from start() and restart(), onReady, onEnded
     * and onError from player events, onProgress from the poll, onReleased from release(), and the
     * click methods from pause() and resume().
     */
    public interface PlayPageCallback {
        public void onStart();

        public void onEnded(long duration);

        public void onProgress(long position, long duration);

        public void onError(Exception error);

        public void onRestart();

        public void onReleased(long position, long duration);

        public void onReady();

        public void onClickPause();

        public void onClickPlay();
    }

    /**
     * Called by setVideoVolume only when a player exists and its volume actually changes.
     */
    public interface VolumeChangeListener {
        public void onVolumeChanged(boolean isOn);
    }



    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep a detached
     * view alive; once the view is collected the loop stops by itself.
     */
    private static class ProgressHandler extends Handler {
        WeakReference<VideoView> viewRef;

        ProgressHandler(VideoView view) {
            this.viewRef = new WeakReference<VideoView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoView view = viewRef.get();
            if (view != null) {
                // Message 1 posts itself again, so polling goes on until stopProgressTimer removes
                // it.
                if (msg.what == 1) {
                    view.reportProgress();
                    // poll the playback progress every 100 ms
                    sendEmptyMessageDelayed(1, 100);
                }
            }

        }
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Permanent loss releases the player outright; transient losses leave playback to the
            // outside listener.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                release();
            }
            // The outside listener sees every change, including a loss after release has already
            // run.
            if (audioFocusListener != null) {
                audioFocusListener.onAudioFocusChange(focusChange);
            }
        }
    };

    private AudioManager audioManager;
    private Context context;
    private Uri contentUri;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Gates only RxBus volume events; calling setVolumeOn directly still works.
     */
    private boolean volumeKeyEnabled = true;
    /**
     * Wanted volume, kept even with no player so that prepare can apply it later.
     */
    private boolean volumeOn = true;
    /**
     * When set, the ended state calls restart() for endless looping.
     */
    private boolean loopedPlay;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private int videoWidth;
    private int videoHeight;
    /**
     * Created once and reused for every transform update.
     */
    private Matrix transformMatrix;
    private SimpleExoPlayer player;
    /**
     * Start offset in milliseconds, used only when prepare creates a player; release resets it to
     * 0.
     */
    private long seekPos;
    private PlayPageCallback playPageCallback;
    private LoadingListener loadingListener;
    private VolumeChangeListener volumeListener;
    private ProgressHandler progressHandler = new ProgressHandler(this);
    private Subscription volumeSubscription;
    /**
     * Last loading state passed on by onLoadingChanged, used to drop repeated reports.
     */
    private boolean loading = false;
    private boolean loadingEnabled = true;

    public VideoView(final Context context) {
        this(context, null);
    }

    public VideoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Fetched once here; every audio-focus request and abandon goes through it.
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        initAudio();
    }

    /**
     * Builds a user agent of the form name/version (Linux;Android release) ExoPlayerLib/2.4.1,
     * using "?" as the version when package info can't be found.
     */
    private String buildUserAgent(Context context, String applicationName) {
        String applicationVersion;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            applicationVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            applicationVersion = "?";
        }
        return applicationName + "/" + applicationVersion + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ExoPlayerLib/2.4.1";
    }

    private void initAudio() {

    }

    /**
     * Builds the player only when none exists; later calls just reattach this texture and reapply
     * the volume.
     */
    private void prepare() {
        if (player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector =
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(
                            videoTrackSelectionFactory);
            com.google.android.exoplayer2.DefaultRenderersFactory renderersFactory = new com.google.android.exoplayer2.DefaultRenderersFactory(context);
            // The allocator trims on reset and hands out 64 KiB (65536-byte) segments.
            DefaultAllocator allocator = new DefaultAllocator(true, 1024 * 64);

            // Buffers at least 500 ms and at most 10 s, and needs 500 ms of data to begin playing
            // and 5 s after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl(allocator,
                    500, 1000 * 10, 500L, 5000L);
            player =
                    com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);

            player.addListener((ExoPlayer.EventListener) this);
            player.setVideoListener((SimpleExoPlayer.VideoListener) this);

            // Seeks before prepare so the first frames come from the saved offset rather than from
            // zero.
            if (seekPos > 0) {
                player.seekTo(seekPos);
            }

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    context, buildUserAgent(context, "YouLiao"), bandwidthMeter);

            com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory =
                    new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
            com.google.android.exoplayer2.source.ExtractorMediaSource videoSource =
                    new com.google.android.exoplayer2.source.ExtractorMediaSource(contentUri, dataSourceFactory,
                            extractorsFactory, null, null);
            player.prepare(videoSource);
            // Playback starts by itself as soon as enough is buffered; pause and resume toggle
            // this flag.
            player.setPlayWhenReady(true);
        }
        player.setVideoTextureView((TextureView) this);
        player.setVolume(volumeOn ? 1.0f : 0.0f);
    }

    /**
     * Scales the texture around the view's center to match scaleType, using the measured view size
     * and the last video size, both of which must be nonzero. It runs only from
     * onVideoSizeChanged, so a new scale type or view size shows up at the next size event.
     */
    private void updateTransform() {
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        float viewScale = (float) viewWidth / viewHeight;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float videoScale = (float) videoWidth / videoHeight;

        int calcedWidth = viewWidth;
        int calcedHeight = viewHeight;

        if (scaleType == ScaleType.FIT_WIDTH) {
            calcedHeight = (int) (viewWidth / videoScale);
        } else if (scaleType == ScaleType.FIT_HEIGHT) {
            calcedWidth = (int) (viewHeight * videoScale);
        } else {
            // Relative aspect difference; within 1% either way counts as a match and leaves the
            // scale at 1.
            float diff = (videoScale / viewScale) - 1.0f;
            if (diff > 0.01f) {
                // Video wider than the view. Example: view 1080x1920 (0.5625), video 1920x1080
                // (1.778) gives a diff of about 2.16; CENTER_INSIDE gives height 607 and scaleY
                // 0.316 (letterbox), and CENTER_CROP gives width 3413 and scaleX 3.16 (sides cut
                // off).
                if (scaleType == ScaleType.CENTER_INSIDE) {
                    calcedHeight = (int) (viewWidth / videoScale);
                } else if (scaleType == ScaleType.CENTER_CROP) {
                    calcedWidth = (int) (viewHeight * videoScale);
                }
            } else if (diff < -0.01f) {
                // Video taller than the view: CENTER_INSIDE narrows the width (pillarbox), and
                // CENTER_CROP stretches the height past the view.
                if (scaleType == ScaleType.CENTER_INSIDE) {
                    calcedWidth = (int) (viewHeight * videoScale);
                } else if (scaleType == ScaleType.CENTER_CROP) {
                    calcedHeight = (int) (viewWidth / videoScale);
                }
            }
        }

        if (transformMatrix == null) {
            transformMatrix = new Matrix();
        }
        scaleX = (float) calcedWidth / (float) viewWidth;
        scaleY = (float) calcedHeight / (float) viewHeight;
        // The center pivot keeps shrunk or enlarged content centered.
        transformMatrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        setTransform(transformMatrix);
    }

    /**
     * Asks for permanent focus on the music stream; start and restart do nothing at all when it is
     * refused.
     */
    private boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private int abandonAudioFocus() {
        return audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    private void startProgressTimer() {
        // Clearing first keeps a single polling chain; without it, repeated starts would poll
        // twice as often.
        stopProgressTimer();
        progressHandler.sendEmptyMessage(1);
    }

    private void stopProgressTimer() {
        progressHandler.removeMessages(1);
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Called by the player and also directly from onPlayerStateChanged and release, which is why
     * it rechecks the playback state.
     */
    @Override
    public void onLoadingChanged(final boolean isLoading) {
        // Only buffering (state 2) counts as loading; loading ahead while ready is ignored.
        if (player != null && isLoading != (player.getPlaybackState() == 2)) {
            // Reached, for example, when isLoading is true while ready; once release has nulled
            // the player the check is skipped and false always goes through.
            return;
        }
        // Only transitions are reported.
        if (loading != isLoading) {
            loading = isLoading;
            LogUtils.verbose("VideoView", "onLoadingChanged " + isLoading);
            // With loading disabled the state still updates, so enabling it again won't replay a
            // start that was already swallowed.
            if (loadingListener != null && loadingEnabled) {
                if (isLoading) {
                    loadingListener.onLoadingStart();
                } else {
                    loadingListener.onLoadingEnd();
                }
            }
        }
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        LogUtils.verbose("VideoView", "player onError");
        // Errors are only forwarded; the player is not released here.
        if (playPageCallback != null) {
            playPageCallback.onError(error);
        }
    }

    @Override
    public void onTimelineChanged(final Timeline professional, final Object obj) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onPlaybackParametersChanged(final com.google.android.exoplayer2.PlaybackParameters professional) {

    }

    @Override
    public void onTracksChanged(final com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
            final com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unAppliedRotationDegrees,
            final float p) {
        LogUtils.verbose("VideoView", "onVideoSizeChanged width = " + width + " height = " + height
                + " unappliedRotationDegrees = " + unAppliedRotationDegrees
                + " pixelWidthHeightRatio = " + p);
        // Rotation and pixel aspect ratio are only logged; the transform uses the raw width and
        // height.
        videoWidth = width;
        videoHeight = height;
        updateTransform();
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        String state = "playWhenReady=" + playWhenReady + ", playbackState=";
        // Defaults to IDLE, and every branch overwrites it.
        ShortVideoInterface.PlayerEvent playerEvent = ShortVideoInterface.PlayerEvent.PLAYER_IDLE;
        switch (playbackState) {
            case 2: // buffering
                state += "buffering";
                playerEvent = ShortVideoInterface.PlayerEvent.PLAYER_BUFFERING;
                onLoadingChanged(true);
                break;
            case 4: // ended
                state += "ended";
                playerEvent = ShortVideoInterface.PlayerEvent.PLAYER_ENDED;
                onLoadingChanged(false);
                // The callback gets onEnded before any loop restart, so a looping callback sees
                // the end and then onRestart.
                if (playPageCallback != null) {
                    playPageCallback.onEnded(getDuration());
                }
                // Stopping the poll and dropping focus happen even when looping; restart then
                // requests focus and starts the poll again.
                stopProgressTimer();
                setKeepScreenOn(false);
                abandonAudioFocus();
                if (loopedPlay) {
                    restart();
                }
                break;
            case 1: // idle
                // An idle player that still wants to play with no network gets a toast; no retry
                // is made.
                if (playWhenReady) {
                    if (!ConnectivityUtils.isNetworkAvailable(context)) {
                        ToastUtils.showToast(context, R.string.network_not_available, Toast.LENGTH_SHORT);
                    }
                }
                state += "idle";
                playerEvent = ShortVideoInterface.PlayerEvent.PLAYER_IDLE;
                break;
            case 3: // ready
                state += "ready";
                playerEvent = ShortVideoInterface.PlayerEvent.PLAYER_READY;
                // Fires on every entry into ready, including after each rebuffer;
                // SimplePlayCallback counts only the first.
                if (playPageCallback != null) {
                    playPageCallback.onReady();
                }
                onLoadingChanged(false);
                break;
            default:
                state += "unknown state " + playbackState;
                playerEvent = ShortVideoInterface.PlayerEvent.PLAYER_UNKNOWN;
                break;
        }
        LogUtils.verbose("VideoView", "onStateChanged " + state);
        // Player events go to ShortVideoInterface only while the shared PlayState says playing and
        // an instance exists.
        if (PlayState.getInstance().isPlaying() && ShortVideoInterface.getInstance() != null) {
            ShortVideoInterface.getInstance().onPlayerEvent(playerEvent);
        }
    }

    /**
     * Applies the volume and saves the muted preference, even when no player exists yet.
     */
    public void setVolumeOn(boolean on) {
        setVideoVolume(on);
        PrefsHelper.setVolumeOff(!on);
    }

    public boolean isLoopedPlay() {
        return loopedPlay;
    }

    /**
     * Requires contentUri; a refused focus request skips everything, including the callback.
     */
    public void start() {
        if (requestAudioFocus()) {
            LogUtils.verbose("VideoView", "start()");
            prepare();
            setKeepScreenOn(true);
            startProgressTimer();

            if (playPageCallback != null) {
                playPageCallback.onStart();
            }

        }
    }

    /**
     * Needs a player from an earlier start; it seeks the existing one to 0 rather than rebuilding
     * it and keeps the current playWhenReady.
     */
    public void restart() {
        if (requestAudioFocus()) {
            LogUtils.verbose("VideoView", "restart()");
            player.seekTo(0L);
            setKeepScreenOn(true);
            startProgressTimer();

            if (playPageCallback != null) {
                playPageCallback.onRestart();
            }
        }
    }

    public void release() {
        LogUtils.verbose("VideoView", "release()");
        if (player != null) {
            // Position and duration are read before the player is released, since both getters
            // return 0 once it is null.
            long position = getCurrentPosition();
            long duration = getDuration();
            player.release();
            player = null;
            stopProgressTimer();
            // The next start begins at 0 unless setSeekPos is called again.
            seekPos = 0;
            // Clears any loading indicator; the player is null here, so the state check in
            // onLoadingChanged is skipped.
            onLoadingChanged(false);
            if (playPageCallback != null) {
                playPageCallback.onReleased(position, duration);
            }
        }
        // Screen and focus cleanup run even when no player existed.
        setKeepScreenOn(false);
        abandonAudioFocus();
    }

    public void pause() {
        LogUtils.verbose("VideoView", "pause()");
        // Acts only while buffering or ready and otherwise sends no callback; the progress poll
        // keeps running while paused.
        if (isPlayerActive()) {
            player.setPlayWhenReady(false);
            if (playPageCallback != null) {
                playPageCallback.onClickPause();
            }
        }
    }

    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * Returns 0 when there is no player, as getDuration does.
     */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void resume() {
        LogUtils.verbose("VideoView", "resume()");
        if (isPlayerActive()) {
            player.setPlayWhenReady(true);
            if (playPageCallback != null) {
                playPageCallback.onClickPlay();
            }
        }
    }

    /**
     * Subscribes for the attached lifetime; a muted event turns the volume off and also rewrites
     * the saved preference.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        volumeSubscription =
                RxBus.getInstance().toObservable(VolumeEvent.class).subscribe(new rx.functions.Action1<VolumeEvent>() {
                    @Override
                    public void call(final VolumeEvent event) {
                        if (event != null && volumeKeyEnabled) {
                            setVolumeOn(!event.muted);
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the subscription made in onAttachedToWindow so the bus stops reaching this view.
        volumeSubscription.unsubscribe();
    }

    // playback state 2 is buffering, 3 is ready
    public boolean isPlayerActive() {
        return player != null && (player.getPlaybackState() == 2
                || player.getPlaybackState() == 3);
    }

    /**
     * True only when ready and set to play; paused or buffering gives false.
     */
    public boolean isPlayingNow() {
        return isPlayerActive() && player.getPlayWhenReady() && player.getPlaybackState() == 3;
    }

    /**
     * Runs on each poll tick and skips ticks without a positive position and duration, such as
     * before the media's length is known.
     */
    void reportProgress() {
        if (playPageCallback != null) {
            if (isPlayerActive()) {
                long pos = getCurrentPosition();
                long duration = getDuration();
                if (duration > 0 && pos > 0) {
                    playPageCallback.onProgress(pos, duration);
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Read only when prepare builds a player; a new URI takes effect after release and a new
     * start.
     */
    public void setContentUri(final Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setLoopedPlay(final boolean loopedPlay) {
        this.loopedPlay = loopedPlay;
    }

    public void setOnAudioFocusChangeListener(
            final AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        this.audioFocusListener = onAudioFocusChangeListener;
    }

    public void setOnLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /** false keeps buffering from reaching the loading listener (no loading indicator). */
    public void setLoadingEnable(boolean enabled) {
        this.loadingEnabled = enabled;
    }

    public void setPlayPageCallback(
            final PlayPageCallback playPageCallback) {
        this.playPageCallback = playPageCallback;
    }

    /**
     * Applied at the next video size event, not at once.
     */
    public void setScaleType(final ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setSeekPos(final long seekPos) {
        this.seekPos = seekPos;
    }

    /**
     * Records the wish first so a later prepare honours it; with a live player it returns early
     * when the volume already matches, e.g. true at 1.0, so the listener fires only on real
     * changes.
     */
    public void setVideoVolume(boolean uiOn) {
        volumeOn = uiOn;
        if (player != null) {
            if (uiOn && player.getVolume() == 1.0f) {
                return;
            }
            if (!uiOn && player.getVolume() == 0.0f) {
                return;
            }
            player.setVolume(uiOn ? 1.0f : 0.0f);
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(uiOn);
            }
        }
    }

    public void setVolumeChangedListener(VolumeChangeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setVolumeKeyEnable(final boolean volumeKeyEnabled) {
        this.volumeKeyEnabled = volumeKeyEnabled;
    }
}
