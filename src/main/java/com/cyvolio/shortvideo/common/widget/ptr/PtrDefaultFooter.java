/*
 * Footer view driven by a PtrFrameLayout's UI callbacks. It stays hidden in the reset and complete
 * states. When a refresh is being prepared it shows either a loading hint with a spinner or, if
 * setNoData(true) was called beforehand, a no-more-data hint with an image under the text. The
 * begin and position callbacks change nothing.
 */
package com.cyvolio.shortvideo.common.widget.ptr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.AppResources;
import com.cyvolio.shortvideo.common.utils.AppUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * 下拉刷新的默认footer
 */
public class PtrDefaultFooter extends FrameLayout implements PtrUIHandler {

    private TextView hintView;
    private ProgressBar progressBar;

    /**
     * Read only in onUIRefreshPrepare, so a change takes effect at the next prepare.
     */
    private boolean noData = false;

    public PtrDefaultFooter(Context context) {
        this(context, null);
    }

    public PtrDefaultFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResources.Layout2.common_ptr_default_footer, this);
        hintView = (TextView) findViewById(AppResources.Id.ptr_footer_hint_textview);
        progressBar = (ProgressBar) findViewById(AppResources.Id.ptr_footer_progressbar);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // INVISIBLE keeps the hint's space in the layout, while GONE removes the spinner's space.
        hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        if (noData) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(AppResources.StringIds.rlv_loading_no_data);
            // setCompoundDrawables draws with the drawable's current bounds, unlike
            // setCompoundDrawablesWithIntrinsicBounds, so bounds are set here from its minimum
            // size.
            Drawable drawable = ContextCompat.getDrawable(getContext() ,AppResources.DrawableIds.common_load_not_anymore);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hintView.setCompoundDrawables(null, null, null, drawable);
            hintView.setCompoundDrawablePadding(AppUtils.dpToPx(getContext(), 15));
            hintView.setPadding(0, AppUtils.dpToPx(getContext(), 21), 0, 0);
            progressBar.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(AppResources.StringIds.rlv_loading_more);
            // The same TextView may still carry the no-data image and top padding from an earlier
            // prepare, so both are cleared here.
            hintView.setCompoundDrawables(null, null, null, null);
            hintView.setPadding(0, 0, 0, 0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    public void setNoData(boolean noData) {
        this.noData = noData;
    }
}
