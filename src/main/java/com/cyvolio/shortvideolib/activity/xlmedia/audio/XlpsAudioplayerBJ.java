/*
 * Wraps an AudioPlayer built from a source string, passing each control call straight through and
 * registering itself as that player's listener so stop events can be relayed to an
 * XlpsAudioPlayerCallback.
 */
package com.cyvolio.shortvideolib.activity.xlmedia.audio;

import com.cyvolio.audioplayer.AudioPlayer;

/**
 * Adapts AudioPlayer to XlpsAudioPlayer. Only the stop event reaches the callback; the other events are
 * dropped.
 */
public class XlpsAudioplayerBJ implements AudioPlayer.PlayListener, XlpsAudioPlayer {

    private AudioPlayer mAudioPlayer;
    private XlpsAudioPlayerCallback mCallback;

    public XlpsAudioplayerBJ(String source) {

        mAudioPlayer = new AudioPlayer(source);
        // Without this registration onStop would never fire and the callback would never hear
        // about a stop.
        mAudioPlayer.setPlayListener(this);
    }

    public void setPlayerCallback(XlpsAudioPlayerCallback callback) {

        this.mCallback = callback;
    }

    public void setSpeed(float speed) {

        mAudioPlayer.setSpeed(speed);
    }

    @Override
    public void play(long pos) {

        mAudioPlayer.play(pos);
    }

    @Override
    public void pause() {

        mAudioPlayer.pause();
    }

    @Override
    public void resume() {

        mAudioPlayer.resume();

    }

    public void stop() {

        mAudioPlayer.stop();
    }

    @Override
    public void release() {

        mAudioPlayer.release();
    }

    @Override
    public void seekTo(long pos) {

        mAudioPlayer.seekTo(pos);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

        // The callback is optional; with none set, a stop is simply ignored.
        if (mCallback != null) {
            mCallback.onAudioPlayerStop();
        }
    }

    @Override
    public int getCurrentPos() {

        // Returns 0 when no player is held; otherwise the position is narrowed to int by a plain
        // cast.
        return mAudioPlayer != null
                ? (int) mAudioPlayer.getCurrentPosition()
                : 0;
    }


}
