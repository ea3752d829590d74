/*
 * Draws a loading animation. On each draw the drawable moves right by one pixel per 3 ms since the
 * previous draw. Once its left edge passes the view's left edge, it restarts one view-width to the
 * left. The next frame is scheduled about 17 ms later. The drawable and its vertical placement
 * come from XML attributes, with a default drawable when none is given.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.sybedor.android.R;

/**
 * Loading progress bar.
 *
 * <p>Slides its drawable horizontally across the view, redrawing continuously.
 */
public class LoadingProgressBar extends ImageView {
    private Context context;

    private Drawable drawable;
    // 0: bottom, 1: top, 2: center vertical
    private int gravity;

    private int drawableWidth;
    private int drawableHeight;

    /**
     * Starts at 0, so the first draw sees a huge elapsed time and pushes offsetX above 0. The
     * slide therefore starts at minus the view width.
     */
    private long lastDrawTime;
    private int offsetX = 0;

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingProgressBar);
        try {
            drawable = a.getDrawable(0);
            // Attribute index 0 is the drawable and index 1 the gravity, which defaults to 1 (top)
            // when absent.
            gravity = a.getInt(1, 1);
        } finally {
            a.recycle();
        }
    }

    private void init(AttributeSet attrs, Context context) {
        this.context = context;
        loadAttributes(attrs);
        if (drawable == null) {
            drawable = this.context.getResources().getDrawable(R.drawable.icon_progress);
        }
        if (drawable != null) {
            // Intrinsic size is read once here and used for the bounds of every frame.
            drawableHeight = drawable.getIntrinsicHeight();
            drawableWidth = drawable.getIntrinsicWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        long nowTime = System.currentTimeMillis();
        // Example: from -100 with 34 ms elapsed, -100 + 11.33 = -88.67, which the cast truncates
        // to -88.
        offsetX = (int) (offsetX + (nowTime - lastDrawTime)/3.0);
        lastDrawTime = nowTime;
        if (offsetX > 0) {
            offsetX = -screenWidth;
        }
        int offsetY = 0;
        // Gravity 0 puts the drawable flush with the bottom and 2 centers it. Any other value
        // leaves it at the top.
        switch (gravity) {
        case 0:
            offsetY = screenHeight - drawableHeight;
            break;
        case 2:
            offsetY = (screenHeight - drawableHeight)/2;
            break;
        default:
            break;
        }
        drawable.setBounds(offsetX, offsetY, offsetX + drawableWidth, offsetY + drawableHeight);
        drawable.draw(canvas);
        // Posting from onDraw keeps the animation running for as long as the view is drawn, at
        // roughly 60 frames per second.
        postInvalidateDelayed(17);
    }
}
