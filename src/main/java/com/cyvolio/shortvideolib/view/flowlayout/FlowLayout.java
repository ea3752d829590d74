package com.cyvolio.shortvideolib.view.flowlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out one after another and starts a new line when the next one doesn't fit
 * (tags, topics). Configured by the XlpsFlowLayout attributes (see LayoutConfiguration):
 * orientation (0 lines run horizontally, 1 vertically), gravity of the lines, right-to-left
 * order, the most lines shown, the space between items and between lines, and the weight that
 * shares a line's spare room among its items.
 */
public class FlowLayout extends ViewGroup {

    private final LayoutConfiguration config;
    private final List<Line> lines = new ArrayList<Line>();
    private Paint debugPaint;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        config = new LayoutConfiguration(context, attrs);
        setWillNotDraw(!config.isDebugDraw());
    }

    private static class Line {
        final List<View> views = new ArrayList<View>();
        int length;
        int thickness;
    }

    private boolean horizontal() {
        return config.getOrientation() == 0;
    }

    private int lengthOf(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return horizontal() ? child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int thicknessOf(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return horizontal() ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private float weightOf(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return lp.weight >= 0 ? lp.weight : config.getWeightDefault();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxLength = horizontal() ? widthSize : heightSize;
        boolean limited = horizontal() ? widthMode != MeasureSpec.UNSPECIFIED : heightMode != MeasureSpec.UNSPECIFIED;
        int spacing = config.getSpacingLength();

        lines.clear();
        Line line = new Line();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int length = lengthOf(child);
            int needed = line.views.isEmpty() ? length : line.length + spacing + length;
            if (limited && !line.views.isEmpty() && needed > maxLength) {
                lines.add(line);
                line = new Line();
                needed = length;
            }
            line.views.add(child);
            line.length = needed;
            line.thickness = Math.max(line.thickness, thicknessOf(child));
        }
        if (!line.views.isEmpty()) {
            lines.add(line);
        }
        int maxLines = config.getMaxLines();
        if (maxLines >= 0) {
            while (lines.size() > maxLines) {
                lines.remove(lines.size() - 1);
            }
        }

        int contentLength = 0;
        int contentThickness = 0;
        for (int i = 0; i < lines.size(); i++) {
            Line l = lines.get(i);
            contentLength = Math.max(contentLength, l.length);
            contentThickness += l.thickness + (i > 0 ? config.getSpacingThickness() : 0);
        }
        int contentWidth = horizontal() ? contentLength : contentThickness;
        int contentHeight = horizontal() ? contentThickness : contentLength;
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        int lineRoom = horizontal() ? innerWidth : innerHeight;
        int gravity = config.getGravity();
        boolean rtl = config.getLayoutDirection() == 1;

        int totalThickness = 0;
        for (int i = 0; i < lines.size(); i++) {
            totalThickness += lines.get(i).thickness + (i > 0 ? config.getSpacingThickness() : 0);
        }
        int crossRoom = horizontal() ? innerHeight : innerWidth;
        int crossGravity = horizontal() ? gravity & Gravity.VERTICAL_GRAVITY_MASK : gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int mainGravity = horizontal() ? gravity & Gravity.HORIZONTAL_GRAVITY_MASK : gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int crossPos = offset(crossGravity, crossRoom - totalThickness);

        for (Line line : lines) {
            float totalWeight = 0;
            for (View child : line.views) {
                totalWeight += weightOf(child);
            }
            int spare = Math.max(0, lineRoom - line.length);
            int mainPos = totalWeight > 0 ? 0 : offset(mainGravity, spare);
            for (View child : line.views) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int extra = totalWeight > 0 ? (int) (spare * weightOf(child) / totalWeight) : 0;
                int w = child.getMeasuredWidth() + (horizontal() ? extra : 0);
                int h = child.getMeasuredHeight() + (horizontal() ? 0 : extra);
                int x;
                int y;
                if (horizontal()) {
                    x = mainPos + lp.leftMargin;
                    y = crossPos + lp.topMargin;
                    if (rtl) {
                        x = innerWidth - x - w;
                    }
                } else {
                    x = crossPos + lp.leftMargin;
                    y = mainPos + lp.topMargin;
                    if (rtl) {
                        x = innerWidth - x - w;
                    }
                }
                x += getPaddingLeft();
                y += getPaddingTop();
                if (extra > 0) {
                    child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
                child.layout(x, y, x + w, y + h);
                mainPos += lengthOf(child) + config.getSpacingLength();
            }
            crossPos += line.thickness + config.getSpacingThickness();
        }
    }

    private static int offset(int gravity, int spare) {
        if (spare <= 0) {
            return 0;
        }
        switch (gravity) {
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.CENTER_VERTICAL:
                return spare / 2;
            case Gravity.RIGHT:
            case Gravity.BOTTOM:
                return spare;
            default:
                return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!config.isDebugDraw()) {
            return;
        }
        if (debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setColor(Color.MAGENTA);
            debugPaint.setStyle(Paint.Style.STROKE);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), debugPaint);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Margins of a child, and its share of spare room (negative: the layout's default). */
    public static class LayoutParams extends MarginLayoutParams {
        public float weight = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
