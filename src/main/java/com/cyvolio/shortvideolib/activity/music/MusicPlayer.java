/*
 * Streams one audio URL at a time through a single MediaPlayer. playUrl resets the player and
 * prepares it asynchronously, and onPrepared then applies looping and starts playback, unless a
 * pause or stop came first. hasStop records a pending pause or stop, and stopped records a full
 * stop, after which resume must prepare again instead of simply starting. release stops and frees
 * the player and nulls it. pause, stop, resume, seek and release check for null, but test, play
 * and playUrl do not, so those three belong before release.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Public, so callers can also drive the player directly.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set by pause and stop, cleared by playUrl and resume. onPrepared starts playback only while
     * it is false.
     */
    private boolean hasStop;
    private boolean playLoop;
    /**
     * True only after stop. A stopped MediaPlayer needs another prepare before it can start.
     */
    private boolean stopped;
    private MusicBufferingUpdateListener musicBufferingUpdateListener;

    public MusicPlayer() {
        // A failure is only printed, leaving mediaPlayer null.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void test() {
        mediaPlayer.start();
    }

    /**
     * The shorter overloads default to no listener and no looping.
     */
    public void playUrl(String videoUrl) {
        playUrl(videoUrl, null);
    }

    public void playUrl(String videoUrl, MusicBufferingUpdateListener musicBufferingUpdateListener) {
        playUrl(videoUrl, musicBufferingUpdateListener, false);
    }

    public void playUrl(String videoUrl, boolean loop) {
        playUrl(videoUrl, null, loop);
    }

    /**
     * @param videoUrl  音乐url
     * @param listener  变化回调
     * @param playTogle 是否循环播放
     */
    public void playUrl(String videoUrl, MusicBufferingUpdateListener listener, boolean playTogle) {
        try {
            this.musicBufferingUpdateListener = listener;
            this.playLoop = playTogle;
            // Clearing both flags first means a pause from the previous track cannot block the new
            // one from starting in onPrepared.
            hasStop = false;
            stopped = false;
            // reset brings the player back to idle, so a new data source can be set even while it
            // is playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null) {
            hasStop = true;
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            hasStop = true;
            stopped = true;
            mediaPlayer.stop();
        }
    }

    /**
     * Does nothing unless pause or stop came first. After stop, prepareAsync leads back to
     * onPrepared, which starts playback because hasStop is now false. After pause, start continues
     * from the same position.
     */
    public void resume() {
        if (mediaPlayer != null && hasStop) {
            hasStop = false;
            if (stopped) {
                stopped = false;
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.start();
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean getHasStop() {
        return hasStop;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("mediaPlayer", "onBufferingUpdate---------------------");
        if (musicBufferingUpdateListener != null) {
            musicBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("zhaolin", "play music end = " + System.nanoTime());
        Log.d("mediaPlayer", "onCompletion");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A pause or stop that arrived during preparation leaves the prepared track unstarted.
        if (!hasStop) {
            mp.setLooping(playLoop);
            mp.start();
        }
        Log.d("mediaPlayer", "onPrepared");
    }


    /**
     * seek
     *
     * @param whereto
     */
    public void seek(int whereto) {
        if (mediaPlayer != null) {
            // MediaPlayer.seekTo takes a position in milliseconds.
            mediaPlayer.seekTo(whereto);
        }
    }

    public interface MusicBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
