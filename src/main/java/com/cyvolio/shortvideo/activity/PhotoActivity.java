/*
 * Shows a single image full screen, loaded with Fresco from the "photo_url" extra, with an
 * optional enter and exit animation requested by "is_animation". The controller listener hides the
 * progress bar once the final image is set or a load fails, and passes the image size to the view.
 * A tap on the image and the back key both go through onBackPressed, which ignores repeats within
 * half a second and either plays the exit animation or finishes without a transition.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import cn.sybedor.android.R;

import com.facebook.drawee.controller.BaseControllerListener;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.view.photoview.OnViewTapListener;
import com.cyvolio.shortvideo.view.photoview.PhotoDraweeView;
import com.cyvolio.shortvideo.view.photoview.anim.PhotoAnimator;

/**
 * 查看头像大图
 */
public class PhotoActivity extends BaseActivity {

    private PhotoDraweeView photoView; // 图片
    private ProgressBar progressBar;

    private String photoUrl;
    private boolean isAnimation;

    protected PhotoAnimator animator;

    /**
     * Holds the time of the last accepted back press. Starting at 0 means the first press always
     * passes the 500 ms check.
     */
    private long lastBackPressTime = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected boolean useTintStatusBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Presses within 500 ms of the last accepted one are ignored. For example, a tap on the
        // image followed quickly by the back key closes the screen only once, so the exit
        // animation is not started twice.
        if (System.currentTimeMillis() - lastBackPressTime > 500) {
            lastBackPressTime = System.currentTimeMillis();

            if (animator != null && isAnimation) {
                animator.startExitAnimation();
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        photoUrl = intent.getStringExtra("photo_url");
        isAnimation = intent.getBooleanExtra("is_animation", false);

        progressBar = ViewUtils.findActivityView(this, R.id.photo_progress);
        photoView = ViewUtils.findActivityView(this, R.id.photo_view);
        // The tap is routed through onBackPressed so it gets the same debounce and animated exit
        // as the back key.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                onBackPressed();
            }
        });

        if (TextUtils.isEmpty(photoUrl)) {
            // With no URL, the view shows the default head icon and no Fresco controller or
            // listener is set up.
            photoView.setActualImageResource(R.drawable.default_head_icon);
        } else {
            // Passing the view's current controller as the old one lets Fresco reuse it for the
            // new request.
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(photoUrl)
                    .setOldController(photoView.getController())
                    .setControllerListener(new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            progressBar.setVisibility(View.GONE);

                            // imageInfo can be null; the size is passed only when it is present,
                            // so the view knows the real dimensions.
                            if (imageInfo != null) {
                                photoView.updateImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                            }
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                            super.onIntermediateImageFailed(id, throwable);
                            // A failed intermediate image also hides the progress bar, so it does
                            // not spin while the final image is still loading.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            super.onFailure(id, throwable);
                            progressBar.setVisibility(View.GONE);
                        }
                    })
                    .build();
            photoView.setController(controller);
        }

        if (isAnimation) {
            animator = new PhotoAnimator(PhotoActivity.this);
            // The animator is kept in a field because onBackPressed later uses it for the exit
            // animation.
            animator.prepare(0);
            animator.startEnterAnimation();
        }
    }
}
