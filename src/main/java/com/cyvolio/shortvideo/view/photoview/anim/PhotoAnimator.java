package com.cyvolio.shortvideo.view.photoview.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.cyvolio.shortvideo.view.photoview.ImageViewerBuilder;

import cn.sybedor.android.R;

/**
 * Grows the viewer's photo (R.id.photo_view) out of the place the picture had on the screen it
 * was opened from, and shrinks it back there before the viewer closes. Without that place the
 * photo fades in and out.
 */
public class PhotoAnimator {

    private static final long DURATION = 250;

    private final Activity activity;
    private final View photoView;
    private final Rect startRect;
    private long startDelay;

    public PhotoAnimator(Activity activity) {
        this.activity = activity;
        this.photoView = activity.findViewById(R.id.photo_view);
        this.startRect = activity.getIntent().getParcelableExtra(ImageViewerBuilder.EXTRA_TRANSITION_RECT);
    }

    /**
     * Time in ms to wait before the enter animation starts.
     */
    public void prepare(int delay) {
        this.startDelay = Math.max(delay, 0);
    }

    public void startEnterAnimation() {
        photoView.post(new Runnable() {
            @Override
            public void run() {
                applyStart();
                photoView.animate().setStartDelay(startDelay).setDuration(DURATION)
                        .scaleX(1f).scaleY(1f).translationX(0).translationY(0).alpha(1f)
                        .setListener(null).start();
            }
        });
    }

    public void startExitAnimation() {
        photoView.animate().setStartDelay(0).setDuration(DURATION)
                .scaleX(targetScaleX()).scaleY(targetScaleY())
                .translationX(targetTranslationX()).translationY(targetTranslationY())
                .alpha(startRect == null ? 0f : 1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }).start();
    }

    private void applyStart() {
        // The translation is taken from the photo's place on screen, which its scale would move.
        photoView.setTranslationX(targetTranslationX());
        photoView.setTranslationY(targetTranslationY());
        photoView.setScaleX(targetScaleX());
        photoView.setScaleY(targetScaleY());
        photoView.setAlpha(startRect == null ? 0f : 1f);
    }

    private float targetScaleX() {
        return startRect == null || photoView.getWidth() == 0 ? 1f
                : (float) startRect.width() / photoView.getWidth();
    }

    private float targetScaleY() {
        return startRect == null || photoView.getHeight() == 0 ? 1f
                : (float) startRect.height() / photoView.getHeight();
    }

    private float targetTranslationX() {
        if (startRect == null) {
            return 0;
        }
        int[] location = new int[2];
        photoView.getLocationOnScreen(location);
        return startRect.centerX() - (location[0] + photoView.getWidth() / 2f);
    }

    private float targetTranslationY() {
        if (startRect == null) {
            return 0;
        }
        int[] location = new int[2];
        photoView.getLocationOnScreen(location);
        return startRect.centerY() - (location[1] + photoView.getHeight() / 2f);
    }
}
