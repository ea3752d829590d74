package com.cyvolio.shortvideo.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Puts the external video's cover into the thumbnail once loaded; the placeholder stands while
 * it loads and when it fails.
 */
class ThumbTarget implements Target {

    private final VideoPublishActivity activity;

    ThumbTarget(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        activity.thumbView.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        activity.thumbView.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        activity.thumbView.setImageDrawable(placeHolderDrawable);
    }
}
