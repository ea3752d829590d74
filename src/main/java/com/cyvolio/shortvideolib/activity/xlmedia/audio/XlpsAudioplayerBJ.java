package com.cyvolio.shortvideolib.activity.xlmedia.audio;

import com.cyvolio.audioplayer.a_2;

/**
 * Adapts a_2 to XlpsAudioPlayer. Only the stop event reaches the callback; the other events are
 * dropped.
 */
public class XlpsAudioplayerBJ implements a_2.a_3, XlpsAudioPlayer {

    private a_2 mAudioPlayer;
    private XlpsAudioPlayerCallback mCallback;

    public XlpsAudioplayerBJ(String source) {

        mAudioPlayer = new a_2(source);
        mAudioPlayer.a(this);
    }

    public void setPlayerCallback(XlpsAudioPlayerCallback callback) {

        this.mCallback = callback;
    }

    public void setSpeed(float speed) {

        mAudioPlayer.a(speed);
    }

    @Override
    public void play(long pos) {

        mAudioPlayer.b(pos);
    }

    @Override
    public void pause() {

        mAudioPlayer.c();
    }

    @Override
    public void resume() {

        mAudioPlayer.a();

    }

    public void stop() {

        mAudioPlayer.d();
    }

    @Override
    public void release() {

        mAudioPlayer.e();
    }

    @Override
    public void seekTo(long pos) {

        mAudioPlayer.a(pos);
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

        if (mCallback != null) {
            mCallback.onAudioPlayerStop();
        }
    }

    @Override
    public int getCurrentPos() {

        // The narrowing cast wraps any position beyond the int range.
        return mAudioPlayer != null
                ? (int) mAudioPlayer.b()
                : 0;
    }


}
