package cn.sybedor.android.utils.cache;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Told on the main thread when an image the cache was asked for has been loaded (null when it
 * couldn't be).
 */
public interface ImageLoadCallback {
    void onImageLoaded(Uri uri, Drawable drawable);
}
