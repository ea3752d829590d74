package com.cyvolio.xlmediasdk.media.xmobject.xmlayout;

/**
 * A colour as red, green, blue and alpha parts from 0 to 1 (the background of an XMLayout).
 */
public class Color {
    public float r;
    public float g;
    public float b;
    public float a;

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** As an Android colour int (ARGB). */
    public int toArgb() {
        return android.graphics.Color.argb(Math.round(a * 255), Math.round(r * 255),
                Math.round(g * 255), Math.round(b * 255));
    }
}
