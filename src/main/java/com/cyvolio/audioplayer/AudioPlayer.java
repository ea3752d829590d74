package com.cyvolio.audioplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one audio file (the background music of a recording) from a given position, at a
 * chosen speed, and tells a listener when playing starts, pauses, resumes and stops (also when
 * the file has played to its end).
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    public interface PlayListener {
        void onStart();

        void onStop();

        void onPause();

        void onResume();
    }

    private final String mSource;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private float mSpeed = 1f;
    private PlayListener mListener;

    public AudioPlayer(String source) {
        mSource = source;
    }

    public void setPlayListener(PlayListener listener) {
        mListener = listener;
    }

    private boolean prepare() {
        if (mPrepared) {
            return true;
        }
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mListener != null) {
                            mListener.onStop();
                        }
                    }
                });
            } else {
                mPlayer.reset();
            }
            mPlayer.setDataSource(mSource);
            mPlayer.prepare();
            mPrepared = true;
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "can't play " + mSource, e);
            mPrepared = false;
        }
        return mPrepared;
    }

    /** Plays from pos (milliseconds). */
    public void play(long pos) {
        if (!prepare()) {
            return;
        }
        mPlayer.seekTo((int) pos);
        mPlayer.start();
        applySpeed();
        if (mListener != null) {
            mListener.onStart();
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mListener != null) {
                mListener.onPause();
            }
        }
    }

    public void resume() {
        if (mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
            applySpeed();
            if (mListener != null) {
                mListener.onResume();
            }
        }
    }

    public void stop() {
        if (mPrepared) {
            mPlayer.stop();
            mPrepared = false;
            if (mListener != null) {
                mListener.onStop();
            }
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    /** Moves to pos (milliseconds) without changing whether it plays. */
    public void seekTo(long pos) {
        if (mPrepared) {
            mPlayer.seekTo((int) pos);
        }
    }

    /** Playing speed, 1 is normal (applied from Android 6 on). */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPrepared && mPlayer.isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = mPlayer.getPlaybackParams();
                mPlayer.setPlaybackParams(params.setSpeed(mSpeed));
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.w(TAG, "speed " + mSpeed + " not supported", e);
            }
        }
    }

    /** Position in milliseconds, 0 when nothing is loaded. */
    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }
}
