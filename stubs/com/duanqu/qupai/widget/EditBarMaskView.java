/* Stand-in for the closed Qupai video SDK (editor widgets), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Over the timeline, marks the time spans (ms) taken by overlays: each edit bar registers its span
 * under a key; the visible window is [start, end] of a total duration.
 */
public class EditBarMaskView extends View {
    private final Map<Integer, long[]> masks = new LinkedHashMap<>();
    private final Paint paint = new Paint();
    private int maskColor = 0x4DFF3160;
    private int thumbnailLengthOneshot;
    private int start;
    private int end;
    private int duration;

    public EditBarMaskView(Context context) {
        super(context);
    }

    public EditBarMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int colorRes) {
        maskColor = getResources().getColor(colorRes);
        invalidate();
    }

    public void setThumbnailLengthOneshot(int px) {
        thumbnailLengthOneshot = px;
    }

    /** Registers (or replaces) a span: area = {start ms, end ms}. */
    public void addEditMask(int key, long[] area) {
        masks.put(key, area);
        invalidate();
    }

    public void hide(int key) {
        masks.remove(key);
        invalidate();
    }

    public void removeMask(int key) {
        hide(key);
    }

    public void setCurrentStartAndEnd(int start, int end, int duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int window = end - start;
        if (window <= 0) {
            return;
        }
        paint.setColor(maskColor);
        for (long[] area : masks.values()) {
            if (area == null || area.length < 2) {
                continue;
            }
            float left = (area[0] - start) * getWidth() / (float) window;
            float right = (area[1] - start) * getWidth() / (float) window;
            canvas.drawRect(Math.max(0, left), 0, Math.min(getWidth(), right), getHeight(), paint);
        }
    }
}
