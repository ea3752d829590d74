package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind {@link SimpleVideoView}. Its renderer builder names what to play; the playing
 * is done by the platform's MediaPlayer. Listeners hear each state change (the ExoPlayer state
 * numbers), errors and the video size. Track selection covers the audio renderer (type 1) only:
 * selecting its track 0 mutes the sound, -1 turns it back on.
 */
public class VideoPlayer {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    public interface RendererBuilder {
        /**
         * Hands the player what it should play, through {@link #onSource}.
         */
        void buildRenderers(VideoPlayer player);
    }

    public interface PlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    private final RendererBuilder rendererBuilder;
    private final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final PlayerControl playerControl = new PlayerControl();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean muted;
    private long pendingSeekMs = -1;
    private long duration = -1;

    public VideoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the source again from the start state; a seek made before applies once it is ready.
     */
    public void prepare() {
        releaseMediaPlayer();
        setState(ExoPlayer.STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder with the source to play.
     */
    void onSource(Context context, Uri uri, Map<String, String> headers) {
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        if (surface != null) {
            player.setSurface(surface);
        }
        applyVolume();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                duration = mp.getDuration();
                if (pendingSeekMs >= 0) {
                    mp.seekTo((int) pendingSeekMs);
                    pendingSeekMs = -1;
                }
                setState(ExoPlayer.STATE_READY);
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(ExoPlayer.STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(ExoPlayer.STATE_READY);
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (PlayerListener listener : listeners) {
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(ExoPlayer.STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onRenderersError(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        try {
            player.setDataSource(context, uri, headers);
            player.prepareAsync();
        } catch (Exception e) {
            onRenderersError(e);
        }
    }

    /**
     * The source could not be opened or played: the listeners hear the error and the player
     * falls back to idle.
     */
    void onRenderersError(Exception e) {
        releaseMediaPlayer();
        for (PlayerListener listener : listeners) {
            listener.onError(e);
        }
        setState(ExoPlayer.STATE_IDLE);
    }

    private void setState(int newState) {
        state = newState;
        for (PlayerListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        setState(state);
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Detaches the surface before it goes away.
     */
    public void blockingClearSurface() {
        setSurface(null);
    }

    public int getSelectedTrack(int type) {
        return type == TYPE_AUDIO && muted ? 0 : -1;
    }

    public void setSelectedTrack(int type, int index) {
        if (type == TYPE_AUDIO) {
            muted = index == 0;
            applyVolume();
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public long getDuration() {
        return prepared ? duration : -1;
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return Math.max(pendingSeekMs, 0);
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        surface = null;
        state = ExoPlayer.STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /**
     * The controls a media controller works the player with.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) Math.max(VideoPlayer.this.getDuration(), 0);
        }

        @Override
        public int getCurrentPosition() {
            return (int) VideoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            VideoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return playWhenReady && state == ExoPlayer.STATE_READY;
        }

        @Override
        public int getBufferPercentage() {
            return prepared ? 100 : 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        }
    }
}
