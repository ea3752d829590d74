package com.duanqu.qupai.effect;

/** The player's position, in ms, while it plays. */
public interface OnProgressChangeListener {
    void onProgressChanged(long progressMs);
}
