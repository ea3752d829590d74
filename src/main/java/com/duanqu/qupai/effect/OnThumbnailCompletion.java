package com.duanqu.qupai.effect;

import com.duanqu.qupai.effect.thumb.ShareableThumbnail;

/** A requested thumbnail is ready: the image and the time (s) it shows. */
public interface OnThumbnailCompletion {
    void onThumbnailReady(ShareableThumbnail thumbnail, float time);
}
