/*
 * An ImageView whose height always equals its measured width divided by a width-to-height ratio
 * from the whRatio attribute, which defaults to 1 for a square. setWhRatio can change the ratio
 * later and triggers a new measure pass.
 */
package com.cyvolio.shortvideo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.cyvolio.shortvideo.common.AppResources;

/**
 * 定宽高比的ImageView，在使用时需要在布局文件中为其指定宽度，该View会根据宽度和宽高比自适应高度
 * <p>
 * 使用下列attrs来指定宽高比：
 * <declare-styleable name="FixedImageView">
 * <attr name="whRatio" format="float" />
 * </declare-styleable>
 */
public class FixedImageView extends ImageView {

    private float whRatio;

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.FixedImageView);
        whRatio = ta.getFloat(AppResources.Styleable.FixedImageView_whRatio, 1.f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ImageView first works out the width from the measure spec, and only that width is kept;
        // for example, 300 with ratio 1.5 gives height 200, truncated toward zero.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = (int) (width / whRatio);
        setMeasuredDimension(width, height);
    }

    public void setWhRatio(float whRatio) {
        // The exact float comparison skips the layout pass when the ratio has not changed.
        if (Float.compare(this.whRatio, whRatio) != 0) {
            this.whRatio = whRatio;
            requestLayout();
        }
    }
}
