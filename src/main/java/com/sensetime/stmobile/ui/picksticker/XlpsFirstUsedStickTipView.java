/*
 * Shows a finger hint that slides up repeatedly on the sticker panel. The constructor inflates the
 * layout and schedules the first slide after 300 ms. The end of each slide schedules the next one
 * after 2000 ms, and the loop runs until stopAnimationg clears the flag that is checked before
 * each scheduling.
 */
package com.sensetime.stmobile.ui.picksticker;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.ScreenUtils;

/**
 * 首次进入贴纸面板，使用提示
 */
public class XlpsFirstUsedStickTipView extends FrameLayout {

    private View mFingerView;
    private Handler mHandler;
    /**
     * Checked only before posting, so a slide already scheduled when stop is called still plays
     * once.
     */
    private boolean mAnimating = true;
    private int mTop;

    public XlpsFirstUsedStickTipView(@NonNull Context context) {
        super(context);
        initUI(context);
    }

    public XlpsFirstUsedStickTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public XlpsFirstUsedStickTipView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    private void initUI(Context context) {

        View mRootView = LayoutInflater.from(context).inflate(R.layout.xlps_layout_stick_tip, this);
        mFingerView = mRootView.findViewById(R.id.xlps_scroll_finger);

        // The handler binds to the looper of the thread running the constructor, so slides start
        // on that thread.
        mHandler = new Handler();
        startAnimation(300);
    }

    private void startAnimation(int duration) {
        if (!mAnimating) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves the finger 60 dp upward over 800 ms; fill-after holds it at the top until
                // the next slide restarts from its original position.
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -ScreenUtils.dpToPx(60f));

                anim.setDuration(800);

                anim.setFillAfter(true);

                anim.setInterpolator(new LinearInterpolator());

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Calling startAnimation again keeps the loop going with a 2000 ms pause
                        // between slides.
                        startAnimation(2000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mFingerView.startAnimation(anim);

            }
        }, duration);
    }

    public void stopAnimationg() {
        // Only stops future scheduling; a slide that is currently running is not cancelled.
        mAnimating = false;
    }
}
