package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that darkens a thumbnail, for videos that are locked.
 */
public class ThumbOverlayTransformation extends BitmapTransformation {

    private static final int OVERLAY_COLOR = 0x99000000;

    public ThumbOverlayTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawColor(OVERLAY_COLOR);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
