package cn.sybedor.android.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;

/**
 * Where the QR code has to sit in the scanning view: a square centred in the view's bounds, five
 * eighths of its shorter side (between 240 and 720 pixels, never larger than the view). The
 * viewfinder draws its frame there and masks the rest.
 */
public final class CameraManager {

    static final int MIN_FRAME = 240;
    static final int MAX_FRAME = 720;

    private static CameraManager sInstance;

    private final Rect viewBounds = new Rect();
    private Rect framingRect;

    private CameraManager() {
    }

    public static synchronized CameraManager get(Context context) {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    /** The bounds of the scanning view; the framing rect follows them. */
    public synchronized void setViewBounds(Rect bounds) {
        viewBounds.set(bounds);
        framingRect = null;
    }

    /** The frame in view coordinates, or null before the view has been laid out. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            int width = viewBounds.width();
            int height = viewBounds.height();
            if (width <= 0 || height <= 0) {
                return null;
            }
            int shorter = Math.min(width, height);
            int size = Math.min(shorter, Math.max(MIN_FRAME, Math.min(MAX_FRAME, shorter * 5 / 8)));
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
