package cn.sybedor.android.service.impl;

import android.net.Uri;

/**
 * Told when a portrait has been loaded (the Uri of the stored copy) or could not be.
 */
interface PortraitCallback {
    void onPortraitLoaded(String url, Uri portrait);

    void onPortraitFailed(String url, Throwable error);
}
