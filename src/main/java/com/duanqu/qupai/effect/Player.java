package com.duanqu.qupai.effect;

import android.view.SurfaceHolder;

/** Plays the edited project onto a surface; times in seconds (float) or nanoseconds. */
public interface Player {

    float getDuration();

    boolean isVideoPlayStopped();

    void seek(float second);

    void seekNano(long nanos);

    void setSurfaceHolder(SurfaceHolder surfaceHolder);

    void start();

    void startAt(float second);

    void startAtNano(long nanos);

    void stop();

    void stopAt(float second);

    void stopAtNano(long nanos);

    /** Rebuilds the playback after the project changed. */
    void updatePlayer();
}
