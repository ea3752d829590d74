/*
 * A footer row for a list that shows a loading, no-more-data or hidden state. The constructor
 * inflates the footer layout into this linear layout and keeps its progress bar and hint text.
 * setState then switches their visibility, text, drawable and padding, and setHintHidden toggles
 * only the hint.
 */
package com.cyvolio.shortvideo.view.waterflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.utils.DensityUtil;

/**
 * 加载更多loading
 */
public class LoadingMoreFooter extends LinearLayout {

    private TextView headerTextView;
    private View progressBar;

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
        // The layout is inflated without a parent, so the layout params passed to addView below
        // set full width and wrapped height.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.rlv_footer, null);
        addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = linearLayout.findViewById(R.id.rlv_footer_progressbar);
        headerTextView = (TextView) linearLayout.findViewById(R.id.rlv_footer_hint_textview);
    }

    public void setHintHidden(boolean isHidden) {
        headerTextView.setVisibility(isHidden ? GONE : VISIBLE);
    }

    public void setState(int state) {
        switch (state) {
            // State 0 clears the drawable, drawable padding and top padding that state 2 adds, so
            // switching back shows plain loading text.
            case 0: // 加载中
                progressBar.setVisibility(View.VISIBLE);
                headerTextView.setVisibility(View.VISIBLE);
                headerTextView.setText(getContext().getText(R.string.rlv_loading_more));
                headerTextView.setCompoundDrawables(null, null, null, null);
                headerTextView.setCompoundDrawablePadding(0);
                headerTextView.setPadding(0, 0, 0, 0);
                break;
            case 2: // 没有更多数据
                progressBar.setVisibility(View.GONE);
                headerTextView.setVisibility(View.VISIBLE);
                headerTextView.setText(R.string.no_data_anymore);
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.load_not_anymore);
                // The bounds must be set because setCompoundDrawables draws with the drawable's
                // existing bounds; here they are its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                headerTextView.setCompoundDrawables(null, null, null, drawable);
                headerTextView.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 15));
                // The icon sits below the text with 15 dp between them and 21 dp above the text.
                headerTextView.setPadding(0, DensityUtil.dip2px(getContext(), 21), 0, 0);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                // Any other state, including 1, hides both views; INVISIBLE keeps the text's space
                // in the layout.
                headerTextView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
