/*
 * Shows GIF frames clipped to a rounded rectangle by overriding setImageBitmap, which
 * GifImageView's frame updater calls for every decoded frame.
 */
package com.cyvolio.shortvideo.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * 圆角矩形gif图播放ImageView
 */
public class RoundGifImageView extends GifImageView {

    private int radius = 0;

    private int margin = 0;


    public RoundGifImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BitmapShader bitmapShader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Each frame is drawn into a new same-size bitmap through a clamped shader. The rectangle
        // is inset by margin on all sides, so a 100x100 frame with margin 5 spans 5 to 95 and the
        // border stays transparent.
        canvas.drawRoundRect(new RectF(margin, margin, bm.getWidth() - margin, bm.getHeight() - margin), radius, radius, paint);
        super.setImageBitmap(output);
    }

    public void setMargin(int margin) {
        // Margin and radius are in bitmap pixels and take effect from the next frame.
        this.margin = margin;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

}
