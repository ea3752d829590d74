package com.cyvolio.shortvideo.view.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a {@link ViewAnimator} chain: what its views do, for how long, and who hears it
 * start and stop.
 */
public class AnimationStep {

    public interface AnimationStartListener {
        void onStart();
    }

    public interface AnimationEndListener {
        void onStop();
    }

    private static final long DEFAULT_DURATION = 300;

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<PropertyValues> properties = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private AnimationStartListener startListener;
    private AnimationEndListener endListener;

    private static class PropertyValues {
        final String name;
        final float[] values;

        PropertyValues(String name, float[] values) {
            this.name = name;
            this.values = values;
        }
    }

    AnimationStep(ViewAnimator viewAnimator, View[] views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    /**
     * Scales both axes through the given values.
     */
    public AnimationStep scale(float... values) {
        properties.add(new PropertyValues("scaleX", values));
        properties.add(new PropertyValues("scaleY", values));
        return this;
    }

    public AnimationStep duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationStep onStart(AnimationStartListener listener) {
        this.startListener = listener;
        return this;
    }

    public AnimationStep onStop(AnimationEndListener listener) {
        this.endListener = listener;
        return this;
    }

    /**
     * The next step, run when this one has ended.
     */
    public AnimationStep thenAnimate(View... views) {
        return viewAnimator.addStep(views);
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    Animator createAnimator() {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            for (PropertyValues property : properties) {
                animators.add(ObjectAnimator.ofFloat(view, property.name, property.values));
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onStop();
                }
            }
        });
        return set;
    }
}
