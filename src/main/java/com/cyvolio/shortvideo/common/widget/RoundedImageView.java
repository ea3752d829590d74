/*
 * Draws a bitmap stretched over the view's bounds, with a chosen set of corners rounded.
 * setRoundedBitmap wraps the bitmap in RoundedDrawable. Its onBoundsChange sizes the draw
 * rectangle and scales the bitmap shader to fill it, and its draw paints a rounded rectangle, then
 * squares off each corner that was not chosen.
 */
package com.cyvolio.shortvideo.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundedImageView extends AppCompatImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundedBitmap(Bitmap bitmap, int cornerRadius, int corners) {
        RoundedDrawable drawable = new RoundedDrawable(bitmap, cornerRadius, corners);
        setImageDrawable(drawable);
    }

    public static class RoundedDrawable extends Drawable {
        protected final float cornerRadius;
        /**
         * Bit mask of rounded corners: 0x01 top-left, 0x02 top-right, 0x04 bottom-left, 0x08
         * bottom-right. A set bit keeps that corner rounded.
         */
        private int corners;
        protected final RectF drawRect = new RectF();
        protected final BitmapShader shader;
        protected final Paint paint;
        protected final RectF srcRect;

        public RoundedDrawable(Bitmap bitmap, int radius, int corners) {
            cornerRadius = radius;
            this.corners = corners;

            // CLAMP repeats edge pixels outside the bitmap, but the local matrix set in
            // onBoundsChange maps the bitmap over the whole draw rectangle.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
            // Each corner whose bit is clear in corners gets a cornerRadius-sized square painted
            // over its rounded part. Example: corners 0x03 rounds the two top corners and leaves
            // the bottom ones square.
            int noCorner = ~corners;
            if ((noCorner & 0x01) != 0) {
                canvas.drawRect(0, 0, cornerRadius, cornerRadius, paint);
            }
            if ((noCorner & 0x02) != 0) {
                canvas.drawRect(drawRect.right - cornerRadius, 0, drawRect.right, cornerRadius, paint);
            }
            if ((noCorner & 0x04) != 0) {
                canvas.drawRect(0, drawRect.bottom - cornerRadius, cornerRadius, drawRect.bottom, paint);
            }
            if ((noCorner & 0x08) != 0) {
                canvas.drawRect(drawRect.right - cornerRadius, drawRect.bottom - cornerRadius, drawRect.right,
                    drawRect.bottom, paint);
            }
        }

        @Override
        public int getOpacity() {
            // Pixels outside the rounded corners stay transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // drawRect stays empty until bounds are set, so nothing is drawn before this runs.
            // ScaleToFit.FILL scales each axis on its own, so the bitmap's aspect ratio is not
            // kept.
            drawRect.set(0, 0, bounds.width(), bounds.height());

            Matrix matrix = new Matrix();
            matrix.setRectToRect(srcRect, drawRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void setAlpha(int i) {
            paint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }
    }
}
