/*
 * Shows a loading icon that spins in place while content buffers. startLoading builds one endless
 * rotation on first use, starts it and makes the view visible. stopLoading clears the rotation and
 * hides the view. The isLoading flag guards both calls: a repeated start does not restart the
 * spin, and a stop before any start changes nothing.
 */
package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cyvolio.shortvideolib.R;

public class BufferLoadingView extends ImageView {
    /**
     * Created on the first start and reused for every later start.
     */
    private Animation mRotateAnimation;
    private boolean isLoading;


    public BufferLoadingView(Context context) {
        super(context);
        setImageResource(R.drawable.xlps_ic_music_loading);
    }

    public BufferLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.xlps_ic_music_loading);
    }

    public BufferLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.xlps_ic_music_loading);
    }

    private Animation createLoadingAnimation() {
        // The pivot is the view's own center (0.5 of width and height), so the icon turns in
        // place; linear timing gives one even turn per second.
        RotateAnimation mRotateAnimation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        mRotateAnimation.setInterpolator(interpolator);
        mRotateAnimation.setDuration(1000);// 设置动画持续时间
        mRotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        return mRotateAnimation;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void startLoading() {
        if (mRotateAnimation == null) {
            mRotateAnimation = createLoadingAnimation();
        }
        // If already loading, the running animation is left alone rather than restarted.
        if (!isLoading) {
            isLoading = true;
            startAnimation(mRotateAnimation);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The image is swapped even while loading is active; in that case the running spin simply
     * continues with the new drawable.
     */
    public void startLoading(int imageResource) {
        setImageResource(imageResource);
        startLoading();
    }

    public void stopLoading() {
        if (isLoading) {
            isLoading = false;
            clearAnimation();
            // GONE removes the view from layout, not just from sight.
            setVisibility(View.GONE);
        }
    }
}
