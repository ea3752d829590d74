package com.duanqu.qupai.effect.thumb;

import android.graphics.Bitmap;

/**
 * A pooled thumbnail bitmap shared by everyone who asked for the same time. Each holder calls
 * {@link #release()} once; the bitmap is dropped when the pool evicts an unheld thumbnail.
 */
public class ShareableThumbnail {

    private Bitmap bitmap;
    private int refCount;

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    synchronized void acquire() {
        refCount++;
    }

    public synchronized void release() {
        if (refCount > 0) {
            refCount--;
        }
    }

    public synchronized boolean isHeld() {
        return refCount > 0;
    }

    /** Drops the bitmap (recycling it) once nobody holds the thumbnail. */
    synchronized void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
