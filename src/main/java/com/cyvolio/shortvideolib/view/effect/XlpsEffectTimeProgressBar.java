/*
 * Draws a pill-shaped track, a rectangle capped by two half circles the height of the view, first
 * in a background colour and then overlaid by effects. In frame mode each stored frame effect is
 * painted as a segment whose start and end times are ratios of the view width. In time mode the
 * whole track is repainted in the time effect's colour. The view starts in frame mode;
 * setTimeEffect switches it to time mode, and only setType switches it back. Callers change the
 * effect list through the add and remove methods and trigger redraws with update or with the
 * methods that invalidate.
 */
package com.cyvolio.shortvideolib.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsFrameEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;

import java.util.ArrayList;
import java.util.List;

public class XlpsEffectTimeProgressBar extends View {

    private Paint mPaint;
    private ArrayList<XlpsFrameEffect> mFrameEffects;
    private XlpsTimeEffect mTimeEffect;
    /**
     * Chooses what onDraw paints over the background; it starts as FRAME.
     */
    private XlpsEffectInterface.EffectType mType;
    private int mBgColor;

    public XlpsEffectTimeProgressBar(Context context) {
        super(context);
        init(context);
    }

    public XlpsEffectTimeProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XlpsEffectTimeProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void drawFrameEffectSegment(Canvas canvas) {
        //if effect is type frame, then draw it mode with segments
        for(XlpsFrameEffect effect:mFrameEffects){
            //if frameEffect is out of  range
            int end = getWidth() - getHeight() / 2;
            // start and end are the inner edges of the left and right caps, half the height in
            // from each side. Width 400 and height 20 give start 10 and end 390.
            int start = getHeight() / 2;
            // Skips effects that start at or beyond ratio 1 or end at or before ratio 0.
            if(effect.getStartTime() >= 1 || effect.getEndTime() <= 0) continue;

            double startX, endX;
            startX = effect.getStartTime() * getWidth();
            endX = effect.getEndTime() * getWidth();

            // Each case is picked by pixel position; with the example sizes, 0.5 to 0.75 maps to
            // 200..300 and draws a rect. 0 to 0.02 ends at 8, before 10, and fills the left cap.
            // An effect covering both caps fills the whole track, and partial overlaps fill one
            // cap plus the rect up to that cap's edge.
            if(startX >= start && endX <= end)//draw rect
                drawRect(canvas, effect.getProgressBarColor(), startX, endX);
            if(endX < start) //left half circle
                drawHaftCircle(canvas, effect.getProgressBarColor(), true);

            if(startX > end) //right half circle
                drawHaftCircle(canvas, effect.getProgressBarColor(),false);

            if(startX < start && endX > end)//draw whole
                drawWhole(canvas, effect.getProgressBarColor());

            if(startX < start && endX > start && endX <= end){ //circle and rect
                drawHaftCircle(canvas, effect.getProgressBarColor(),true);
                drawRect(canvas, effect.getProgressBarColor(), start, endX);
            }

            if(startX >= start && startX < end && endX > end){ //rect and Circle
                drawRect(canvas, effect.getProgressBarColor(), startX, end);
                drawHaftCircle(canvas, effect.getProgressBarColor(),false);
            }
        }
    }

    private void drawHaftCircle(Canvas canvas, int color, boolean leftSide) {
        mPaint.setColor(color);
        RectF rectF = new RectF();
        if(leftSide){
            rectF.left = 0;
            rectF.right = getHeight();
        }else{
            rectF.left = getWidth() - getHeight();
            rectF.right = getWidth();
        }
        rectF.top = 0;
        rectF.bottom = getHeight();
        // The arc's bounds are a square the size of the view height at one end. The left cap
        // sweeps clockwise from 90 degrees and the right one from 270, filled as a wedge from the
        // centre so the flat side faces the middle rect.
        canvas.drawArc(rectF, leftSide?90:270, 180, true, mPaint);
    }

    private void drawRect(Canvas canvas) {
        mPaint.setColor(Color.RED);
        Rect r = new Rect();
        r.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(r, mPaint);
    }

    private void drawRect(Canvas canvas, int color, double startX, double endX) {
        float leftX = (float)startX, rightX = (float)endX;
        //extend 1px when two frameEffects connect
        if(leftX - 1 >= 0)  leftX -=1;
        if(rightX + 1 <= getWidth())  rightX += 1;

        mPaint.setColor(color);
        canvas.drawRect(new RectF(leftX, 0, rightX, getHeight()), mPaint);
    }

    private void drawTimeEffect(Canvas canvas) {
        if(mTimeEffect != null){
            // Time mode paints the whole track in the effect's colour; with no time effect only
            // the background shows.
            int color = mTimeEffect.getProgressBarColor();
            drawWhole(canvas, color);
        }
    }

    private void drawWhole(Canvas canvas, int color) {
        //draw progressBar with new color
        drawHaftCircle(canvas, color, true);//left
        // The middle rect spans from half the height to the width minus half the height, the two
        // cap centres, so it meets both half circles.
        int right = getWidth() - getHeight() / 2;
        drawRect(canvas, color, getHeight() / 2,right);
        drawHaftCircle(canvas, color, false);
    }

    private void init(Context context) {
        mFrameEffects = new ArrayList<XlpsFrameEffect>();
        mPaint = new Paint();
        mType = XlpsEffectInterface.EffectType.FRAME;
        mBgColor = Color.parseColor("#494c5a");
        // Fill style and anti-aliasing are set once here; after that only the colour changes per
        // draw.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        mPaint.setAntiAlias(true);
    }

    public boolean addFrameEffect(XlpsFrameEffect effect){
        if(effect != null){
            mFrameEffects.add(effect);
            return true;
        }
        return false;
    }

    public void addFrameEffects(List<XlpsFrameEffect> effects){
        // The list must be non-null; its effects are appended after any already held.
        mFrameEffects.addAll(effects);
    }

    public List<XlpsFrameEffect> getFrameEffects(){
        // Returns the live list, so changes made by a caller alter what is drawn on the next
        // redraw.
        return mFrameEffects;
    }

    public XlpsFrameEffect getLastFrameEffect(){
        // The last effect is the most recently added one, or null when the list is empty.
        return mFrameEffects.size() > 0 ? mFrameEffects.get(mFrameEffects.size() - 1) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background track is painted first so that effects draw over it.
        drawWhole(canvas, mBgColor);

        if(mType == XlpsEffectInterface.EffectType.FRAME){
            drawFrameEffectSegment(canvas);
        }else if(mType == XlpsEffectInterface.EffectType.TIME){
            drawTimeEffect(canvas);
        }
    }

    public XlpsFrameEffect removeLastFrameEffect() {
        XlpsFrameEffect effect = null;
        if(mFrameEffects.size() > 0){
            effect = mFrameEffects.remove(mFrameEffects.size() - 1);
            // Redraws only when something was removed; returns the removed effect, or null.
            invalidate();
        }
        return effect;
    }

    public int segmentCount() {
        return mFrameEffects.size();
    }

    public void setTimeEffect(XlpsTimeEffect effect) {
        // Switches to time mode even for a null effect, so frame segments stop being drawn.
        setType(XlpsEffectInterface.EffectType.TIME);
        mTimeEffect = effect;
        invalidate();
    }

    public void setType(XlpsEffectInterface.EffectType type){
        mType = type;
    }

    public void update(){
        // Requests a redraw, which the add methods do not do on their own.
        invalidate();
    }
}
