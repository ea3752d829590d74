/* Stand-in for the closed Qupai video SDK (stage), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Renders frames of a stage at given times. Without the native renderer no frame is ever ready:
 * requests get ids and stay pending until cancelled.
 */
public class Thumbnailer {

    public interface OnBitmapReadyCallback {
        void onBitmapReady(Thumbnailer thumbnailer, Bitmap bitmap, int requestId);
    }

    private final Stage stage;
    private final int width;
    private final int height;
    private final Set<Integer> pending = new HashSet<>();
    private int nextId = 1;

    public Thumbnailer(Stage stage, int width, int height, Looper looper) {
        this.stage = stage;
        this.width = width;
        this.height = height;
    }

    public synchronized int requestImage(float time, OnBitmapReadyCallback callback) {
        int id = nextId++;
        pending.add(id);
        return id;
    }

    /** True when the request was still pending. */
    public synchronized boolean cancelRequest(int requestId) {
        return pending.remove(requestId);
    }

    public synchronized int getPendingCount() {
        return pending.size();
    }
}
