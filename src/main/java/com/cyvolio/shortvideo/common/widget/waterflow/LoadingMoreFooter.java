/*
 * Footer view that inflates a row holding a progress indicator and a hint text, then switches
 * between three looks through setState: loading, no more data, or an invisible hint. initView must
 * run before any setter, since the setters use the two views it looks up.
 */
package com.cyvolio.shortvideo.common.widget.waterflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.AppResources;
import com.cyvolio.shortvideo.common.utils.AppUtils;

public class LoadingMoreFooter extends LinearLayout {

    private View progressView;
    private TextView hintTextView;

    public LoadingMoreFooter(Context context) {
        this(context, null);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        // Inflated without a parent, so the root layout's own params are not applied; it is added
        // with match-parent width and wrap-content height instead.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(AppResources.Layout2.common_rlv_footer, null);
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Both lookups expect the footer layout to contain these ids, and every setter below uses
        // the results directly.
        progressView = linearLayout.findViewById(AppResources.Id.rlv_footer_progressbar);
        hintTextView = (TextView) linearLayout.findViewById(AppResources.Id.rlv_footer_hint_textview);
    }

    /**
     * Only toggles visibility; a later setState call overrides it.
     */
    public void setHintHidden(boolean hide) {
        hintTextView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setHintText(int stringId) {
        hintTextView.setText(stringId);
    }

    /**
     * 设置底部状态
     */
    public void setState(int state) {
        // Only 0 and 2 have their own branch; 1 and any other value fall into default.
        switch (state) {
            case 0: // 加载中
                progressView.setVisibility(View.VISIBLE);
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(getContext().getText(AppResources.StringIds.rlv_loading_more));
                hintTextView.setCompoundDrawables(null, null, null, null);
                hintTextView.setCompoundDrawablePadding(0);
                hintTextView.setPadding(0, 0, 0, 0);
                break;

            case 2: // 没有更多数据
                progressView.setVisibility(View.GONE);
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(AppResources.StringIds.rlv_loading_no_data);
                // Bounds are set by hand because setCompoundDrawables draws with the bounds as
                // given. The icon sits below the text, 15 dp from it, with 21 dp of top padding.
                Drawable bottomDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.common_load_not_anymore);
                bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
                hintTextView.setCompoundDrawables(null, null, null, bottomDrawable);
                hintTextView.setCompoundDrawablePadding(AppUtils.dpToPx(getContext(), 15));
                hintTextView.setPadding(0, AppUtils.dpToPx(getContext(), 21), 0, 0);
                break;

            // The hint becomes INVISIBLE rather than GONE, so the footer keeps its height while
            // showing nothing. Drawable and padding are reset here and in state 0, so no state
            // carries over the no-data icon.
            default:
                progressView.setVisibility(View.GONE);
                hintTextView.setCompoundDrawables(null, null, null, null);
                hintTextView.setCompoundDrawablePadding(0);
                hintTextView.setPadding(0, 0, 0, 0);
                hintTextView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
