package cn.sybedor.android.service.impl;

/**
 * Told when a file action was interrupted (cancelled), to clean up what it left.
 */
interface InterruptHandler {
    void onInterrupted();
}
