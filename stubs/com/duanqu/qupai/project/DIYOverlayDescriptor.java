/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import android.graphics.Matrix;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** One caption or sticker placed on the video: its resource, text, colours, time span and placement. */
public class DIYOverlayDescriptor {
    public long id;
    public String uri;
    public String text;
    public int textColor;
    public int textStrokeColor;
    public int textLabelColor;
    public long fontId;
    public long start;
    public long end;
    public int textWidth;
    public int textHeight;
    public float maxTextSize;
    public boolean isTextOnly;
    public boolean mirror;
    public boolean hasTextLabel;
    public float showDotteWhenArrivedMin;
    public int overlayLayout;
    @JsonIgnore
    public Matrix transform;
    @JsonIgnore
    public Matrix transformFromFinger;
    @JsonIgnore
    public Matrix dotteMatrix;

    public DIYOverlayDescriptor() {
    }

    public DIYOverlayDescriptor(String uri, Matrix transform, String text, int textColor, int textStrokeColor,
                                long start, long end, long fontId, int textLabelColor, boolean isTextOnly,
                                boolean mirror, boolean hasTextLabel) {
        this.uri = uri;
        this.transform = transform;
        this.text = text;
        this.textColor = textColor;
        this.textStrokeColor = textStrokeColor;
        this.start = start;
        this.end = end;
        this.fontId = fontId;
        this.textLabelColor = textLabelColor;
        this.isTextOnly = isTextOnly;
        this.mirror = mirror;
        this.hasTextLabel = hasTextLabel;
    }
}
