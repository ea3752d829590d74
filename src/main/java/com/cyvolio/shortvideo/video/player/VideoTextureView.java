/*
 * Fits video frames into a TextureView by building a transform matrix on each measure pass.
 * Callers set the video's aspect ratio, rotation and scale type, and onMeasure derives a target
 * box from the measured view size. It then applies scale and rotation about the view's center
 * through setTransform.
 */
package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cyvolio.shortvideo.utils.Logger;

public class VideoTextureView extends TextureView {

    /**
     * Used unless setScaleType is called, and a change takes effect only on the next measure pass.
     */
    private ScaleType scaleType = VideoTextureView.ScaleType.CENTER_INSIDE;

    /**
     * 宽高比例
     */
    private float aspectRatio;
    /**
     * 视频旋转角度
     */
    private int rotation;
    /**
     * Last nonzero measured view size; onMeasure swaps these for 90 and 270 degree rotation and
     * swaps them back before returning.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * 变换矩阵，用于记录由视口坐标到视图坐标的变换；
     */
    private Matrix transformMatrix;


    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置视频宽高比率和旋转角度
     */
    public void setRatioAndRotation(float ratio, int rotation) {
        this.rotation = rotation;
        if (this.aspectRatio != ratio) {
            this.aspectRatio = ratio;
        }
        //重新布局
        requestLayout();
        // Measures at once so onMeasure rebuilds the transform with the new ratio and rotation.
        measure(videoWidth, videoHeight);
        //重新绘制
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();
        // A zero width keeps the previously stored size.
        if (widthSize != 0) {
            this.videoWidth = widthSize;
            this.videoHeight = heightSize;
        }
        float px = videoWidth / 2f;
        float py = videoHeight / 2f;
        if (transformMatrix == null) {
            transformMatrix = new Matrix();
        } else {
            transformMatrix.reset();
        }
        if (rotation == 90 || rotation == 270) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        int scaleW = videoWidth;
        int scaleH = videoHeight;
        // A ratio of 0 leaves the box equal to the view, so only rotation applies.
        if (aspectRatio != 0) {
            if (scaleType == VideoTextureView.ScaleType.FIT_WIDTH) {
                scaleH = (int) (scaleW / aspectRatio);
            } else if (scaleType == VideoTextureView.ScaleType.FIT_HEIGHT) {
                scaleW = (int) (scaleH * aspectRatio);
            } else {
                //videoWidth是视频的宽度（已校正为根据旋转角度调整过的视频的实际宽度）
                float videoRatio = (float) videoWidth / videoHeight;
                // Example: a 1080x1920 view with ratio 16/9 and no rotation gives videoRatio
                // 0.5625 and delta about 2.16, so CENTER_INSIDE shrinks height to 607 and scY
                // becomes about 0.316. Ratios within 1% of the view's leave the box unchanged.
                float delta = (aspectRatio / videoRatio) - 1;
                if (delta > 0.01f) {//src比例相对于dst高
                    if (scaleType == VideoTextureView.ScaleType.CENTER_INSIDE) {
                        scaleH = (int) (scaleW / aspectRatio);
                    } else if (scaleType == VideoTextureView.ScaleType.CENTER_CROP) {
                        scaleW = (int) (scaleH * aspectRatio);
                    }
                } else if (delta < -0.01f) {//src比例相对于dst低
                    if (scaleType == VideoTextureView.ScaleType.CENTER_INSIDE) {
                        scaleW = (int) (scaleH * aspectRatio);
                    } else if (scaleType == VideoTextureView.ScaleType.CENTER_CROP) {
                        scaleH = (int) (scaleW / aspectRatio);
                    }
                }
            }
        }
        Logger.log("VideoTextureView", "onMeasure width=" + scaleW + "   height=" + scaleH);
        float scX = (float) scaleW / videoWidth;
        float scY = (float) scaleH / videoHeight;
        // With rotation the box is in displayed orientation, so it is divided by the unrotated
        // size before the swap is undone.
        if (rotation == 90 || rotation == 270) {
            scX = (float) scaleW / videoHeight;
            scY = (float) scaleH / videoWidth;
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        // Scaling comes before rotation, and both pivot on the center taken from the unrotated
        // size.
        transformMatrix.postScale(scX, scY, px, py);
        transformMatrix.postRotate(rotation, px, py);
        setTransform(transformMatrix);
    }


    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public enum ScaleType {
        CENTER_CROP,
        CENTER_INSIDE,
        FIT_WIDTH,
        FIT_HEIGHT
    }
}
