/*
 * A jellyfish-style pull-to-refresh header whose visible height is the layout height of its
 * loading view. onPull grows that height and switches between pull (0) and release (1) at
 * headerHeight, while also stretching the body and content images. release either starts
 * refreshing (2) and settles at headerHeight, or collapses to 0. completeRefresh collapses the
 * header and resets the state after a delay. While refreshing or kept visible, the content is
 * pinned to the top during collapse animations.
 */
package com.cyvolio.shortvideo.view.waterflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.utils.DensityUtil;

public class JellyFishRefreshHeader extends LinearLayout {
    /**
     * The collapse and settle animations last 300 ms, shorter than the 500 ms delay before
     * completeRefresh resets the state.
     */
    private static final long CONTENT_MOVE_DURATION = 300L;
    private static final int KEEP_HEADER_DELAY = 500;
    /**
     * header view content, its height is the header's visible height.
     */
    private View loadingView;
    /**
     * header content, moved by gravity and resized while pulling
     */
    private View contentView;
    private ImageView bodyView;
    private ImageView leftView;
    private ImageView rightView;
    private TextView refreshingTextView;

    /**
     * loading animation
     */
    private Animation eyeAnimation;
    /**
     * Holds the delayed state reset; release clears it so a reset left over from an earlier
     * refresh cannot cancel a new one.
     */
    private final Handler handler = new Handler();
    // 当前刷新状态 (0: 下拉刷新, 1: 释放刷新, 2: 刷新中)
    private int state = 0;

    public int headerHeight;

    /**
     * When set, isStickyRefreshing reports true even outside state 2.
     */
    private boolean keepVisible = false;

    public JellyFishRefreshHeader(Context context) {
        super(context);
        initViews();
    }

    public JellyFishRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Animates the visible height from its current value to finalHeight. Once the height drops
     * below headerHeight while sticky, the content gravity switches to top; setState resets it to
     * bottom on the next change.
     */
    private void animateHeight(final int finalHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), finalHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                if (height < headerHeight) {
                    if (isStickyRefreshing()) {
                        setContentGravity(Gravity.TOP);
                    }
                }
                setVisibleHeight(height);
            }
        });
        animator.setDuration(CONTENT_MOVE_DURATION).start();
    }

    /**
     * Adds the drag delta to the content height and clamps it to 50..90dp. Example: 60dp plus a
     * 40dp pull gives 100, which clamps to 90dp.
     */
    private void adjustContentHeight(float deltaY) {
        int minHeight = DensityUtil.dip2px(getContext(), 50.0f);
        int maxHeight = DensityUtil.dip2px(getContext(), 90.0f);
        int height = (int) deltaY + contentView.getLayoutParams().height;
        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight) {
            height = minHeight;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    private void initAnimation() {
        eyeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.eye_rotate);
        // Repeats forever at a constant speed until stopLoadingAnimation clears it.
        eyeAnimation.setRepeatCount(Animation.INFINITE);
        eyeAnimation.setInterpolator(getContext(), android.R.anim.linear_interpolator);
    }

    private void resetContentHeight() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = DensityUtil.dip2px(getContext(), 50.0f);
        contentView.setLayoutParams(lp);
    }

    public void initViews() {
        // 初始情况，设置下拉刷新view高度为0
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_loading_view, null);
        addView(loadingView, lp);

        contentView = findViewById(R.id.rlv_header_content);

        bodyView = (ImageView) findViewById(R.id.pull_refresh_jellyfish_body);
        bodyView.setScaleType(ImageView.ScaleType.FIT_XY);
        leftView = (ImageView) findViewById(R.id.iv_refresh_loading_left);
        rightView = (ImageView) findViewById(R.id.iv_refresh_loading_right);

        refreshingTextView = (TextView) findViewById(R.id.tv_refresh_loading_text);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerHeight = getMeasuredHeight();

        initAnimation();
    }

    public void onPull(float deltaY) {
        // When fully hidden, upward deltas are ignored. Otherwise, the height grows by the delta.
        // Example: headerHeight 120, visible 100 and a delta of 30 give 130, which exceeds 120, so
        // the body stretches and the state becomes release.
        if (getVisibleHeight() > 0 || deltaY > 0) {
            int height = (int) deltaY + getVisibleHeight();
            setVisibleHeight(height);
            if (height > headerHeight) {
                onPullBody(deltaY);
                setState(1);
            } else {
                setState(0);
            }
        }
    }

    /**
     * Grows the body image by the delta, clamped to 10..50dp, then applies the same delta to the
     * content height.
     */
    public void onPullBody(float deltaY) {
        int maxHeight = DensityUtil.dip2px(getContext(), 50.0f);
        int minHeight = DensityUtil.dip2px(getContext(), 10.0f);
        int height = (int) deltaY + bodyView.getLayoutParams().height;
        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight) {
            height = minHeight;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
        lp.height = height;
        bodyView.setLayoutParams(lp);
        adjustContentHeight(deltaY);
    }

    public void setKeepVisible(boolean keep) {
        keepVisible = keep;
    }


    public void startLoadingAnimation() {
        leftView.startAnimation(eyeAnimation);
        rightView.startAnimation(eyeAnimation);
    }

    public void stopLoadingAnimation() {
        leftView.clearAnimation();
        rightView.clearAnimation();
    }

    /**
     * Returns the body to its 10dp minimum and the content to its 50dp minimum.
     */
    public void resetBodyHeight() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
        lp.height = DensityUtil.dip2px(getContext(), 10);
        bodyView.setLayoutParams(lp);
        resetContentHeight();
    }


    /**
     * 是否正在刷新或需保持显示
     */
    public boolean isStickyRefreshing() {
        return 2 == state || keepVisible;
    }

    /**
     *
     * @return if start refresh
     */
    public boolean release() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // Starts a refresh only when pulled past headerHeight from pull or release (states 0 and
        // 1).
        if (height > headerHeight && state < 2) {
            handler.removeCallbacksAndMessages(null);
            setState(2);
            isOnRefresh = true;
        }
        if (state == 2 && height <= headerHeight) {
            // 已在刷新且未超过头部高度：无需额外处理
        }
        // A header that is refreshing, whether newly or already, settles at headerHeight;
        // otherwise it collapses to 0.
        int destHeight = 0; // default: scroll back to dismiss header.
        if (state == 2) {
            destHeight = headerHeight;
        }
        resetBodyHeight();
        animateHeight(destHeight);
        return isOnRefresh;
    }

    public void completeRefresh() {
        // Since the state stays 2 for 500 ms, longer than the 300 ms collapse, the content stays
        // top-pinned throughout the collapse.
        animateHeight(0);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setState(0);
            }
        }, KEEP_HEADER_DELAY);
    }

    public int getState() {
        return state;
    }

    public int getVisibleHeight() {
        // Reads the layout param height, which is set directly by setVisibleHeight and the
        // animators.
        return loadingView.getLayoutParams().height;
    }

    protected int getWrapHeight() {
        return headerHeight;
    }

    public void setContentGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        lp.gravity = gravity;
        contentView.setLayoutParams(lp);
    }

    public void setRefreshingText(int resId) {
        refreshingTextView.setText(resId);
    }

    /**
     * 设置刷新状态
     */
    public void setState(int state) {
        // Ignores an unchanged state, so the eye animation isn't restarted on each pull event.
        // Each change resets the content gravity to bottom.
        if (state == this.state) {
            return;
        }
        setContentGravity(Gravity.BOTTOM);
        if (state == 2) {
            startLoadingAnimation();
        } else {
            stopLoadingAnimation();
        }
        switch (state) {
        case 0:
            setRefreshingText(R.string.rlv_pull_to_refresh);
            break;
        case 1:
            if (this.state != 1) {
                setRefreshingText(R.string.rlv_release_to_refresh);
            }
            break;
        case 2:
            setRefreshingText(R.string.rlv_refreshing);
            // Entering refresh drops the stretched body and content back to their minimum sizes.
            resetBodyHeight();
            break;
        default:
            break;
        }

        this.state = state;
    }

    public void setVisibleHeight(int h) {
        // Negative heights clamp to 0.
        if (h < 0)
            h = 0;
        LayoutParams lp = (LayoutParams) loadingView.getLayoutParams();
        lp.height = h;
        loadingView.setLayoutParams(lp);
    }
}
