package com.cyvolio.shortvideo.view.photoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

/**
 * Opens a picture viewer screen on a picture url. With the animation on, the viewer grows the
 * picture out of the place on screen of the view that was tapped (see
 * {@link com.cyvolio.shortvideo.view.photoview.anim.PhotoAnimator}).
 */
public class ImageViewerBuilder {

    public static final String EXTRA_PHOTO_URL = "photo_url";
    public static final String EXTRA_ANIMATION = "is_animation";
    public static final String EXTRA_TRANSITION_RECT = "transition_rect";

    private final Activity activity;
    private final Class<? extends Activity> viewerClass;
    private String url;
    private View transitionView;
    private boolean animation;

    private ImageViewerBuilder(Activity activity, Class<? extends Activity> viewerClass) {
        this.activity = activity;
        this.viewerClass = viewerClass;
    }

    public static ImageViewerBuilder create(Activity activity, Class<? extends Activity> viewerClass) {
        return new ImageViewerBuilder(activity, viewerClass);
    }

    public ImageViewerBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageViewerBuilder setTransitionView(View view) {
        this.transitionView = view;
        return this;
    }

    public ImageViewerBuilder setAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }

    /**
     * Starts the viewer; without a transition view there is nothing to grow from, so no
     * animation.
     */
    public void build() {
        Intent intent = new Intent(activity, viewerClass);
        intent.putExtra(EXTRA_PHOTO_URL, url);
        boolean animated = animation && transitionView != null;
        intent.putExtra(EXTRA_ANIMATION, animated);
        if (animated) {
            Rect rect = new Rect();
            transitionView.getGlobalVisibleRect(rect);
            intent.putExtra(EXTRA_TRANSITION_RECT, rect);
        }
        activity.startActivity(intent);
        if (animated) {
            activity.overridePendingTransition(0, 0);
        }
    }
}
