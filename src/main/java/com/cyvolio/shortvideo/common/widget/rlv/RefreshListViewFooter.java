/*
 * Footer row for RefreshListView. Its content part can be collapsed to zero height or restored to
 * its natural height. setState switches the hint text and progress bar between three looks:
 * loading, all loaded with an image below the text, and a blank normal look. Content visibility
 * and the look inside it are set separately, so callers pair showContent with setState.
 */
package com.cyvolio.shortvideo.common.widget.rlv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.AppResources;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;

public class RefreshListViewFooter extends LinearLayout {

    private View contentView;

    private View progressBar;

    private TextView hintView;

    /**
     * setState treats any value other than STATE_LOADING and STATE_FULLY_LOAD like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;

    public static final int STATE_LOADING = 1;

    public static final int STATE_FULLY_LOAD = 2;

    public RefreshListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public RefreshListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(
            AppResources.Layout2.common_rlv_footer, null);
        addView(moreView);
        // Inflated without a parent, so the row's own layout attributes are dropped and its params
        // are set here: full width and natural height.
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = ViewUtils.findChildView(moreView, AppResources.Id.rlv_footer_content);
        progressBar = ViewUtils.findChildView(moreView, AppResources.Id.rlv_footer_progressbar);
        hintView = (TextView) ViewUtils.findChildView(moreView, AppResources.Id.rlv_footer_hint_textview);
    }

    /**
     * Collapses through height 0 rather than visibility, and showContent restores it. The cast
     * requires contentView's params to be LinearLayout.LayoutParams.
     */
    public void hideContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void showContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 设置bottomMargin的高度
     */
    public void setBottomMargin(int height) {
        // A negative value is ignored and the previous margin is kept.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * 设置footer状态
     */
    public void setState(int state) {
        if (state == STATE_LOADING) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(AppResources.StringIds.rlv_loading_more);
            hintView.setCompoundDrawables(null, null, null, null);
            hintView.setPadding(0, 0, 0, 0);
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_FULLY_LOAD) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(AppResources.StringIds.rlv_loading_no_data);
            // The image goes below the text. Its bounds are set from the drawable's minimum size
            // because setCompoundDrawables draws with whatever bounds the drawable already has.
            Drawable drawable = this.getContext().getResources().getDrawable(AppResources.DrawableIds.common_load_not_anymore);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hintView.setCompoundDrawables(null, null, null, drawable);
            hintView.setCompoundDrawablePadding(AppUtils.dpToPx(getContext(), 15));
            hintView.setPadding(0, AppUtils.dpToPx(getContext(), 21), 0, 0);
            progressBar.setVisibility(View.GONE);
        } else {
            // Clears the padding and image that a STATE_FULLY_LOAD call may have left. The hint is
            // made INVISIBLE, so the row keeps its height.
            hintView.setPadding(0, 0, 0, 0);
            hintView.setVisibility(View.INVISIBLE);
            hintView.setCompoundDrawables(null, null, null, null);
            progressBar.setVisibility(View.GONE);
        }
    }
}
