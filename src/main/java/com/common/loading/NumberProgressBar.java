/*
 * Segmented progress bar. setGaps supplies segment lengths in progress units. onDraw lays them out
 * left to right in proportion to the maximum, with a small gap after each, then fills the
 * remaining length with an empty-track drawable and adds a 2-pixel marker at the fractional fix
 * point. setProgress caps the value at the maximum, picks the segment colour by a 3000 threshold
 * and clears the segments when given 0. Only max and progress are saved and restored with instance
 * state.
 */
package com.common.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NumberProgressBar extends View {

    private final static String INSTANCE_STATE = "saved_instance";

    private final static String INSTANCE_MAX = "max";

    private final static String INSTANCE_PROGRESS = "progress";

    private final static String INSTANCE_REACHED_BAR_COLOR = "reached_bar_color";

    private Paint mReachedBarPaint;
    private Paint mGapPaint;
    /**
     * Defaults to 100, and setMax refuses values below 1, so the divisions in onDraw never divide
     * by zero.
     */
    private int mMaxProgress = 100;
    private long mCurrentProgress = 0;

    private Drawable mDrawable;
    // 配置，断点，需要绘制的地方
    private Drawable mFixPointDrawable;
    private Drawable mProgress3MoreDrawable;
    private  Drawable mDrawableEmpty;

    private final int default_reached_color = Color.rgb(66, 145, 241);
    int mColorReached3Second;
    int mColorUnreach3Second;
    private final int mColorGap;

    /**
     * Pixel width of the space left after each segment, taken from dp2px(1.0f).
     */
    private float mGapWidth; //gap width dp2px

    // 断点
    private HashMap<String, Long> mGaps;
    /**
     * Segment lengths in the order of the map last passed to setGaps; setProgress(0) clears them.
     */
    private final List<Long> mGapProgress = new ArrayList<Long>();

    /**
     * Marker position as a fraction of the view width; only values strictly between 0 and 1 are
     * drawn.
     */
    private float mFixPoint = 0;
    private RectF mReachedRectF = new RectF(0, 0, 0, 0);

    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mColorReached3Second = context.getResources().getColor(R.color.xlps_video_progress_more_3);
        mColorUnreach3Second = context.getResources().getColor(R.color.xlps_video_progress_3_in);
        mColorGap = context.getResources().getColor(R.color.xlps_transparent);

        mGapWidth = dp2px(1.0f);

        mDrawable = getContext().getResources().getDrawable(R.drawable.xlps_bg_test);
        mFixPointDrawable = getContext().getResources().getDrawable(R.drawable.xlps_bg_test);
        mProgress3MoreDrawable = getContext().getResources().getDrawable(R.drawable.xlps_bg_progress_more_3);
        mDrawableEmpty = getContext().getResources().getDrawable(R.drawable.xlps_bg_process_empty);

        setMax(100);
        initializePainters();
        setProgress(0);

    }

    private void calculateDrawRectF() {
        mReachedRectF.left = 0;
        mReachedRectF.top = 0;
        mReachedRectF.right = ((getWidth() * 1.0f) / getMax()) * getProgress();
        mReachedRectF.bottom = getHeight();
    }

    /**
     * The reached paint starts with the under-3000 colour; setProgress switches it as progress
     * changes.
     */
    private void initializePainters() {
        //进度条的Paint
        mReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReachedBarPaint.setColor(mColorUnreach3Second);
        //进度条中的断点
        mGapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGapPaint.setColor(mColorGap);
    }

    /**
     * @param measureSpec A measureSpec packed into an int
     * @param isWidth Is the measurement for width or height
     * @return The size of the view, honoring constraints from measureSpec
     */
    private int measure(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop()
                + getPaddingBottom();
        // EXACTLY uses the spec size. Otherwise the suggested minimum plus padding is used, and
        // under AT_MOST the width grows to the available size while the height shrinks to it. For
        // example, width AT_MOST 1080 with padding 20 gives 1080, and height AT_MOST 40 with
        // minimum 0 and no padding gives 0.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }

        return result;
    }

    public float dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // The 0.5 rounds for callers that truncate: density 2.625 gives 3.125 for 1dp, which
        // truncates to 3.
        return dp * scale + 0.5f;
    }

    public int getMax() {
        return mMaxProgress;
    }

    public long getProgress() {
        return mCurrentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 设置进度条Paint的高度
        mReachedBarPaint.setStrokeWidth(getHeight());

        // Segments and the empty track are drawn only when progress is positive and at least one
        // segment exists.
        if (getProgress() > 0 && mGapProgress.size() > 0) {//有断点时
            long tmpSum = 0;
            float lastLeft = 0;

            for (int i = 0; i < mGapProgress.size(); i++) {
                long progress = mGapProgress.get(i);
                RectF tmpRF = new RectF();
                // Positions are cumulative. With width 300, no padding, max 100, gap width 3 and
                // segments [20, 30], segment 0 spans 0 to 60, segment 1 spans 63 to 150, and the
                // empty track runs from 153 to 300.
                tmpSum += progress;
                //去掉进度条两边的padding
                int barLength = getWidth() - getPaddingLeft() - getPaddingRight();
                tmpRF.left = lastLeft;
                // 下一段的左边界为本段右边+mGapWidth(1dp)
                lastLeft = ((barLength / (getMax() * 1.0f)) * tmpSum + mGapWidth) > barLength ? barLength : ((barLength / (getMax() * 1.0f)) * tmpSum + mGapWidth);
                tmpRF.top = 0;
                tmpRF.right = ((barLength / (getMax() * 1.0f)) * tmpSum) > barLength ? barLength : ((barLength / (getMax() * 1.0f)) * tmpSum);
                //断点绘制高度
                tmpRF.bottom = getHeight();

                // 如果render时当前分段包含fixpoint，则在绘制非fixpoint的流程中，将end设置成fixpoint
                if (i == mGapProgress.size() - 1) {
                    // Only the last segment is clipped to the fix point, which is measured against
                    // the full width rather than the padded bar length. When it is clipped, the
                    // empty track starts exactly at the marker with no gap.
                    if (mFixPoint > 0.0f && mFixPoint < 1.0f) {
                        float fPoint = mFixPoint * getWidth();
                        if (tmpRF.right > fPoint) {
                            tmpRF.right = fPoint;
                            lastLeft = tmpRF.right;
                        }
                    }
                }

                // The first segment uses a drawable chosen by the same 3000 threshold as the paint
                // colour. Because setProgress caps progress at the maximum, the over-3000 drawable
                // appears only when the maximum exceeds 3000.
                if (i == 0) {
                    Rect desRest = new Rect();
                    desRest.top = (int)tmpRF.top;
                    desRest.bottom = (int)tmpRF.bottom;
                    desRest.left = (int)tmpRF.left;
                    desRest.right = (int)tmpRF.right;

                    if(mCurrentProgress <= 3000) {
                        mDrawable.setBounds(desRest);
                        mDrawable.draw(canvas);
                    } else {
                        mProgress3MoreDrawable.setBounds(desRest);
                        mProgress3MoreDrawable.draw(canvas);
                    }
                } else {
                    // Later segments are filled with the reached paint, whose colour setProgress
                    // last set.
                    canvas.drawRect(tmpRF, mReachedBarPaint);
                }
            }

            Rect desRest = new Rect();
            desRest.left = (int)lastLeft;
            desRest.top = 0;
            desRest.right = getWidth() - getPaddingLeft() - getPaddingRight();
            desRest.bottom = getHeight();
            mDrawableEmpty.setBounds(desRest);
            mDrawableEmpty.draw(canvas);
        }

        // Drawn whether or not any segments exist, as a 2-pixel-wide strip at the fix fraction of
        // the full width.
        if (mFixPoint > 0.0f && mFixPoint < 1.0f) {
            Rect desRest = new Rect();
            desRest.top = 0;
            desRest.bottom = getHeight();
            desRest.left = (int)(mFixPoint * getWidth());
            desRest.right = desRest.left + 2;
            mFixPointDrawable.setBounds(desRest);
            mFixPointDrawable.draw(canvas);

            DebugLog.i("numberprogress","   88888888888888888------ " + desRest);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec, true);
        int height = measure(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            initializePainters();
            // Max is restored before progress because setProgress caps against the current
            // maximum; a saved max of 15000 and progress of 5000 would otherwise be cut to the
            // default 100. Gaps and fix point are not in the bundle and stay empty until set
            // again.
            setMax(bundle.getInt(INSTANCE_MAX));
            setProgress(bundle.getLong(INSTANCE_PROGRESS));
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent state is nested under its own key so onRestoreInstanceState can pass it back
        // unchanged.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putInt(INSTANCE_MAX, getMax());
        bundle.putLong(INSTANCE_PROGRESS, getProgress());
        return bundle;
    }

    public void setFixPoint(final float fixPoint) {
        // Does not invalidate, so the marker moves only on the next redraw.
        mFixPoint = fixPoint;

        DebugLog.i("numberprogress","  fixPoint:  " + fixPoint);
    }

    public void setGaps(final LinkedHashMap<String, Long> gaps, final long progress) {
        mGaps = gaps;
        // Keys are ignored: only the values are copied, in the map's iteration order, and a null
        // or empty map leaves no segments.
        mGapProgress.clear();
        if (mGaps != null && mGaps.size() > 0) {
            mGapProgress.addAll(mGaps.values());
        }

        // A progress of 0 here clears the segments just copied, so none are drawn.
        setProgress(progress);
        invalidate();//触发onDraw() 调用
    }

    public void setMax(int maxProgress) {
        // Zero or negative maxima are ignored and the previous value is kept.
        if (maxProgress > 0) {
            mMaxProgress = maxProgress;
            invalidate();
        }
    }

    public void setOnProgressBarListener(final OnProgressBarListener listener) {
        mListener = listener;
    }

    public void setProgress(long progress) {
        if (progress == 0) {
            mGapProgress.clear();
        }

        // The colour is chosen from the raw value before capping, and it changes even when a
        // negative value is later rejected.
        if (progress > 3000) {
            mReachedBarPaint.setColor(mColorReached3Second);
        } else {
            mReachedBarPaint.setColor(mColorUnreach3Second);
        }

        // 修改进度条的进度，进度条长度超过最大进度，只显示最大值
        if (progress > getMax()) {
            // With max 100, a progress of 150 is stored as 100; negative values are ignored and
            // the old progress is kept.
            progress = getMax();
        }

        if (progress <= getMax() && progress >= 0) {
            mCurrentProgress = progress;
            invalidate();
        }
    }

    public float sp2px(float sp) {
        // Unlike dp2px, no rounding offset is added.
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
}
