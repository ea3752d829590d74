/*
 * Abstracts a video player that exposes a display view, playback state and control, position and
 * release.
 */
package com.duanqu.qupaiui.widget.video;

import android.view.View;

public interface IVideoPlayer {

    View getShowView();
    boolean isPlaying();
    void start();
    void pause();
    void releaseMediaPlayer();
    int getCurrentPoi();
    boolean hasPlayer();

}
