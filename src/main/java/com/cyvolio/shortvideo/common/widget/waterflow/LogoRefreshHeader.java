/*
 * Pull-to-refresh header whose visible size is the layout height of an inflated content view.
 * onMove resizes it during a drag and flips between idle and release-to-refresh at wrapHeight.
 * onRelease either enters refreshing and springs back to wrapHeight, or collapses it to zero.
 * showLoading and collapse return it to idle through delayed handler posts, and setState swaps the
 * logo for a progress bar in the busy states.
 */
package com.cyvolio.shortvideo.common.widget.waterflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvolio.shortvideo.common.AppResources;
import com.cyvolio.shortvideo.common.utils.AppUtils;

public class LogoRefreshHeader extends LinearLayout {
    private ImageView logoView;
    private ProgressBar progressBar;
    private View contentView;
    // 0 普通，1 松手刷新，2 刷新中，3 加载中
    private int state = 0;

    /**
     * Threshold height in pixels: pulling past it arms a refresh, and refreshing rests at it. It
     * is taken from a measure pass at construction unless setWrapHeight replaces it.
     */
    public int wrapHeight;
    private boolean forceLoad = false;// 为true时始终视为刷新中

    public LogoRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public LogoRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Animates the content height from its current value to the target over 300 ms. Each frame
     * goes through setVisibleHeight, so negative values clamp to 0.
     */
    private void animateVisibleHeight(int to) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), to);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                setVisibleHeight(val);
            }
        });
        animator.start();
    }

    private void initView() {
        // 初始情况，设置下拉刷新view高度为0
        contentView = LayoutInflater.from(getContext()).inflate(AppResources.Layout2.common_rlv_header, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        // Starts at zero height, so the header stays hidden until a pull grows it.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        logoView = (ImageView) findViewById(AppResources.Id.rlv_header_logo);
        progressBar = (ProgressBar) findViewById(AppResources.Id.rlv_header_progressbar);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrapHeight = getMeasuredHeight();
    }

    // 下拉高度
    public void onMove(float delta) {
        // Upward moves are ignored while fully collapsed. With wrapHeight 100, visible 80 plus
        // delta 30 gives 110, which arms state 1; a later delta of -20 gives 90, which returns to
        // state 0.
        if (getVisibleHeight() > 0 || delta > 0) {
            int h = ((int) delta + getVisibleHeight());
            setVisibleHeight(h);
            // Dragging never changes refreshing (2) or loading (3).
            if (state <= 1) {
                if (h > wrapHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    /**
     * forceLoad makes this true in any state; state 3 alone does not count.
     */
    public boolean isRefreshing() {
        return 2 == state || forceLoad;
    }

    public void showLoading(){
        setState(3);
        // new Handler() binds to the calling thread's looper, so call this on a thread that has
        // one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                collapse();
            }
        }, 200);
    }

    /**
     * With wrapHeight 100, a release at 120 from state 1 enters refreshing, returns true and
     * springs to 100. A release at 60 collapses to 0 and returns false. A release while already
     * refreshing springs to 100 and returns false.
     */
    public boolean onRelease() {
        int height = getVisibleHeight();
        boolean isOnRefresh = false;
        // 高度超过wrapHeight且尚未在刷新时，松手进入刷新
        if (height > wrapHeight && state < 2) {
            setState(2);
            isOnRefresh = true;
        }
        if (state == 2 && height <= wrapHeight) {
        }
        int destHeight = 0; // 默认回弹到0dp
        if (state == 2) {
            destHeight = wrapHeight; // 如果是刷新，就回弹到wrapHeight
        }
        animateVisibleHeight(destHeight);
        return isOnRefresh;
    }

    public void collapse() {
        animateVisibleHeight(0);
        // The 500 ms reset to idle comes after the 300 ms collapse, so the progress bar stays
        // until the header has closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(0);
            }
        }, 500);
    }

    public int getState() {
        return state;

    }

    /**
     * This is the content view's layout height, not its measured height.
     */
    public int getVisibleHeight() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.height;
    }

    protected int getWrapHeight() {
        return wrapHeight;
    }

    public void setState(int state) {
        // Repeating the current state returns early and leaves the views untouched.
        if (state == this.state) return;

        // States 2 and 3 show the progress bar; every other value shows the logo.
        if (state == 2) {
            progressBar.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        } else if (state == 3){
            logoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        this.state = state;
    }

    /**
     * Negative heights clamp to 0. Reassigning the params makes the view lay out again at the new
     * height.
     */
    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * Takes dp and converts it to pixels, replacing the measured value.
     */
    public void setWrapHeight(float wrapHeight){
        this.wrapHeight = AppUtils.dpToPx(getContext(), wrapHeight);
    }
}
