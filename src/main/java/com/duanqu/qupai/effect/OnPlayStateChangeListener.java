package com.duanqu.qupai.effect;

/** Told when playback pauses (true) or plays (false). */
public interface OnPlayStateChangeListener {
    void onPlayStateChanged(Boolean paused);
}
