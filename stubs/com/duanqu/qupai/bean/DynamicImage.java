/* Stand-in for the closed Qupai video SDK (animation data), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.bean;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay (sticker/caption) description as its config.json gives it: position and size on a
 * 640-unit square (x, y, w, h), duration (du, s), frames and blocks, and the text box
 * (tLeft, tTop, tWidth, tHeight, tSize, tAngle, tBegin, tEnd) with its colours.
 */
public class DynamicImage {
    public String n;
    public int type;
    public float du;
    public float x;
    public float y;
    public float w;
    public float h;
    public long fontId = -1;
    public boolean pExtend;
    public String pText;
    public String textColor;
    public String textStrokeColor;
    public int strokeWidth;
    public float tLeft;
    public float tTop;
    public float tWidth;
    public float tHeight;
    public float tSize;
    public float tAngle;
    public float tBegin;
    public float tEnd;
    public List<Frame> frameArry = new ArrayList<>();
    public List<FrameTime> timeArry = new ArrayList<>();

    public int getTextColor() {
        return parse(textColor, Color.WHITE);
    }

    public int getTextStrokeColor() {
        return parse(textStrokeColor, Color.BLACK);
    }

    static int parse(String color, int fallback) {
        if (color == null || color.isEmpty()) {
            return fallback;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
