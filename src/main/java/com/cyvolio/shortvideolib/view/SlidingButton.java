package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round knob. Only a change made by the user
 * (a tap) is reported to the listener set with setOnPerformCheckedChangeListener; setChecked()
 * from code changes the look silently.
 */
public class SlidingButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#FF3A8EE6");
    private static final int COLOR_OFF = Color.parseColor("#FFCCCCCC");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private OnCheckedChangeListener mPerformListener;

    public SlidingButton(Context context) {
        this(context, null);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    public void setOnPerformCheckedChangeListener(OnCheckedChangeListener listener) {
        mPerformListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick(); // toggles
        if (mPerformListener != null) {
            mPerformListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2f;
        mTrack.set(left, top, right, bottom);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float cx = isChecked() ? right - radius : left + radius;
        canvas.drawCircle(cx, top + radius, radius * 0.8f, mPaint);
    }
}
