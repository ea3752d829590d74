/*
 * Sizes a surface to the video's width/height ratio. setVideoWidthHeightRatio stores the ratio and
 * asks for a new layout. onMeasure then takes the parent's size and shrinks one side to match the
 * ratio.
 */
package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video surface view.
 *
 * <p>Shrinks its measured width or height so that it keeps the video's
 * width/height ratio.
 */
public class VideoSurfaceView extends SurfaceView {
    /**
     * Zero means no ratio is set yet, and onMeasure then keeps the parent's size.
     */
    private float videoWidthHeightRatio;

    private int lastWidth;
    private int lastHeight;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Only a non-zero measured size is remembered, so a later pass with zero width reuses the
        // last real size.
        if (width != 0) {
            lastWidth = width;
            lastHeight = height;
        }

        if (width == 0 && lastWidth != 0) {
            width = lastWidth;
            height = lastHeight;
        }

        if (videoWidthHeightRatio != 0) {
            float viewRatio = (float) width/height;
            // Example: a 1080x1920 view (0.5625) with a 16:9 video (1.778) gives s≈2.16, so height
            // becomes 1080/1.778≈607. Within 1% neither side changes.
            float s = videoWidthHeightRatio/viewRatio - 1f;
            if (s > 0.01f) {
                height = (int) (width/videoWidthHeightRatio);
            } else if (s < -0.01f) {
                width = (int) (height*videoWidthHeightRatio);
            }
        }

        setMeasuredDimension(width, height);
    }

    public void setVideoWidthHeightRatio(float ratio) {
        if (videoWidthHeightRatio != ratio) {
            videoWidthHeightRatio = ratio;
            requestLayout();
            measure(lastWidth, lastHeight);
            invalidate();
        }
    }
}
