package cn.sybedor.android.utils.cache;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Told on the main thread when a bitmap the cache was asked for has been loaded (null when it
 * couldn't be).
 */
public interface LoadListener {
    void onLoaded(Uri uri, Bitmap bitmap);
}
