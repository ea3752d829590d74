/*
 * A TextView drawn rotated about its center, -45 degrees unless setDegrees changes it, and
 * measured as a square whose side is the width TextView measured.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RotateTextView extends TextView {

    private int degrees = -45;

    public RotateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    private float getCenterX() {
        return getWidth() / 2f;
    }

    private float getCenterY() {
        return getHeight() / 2f;
    }

    private int getViewSize() {
        return getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getCompoundPaddingTop());
        // The pivot is the center of the laid-out size, so the text turns in place.
        canvas.rotate(degrees, getCenterX(), getCenterY());
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width. A width of 200 gives 200×200 whatever the text's
        // height.
        setMeasuredDimension(getViewSize(), getViewSize());
    }

    /**
     * Only stores the angle, so it shows from the next draw, with no invalidate here.
     */
    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }
}
