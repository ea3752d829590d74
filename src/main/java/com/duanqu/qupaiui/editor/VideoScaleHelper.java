package com.duanqu.qupaiui.editor;

import android.view.ViewGroup;

/**
 * Fits the video into the screen: with the video's and the screen's sizes set, it makes layout
 * params as large as possible at the video's aspect ratio.
 */
public class VideoScaleHelper {

    private int videoWidth;
    private int videoHeight;
    private int screenWidth;
    private int screenHeight;

    public VideoScaleHelper setVideoWidthAndHeight(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public VideoScaleHelper setScreenWidthAndHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        return this;
    }

    /** Sets params' width and height; unchanged when a size is missing. */
    public ViewGroup.LayoutParams generateDisplayLayoutParams(ViewGroup.LayoutParams params) {
        if (videoWidth <= 0 || videoHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
            return params;
        }
        float scale = Math.min(screenWidth / (float) videoWidth, screenHeight / (float) videoHeight);
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        return params;
    }
}
