/*
 * Static helpers that build scale animations: one toggles the record button between full size and
 * 79 percent, and the other pulses a view without end.
 */
package com.sensetime.stmobile.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class XunleiRecoderAnimationHelper {
    public static void recordBtnAnimation(View recordBtn, boolean isRecording) {
        // Any running animation is cleared first, so repeated toggles replace it instead of
        // stacking.
        recordBtn.clearAnimation();
        Animation shrinkAnimation = null;
        // While recording, the button grows from 0.79 to full size; otherwise it shrinks to 0.79.
        // Both scale about the centre over 300 ms, and fillAfter keeps the end scale.
        if (isRecording) {
            shrinkAnimation = new ScaleAnimation(0.79f, 1f, 0.79f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            shrinkAnimation = new ScaleAnimation(1f, 0.79f, 1f, 0.79f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        shrinkAnimation.setDuration(300);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setInterpolator(recordBtn.getContext(), android.R.interpolator.linear);
        recordBtn.startAnimation(shrinkAnimation);
    }

    public static void rippleAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation rippleAnimation;
        rippleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rippleAnimation.setDuration(700);
        rippleAnimation.setFillAfter(false);
        // Each pass scales 1 to 1.3 and back in reverse, so one cycle takes 1.4 s, and it repeats
        // until it is cleared.
        rippleAnimation.setRepeatCount(Animation.INFINITE);
        rippleAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(rippleAnimation);
        animationSet.setInterpolator(view.getContext(), android.R.interpolator.linear);
        view.startAnimation(animationSet);
    }

}
