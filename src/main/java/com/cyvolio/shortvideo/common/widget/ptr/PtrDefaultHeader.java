/*
 * Header view for a PtrFrameLayout. It shows a logo while idle and swaps it for a progress spinner
 * from the moment a refresh begins until the refresh completes or the layout resets. It reacts
 * only to the reset, begin and complete callbacks; prepare and position changes leave it as it is.
 */
package com.cyvolio.shortvideo.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvolio.shortvideo.common.AppResources;
import com.cyvolio.shortvideo.common.utils.ViewUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * 下拉刷新的默认header
 */
public class PtrDefaultHeader extends FrameLayout implements PtrUIHandler {

    private View contentView;
    private ImageView logoView;
    private ProgressBar progressBar;

    public PtrDefaultHeader(Context context) {
        this(context, null);
    }

    public PtrDefaultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppResources.Layout2.common_ptr_default_header, this);

        contentView = ViewUtils.findChildView(this, AppResources.Id.ptr_header_content);
        logoView = (ImageView) ViewUtils.findChildView(this, AppResources.Id.ptr_header_logo);
        progressBar = (ProgressBar) findViewById(AppResources.Id.ptr_header_progressbar);
    }

    /**
     * Pads the inner content view rather than this frame, so the header's own padding stays as it
     * is.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        contentView.setPadding(left, top, right, bottom);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Logo shown and spinner hidden is the idle look, restored on each reset.
        logoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        logoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Same look as onUIReset, so the logo returns as soon as the refresh completes, without
        // waiting for a reset callback.
        logoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator ptrIndicator) {
    }
}
