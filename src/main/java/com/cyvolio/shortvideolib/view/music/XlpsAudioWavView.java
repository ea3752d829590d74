/*
 * Draws a waveform bitmap either whole (STATIC) or as one horizontal slice picked by update()
 * (DYNAMIC), with the slice shifted to the view's left edge. The bitmap is either supplied through
 * setBitmap or decoded lazily in onDraw from mResId and scaled to mWidth x mHeight. setSize and
 * setBitmapResId only affect the next decode, which happens when the bitmap is null or recycled,
 * so call them before the first draw. update() converts progress to pixels using the mWidth and
 * mHeight current at the time of the call.
 */
package com.cyvolio.shortvideolib.view.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cyvolio.shortvideolib.R;

public class XlpsAudioWavView extends View {

    private Bitmap mWavBitmap;
    private Paint mPaint;
    /**
     * Serves both as the target size for the decoded resource and as the pixel scale that update()
     * maps progress onto.
     */
    private int mWidth = 1080;
    private int mHeight = 318;
    /**
     * Setting this to -1 stops resource loading, so the view draws nothing until setBitmap is
     * called.
     */
    private int mResId = R.drawable.xlps_audio_wav_gray;
    public static final int MAX_PROGRESS = 100;
    public static final int STANDAR_WIDTH = 1080;
    public static final int STANDAR_HEIGHT = 318 - 4;

    private Rect mSrcRect;
    private Rect mDstRect;

    // 静态类型
    public static final int STATIC = 0;
    // 动态类型
    public static final int DYNAMIC = 1;

    private int mType = STATIC;

    /**
     * Static, so it is shared by every instance; it is incremented once per setBitmap call and is
     * only ever logged.
     */
    public static int count = 0;

    public XlpsAudioWavView(Context context) {
        super(context);
        init();
    }

    public XlpsAudioWavView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XlpsAudioWavView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 裁剪图片
     *
     * @param x      起始点x坐标
     * @param y      起始点y坐标
     * @param width  需要裁剪的宽度
     * @param height 需要裁剪的高度
     */
    private Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {

        // A null matrix copies the region unscaled; x + width and y + height must fit inside the
        // source, or createBitmap throws.
        Bitmap retBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, null, false);

        return retBitmap;
    }

    /**
     * Draws the segment of the last update(); before any update() DYNAMIC mode draws nothing.
     */
    private void drawRect(Canvas canvas) {
        if (mSrcRect == null || mDstRect == null)
            return;
        canvas.drawBitmap(mWavBitmap, mSrcRect, mDstRect, mPaint);
    }

    private Bitmap getBitmap() {
        Bitmap newBitmap = null;
        // Besides returning the result, this also stores it in mWavBitmap; it yields null when
        // mResId is -1 or when the decode fails.
        if (mResId != -1) {
            newBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), mResId), mWidth, mHeight);
            mWavBitmap = newBitmap;
        }
        return newBitmap;
    }

    private void init() {
        mPaint = new Paint();
    }

    private boolean isValidProgress(int progress) {
        return 0 <= progress && progress <= MAX_PROGRESS;
    }

    private boolean isValidSegment(int progressFrom, int progressTo) {
        return isValidProgress(progressFrom) && isValidProgress(progressTo) && progressTo >= progressFrom;
    }

    float scaleWidth;
    float scaleHeight;
    Matrix matrix;

    /**
     * 缩放位图
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        if (bitmap == null)
            return null;
        int beforeHeight = bitmap.getHeight();
        int beforeWidth = bitmap.getWidth();
        // Example: a 540x159 source scaled to 1080x318 gives factors of 2.0 and 2.0, so the output
        // is the requested size.
        scaleWidth = ((float) newWidth) / beforeWidth;
        scaleHeight = ((float) newHeight) / beforeHeight;
        matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap retBitmap = Bitmap.createBitmap(bitmap, 0, 0, beforeWidth, beforeHeight, matrix, false);
        return retBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap is replaced by a fresh decode of the resource, even if it originally
        // came from setBitmap.
        if (mWavBitmap == null || mWavBitmap.isRecycled()) {
            mWavBitmap = getBitmap();
        }
        if (mWavBitmap == null) {
            return;
        }
        if (mType == DYNAMIC) {
            drawRect(canvas);
        } else {
            // Drawn at the bitmap's own pixel size from the top-left; a bitmap passed to setBitmap
            // is not scaled.
            canvas.drawBitmap(mWavBitmap, 0, 0, mPaint);
        }
    }

    /**
     * 设置bitmap图片
     */
    public void setBitmap(Bitmap bitmap) {
        // The log shows the count before this call's increment.
        Log.i("xlps_count", "count=" + count);
        mWavBitmap = bitmap;
        count++;
        invalidate();
    }

    /**
     * 设置系统bitmap资源id
     */
    public void setBitmapResId(int resId) {
        // The bitmap currently shown is not reloaded here.
        mResId = resId;
    }

    public void setHeight(int heightPixels) {
        mHeight = heightPixels;
    }

    public void setSize(int measuredWidth, int heightPixels) {
        setWidth(measuredWidth);
        setHeight(heightPixels);
    }

    public void setType(int type) {
        if (type == DYNAMIC) {
            mType = DYNAMIC;
        } else {
            mType = STATIC;
        }
        invalidate();
    }

    public void setWidth(int widthPixels) {
        mWidth = widthPixels;
    }

    public void update(int progressStart, int progressEnd) {
        if (isValidSegment(progressStart, progressEnd)) {
            // Example: with mWidth 1080 and progress 25..75, startX is 270 and endX is 810.
            // Integer division truncates. Invalid ranges (outside 0..100, or end before start) are
            // ignored and the previous segment is kept.
            int startX = mWidth * progressStart / MAX_PROGRESS;
            int endX = mWidth * progressEnd / MAX_PROGRESS;
            mSrcRect = new Rect(startX, 0, endX, mHeight);
            // The destination has the same size as the source, so the slice is moved to x = 0
            // without stretching.
            mDstRect = new Rect(0, 0, mSrcRect.width(), mHeight);
            invalidate();
        }
    }
}
