package com.cyvolio.shortvideo.view.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains view animations: ViewAnimator.animate(views).scale(..).duration(..)
 * .thenAnimate(others)...start(). The steps run one after another.
 */
public class ViewAnimator {

    private final List<AnimationStep> steps = new ArrayList<>();
    private AnimatorSet running;

    private ViewAnimator() {
    }

    public static AnimationStep animate(View... views) {
        ViewAnimator animator = new ViewAnimator();
        return animator.addStep(views);
    }

    AnimationStep addStep(View... views) {
        AnimationStep step = new AnimationStep(this, views);
        steps.add(step);
        return step;
    }

    /**
     * Runs the steps in order; a chain started again stops the run before.
     */
    public ViewAnimator start() {
        cancel();
        List<Animator> animators = new ArrayList<>();
        for (AnimationStep step : steps) {
            animators.add(step.createAnimator());
        }
        running = new AnimatorSet();
        running.playSequentially(animators);
        running.start();
        return this;
    }

    public void cancel() {
        if (running != null) {
            running.cancel();
            running = null;
        }
    }
}
