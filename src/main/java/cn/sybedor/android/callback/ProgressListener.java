package cn.sybedor.android.callback;

/**
 * Told the progress of a transfer: bytes done of the total (-1 when unknown).
 */
public interface ProgressListener {
    void onProgress(long current, long total);
}
