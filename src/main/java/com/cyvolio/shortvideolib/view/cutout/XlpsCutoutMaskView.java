/*
 * Lets the user lasso a region over an image: a finger trace erases a dark mask along its stroke,
 * and once the trace crosses itself or the finger lifts, the enclosed area is cut out of the mask.
 * onTouchEvent sends down, move and up events to touchStart, touchMove and touchUp, which grow
 * mPoints and mPath and paint into an offscreen bitmap through mCanvas. On the first draw after
 * closing, onDraw rebuilds that bitmap, smooths the outline and notifies the OnPathListener. The
 * touch handlers draw through mCanvas, which only onDraw creates, so a draw must come before the
 * first touch. reset drops the bitmap and flags so the next draw starts again from a full mask.
 */
package com.cyvolio.shortvideolib.view.cutout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class XlpsCutoutMaskView extends View {

    private static final float TOUCH_TOLERANCE = 0;
    private int mStartX;
    private int mStartY;
    private int mBmWidth;
    private int mBmHeight;
    /**
     * Bounding box of the current outline, seeded by setPathRect from one point and grown by
     * updatePathRect; it becomes the region clip in touchUp and is passed to the listener.
     */
    private RectF mPathRect;
    /**
     * Makes onDraw paint the full mask once into a fresh bitmap; reset sets it again.
     */
    private boolean mIsFirstDrawMask = true;
    /**
     * Set when the trace closes, by a self-crossing in touchMove or by touchUp; while true,
     * further touches are ignored until reset.
     */
    private boolean mIsPathClose = false;
    /**
     * True between touchStart and touchUp, so a move event without a preceding down starts a new
     * trace instead.
     */
    private boolean mHadStarted = false;
    /**
     * Stroke width of the erasing trace; half of it is the radius of the dot cleared at the finger
     * and of the corner rounding.
     */
    private float mPathWidth = 60;
    /**
     * Width that onDraw restores on the path paint after filling the closed outline; setPathWitdh
     * updates it.
     */
    private float mTraceWidth = mPathWidth;
    /**
     * Marks that onDraw has already handled the current closed path, so smoothing and the listener
     * call happen once per close.
     */
    private boolean mIsCloseDrawn = false;
    private static final int VBP_D = 20;
    private static final int DISTANCE_LIMIT = 6;

    private OnPathListener mPathListener;



    /**
     * Callback for the closing and resetting of the cutout outline.
     */
    public static interface OnPathListener{
         /**
          * Receives the view's own mPath and mPathRect instances, which touchStart resets when the
          * next trace begins.
          */
         void onPathClosed(android.graphics.Path p, RectF bound);
         void onPathReset();
    }


    /**
     * Mutable float pair used both as a touch position and as a 2D vector in the geometry helpers.
     */
    public static class XlpsPoint {
        public XlpsPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public XlpsPoint() {
        }

        public float x;
        public float y;

    }

    /**
     * Last accepted touch point; the next point must be at least 10 px from it and becomes the end
     * of the next quadratic segment.
     */
    private XlpsPoint mLastPoint;

    public XlpsCutoutMaskView(Context context) {
        super(context);
        initPaint();
    }

    public XlpsCutoutMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public XlpsCutoutMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Angle at o between rays o→a and o→b in degrees, from acos of the dot product over the
     * product of lengths. Example: a=(0,0), o=(1,0), b=(2,0) gives vectors (-1,0) and (1,0), dot
     * -1, so 180. If a or b equals o, a length is 0, the division gives NaN and the result is NaN.
     */
    public double calculateAngle(XlpsPoint a, XlpsPoint o, XlpsPoint b) {
        XlpsPoint va = getVector(o, a);
        XlpsPoint vb = getVector(o, b);
        double lva = getVectorLength(va);
        double lvb = getVectorLength(vb);
        double angle = Math.acos(getVectorProduct(va, vb) / (lva * lvb)) * (180 / Math.PI);
        return angle;
    }

    private XlpsPoint calculateCenterPoint(XlpsPoint a, XlpsPoint b) {
        return new XlpsPoint((a.x + b.x) / 2,
                (a.y + b.y) / 2);
    }

    private double calculateDistance(XlpsPoint a, XlpsPoint b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Builds the two points at distance 2 on the perpendicular bisector of a-b and returns
     * whichever is farther from c; on a tie it returns vps[1].
     */
    private XlpsPoint calculateNearestVBPoint(XlpsPoint a, XlpsPoint b, XlpsPoint c) {
        XlpsPoint[] vps = calculateVBPoint(a, b, (float) Math.sqrt(4));
        return calculateDistance(vps[0], c) > calculateDistance(vps[1], c) ? vps[0] : vps[1];

    }

    /**
     * Solves for the two points at distance h from the midpoint of a and b along their
     * perpendicular bisector, written as y = k*x + i, by putting the line into the circle equation
     * and solving the quadratic. Example: a=(0,0), b=(0,2): k=0, i=1, midpoint (0,1), A=1, B=0,
     * C=-h*h; with h=2, x=±2, giving (-2,1) and (2,1). Horizontal a-b would divide by zero here,
     * which is why calculateVBPoint handles a.y == b.y itself.
     */
    private XlpsPoint[] calculateNoneVerticalXVBPoint(XlpsPoint a, XlpsPoint b, float h) {
        XlpsPoint[] res = new XlpsPoint[2];
        XlpsPoint centerPoint = calculateCenterPoint(a, b);
        float k = (b.x - a.x) / (a.y - b.y);
        //y=k*x+i
        //i=(y1^2-y2^2-x2^2+x1^2)/2(y1-y2)
        float i = (a.y * a.y - b.y * b.y - b.x * b.x + a.x * a.x) / (2 * (a.y - b.y));
        //(1+k^2)*x^2+(2*k(i-y0)-2*x0)x+(i-y0)^2+x0^2-h^2
        float A = 1 + k * k;
        float B = 2 * (k * (i - centerPoint.y) - centerPoint.x);
        float C = (i - centerPoint.y) * (i - centerPoint.y) + centerPoint.x * centerPoint.x -
                h * h;
        float x1 = (float) ((-B - Math.sqrt(B * B - 4 * A * C)) / (2 * A));
        float x2 = (float) ((-B + Math.sqrt(B * B - 4 * A * C)) / (2 * A));
        res[0] = new XlpsPoint();
        res[0].x = x1;
        res[0].y = k * x1 + i;
        res[1] = new XlpsPoint();
        res[1].x = x2;
        res[1].y = k * x2 + i;
        return res;

    }

    /**
     * When a and b share a y, the bisector is vertical, so the two points are simply h above and
     * below the midpoint.
     */
    private XlpsPoint[] calculateVBPoint(XlpsPoint a, XlpsPoint b, float h) {
        XlpsPoint[] res = new XlpsPoint[2];
        if (a.y == b.y) {
            res[0] = new XlpsPoint();
            res[0].x = (a.x + b.x) / 2;
            res[0].y = a.y - h;
            res[1] = new XlpsPoint();
            res[1].x = (a.x + b.x) / 2;
            res[1].y = a.y + h;
        } else {
            res = calculateNoneVerticalXVBPoint(a, b, h);
        }
        return res;
    }

    // Returns the index of the earlier segment crossed by the newest segment, or -1
    private int checkPathClose() {
        int size = mPoints.size() - 3;
        XlpsPoint va1 = mPoints.get(mPoints.size() - 2);
        XlpsPoint va2 = mPoints.get(mPoints.size() - 1);
        for (int j = 0; j < size; j++) {
            XlpsPoint vb1 = mPoints.get(j);
            XlpsPoint vb2 = mPoints.get(j + 1);
            if (isScopeIntersect(vb1, vb2, va1, va2)) {
                float ca1va1 = crossProduct(vb1, va2, va1);
                float ca1va2 = crossProduct(va2, vb2, va1);
                float cb1vb1 = crossProduct(va1, vb2, vb1);
                float cb1vb2 = crossProduct(vb2, va2, vb1);
                // Each product is non-negative only when the ends of one segment lie on opposite
                // sides of the other segment's line, or on it, so touching also counts as a
                // crossing.
                if (ca1va1 * ca1va2 >= 0 && cb1vb2 * cb1vb1 >= 0) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Z component of (p1-p0)×(p2-p0); its sign tells on which side of the line p0-p1 the point p2
     * lies, and 0 means collinear.
     */
    private float crossProduct(XlpsPoint p1, XlpsPoint p2, XlpsPoint p0) {
        XlpsPoint sp1 = new XlpsPoint();
        sp1.x = (p1.x - p0.x);
        sp1.y = (p1.y - p0.y);
        XlpsPoint sp2 = new XlpsPoint();
        sp2.x = (p2.x - p0.x);
        sp2.y = (p2.y - p0.y);
        return sp1.x * sp2.y - sp1.y * sp2.x;
    }

    /**
     * Each cubic has its control points at one and two thirds of the segment from the previous
     * point, so it traces straight lines; the loop stops before the last point and close joins
     * back to the first.
     */
    private void cubePath() {
        mPath.reset();
        mPath.moveTo(mPoints.get(0).x, mPoints.get(0).y);
        for (int i = 1; i < mPoints.size() - 1; i++) {
            XlpsPoint lp = mPoints.get(i - 1);
            XlpsPoint cp = mPoints.get(i);
            float pdx = cp.x / 3 - lp.x / 3;
            float pdy = cp.y / 3 - lp.y / 3;
            mPath.cubicTo(lp.x + pdx, lp.y + pdy, lp.x + pdx * 2, lp.y + pdy * 2, cp.x, cp.y);
        }
        mPath.close();
    }

    /**
     * For each side where the outline's box extends past the image rectangle from setBoundData,
     * repaints the mask over the strip between that image edge and the view edge, so no cutout
     * shows outside the image.
     */
    private void fixDrawOutside() {
        if (mPathRect.left < mStartX) {
            Rect rect = new Rect();
            rect.right = mStartX;
            rect.bottom = getHeight();
            rect.top = 0;
            rect.left = 0;
            mCanvas.drawRect(rect, mMaskPaint);
        }
        if (mPathRect.right > mStartX + mBmWidth) {
            Rect rect = new Rect();
            rect.right = getWidth();
            rect.bottom = getHeight();
            rect.top = 0;
            rect.left = mStartX + mBmWidth;
            mCanvas.drawRect(rect, mMaskPaint);
        }
        if (mPathRect.top < mStartY) {
            Rect rect = new Rect();

            rect.right = getWidth();
            rect.bottom = mStartY;
            rect.top = 0;
            rect.left = 0;
            mCanvas.drawRect(rect, mMaskPaint);
        }
        if (mPathRect.bottom > mStartY + mBmHeight) {
            Rect rect = new Rect();

            rect.right = getWidth();
            rect.bottom = getHeight();
            rect.top = mStartY + mBmHeight;
            rect.left = 0;
            mCanvas.drawRect(rect, mMaskPaint);
        }

    }

    /**
     * Path.op needs API 19, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void fixPath() {
        fixRect();
        Path p = new Path();
        p.moveTo(mPathRect.left, mPathRect.top);
        p.lineTo(mPathRect.right, mPathRect.top);
        p.lineTo(mPathRect.right, mPathRect.bottom);
        p.lineTo(mPathRect.left, mPathRect.bottom);
        p.close();
        mPath.op(p, Path.Op.INTERSECT);
    }

    private void fixRect() {
        if (mPathRect.left < mStartX) {
            mPathRect.left = mStartX;
        }
        if (mPathRect.top < mStartY) {
            mPathRect.top = mStartY;
        }
        if (mPathRect.right > mStartX + mBmWidth) {
            mPathRect.right = mStartX + mBmWidth;
        }
        if (mPathRect.bottom > mStartY + mBmHeight) {
            mPathRect.bottom = mStartY + mBmHeight;
        }
    }

    /**
     * Rebuilds mPath as a straight-line polygon through all points and recomputes mPathRect from
     * them; used after smoothing changes mPoints.
     */
    private void getClosePath() {
        mPath.reset();
        int size = mPoints.size();
        XlpsPoint point = mPoints.get(0);
        mPath.moveTo(point.x, point.y);
        float x1 = point.x;
        float y1 = point.y;
        setPathRect(point);
        for (int i = 1; i < size; i++) {
            XlpsPoint nextPoint = mPoints.get(i);
            mPath.lineTo(nextPoint.x, nextPoint.y);
            updatePathRect(nextPoint);
        }
        mPath.close();
    }


    /**
     * Rebuilds the outline from index s to the end, the loop cut off by the self-crossing. Each
     * quadTo uses the previous point as control, so every segment is drawn straight; mPathRect is
     * recomputed from these points only.
     */
    private void getClosePath(int s) {
        mPath.reset();
        int size = mPoints.size();
        XlpsPoint point = mPoints.get(s);
        mPath.moveTo(point.x, point.y);
        float x1 = point.x;
        float y1 = point.y;
        setPathRect(point);
        for (int i = s + 1; i < size; i++) {
            XlpsPoint nextPoint = mPoints.get(i);
            mPath.quadTo(x1, y1, nextPoint.x, nextPoint.y);
            x1 = nextPoint.x;
            y1 = nextPoint.y;
            updatePathRect(nextPoint);
        }
        mPath.close();
    }

    private XlpsPoint getVector(XlpsPoint o, XlpsPoint a) {
        return new XlpsPoint(a.x - o.x, a.y - o.y);
    }

    private double getVectorLength(XlpsPoint v) {
        return Math.sqrt(v.x * v.x + v.y * v.y);
    }

    private double getVectorProduct(XlpsPoint va, XlpsPoint vb) {
        return va.x * vb.x + va.y * vb.y;
    }

    private void initPaint() {
        // Paint for the semi-transparent dark mask layer
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        mMaskPaint.setColor(Color.parseColor("#d9000000"));
        // Fully transparent paint that clears the mask along the traced path
        mPathPaint = new Paint();
        mPathPaint.setAlpha(0);
        // DST_IN keeps the destination scaled by the source alpha; with alpha 0 the mask pixels
        // under the stroke become transparent.
        mPathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPathPaint.setPathEffect(new CornerPathEffect(mPathWidth / 2));
        mPathPaint.setAntiAlias(true);
        mPathPaint.setDither(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeWidth(mPathWidth);

        // Fully transparent paint that clears a dot at the current touch point
        mCirclePaint = new Paint();
        mCirclePaint.setAlpha(0);
        mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCirclePaint.setPathEffect(new CornerPathEffect(mPathWidth / 2));
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mPath = new Path();
        mPathRect = new RectF();

    }

    /**
     * Returns the midpoints between the offset point near p1's edge and p0 and p2, two new points
     * per vertex.
     */
    private XlpsPoint[] interploatePoint(XlpsPoint p0, XlpsPoint p1, XlpsPoint p2) {
        XlpsPoint vp = calculateNearestVBPoint(p0, p1, p2);
        return new XlpsPoint[]{calculateCenterPoint(vp, p0), calculateCenterPoint(vp, p2)};
    }

    /**
     * Points of the current trace in view pixels; the smoothing methods replace the list with a
     * new one.
     */
    private List<XlpsPoint> mPoints;

    /**
     * Four passes, each turning n points into 2n using each point and the two after it with
     * wraparound, so n grows to 16n before the closed path is rebuilt.
     */
    private void interploatePoints() {
        for (int i = 0; i < 4; i++) {
            int size = mPoints.size();
            List<XlpsPoint> newPoints = new ArrayList<XlpsPoint>();
            for (int j = 0; j < size; j++) {
                XlpsPoint p0 = mPoints.get(j);
                XlpsPoint p1 = mPoints.get((j + 1) % size);
                XlpsPoint p2 = mPoints.get((j + 2) % size);
                XlpsPoint[] res = interploatePoint(p0, p1, p2);
                newPoints.add(res[0]);
                newPoints.add(res[1]);
            }
            mPoints = newPoints;
        }
        getClosePath();
    }

    // Smooths sharp corners by replacing each vertex under LIMIT_ANGLE with the midpoints of its edges
    private void interploatePointsWithVertor() {

        // Two passes over the closed polygon, wrapping the neighbours at both ends. A vertex under
        // 135 degrees, such as a 90 degree corner, becomes two points, so the count grows by the
        // number of sharp vertices per pass. A NaN angle from a repeated point fails the test and
        // the vertex is kept.
        for (int i = 0; i < 2; i++) {
            int size = mPoints.size();
            List<XlpsPoint> newPoints = new ArrayList<XlpsPoint>();
            for (int j = 0; j < mPoints.size(); j++) {
                XlpsPoint o = mPoints.get(j % size);
                XlpsPoint a;
                if (j != 0) {
                    a = mPoints.get((j - 1) % size);
                } else {
                    a = mPoints.get(size - 1);
                }
                XlpsPoint b;
                if (j == size - 1) {
                    b = mPoints.get(0);
                } else {
                    b = mPoints.get(j + 1);
                }
                double angle = calculateAngle(a, o, b);
                if (angle < LIMIT_ANGLE) {
                    XlpsPoint oa = calculateCenterPoint(o, a);
                    XlpsPoint ob = calculateCenterPoint(o, b);
                    newPoints.add(oa);
                    newPoints.add(ob);
                } else {
                    newPoints.add(o);
                }
            }
            mPoints = newPoints;
        }

        getClosePath();
    }

    /**
     * Rejects points closer than 10 px to mLastPoint, which limits the number of points and
     * segments a slow drag adds.
     */
    private boolean isValidDistance(int x, int y) {
        float dx = mLastPoint.x - x;
        float dy = mLastPoint.y - y;
        double ds = Math.sqrt(dx * dx + dy * dy);
        if (ds < 10) {
            return false;
        } else {
            return true;
        }
    }

    private void setPathRect(XlpsPoint point) {
        mPathRect.bottom = point.y;
        mPathRect.left = point.x;
        mPathRect.right = point.x;
        mPathRect.top = point.y;
    }


    private Path mPath;


    private Canvas mCanvas;
    private Paint mPathPaint;
    private Paint mMaskPaint;
    private Paint mCirclePaint;
    private Bitmap mBitmap;
    private static final int LIMIT_DISTANT = 1;

    private static final double LIMIT_ANGLE = 135;


    /**
     * Each accepted point extends mPath with a quadratic ending at it, is added to mPoints and is
     * checked for crossing an earlier segment before the stroke and finger dot are erased into the
     * bitmap.
     */
    private void touchMove(int x, int y) {
        if (!mHadStarted) {
            touchStart(x, y);
            return;
        }
        if (mIsPathClose) {
            return;
        }
        if (mLastPoint != null && !isValidDistance(x, y)) {
            return;
        }
        mPath.quadTo(mLastPoint.x / 2 + x / 2, mLastPoint.y / 2 + y / 2, x, y);
        XlpsPoint point = new XlpsPoint(x, y);
        mPoints.add(point);
        int pos = checkPathClose();
        updatePathRect(point);
        mLastPoint = point;
        // On a crossing only the loop after the crossed segment is kept; the whole mask is
        // repainted and the loop filled, so the erased stroke outside the loop reappears as mask.
        if (pos >= 0) {
            mIsPathClose = true;

            getClosePath(pos + 1);
            mPath.close();

            mPathPaint.setStyle(Paint.Style.FILL);
            drawMask();
            mCanvas.drawPath(mPath, mPathPaint);
            mCanvas.drawCircle(x, y, mPathWidth / 2, mCirclePaint);
        } else {
            mCanvas.drawPath(mPath, mPathPaint);
            mCanvas.drawCircle(x, y, mPathWidth / 2, mCirclePaint);
        }
        invalidate();
    }

    private void updatePathRect(XlpsPoint point) {
        if (mPathRect.left > point.x) {
            mPathRect.left = point.x;
        }
        if (mPathRect.right < point.x) {
            mPathRect.right = point.x;
        }
        if (mPathRect.top > point.y) {
            mPathRect.top = point.y;
        }
        if (mPathRect.bottom < point.y) {
            mPathRect.bottom = point.y;
        }

    }


    /**
     * Lifting without a crossing closes the trace by joining the last point to the first, then
     * rejects regions too small to be a cutout.
     */
    private void touchUp(int x, int y) {
        mHadStarted = false;
        if (mIsPathClose) {
            return;
        }
        mPathPaint.setStyle(Paint.Style.FILL);
        mPath.quadTo(mLastPoint.x / 2 + x / 2, mLastPoint.y / 2 + y / 2, x, y);

        XlpsPoint point = new XlpsPoint(x, y);
        mPoints.add(point);
        updatePathRect(point);
        mPath.close();

        // Rasterises the closed path into a Region clipped to its bounding box so its pixel area
        // can be measured.
        Region region = new Region();
        Rect rect = new Rect();
        rect.left = (int) mPathRect.left;
        rect.right = (int) mPathRect.right;
        rect.bottom = (int) mPathRect.bottom;
        rect.top = (int) mPathRect.top;
        Region clip = new Region(rect);
        region.setPath(mPath, clip);
        float area = calculateArea(region);
        // Below 100 px² the trace is treated as a stray touch and the view resets; a 10×10 region
        // gives exactly 100 and is accepted.
        if (area < 100) {
            ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "请在图片上画出封闭区域");
            reset();
            invalidate();
            return;

        }

        mIsPathClose = true;
        mCanvas.drawPath(mPath, mPathPaint);
        mCanvas.drawCircle(x, y, mPathWidth / 2, mCirclePaint);
        invalidate();
    }

    /**
     * Ignored while a path is closed. Clears the points and path, switches the paint back to
     * stroke after a fill, and erases the first dot.
     */
    private void touchStart(int x, int y) {
        if (mIsPathClose) {
            return;
        }

        mPath.reset();
        if (mPoints == null) {
            mPoints = new ArrayList<XlpsPoint>();
        }
        mPoints.clear();
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPath.moveTo(x, y);
        mCanvas.drawPath(mPath, mPathPaint);
        mCanvas.drawCircle(x, y, mPathWidth / 2, mCirclePaint);
        XlpsPoint point = new XlpsPoint(x, y);
        mPoints.add(point);
        mLastPoint = point;
        setPathRect(point);
        invalidate();
        mHadStarted = true;
    }

    /**
     * Covers the whole bitmap with mask paint, wiping any earlier erasing.
     */
    public void drawMask() {
        mCanvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
        invalidate();
    }


    // Sums the area of all rectangles making up the region
    private float calculateArea(Region re) {
        float area = 0;
        Rect r = null;
        RegionIterator iter = new RegionIterator(re);
        r = new Rect();
        while (iter.next(r)) {
            area += r.width() * r.height();
        }
        Log.i("xlps_area", "area=" + area);
        return area;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setPathListener(OnPathListener pathListener){
        mPathListener=pathListener;
    }

    /**
     * Image rectangle in view coordinates, read by fixDrawOutside and fixRect; before this call
     * all four values are 0.
     */
    public void setBoundData(int startX, int startY, int width, int height) {
        mStartX = startX;
        mStartY = startY;
        mBmWidth = width;
        mBmHeight = height;
    }

    // Bounding-box test: false when segment p1-p2 lies entirely to one side of the box of p3-p4
    public boolean isScopeIntersect(XlpsPoint p1,
                                    XlpsPoint p2, XlpsPoint p3, XlpsPoint p4) {

        float x1 = p3.x > p4.x ? p3.x : p4.x;
        float x2 = p4.x < p3.x ? p4.x : p3.x;
        if (p1.x < x2 && p2.x < x2) {
            return false;
        } else if (p1.x > x1 && p2.x > x1) {
            return false;
        } else {
            float y1 = p3.y > p4.y ? p3.y : p4.y;
            float y2 = p4.y < p3.y ? p4.y : p3.y;
            if (p1.y < y2 && p2.y < y2) {
                return false;
            } else if (p1.y > y1 && p2.y > y1) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is sized to the view on the first draw, which is where mCanvas is first
        // created.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
        if (mIsFirstDrawMask) {
            mIsFirstDrawMask = false;
            mCanvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
        }
        // This runs once per closed path, so mPoints is smoothed and the listener is called once;
        // later draws reuse the bitmap.
        boolean closedNow = mIsPathClose && !mIsCloseDrawn;
        if (closedNow) {
            mIsCloseDrawn = true;
            // A new bitmap drops the erased trace stroke, so only the smoothed, filled outline is
            // cut out of the fresh mask.
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
            AppLogger.log("xlps_mask", "before point size="+mPoints.size());
            interploatePointsWithVertor();
            AppLogger.log("xlps_mask", "after point size="+mPoints.size());
            // The paint is still in FILL style from touchMove or touchUp, so this clears the
            // enclosed area.
            mCanvas.drawPath(mPath, mPathPaint);
            // Restores the trace stroke width, keeping any width set through setPathWitdh.
            mPathPaint.setStrokeWidth(mTraceWidth);
            fixDrawOutside();
        }
        canvas.drawBitmap(mBitmap, 0, 0, mMaskPaint);
        // Called after the draw: a cutout off the image resets this view, which drops mBitmap.
        if (closedNow && mPathListener != null) {
            mPathListener.onPathClosed(mPath, mPathRect);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to ints before use.
        int x = (int) event.getX();
        int y = (int) event.getY();
        Log.i("xlps_mask", "x " + x + " y " + y + " action=" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchUp(x, y);

                break;
            default:
                break;

        }

        // Returns true for every action so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Clearing mBitmap makes the next onDraw create a new bitmap and repaint the full mask;
     * mPoints and mPath are cleared later by touchStart.
     */
    public void reset() {
        mBitmap = null;
        mIsPathClose = false;
        mIsCloseDrawn = false;
        mIsFirstDrawMask = true;
        invalidate();
        if(mPathListener!=null){
            mPathListener.onPathReset();
        }
    }

    public void withdraw() {
        reset();
    }

    /**
     * Also stores the width so onDraw restores it after a close; the finger dot radius still
     * follows mPathWidth.
     */
    public void setPathWitdh(int newWidth) {
      mTraceWidth = newWidth;
      mPathPaint.setStrokeWidth(newWidth);
    }
}
