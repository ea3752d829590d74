/*
 * Spins a view through full turns with a ValueAnimator and remembers the last angle, so pause then
 * resume continues from where it stopped rather than from zero. Duration, interpolator and repeat
 * count must be set before start(), because each start builds a new animator from the stored
 * values. reset() makes the next start begin at angle 0.
 */
package com.cyvolio.shortvideo.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

public class RotateAnimator implements ValueAnimator.AnimatorUpdateListener {
    private View target;
    private ValueAnimator animator;
    private int currentAngle = 0;
    private TimeInterpolator interpolator;
    private int repeatCount;
    private long duration;
    private int repeatMode;
    private boolean paused = false;

    public RotateAnimator(View target) {
        this.target = target;
    }

    public void start() {
        if (animator != null && this.isRunning()) {
            animator.end();
        }
        paused = false;
        // Starts from the remembered angle reduced mod 360 and sweeps one full turn; e.g. a pause
        // at 450 restarts at 90 and runs to 450.
        int from = currentAngle % 360;
        animator = ValueAnimator.ofInt(from, from + 360);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setRepeatMode(repeatMode);
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(this);
        animator.start();
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void resume() {
        if (paused) {
            paused = false;
            start();
        }
    }

    public void pause() {
        // This is set before end() so that the final update fired by end() is ignored and the
        // angle stays where the pause happened.
        paused = true;
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    public void reset() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        paused = false;
        currentAngle=0;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!paused) {
            int angle = (Integer) animation.getAnimatedValue();
            target.setRotation(angle);
            currentAngle = angle;
        }
    }
}
