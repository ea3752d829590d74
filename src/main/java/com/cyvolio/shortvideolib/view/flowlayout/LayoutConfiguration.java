/*
 * Reads the flow layout's styled XML attributes once, in the constructor, and keeps them as
 * normalized values for the layout to query. Orientation and layout direction are each clamped to
 * 0 or 1, the default weight is kept non-negative, and gravity always gets both a horizontal and a
 * vertical part. Max lines and the two spacings are stored as read, with the spacings already
 * converted to pixels.
 */
package com.cyvolio.shortvideolib.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cyvolio.shortvideolib.R;

class LayoutConfiguration {

    private int orientation = 0;
    private boolean debugDraw = false;
    private float weightDefault = 0.0f;
    /**
     * Same value that setGravity produces from an input of 0, so the default and an unset
     * attribute agree.
     */
    private int gravity = Gravity.TOP | Gravity.LEFT;
    private int layoutDirection = 0;
    /**
     * Stays -1 when the attribute is absent; the constructor assigns it directly, without any
     * setter check.
     */
    private int maxLines = -1;
    private int spacingLength;
    private int spacingThickness;

    public LayoutConfiguration(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XlpsFlowLayout);
        try {
            setOrientation(ta.getInteger(R.styleable.XlpsFlowLayout_xlps_orientation, 0));
            setDebugDraw(ta.getBoolean(R.styleable.XlpsFlowLayout_xlps_debugDraw, false));
            setWeightDefault(ta.getFloat(R.styleable.XlpsFlowLayout_xlps_weightDefault, 0f));
            // A missing gravity attribute reads as 0, which setGravity turns into TOP | LEFT.
            setGravity(ta.getInteger(R.styleable.XlpsFlowLayout_android_gravity, 0));
            setLayoutDirection(ta.getInteger(R.styleable.XlpsFlowLayout_xlps_layoutDirection, 0));
            maxLines = ta.getInteger(R.styleable.XlpsFlowLayout_xlps_maxLines, -1);
            spacingLength = ta.getDimensionPixelSize(R.styleable.XlpsFlowLayout_xlps_spacingLength, 0);
            spacingThickness = ta.getDimensionPixelSize(R.styleable.XlpsFlowLayout_xlps_spacingThickness, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads above throws.
            ta.recycle();
        }
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        // Missing horizontal/vertical parts default to LEFT/TOP
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        this.gravity = gravity;
    }

    public int getLayoutDirection() {
        return layoutDirection;
    }

    public void setLayoutDirection(int layoutDirection) {
        // Any value other than 1, negatives included, is stored as 0.
        if (layoutDirection == 1) {
            this.layoutDirection = layoutDirection;
        } else {
            this.layoutDirection = 0;
        }
    }

    public int getMaxLines() {
        return maxLines;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Same rule as layout direction: only 1 is kept, and everything else becomes 0.
        if (orientation == 1) {
            this.orientation = orientation;
        } else {
            this.orientation = 0;
        }
    }

    public float getWeightDefault() {
        return weightDefault;
    }

    public void setWeightDefault(float weightDefault) {
        // Negative weights become 0; for example, -1.5 is stored as 0.
        this.weightDefault = Math.max(0, weightDefault);
    }

    public int getSpacingLength() {
        return spacingLength;
    }

    public int getSpacingThickness() {
        return spacingThickness;
    }

    public boolean isDebugDraw() {
        return debugDraw;
    }

    public void setDebugDraw(boolean debugDraw) {
        this.debugDraw = debugDraw;
    }
}
