/*
 * Fresco scale type that scales the image uniformly by the width factor, aligns it to the parent's
 * left edge and centres it vertically; FIT_WIDTH is a shared instance.
 */
package com.cyvolio.shortvideo.view;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * 只根据图片宽度等比缩放，图片垂直居中
 */
public class FitWidthScaleType extends ScalingUtils.AbstractScaleType {

    public static final ScalingUtils.ScaleType FIT_WIDTH = new FitWidthScaleType();


    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect,
                                     int childWidth, int childHeight,
                                     float focusX, float focusY,
                                     float scaleX, float scaleY) {
        //计算X坐标，左对齐
        float dx = parentRect.left;
        //计算Y坐标，垂直居中
        float dy = parentRect.top + (parentRect.height() - childHeight * scaleX) * 0.5f;
        //设置比例
        outTransform.setScale(scaleX, scaleX);
        //进一步调整位置
        outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }

    @Override
    public String toString() {
        return "fit_width";
    }
}
