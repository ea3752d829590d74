/* Stand-in for the closed Qupai video SDK (editor widgets), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A movable overlay on the video preview: its first child is the content, which is translated,
 * rotated and scaled by the overlay's transform; an optional second child is the text label.
 * The dotted frame shows while the overlay is active.
 */
public abstract class AbstractEditOverlay extends FrameLayout {

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Turns two-finger gestures on a handle into rotation and scale of the content. */
    public class RotationScaleBinding implements View.OnTouchListener {
        private float lastAngle;
        private float lastDistance;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View content = getContentView();
            if (content == null) {
                return false;
            }
            float cx = content.getLeft() + content.getWidth() / 2f + content.getTranslationX();
            float cy = content.getTop() + content.getHeight() / 2f + content.getTranslationY();
            float dx = event.getRawX() - cx;
            float dy = event.getRawY() - cy;
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            float distance = (float) Math.hypot(dx, dy);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastAngle = angle;
                    lastDistance = distance;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    rotateContent(angle - lastAngle);
                    if (lastDistance > 0) {
                        float s = distance / lastDistance;
                        scaleContent(s, s);
                    }
                    lastAngle = angle;
                    lastDistance = distance;
                    return true;
                default:
                    return false;
            }
        }
    }

    private float translateX;
    private float translateY;
    private float rotation;
    private float scale = 1f;
    private final Matrix fingerTransform = new Matrix();
    private Matrix dotteMatrix;
    private float showDotteWhenArrivedMin = Float.MAX_VALUE;
    private boolean showTextLabel;
    private boolean dottedFrameActive;
    private int layoutWidth;
    private int layoutHeight;

    public AbstractEditOverlay(Context context) {
        super(context);
    }

    public AbstractEditOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public View getTextLabel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setLayoutWidthAndHeight(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    public int getContentWidth() {
        View c = getContentView();
        return c == null || c.getLayoutParams() == null ? 0 : c.getLayoutParams().width;
    }

    public int getContentHeight() {
        View c = getContentView();
        return c == null || c.getLayoutParams() == null ? 0 : c.getLayoutParams().height;
    }

    public void setContentWidth(int width) {
        View c = getContentView();
        if (c != null) {
            android.view.ViewGroup.LayoutParams lp = c.getLayoutParams();
            lp.width = width;
            c.setLayoutParams(lp);
        }
    }

    public void setContentHeight(int height) {
        View c = getContentView();
        if (c != null) {
            android.view.ViewGroup.LayoutParams lp = c.getLayoutParams();
            lp.height = height;
            c.setLayoutParams(lp);
        }
    }

    public void translate(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        fingerTransform.postTranslate(dx, dy);
        apply();
    }

    public void rotateContent(float degrees) {
        rotation += degrees;
        apply();
    }

    public void scaleContent(float sx, float sy) {
        scale = Math.max(0.2f, Math.min(5f, scale * sx));
        apply();
    }

    private void apply() {
        View c = getContentView();
        if (c != null) {
            c.setTranslationX(translateX);
            c.setTranslationY(translateY);
            c.setRotation(rotation);
            c.setScaleX(scale);
            c.setScaleY(scale);
        }
    }

    /** The content's transform (scale, rotation about its centre, translation) into m. */
    public void getTransform(Matrix m) {
        View c = getContentView();
        float cx = c == null ? 0 : c.getWidth() / 2f;
        float cy = c == null ? 0 : c.getHeight() / 2f;
        m.reset();
        m.postScale(scale, scale, cx, cy);
        m.postRotate(rotation, cx, cy);
        m.postTranslate(translateX, translateY);
    }

    public void setTransform(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        rotation = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
        translateX = v[Matrix.MTRANS_X];
        translateY = v[Matrix.MTRANS_Y];
        apply();
    }

    /** The translation made by dragging, into m. */
    public void getDragTransformFromFinger(Matrix m) {
        m.set(fingerTransform);
    }

    /** Whether a screen point falls on the content (its transformed box). */
    public boolean contentContains(float rawX, float rawY) {
        View c = getContentView();
        if (c == null || getVisibility() != VISIBLE) {
            return false;
        }
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        Matrix m = new Matrix();
        getTransform(m);
        m.postTranslate(c.getLeft(), c.getTop());
        Matrix inverse = new Matrix();
        if (!m.invert(inverse)) {
            return false;
        }
        float[] p = {rawX - loc[0], rawY - loc[1]};
        inverse.mapPoints(p);
        return new RectF(0, 0, c.getWidth(), c.getHeight()).contains(p[0], p[1]);
    }

    public Matrix getDotteMatrix() {
        return dotteMatrix;
    }

    public void setDotteMatrixAndMin(Matrix matrix, float min) {
        dotteMatrix = matrix;
        showDotteWhenArrivedMin = min;
    }

    public float getShowDotteWhenArrivedMin() {
        return showDotteWhenArrivedMin;
    }

    public void setShowDotteWhenArrivedMin(float min) {
        showDotteWhenArrivedMin = min;
    }

    public boolean isCouldShowLabel() {
        return showTextLabel;
    }

    public void setShowTextLabel(boolean show) {
        showTextLabel = show;
        View label = getTextLabel();
        if (label != null) {
            label.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setDottedFrameActivied(boolean active) {
        dottedFrameActive = active;
        invalidate();
    }

    public boolean isDottedFrameActive() {
        return dottedFrameActive;
    }

    /** Back to no transform. */
    public void reset() {
        translateX = 0;
        translateY = 0;
        rotation = 0;
        scale = 1f;
        fingerTransform.reset();
        apply();
    }
}
