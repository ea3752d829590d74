/*
 * Pull-to-refresh header built from an inflated layout: a jellyfish body image and two eye images,
 * plus a text line inside a header area. The caller sets the visible height as the user pulls and
 * feeds pull deltas to applyPullOffset. It moves the view between states 0, 1 and 2 with setState.
 * State 2 spins the eyes and returns the body and header to their minimum sizes. The content
 * starts at height 0, so nothing shows until setVisibleHeight grows it.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.utils.DensityUtil;

public class RefreshLoadingView extends LinearLayout {
    
    /**
     * Root of the inflated layout; its height is the header's visible height.
     */
    private View contentView;
    private ImageView jellyfishBody;
    private ImageView leftEye;
    private ImageView rightEye;
    private View headerContent;
    private TextView  refreshingText;
    
    /**
     * One shared animation drives both eyes, so they rotate in step.
     */
    private Animation rotateAnimation;
    
    // 0: 下拉刷新, 1: 松开刷新, 2: 正在刷新
    private int state = 0;
    
    public RefreshLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RefreshLoadingView(Context context) {
        super(context);
        initViews();
    }
    
    /**
     * 设置水母的高度，并改变列表头部的高度
     */
    public void applyPullOffset(float offset) {
        // Body height is kept within 10–50 dp. At density 2 that is 20–100 px, so a body of 95 px
        // pulled by 15 px stops at 100.
        int maxOffset = DensityUtil.dpToPx(getContext(), 50);
        int minOffset = DensityUtil.dpToPx(getContext(), 10);
        int height = jellyfishBody.getLayoutParams().height + (int)offset;
        if (height > maxOffset) {
            height = maxOffset;
        } else if (height < minOffset) {
            height = minOffset;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)jellyfishBody.getLayoutParams();
        params.height = height;
        jellyfishBody.setLayoutParams(params);
        
        // The header gets the same raw offset, not the clamped body change, so it can keep growing
        // after the body has hit its limit.
        updateHeaderHeight(offset);
    }
    
    /**
     * 调整列表头内容的高度
     */
    private void updateHeaderHeight(float offset) {
        int minOffset = DensityUtil.dpToPx(getContext(), 50);
        int maxOffset = DensityUtil.dpToPx(getContext(), 90);
        // Header height is clamped to 50–90 dp, independently of the body's limits.
        int height = headerContent.getLayoutParams().height + (int)offset;
        if (height > maxOffset) {
            height = maxOffset;
        } else if (height < minOffset) {
            height = minOffset;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerContent.getLayoutParams();
        params.height = height;
        headerContent.setLayoutParams(params);
    }
    
    /**
     * 开始眼睛旋转动画
     */
    public void startEyeAnimation() {
        leftEye.startAnimation(rotateAnimation);
        rightEye.startAnimation(rotateAnimation);
    }
    
    /**
     * 停止眼睛旋转动画
     */
    public void stopEyeAnimation() {
        leftEye.clearAnimation();
        rightEye.clearAnimation();
    }
    
    private void initAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.eye_rotate);
        // Repeats forever at a linear rate, so it stops only when stopEyeAnimation clears it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(getContext(), android.R.anim.linear_interpolator);
    }
    
    /**
     * 重置水母和列表头的高度
     */
    public void resetJellyfish() {
        // 10 dp matches the body's minimum in applyPullOffset, and the header returns to its 50 dp
        // minimum.
        int height = DensityUtil.dpToPx(getContext(), 10);

        RelativeLayout.LayoutParams params = 
                (RelativeLayout.LayoutParams) jellyfishBody.getLayoutParams();
        params.height = height;
        jellyfishBody.setLayoutParams(params);
        
        resetHeaderHeight();
    }
    
    /**
     * 重置列表头的高度
     */
    private void resetHeaderHeight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerContent.getLayoutParams();
        int minOffset = DensityUtil.dpToPx(getContext(), 50);
        params.height = minOffset;
        headerContent.setLayoutParams(params);
    }
    
    /**
     * 加载视图
     */
    public void initViews() {
        // Height 0 hides the content until setVisibleHeight is called.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.refresh_loading_view, null);
        addView(contentView, params);

        // These lookups search the content just added, so they must run after addView.
        headerContent = findViewById(R.id.rlv_header_content);
        jellyfishBody = (ImageView) findViewById(R.id.pull_refresh_jellyfish_body);
        jellyfishBody.setScaleType(ImageView.ScaleType.FIT_XY);
        leftEye = (ImageView) findViewById(R.id.iv_refresh_loading_left);
        rightEye = (ImageView) findViewById(R.id.iv_refresh_loading_right);
        refreshingText = (TextView) findViewById(R.id.tv_refresh_loading_text);
        initAnimation();
    }
    
    /**
     * 设置headerContent的重心
     */
    public void setContentGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerContent.getLayoutParams();
        params.gravity = gravity;
        headerContent.setLayoutParams(params);
    }

    /**
     * 设置loading状态的文案
     */
    public void setRefreshingText(int id) {
        refreshingText.setText(id);
    }
    
    public boolean isRefreshing() {
        return 2 == state;
    }
    
    /**
     * 获取contentView的当前高度
     */
    public int getVisibleHeight() {
        return contentView.getLayoutParams().height;
    }

    /**
     * 设置contentView的当前高度
     */
    public void setVisibleHeight(int height) {
        
        // A negative height becomes 0, the fully hidden state.
        if (height < 0) {
            height = 0;
        }
        android.widget.LinearLayout.LayoutParams params = 
                (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = height;
        contentView.setLayoutParams(params);
    }
    
    /**
     * 切换刷新状态，更新文案和眼睛动画，列表头内容居下
     */
    public void setState(int statu) {
        // Repeated calls with the current state do nothing, so the eye animation is not restarted.
        if (statu == state)
            return;
        
        // Every state change pins the header content to the bottom of its frame.
        setContentGravity(Gravity.BOTTOM);
        if (statu == 2) {
            startEyeAnimation();
        } else {
            stopEyeAnimation();
        }
        switch (statu) {
            case 0:
                setRefreshingText(R.string.rlv_pull_to_refresh);
                break;
            case 1:
                if (state != 1) {
                    setRefreshingText(R.string.rlv_release_to_refresh);
                }
                break;
            case 2:
                setRefreshingText(R.string.rlv_refreshing);
                resetJellyfish();
                break;
            default:
                break;
        }

        state = statu;
    }
}
