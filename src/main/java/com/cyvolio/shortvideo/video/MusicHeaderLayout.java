/*
 * Header showing a music track's cover, title and singer, inflated from header_music. The
 * constructors chain to initViews, so the three views are bound before any setter runs. Each
 * setter writes straight to its view and keeps no copy.
 */
package com.cyvolio.shortvideo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.common.utils.ViewUtils;

public class MusicHeaderLayout extends RelativeLayout {

    private SimpleDraweeView coverView;
    private TextView titleView;
    private TextView singerView;

    public MusicHeaderLayout(Context context) {
        this(context, null);
    }

    public MusicHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors pass null attrs and a 0 default style down to this one.
     */
    public MusicHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.header_music, this);
        titleView = (TextView) ViewUtils.findChildView(this, R.id.music_title);
        singerView = (TextView) ViewUtils.findChildView(this, R.id.music_singer);
        coverView = (SimpleDraweeView) ViewUtils.findChildView(this, R.id.music_cover);
    }

    public void setCoverImage(String cover) {
        // SimpleDraweeView starts loading the image from the given URI string.
        coverView.setImageURI(cover);
    }

    public void setSinger(String singer) {
        singerView.setText(singer);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
