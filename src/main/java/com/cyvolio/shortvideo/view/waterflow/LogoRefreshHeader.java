/*
 * A pull-to-refresh header whose visible size is the height in its inner header view's layout
 * params, starting at 0. onMove grows or shrinks that height with the drag and flips between
 * states 0 and 1 around wrapHeight. On release, releaseRefresh decides whether to enter state 2
 * and animates to wrapHeight or 0. finishRefresh sets state 3 and later collapses the header, and
 * collapseHeader resets it to state 0. The state decides whether the logo or the progress bar is
 * shown.
 */
package com.cyvolio.shortvideo.view.waterflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.utils.DensityUtil;

/**
 * logo的刷新动画
 */
public class LogoRefreshHeader extends LinearLayout {

    private View headerView;

    private ImageView logoView;

    private ProgressBar progressBar;

    private int state = 0;

    private boolean keepRefreshing = false;

    public int wrapHeight;

    public LogoRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public LogoRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 更新高度
     */
    private void animateVisibleHeight(int targetHeight) {
        // Animates from the current visible height over 300 ms, writing each value back through
        // setVisibleHeight.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(getVisibleHeight(), targetHeight);
        valueAnimator.setDuration(300).start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    private void initView() {
        // 初始情况，设置下拉刷新view高度为0
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.rlv_header, null);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        logoView = (ImageView) findViewById(R.id.rlv_header_logo);
        progressBar = (ProgressBar) findViewById(R.id.rlv_header_progressbar);
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // wrapHeight is the threshold a pull must pass to trigger a refresh; setWrapHeight can
        // replace it with a dp value.
        wrapHeight = getMeasuredHeight();
    }

    public void onMove(float delta) {
        // Once the header is fully hidden, only a positive (downward) delta moves it, so upward
        // drags at height 0 are ignored.
        if (getVisibleHeight() > 0 || delta > 0) {
            int height = (int) delta + getVisibleHeight();
            setVisibleHeight(height);
            // Example: wrapHeight 150, height 100 and delta 60 give 160, so the state becomes 1;
            // dragging back to 140 returns it to 0. States 2 and 3 are left untouched here.
            if (state <= 1) {
                if (height > wrapHeight) {   // 设置为释放刷新
                    setState(1);
                } else {    // 设置为下拉刷新
                    setState(0);
                }
            }
        }
    }

    public void setKeepRefreshing(boolean keepRefreshing) {
        this.keepRefreshing = keepRefreshing;
    }

    public boolean isRefreshing() {
        // keepRefreshing reports refreshing even outside state 2.
        return 2 == state || keepRefreshing;
    }

    public void finishRefresh() {
        setState(3);

        // new Handler() binds to the calling thread's looper, so this method and collapseHeader
        // must run on a thread that has one, normally the main thread.
        Handler mHandler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                collapseHeader();
            }
        };
        // After 200 ms in the finished state the header collapses.
        mHandler.postDelayed(mRunnable, 200);
    }

    /**
     * 释放时是否开始刷新
     */
    public boolean releaseRefresh() {
        boolean shouldRelease = false;
        int height = getVisibleHeight();
        if (height > wrapHeight && state < 2) { // 不在刷新状态，释放刷新
            shouldRelease = true;
            // 设置刷新状态
            setState(2);
        }

        // If already refreshing, the header settles at wrapHeight; otherwise it hides. A release
        // while refreshing returns false but keeps the header open.
        int moveHeight = state == 2 ? wrapHeight : 0;
        animateVisibleHeight(moveHeight);

        return shouldRelease;
    }

    /**
     * 自动收起，0.5 秒后恢复初始状态
     */
    public void collapseHeader() {
        animateVisibleHeight(0);
        Handler mHandler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                setState(0);
            }
        };
        // The reset to state 0 runs after the 300 ms height animation has finished.
        mHandler.postDelayed(mRunnable, 500); //延时500毫秒

    }

    public int getState() {
        return state;
    }

    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        return lp.height;
    }

    protected int getWrapHeight() {
        return wrapHeight;
    }

    /**
     * 设置当前的状态
     *
     * @param state 0:正常状态，1：释放刷新状态，2：刷新中状态，3：刷新结束状态
     */
    public void setState(int state) {
        // A repeated call with the same state changes nothing.
        if (state == this.state) {
            return;
        }
        if (state == 2) {
            progressBar.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        } else if (state == 3) {
            // States 2 and 3 both show the progress bar instead of the logo.
            logoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        this.state = state;
    }

    public void setVisibleHeight(int height) {
        if (height < 0) {
            // Negative heights are clamped to 0, so the header cannot be dragged past hidden.
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    public void setWrapHeight(float dip) {
        wrapHeight = DensityUtil.dip2px(getContext(), dip);
    }
}
