/*
 * Measures and draws the text itself instead of leaving it to TextView, so that the first line can
 * start further right by an indent. During measuring, onMeasure finds the width, then
 * updateTextSplitInfo uses Paint.breakText to cut the text into line ranges, and the height is
 * worked out from that line count. The split result sits in mTextSplitInfo, which measuring writes
 * and drawing reads. onDrawZHTextView places each line's baseline from the font metrics, the line
 * spacing and the vertical gravity, and cuts the last visible line with "...." when lines are
 * hidden. onDraw splits the text again if it changed after the last measure.
 */
package com.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

import java.util.ArrayList;

/**
 * ZHTextView 当前版本只实现左起开始缩进。
 */
public class ZHTextView extends TextView {

    /**
     * When true, onMeasure and onDraw use this class's own code instead of TextView's; nothing in
     * this class sets it to false.
     */
    private boolean mOverrideTextDraw = true;
    private float mTextIndentPadding = 0;
    /**
     * Kept in step with getText() by onTextChanged, and compared in onDraw with the text that was
     * last split to find out whether it is stale.
     */
    private CharSequence mText;
    /**
     * Split state shared by measuring and drawing; until the first measure with a positive content
     * width it holds the text but no lines, so drawing shows nothing.
     */
    private TextSplitInfo mTextSplitInfo;

    public ZHTextView(Context context) {
        super(context);
        initZHTextView(context, null, 0);
    }

    public ZHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initZHTextView(context, attrs, 0);
    }

    public ZHTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initZHTextView(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZHTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initZHTextView(context, attrs, defStyleRes);
    }

    private void initZHTextView(Context context, AttributeSet attrs, int defStyle) {
        // The default is the field's current value (0), so leaving the attribute out gives no
        // indent.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.xlps_ZHTextView, defStyle, 0);
        mTextIndentPadding = a.getDimension(R.styleable.xlps_ZHTextView_textIndentPadding, mTextIndentPadding);
        a.recycle();

        mText = getText();
        mTextSplitInfo = new TextSplitInfo();
        mTextSplitInfo.mText = getText();
        mTextSplitInfo.mTextIndentPadding = mTextIndentPadding;

        // A request is made only when an indent exists, because the indent widens the measured
        // width; isInLayout only exists from API 18, so older versions skip the request here.
        if (mTextIndentPadding > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && !isInLayout()) {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Cuts the line's text until it fits the view width together with "...." and the suffix.
     */
    private String makeEllipseSuffixString(TextRange range, String suffix, CharSequence s) {
        // Before the first measure the width is 0, so nothing could fit; an empty string is drawn
        // instead.
        if (getMeasuredWidth() <= 0) {
            return "";
        }
        if (suffix == null) {
            suffix = "";
        }
        final TextPaint paint = getPaint();

        String text = s == null ? "" : String.valueOf(s);

        StringBuilder builder = new StringBuilder();
        // Starts from the whole range plus the marker and suffix; each pass of the loop rebuilds
        // from range.start up to the current end and then lowers end by one, until the result fits
        // the content width.
        builder.append(text.substring(range.start, range.end)).append("....").append(suffix);

        String ret = builder.toString();
        int end = range.end;
        while (paint.measureText(ret) > getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {
            builder.delete(0, builder.length());
            builder.append(text.substring(range.start, end)).append("....").append(suffix);
            ret = builder.toString();
            --end;
        }
        return ret;
    }

    private int measureHeightForText(int heightMeasureSpec, int textLineCount) {
        // Stays 1 below API 16, where getMaxLines and getLineSpacingExtra are not available, so
        // older versions show a single line.
        int lineCount = 1;
        final float spacingAdd;
        final Paint paint = getPaint();
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        final float fontTop = paint.ascent();
        final float fontBottom = paint.descent();
        // ascent is negative, so this is the full height of a line, e.g. ascent -16 and descent 4
        // give 20.
        final float lineHeight = -fontTop + fontBottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lineCount = getMaxLines();
            spacingAdd = getLineSpacingExtra();
        } else {
            spacingAdd = 0;
        }
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int minHeight = (int) (getPaddingTop() + lineHeight + getPaddingBottom());
            // Visible lines are the split count capped by maxLines, e.g. 5 lines with maxLines 3,
            // lineHeight 20, spacing 4 and padding 8+8 give 2*4 + 3*20 + 16 = 84.
            final int temp = Math.max(0, Math.min(textLineCount, lineCount));
            int desiredHeight = (int) ((temp - 1) * spacingAdd + temp * lineHeight
                    + getPaddingTop() + getPaddingBottom());
            // A non-zero size in UNSPECIFIED mode caps the height. AT_MOST and a zero size get at
            // least one line plus padding, which also covers empty text, where temp is 0; AT_MOST
            // then caps that at its size.
            if (specSize != 0 && specMode != MeasureSpec.AT_MOST) {
                result = Math.min(desiredHeight, specSize);
            } else {
                result = Math.max(desiredHeight, minHeight);
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
        }
        return result;
    }

    private int measureWidthForText(int widthMeasureSpec, CharSequence s) {
        int result = 0;
        final Paint paint = getPaint();
        String text = s == null ? "" : String.valueOf(s);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // Empty text wants width 0, which in UNSPECIFIED mode makes the content width
        // non-positive, so updateTextSplitInfo keeps the old split.
        if (!TextUtils.isEmpty(text)) {
            final float textPaddingWidth = getTextIndentPadding();
            // The desired width is the whole text on one line plus indent and padding, e.g. 300 +
            // 20 + 10 + 10 = 340; AT_MOST 200 then clamps it to 200, and that clamp is what makes
            // the text wrap.
            result = (int) (paint.measureText(text) + textPaddingWidth + getPaddingLeft() + getPaddingRight());
        }
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private void onDrawZHTextView(Canvas canvas) {
        canvas.save();
        TextPaint paint = getPaint();
        // The paint is shared with TextView, so the color for the current state is set again on
        // every draw.
        paint.setColor(getCurrentTextColor());
        int fontTop = (int) paint.ascent();
        int fontBottom = (int) paint.descent();
        int lineSpacingExtra = 0;
        int maxLine = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            maxLine = getMaxLines();
            lineSpacingExtra = (int) getLineSpacingExtra();
        }
        // The number of lines drawn is the same capped count that measureHeightForText uses, so
        // the drawn block matches the measured height.
        final int temp = Math.max(0, Math.min(maxLine, mTextSplitInfo.mLines.size()));
        int textHeight = temp * (-fontTop + fontBottom);
        textHeight += (temp - 1) * lineSpacingExtra;
        final int gravity = getGravity();
        int y = getPaddingTop();
        // Centered text shares the leftover height equally above and below, bottom gravity places
        // the block against the bottom padding, and any other gravity starts at the top padding.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            int avaiableHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
            y += (avaiableHeight - textHeight) / 2;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            y = getMeasuredHeight() - textHeight - getPaddingBottom();
        }
        final boolean needEllipse = getEllipsize() != null;
        if (mTextSplitInfo.mText != null) {
            for (int i = 0; i < temp; i++) {
                TextRange textRange = mTextSplitInfo.mLines.get(i);
                float startX = getPaddingLeft();
                if (i == 0) {
                    startX += mTextSplitInfo.mTextIndentPadding;
                }
                int baseline = y - fontTop + i * lineSpacingExtra + i * (-fontTop + fontBottom);
                try {
                    // Only the last visible line is cut, and only when ellipsizing is on, the view
                    // has been measured and the text has more lines than are shown.
                    if (needEllipse && i == temp - 1
                            && getMeasuredWidth() != 0
                            && mTextSplitInfo.mLines.size() > temp) {
                        String text = makeEllipseSuffixString(textRange, null, mTextSplitInfo.mText);
                        canvas.drawText(text, startX, baseline, paint);
                    } else {
                        canvas.drawText(mTextSplitInfo.mText, textRange.start, textRange.end, startX, baseline, paint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        canvas.restore();
    }

    private void onMeasureZHTextView(int widthMeasureSpec, int heightMeasureSpec) {
        final CharSequence s = mText;
        int result_witdh = measureWidthForText(widthMeasureSpec, s);
        // The text has to be split before the height is measured, because the height depends on
        // the line count; padding is taken off so that lines break at the content width.
        updateTextSplitInfo(s, result_witdh - getPaddingLeft() - getPaddingRight());
        setMeasuredDimension(result_witdh, measureHeightForText(heightMeasureSpec, mTextSplitInfo.mLines.size()));
    }

    private void updateTextSplitInfo(CharSequence s, int limitWidth) {
        // With a null text or a non-positive width the old split stays, including its mText, so
        // onDraw may try to split again.
        if (limitWidth > 0 && s != null) {
            mTextSplitInfo.clear();
            mTextSplitInfo.mText = s;
            mTextSplitInfo.mLimitWidth = limitWidth;
            mTextSplitInfo.mTextIndentPadding = getTextIndentPadding();
            final Paint paint = getPaint();
            int length = s.length();
            // The first line loses the indent, e.g. a limit of 180 with indent 20 gives 160; if
            // the indent fills the whole width (temp <= 0), the full limit is used instead.
            final int temp = (int) (limitWidth - mTextSplitInfo.mTextIndentPadding);
            int first_limit_width = temp <= 0 ? limitWidth : temp;
            int index = 0;
            while (index < length) {
                int breakIndex = 0;
                // With measureForwards true this returns how many characters from index fit in the
                // width, and the line range ends there (end exclusive).
                breakIndex = paint.breakText(s, index, length, true,
                        0 == index ? first_limit_width : limitWidth, null);
                // A zero count means not even one character fits; stopping here prevents an
                // endless loop and leaves the rest of the text without a line.
                if (breakIndex <= 0) {
                    break;
                }
                TextRange textRange = new TextRange();
                textRange.start = index;
                textRange.end = index + breakIndex;
                mTextSplitInfo.mLines.add(textRange);
                index += breakIndex;
            }
        }
    }

    public float getTextIndentPadding() {
        return mTextIndentPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOverrideTextDraw) {
            // Catches text that changed after the last measure; the new text is split at the width
            // from that measure, and invalidate asks for another draw using it.
            if (mText != null
                    && !mText.equals(mTextSplitInfo.mText)) {
                updateTextSplitInfo(mText, mTextSplitInfo.mLimitWidth);
                invalidate();
            }
            onDrawZHTextView(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOverrideTextDraw) {
            onMeasureZHTextView(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // A new text can change both the width and the line count, so a new layout is requested as
        // well as a redraw.
        mText = getText();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && !isInLayout()) {
            requestLayout();
        }
        invalidate();
    }

    public void setTextIndentPadding(float textIndentPadding) {
        float oldPadding = mTextIndentPadding;
        this.mTextIndentPadding = textIndentPadding;
        // Below API 18 isInLayout does not exist, so a layout is always requested; the split picks
        // up the new indent at the next measure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!isInLayout()) {
                requestLayout();
            }
        } else {
            requestLayout();
        }
        invalidate();
    }

    /**
     * Half-open character range [start, end) into mTextSplitInfo.mText for one drawn line.
     */
    private static class TextRange {
        public int start;
        public int end;
    }

    /**
     * mLimitWidth is the content width used for the last split; clear() empties the lines and the
     * text but keeps that width and the indent.
     */
    private static class TextSplitInfo {
        public ArrayList<TextRange> mLines = new ArrayList<ZHTextView.TextRange>();
        public int mLimitWidth;
        public float mTextIndentPadding;
        public CharSequence mText = null;

        public void clear() {
            mLines.clear();
            mText = null;
        }
    }
}
