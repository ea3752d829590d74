/*
 * Holds public placement fields for a media item, such as size, center, crop, rotation, background
 * and alpha, plus a flip mode. The flip mode is stored as the int of XMFlipType and defaults to
 * the undefined value -1.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmlayout;

import android.graphics.Point;
import android.graphics.Rect;

public class XMLayout {
    public static enum XMFlipType {
        XMFLIP_TYPE_NODEFINE(-1),
        XMFLIP_TYPE_HORIZONTAL(0),//水平翻转
        XMFLIP_TYPE_VERTICAL(1);//垂直翻转
        private int _value;
        private XMFlipType(int value) {
            _value = value;
        }
        public int value() {
            return _value;
        }
    }
    public int swidth = 0;
    public int sheight = 0;
    public Point centerPoint;
    public int width;
    public int height;
    public Rect cropRect;
    public float rotation;
    public Color backgroundColor;
    public float alpha;
    protected int flip = XMFlipType.XMFLIP_TYPE_NODEFINE.value();

    /**
     * Stores only the int value, so 0 means horizontal and 1 means vertical.
     */
    public void setFlip(XMFlipType flip) {
        this.flip = flip.value();
    }
}
