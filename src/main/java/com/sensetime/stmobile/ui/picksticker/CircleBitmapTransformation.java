/*
 * Glide transformation that crops a bitmap into a circle. transform passes the target size and a
 * fixed ratio to roundCrop, which scales and centres the source, paints a circular mask and keeps
 * only the source pixels inside it.
 */
package com.sensetime.stmobile.ui.picksticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形图片
 */
public class CircleBitmapTransformation extends BitmapTransformation {
    /**
     * The class name is the cache key that getId returns.
     */
    private static final String ID = CircleBitmapTransformation.class.getName();
    /**
     * Circle diameter as a fraction of the output height; nothing here changes it from 1.
     */
    private float mRatio = 1f;

    public CircleBitmapTransformation(Context context) {
        super(context);
    }

    static Bitmap roundCrop(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int width,
                            int height, float ratio) {
        Bitmap result;

        int inWidth = inBitmap.getWidth();
        int inHeight = inBitmap.getHeight();
        // The shorter source side is scaled to width*ratio plus 3 px; a 200x100 input for a
        // 100x100 output gives adjust 103 and scale 1.03.
        int adjust = (int) (width * ratio) + 3;
        float scale = inWidth > inHeight ? (float) adjust / inHeight :
                (float) adjust / inWidth;
        // These offsets centre the scaled image; in that example dx is -53 and dy is -1.5, which
        // round to -52 and -1 below.
        float dx = (width - scale * inWidth) * 0.5f;
        float dy = (height - scale * inHeight) * 0.5f;

        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle((float) width / 2, (float) height / 2,
                (float) height * ratio / 2, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn and leaves the rest
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.concat(m);
        canvas.drawBitmap(inBitmap, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, outWidth, outHeight, mRatio);
    }

}
