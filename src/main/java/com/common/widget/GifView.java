package com.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF from a raw/drawable resource ({@link #setMovieResource(int)}) in a loop,
 * scaled to fit the view and centred.
 */
public class GifView extends View {

    private static final int DEFAULT_DURATION = 1000;

    private Movie mMovie;
    private int mMovieResId;
    private long mStart;

    public GifView(Context context) {
        super(context);
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie drawing needs the software pipeline
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        if (resId == mMovieResId && mMovie != null) {
            return;
        }
        mMovieResId = resId;
        mMovie = null;
        if (resId != 0) {
            InputStream in = getResources().openRawResource(resId);
            try {
                mMovie = Movie.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        mStart = 0;
        requestLayout();
        invalidate();
    }

    public Movie getMovie() {
        return mMovie;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION;
        mMovie.setTime((int) ((now - mStart) % duration));
        float scale = Math.min(getWidth() * 1f / mMovie.width(), getHeight() * 1f / mMovie.height());
        int save = canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
