/*
 * Playback control contract for an audio source: start at a position, pause, resume, stop, seek,
 * change speed, read the position, and register a callback for stop events.
 */
package com.cyvolio.shortvideolib.activity.xlmedia.audio;

public interface XlpsAudioPlayer {

    public abstract void play(long pos);

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(long pos);

    public abstract void setSpeed(float newSpeed);

    public abstract int getCurrentPos();

    public void setPlayerCallback(XlpsAudioPlayerCallback callback);

}
