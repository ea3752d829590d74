/*
 * Draws a horizontal range picker. Everything outside startX..endX is shaded, the range is
 * outlined, and each end has an outlined handle handleWidth wide. Dragging a handle moves that
 * edge with the finger, keeps the handles from crossing and keeps them inside the view, and
 * reports the edge as a whole percent of the width through PickListener. setProgress places an
 * optional vertical play line. The range becomes the full width on the first measure or layout
 * pass in which endX is still 0.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.model.DensityUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class ROIPickView extends View {

    private Context context;
    private Paint shadePaint;
    private Paint borderPaint;
    private Paint linePaint;
    private float startX;
    private float endX;
    /*move line*/
    private float lineX;
    private float touchX;
    private float handleWidth;
    private float strokeWidth;
    private PickListener listener;
    /**
     * Set on ACTION_DOWN only when the touch lands inside a handle. ACTION_MOVE does nothing to
     * the range unless it is set.
     */
    private AtomicBoolean dragging = new AtomicBoolean(false);
    private AtomicBoolean showLine = new AtomicBoolean(false);
    private SIDE side;

    /**
     * Which handle the current drag moves.
     */
    enum SIDE {start, end}

    public void setPickListener(PickListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the play line to percent of the width; show false hides it.
     */
    public void setProgress(int percent, boolean show) {
        // percent runs 0 to 100. A width of 600 with percent 25 puts the line at 150 px, and
        // before layout the width is 0, so the line sits at 0.
        lineX = getWidth() * percent / 100f;
        showLine.set(show);
        invalidate();
    }

    public interface PickListener {
        void onStartChanged(int position);

        void onEndChanged(int position);
    }

    private void notifyStart(int position) {
        if (listener != null)
            listener.onStartChanged(position * 100 / getWidth());
    }

    private void notifyEnd(int position) {
        if (listener != null)
            listener.onEndChanged(position * 100 / getWidth());
    }

    public ROIPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ROIPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        startX = 0;
        endX = 0;
        lineX = 0;
        side = SIDE.start;

        handleWidth = DensityUtil.dip2px(context, 10.0F);
        strokeWidth = DensityUtil.dip2px(context, 2.0F);
        /*shadePaint*/
        shadePaint = new Paint();
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setAlpha(100);
        shadePaint.setColor(this.context.getResources().getColor(R.color.text_color_black_10alpha));
        /*borderPaint*/
        borderPaint = new Paint();
        // No color is set here, so the outlines use Paint's default color.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        /*linePaint*/
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(this.context.getResources().getColor(R.color.white));
        linePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*shade*/
        canvas.drawRect(0, 0, startX, getHeight(), shadePaint);
        canvas.drawRect(startX, 0, endX, getHeight(), borderPaint);
        /*border*/
        canvas.drawRect(startX, 0, startX + handleWidth, getHeight(), borderPaint);
        canvas.drawRect(endX - handleWidth, 0, endX, getHeight(), borderPaint);
        canvas.drawRect(endX, 0, getWidth(), getHeight(), shadePaint);
        if (showLine.get())
            canvas.drawLine(lineX, 0, lineX, getHeight(), linePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The selection starts at the full width once the view has one; later passes keep any drag.
        if (endX == 0) {
            startX = 0;
            endX = getWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The range is set as soon as a width is measured, so the first draw already spans it. If
        // the measured width is 0, endX stays 0 and a later pass sets it.
        if (endX == 0) {
            startX = 0;
            endX = getMeasuredWidth();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging.set(false);
                touchX = event.getX();
                // A hit must be strictly inside the handle, so with startX 0 a touch at exactly x
                // 0 misses.
                if (touchX > startX && touchX < startX + handleWidth) {
                    dragging.set(true);
                    side = SIDE.start;
                }
                // Checked after the start handle, so where the two handle areas overlap, the end
                // handle wins.
                if (touchX > endX - handleWidth && touchX < endX) {
                    dragging.set(true);
                    side = SIDE.end;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging.get()) {
                    float moveX = event.getX();
                    // The delta is taken from the previous event, because touchX is moved to each
                    // new x below.
                    float deltaX = moveX - touchX;

                    switch (side) {
                        case start:
                            float startMaxX = endX - handleWidth;
                            // The step is kept only if the start handle's right edge stays left of
                            // the end handle's left edge, otherwise startX holds for this event.
                            // With endX 600 and handleWidth 30, startMaxX is 570, so startX must
                            // stay below 540.
                            startX = startX + deltaX + handleWidth < startMaxX ? startX + deltaX : startX;

                            // Stops the start edge at the left border.
                            startX = startX >= 0 ? startX : 0;

                            notifyStart((int) startX);
                            break;
                        case end:
                            float endMinX = startX + handleWidth;

                            // The mirror case: the end handle's left edge must stay right of the
                            // start handle's right edge. With startX 0 and handleWidth 30, endX
                            // must stay above 60.
                            endX = endX + deltaX - handleWidth > endMinX ? endX + deltaX : endX;

                            // Stops the end edge at the right border.
                            endX = endX >= getWidth() ? getWidth() : endX;

                            notifyEnd((int) endX);
                            break;
                    }

                    touchX = moveX;
                }
                // Redraws on every move, including when no handle is held.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging.set(false);
                break;
            default:
                break;
        }
        // Returning true while a handle is held keeps the rest of the gesture coming to this view.
        // Otherwise View's own result decides.
        return super.onTouchEvent(event) || dragging.get();
    }
}
