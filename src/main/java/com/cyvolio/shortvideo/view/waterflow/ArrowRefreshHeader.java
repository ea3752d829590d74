/*
 * A pull-to-refresh header whose shown height is the layout height of its inflated content. The
 * caller drives it by calling setVisibleHeight as the finger moves and setState as thresholds are
 * crossed. setState switches between the arrow and the progress bar and sets the hint text. It
 * flips the arrow with a rotate animation when moving between pull and release.
 */
package com.cyvolio.shortvideo.view.waterflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sybedor.android.R;

public class ArrowRefreshHeader extends LinearLayout {

    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView hintView;
    // 0: 下拉刷新, 1: 释放刷新, 2: 刷新中, 3: 显示加载
    private int state = 0;

    private Animation flipUpAnimation;
    private Animation flipDownAnimation;

    /**
     * header view content, its height is the header's visible height.
     */
    private View contentView;

    /**
     * Taken from the measure pass at the end of initViews and never updated afterwards.
     */
    public int headerHeight;

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // 初始情况，设置下拉刷新view高度为0
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.rlv_header, null);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        // The time line is hidden.
        contentView.findViewById(R.id.rlv_header_time).setVisibility(View.GONE);

        // The content starts at height 0, so the header is hidden; with bottom gravity, the
        // content sits at the header's bottom edge.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        arrowView = (ImageView) findViewById(R.id.rlv_header_arrow);
        hintView = (TextView) findViewById(R.id.rlv_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.rlv_header_progressbar);

        // Both animations turn the arrow 180 degrees about its center in 180 ms. fillAfter keeps
        // the final angle until the reverse animation or clearAnimation runs.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(180);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setDuration(180);
        flipDownAnimation.setFillAfter(true);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerHeight = getMeasuredHeight();
    }

    public int getState() {
        return state;
    }

    /**
     * Reads the layout param height rather than the measured height, so it reflects the last
     * setVisibleHeight at once, before relayout.
     */
    public int getVisibleHeight() {
        return ((LayoutParams) contentView.getLayoutParams()).height;
    }

    /**
     * 设置刷新状态
     */
    public void setState(int state) {
        // An unchanged state returns early, so repeated calls during a drag don't restart the
        // arrow animation.
        if (state == this.state) {
            return;
        }
        if (state == 2) {
            arrowView.clearAnimation();
            arrowView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            arrowView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        switch (state) {
        case 0:
            // Flips the arrow back down only when leaving the release state. Coming from
            // refreshing, it just drops any leftover rotation.
            if (this.state == 1) {
                arrowView.startAnimation(flipDownAnimation);
            }
            if (this.state == 2) {
                arrowView.clearAnimation();
            }
            hintView.setText(R.string.rlv_pull_to_refresh);
            break;
        case 1:
            // This always holds here, because an unchanged state returned above.
            if (this.state != 1) {
                arrowView.clearAnimation();
                arrowView.startAnimation(flipUpAnimation);
                hintView.setText(R.string.rlv_release_to_refresh);
            }
            break;
        case 2:
            hintView.setText(R.string.file_loading);
            break;
        case 3:
            hintView.setText(R.string.file_loading);
            break;
        default:
        }

        // Stored last so the switch above can compare against the previous state.
        this.state = state;
    }

    public void setVisibleHeight(int h) {
        // Negative heights, for example from an upward drag, clamp to 0.
        if (h < 0)
            h = 0;
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = h;
        contentView.setLayoutParams(lp);
    }

}
