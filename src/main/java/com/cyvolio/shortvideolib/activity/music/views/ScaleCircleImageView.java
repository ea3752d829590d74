/*
 * Circular image that pulses on its own: each constructor starts a scale animation that repeats
 * until something clears it.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.common.widget.CircleImageView;

/**
 * Description: 圆形、循环缩放动画的图片
 */

public class ScaleCircleImageView extends CircleImageView {

    public ScaleCircleImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaleCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        startScaleAnimation();
    }

    private void startScaleAnimation() {
        // Scales from 1x to 1.2x around the view's centre over 540 ms each way and reverses
        // without end, so one grow-and-shrink cycle takes 1080 ms.
        ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation.setDuration(540);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        this.startAnimation(animation);
    }
}
