package com.duanqu.qupai.effect;

/** The timeline cursor moved (ms). */
public interface ProgressChangeListener {
    void onProgressChangeListener(Long progressMs);
}
