package com.cyvolio.shortvideo.video;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.sybedor.android.R;

/**
 * A topic in a video title: drawn in the link colour without underline, a tap goes to the click
 * listener.
 */
public class TagClickableSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener listener;

    public TagClickableSpan(Context context) {
        color = context.getResources().getColor(R.color.video_tag_text_color);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
