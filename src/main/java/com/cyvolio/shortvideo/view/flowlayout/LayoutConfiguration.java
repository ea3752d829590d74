/*
 * Holds flow-layout settings read from FlowLayout attributes, with setters that normalize each
 * value so the getters return only allowed values. The constructor reads each attribute by
 * styleable index and passes most of them through these setters. Max lines and the two spacings
 * are stored raw. The typed array is recycled even if a read throws.
 */
package com.cyvolio.shortvideo.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.sybedor.android.R;

/**
 * 布局排列方式，方向，间距等配置
 */
class LayoutConfiguration {

    private int orientation = LinearLayout.HORIZONTAL;
    private boolean singleLine = false;
    private float lineSpacing = 0;
    private int gravity = Gravity.TOP | Gravity.LEFT;
    private int reverse = 0;
    private int maxLines = -1;
    private int horizontalSpacing;
    private int verticalSpacing;

    public LayoutConfiguration(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            setOrientation(a.getInteger(1, LinearLayout.HORIZONTAL));
            setSingleLine(a.getBoolean(3, false));
            setLineSpacing(a.getFloat(4, 0));
            // The NO_GRAVITY default becomes TOP | LEFT once setGravity fills in both axes.
            setGravity(a.getInteger(0, Gravity.NO_GRAVITY));
            setReverse(a.getInteger(2, 0));
            // -1 is kept as the default when the attribute is absent.
            maxLines = a.getInteger(5, -1);
            horizontalSpacing = a.getDimensionPixelSize(6, 0);
            verticalSpacing = a.getDimensionPixelSize(7, 0);
        } finally {
            a.recycle();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setLineSpacing(float lineSpacing) {
        // Negative spacing is clamped to 0.
        this.lineSpacing = Math.max(0, lineSpacing);
    }

    public void setOrientation(int orientation) {
        if (orientation == LinearLayout.VERTICAL) {
            this.orientation = orientation;
        } else {
            // Any value other than VERTICAL becomes HORIZONTAL.
            this.orientation = LinearLayout.HORIZONTAL;
        }
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setGravity(int gravity) {
        // Ensure that both vertical and horizontal are set
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            // Example: CENTER_HORIZONTAL alone keeps its horizontal bits and gains TOP below, so
            // both axes always end up set.
            gravity |= Gravity.LEFT;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }

        this.gravity = gravity;
    }


    public void setReverse(int reverse) {
        if (reverse == 1) {
            this.reverse = reverse;
        } else {
            // Only 1 is kept; every other value becomes 0.
            this.reverse = 0;
        }
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getGravity() {
        return gravity;
    }

    public int getReverse() {
        return reverse;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }
}
