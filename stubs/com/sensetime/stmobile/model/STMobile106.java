/* Stand-in for the SenseTime mobile SDK (native face detection, beauty and sticker engine), which is a closed native library and not served: it answers "not available" so the camera code runs without effects. */
package com.sensetime.stmobile.model;

import android.graphics.PointF;
import android.graphics.Rect;

/** One detected face: its box, its 106 key points and its id. */
public class STMobile106 {
    private final Rect rect;
    private final PointF[] points;
    private final int id;

    public STMobile106(Rect rect, PointF[] points, int id) {
        this.rect = rect;
        this.points = points;
        this.id = id;
    }

    public Rect getRect() {
        return rect;
    }

    public PointF[] getPoints() {
        return points;
    }

    public int getId() {
        return id;
    }
}
