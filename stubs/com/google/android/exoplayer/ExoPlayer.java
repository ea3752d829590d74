// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served here): the playback state
// constants the project's player reports with, numbered as in that version.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
