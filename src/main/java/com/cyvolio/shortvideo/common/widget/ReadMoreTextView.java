/*
 * Shows text cut to trimLines lines, ending in "...  " and a clickable label, and switches between
 * that trimmed form and the full text when the label is tapped. setText stores the raw text in
 * sourceText and first displays it whole, because lineCount is reset to 0. A one-shot global
 * layout listener then reads the real line count and rebuilds the display through getTrimmedText.
 * The trimmed form is cut using the current Layout's line offsets and paint widths, so it depends
 * on a layout of the full text. ToggleSpan flips the shared expanded flag, rebuilds the text and
 * reports the new flag to the OnExpandListener.
 */
package com.cyvolio.shortvideo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyvolio.shortvideo.common.AppResources;

public class ReadMoreTextView extends AppCompatTextView {
    public interface OnExpandListener {
        void onExpandChanged(boolean expand);
    }

    private static final int EXTRA_CHARS_BEFORE_ELLIPSIZE= 4;

    private CharSequence sourceText; // Full text of TextView
    private BufferType bufferType= BufferType.NORMAL;
    /**
     * When true, getTrimmedText builds the trimmed form with the collapsedText label; when false,
     * it builds the full form with the expandedText label. ToggleSpan flips it on each tap.
     */
    private boolean expanded = true;
    private CharSequence collapsedText;
    private CharSequence expandedText;
    private OnExpandListener expandListener;
    private int trimLines = -1; // Same as maxLines but only for collapsed state
    private int lineCount = 1; // Stores the number of actual lines in TextView (with wrapping)
    private int clickableTextColor; // Same as linkTextColor but allows to specify color at runtime
    private float ellipsisWidth; // Width of "...  Show More"
    private int expandedLineEnd= 0; // End index of the last line within maxLines
    private int expandedLineStart = 0; // Start index of the last line within maxLines
    private boolean showExpandedText ;
    private ToggleSpan toggleSpan;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ReadMoreTextView);
        String mExpandedTextStr = a.getString(AppResources.Styleable.ReadMoreTextView_collapsedText);
        // A literal string in the attribute wins; otherwise the attribute's resource id is used,
        // falling back to the default read-more string resource.
        if(null == mExpandedTextStr) {
            int id = a.getResourceId(AppResources.Styleable.ReadMoreTextView_collapsedText, AppResources.StringIds.common_read_more);
            collapsedText = getResources().getString(id);
        } else {
            collapsedText = mExpandedTextStr;
        }

        mExpandedTextStr = a.getString(AppResources.Styleable.ReadMoreTextView_expandedText);
        if(null == mExpandedTextStr) {
            int id = a.getResourceId(AppResources.Styleable.ReadMoreTextView_expandedText, AppResources.StringIds.common_read_less);
            expandedText = getResources().getString(id);
        } else {
            expandedText = mExpandedTextStr;
        }
        // trimLines defaults to 2 here, replacing the -1 field value.
        trimLines = a.getInt(AppResources.Styleable.ReadMoreTextView_trimLines, 2);
        clickableTextColor = a.getColor(AppResources.Styleable.ReadMoreTextView_clickableTextColor, Color.parseColor("#ED3649"));

        showExpandedText = a.getBoolean(AppResources.Styleable.ReadMoreTextView_showExpandedText, true);
        a.recycle();

        toggleSpan = new ToggleSpan();

        // With trimLines at or above the current lineCount, updateText shows the untrimmed text
        // here; trimming waits for the layout listener.
        registerLayoutListener();
        updateText();

        //between '...' and showMore text
        ellipsisWidth = measureWidth("...  " + collapsedText);
    }

    private float measureWidth(String s) {
        return getPaint().measureText(s);
    }

    /**
     * Takes the characters of one laid-out line from sourceText at the Layout's line offsets,
     * which is only right while the Layout was built from text that begins with sourceText.
     */
    private CharSequence getLineText(int lineIndex) {
        int start = getLayout().getLineStart(lineIndex);
        int end = getLayout().getLineEnd(lineIndex);
        CharSequence subtext = sourceText.subSequence(start, end);

        return subtext;
    }

    /**
     * Marks the last viewMoreText.length() characters as the clickable toggle, so the label must
     * be the last thing appended to ssb. The same toggleSpan instance is reused on every rebuild.
     */
    private CharSequence appendToggleSpan(SpannableStringBuilder ssb, CharSequence viewMoreText) {
        ssb.setSpan(toggleSpan, ssb.length() - viewMoreText.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight keeps
     * the tapped label from being painted in the selection highlight color.
     */
    private void updateText() {
        super.setText(getTrimmedText(), bufferType);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    // 收起
    private CharSequence buildCollapsedText() {
        CharSequence trimmedText;
        // Text that fits in trimLines lines is shown whole. lineCount is 0 right after setText, so
        // this branch is taken until the layout listener stores the real count.
        if (trimLines >= lineCount) {
            trimmedText = sourceText;
        } else {
            StringBuilder result = new StringBuilder();

            // Lines before the last kept line are copied as they are; the last one is shortened by
            // getLastLineText so that it, "...  " and the label fit on one line. A StringBuilder
            // keeps only characters, so spans in sourceText do not carry into this part.
            for (int i = 0; i < trimLines; i++) {
                if (i < trimLines - 1) {
                    result.append(getLineText(i));
                } else {
                    CharSequence fixedText = getLastLineText(i);
                    String temp = fixedText.toString().trim();
                    result.append(temp);
                }
            }

            SpannableStringBuilder trimmedTextBuilder = new SpannableStringBuilder(result)
                    .append("...  ").append(collapsedText);

            // Append Show More text
            trimmedText = appendToggleSpan(trimmedTextBuilder, collapsedText);
        }
        return trimmedText;
    }

    // get last line before show more line.
    private CharSequence getLastLineText(int lineIndex) {
        int start = getLayout().getLineStart(lineIndex);
        CharSequence fixedText;
        // The end offset is clamped to sourceText's length because the current Layout may hold
        // more text than sourceText, such as an appended label.
        int le = sourceText.length();
        if(getLayout().getLineEnd(lineIndex) < le) {
            le = getLayout().getLineEnd(lineIndex);
        }
        // Drops one character at a time from the end until the text width plus ellipsisWidth fits
        // the width inside the padding. Example: with 300 px available and a 90 px ellipsis, the
        // longest prefix measuring at most 210 px is kept. If no prefix fits, the whole line is
        // returned.
        for(int i = le; i > start; i--) {
            fixedText = sourceText.subSequence(start, i);
            float width = measureWidth(fixedText.toString());
            if(getAvailableWidth() >= (width + ellipsisWidth)) {
                return fixedText;
            }
        }

        fixedText = sourceText.subSequence(start, le);

        return fixedText;
    }

    // 展开
    private CharSequence buildExpandedText() {
        String result;
        CharSequence str;
        // With showExpandedText set (the default), the full text is followed directly by the
        // expandedText label, which carries the toggle span so that a tap trims the text again.
        if (showExpandedText) {
            SpannableStringBuilder builder = new SpannableStringBuilder(sourceText, 0, sourceText.length());
            builder.append(expandedText);
            str = appendToggleSpan(builder, expandedText);
            return str;
        }

        // Otherwise the text is cut at the last line allowed by maxLines, as recorded by the
        // layout listener: 4 characters before that line's end, trimmed, plus " ...". Example: if
        // that line covers offsets 200..240, the result is the first 236 characters trimmed plus "
        // ...". This result is a plain String with no toggle span. If the recorded line has 4
        // characters or fewer, or was never recorded (both offsets 0), the full text is returned.
        str = sourceText;
        if(expandedLineEnd < str.length()) {
            if(Math.abs(expandedLineEnd - expandedLineStart) > EXTRA_CHARS_BEFORE_ELLIPSIZE) {
                result = str.subSequence(0, expandedLineEnd - EXTRA_CHARS_BEFORE_ELLIPSIZE).toString().trim();
                result = result + " ...";
                return result;
            }
        }

        return str;
    }

    // 布局完成后计算实际行数并刷新文本
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            ViewTreeObserver obs = getViewTreeObserver();
            // The listener removes itself first, so it runs once per registerLayoutListener call;
            // setText registers it again for new text.
            obs.removeOnGlobalLayoutListener(this);
            lineCount = getLineCount();
            // Only text longer than trimLines is rebuilt; shorter text keeps the full display set
            // by setText.
            if (lineCount > trimLines) {
                int maxLines = getMaxLines();
                // The offsets of line maxLines-1 are recorded only when maxLines lies strictly
                // between trimLines and the real line count. They are read from the full-text
                // Layout before updateText replaces it.
                if(maxLines > trimLines && maxLines < lineCount) {
                    expandedLineEnd = getLayout().getLineEnd(maxLines - 1);
                    expandedLineStart = getLayout().getLineStart(maxLines - 1);
                }
                updateText();
            }
        }
    };

    private void registerLayoutListener() {
        // layoutListener can still be null if setText runs from the superclass constructor,
        // because this class's field initializers have not run yet. The listener is added only
        // when there is text to measure.
        if (layoutListener != null) {
            if( sourceText != null) {
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Width inside the horizontal padding; it is 0 until the view has been laid out.
     */
    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private CharSequence getTrimmedText() {
        CharSequence trimmedText = null;
        // Null or empty sourceText gives null, so nothing is built for it.
        if ( !TextUtils.isEmpty(sourceText)) {
            if (expanded) {
                trimmedText = buildCollapsedText();
            } else {
                trimmedText = buildExpandedText();
            }
        }

        return trimmedText;
    }

    // public methods
    public void setClickableTextColor(@ColorInt int color) {
        // ToggleSpan.updateDrawState reads this value when the label is drawn, so the change shows
        // on the next redraw; nothing is invalidated here.
        clickableTextColor = color;
    }

    public void setClickableTextColorId(@ColorRes int colorId) {
        clickableTextColor = ContextCompat.getColor(getContext(), colorId);
    }

    /**
     * The label setters and setTrimLines only store values; they take effect at the next
     * updateText, which comes from setText or a tap.
     */
    public void setCollapsedText(CharSequence collapsedText) {
        this.collapsedText = collapsedText;
    }

    public void setExpandedText(CharSequence expandedText) {
        this.expandedText = expandedText;
    }

    public void setOnExpandClickListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Resetting lineCount to 0 makes updateText show the full text, so the next layout
        // reflects its real line count. The recorded maxLines offsets are cleared because they
        // belong to the old text.
        sourceText = text;
        bufferType = type;
        lineCount = 0;
        expandedLineEnd = 0;
        expandedLineStart = 0;

        registerLayoutListener();
        updateText();
    }

    public void setTrimCollapsedText(@StringRes int trimText) {
        collapsedText = getResources().getText(trimText);
    }

    public void setTrimExpandedText(@StringRes int trimText) {
        expandedText = getResources().getText(trimText);
    }

    public void setTrimLines(int lines) {
        trimLines = lines;
    }

    private class ToggleSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Switches between the trimmed and full forms and rebuilds. The listener receives the
            // new flag, where true means the trimmed form is now shown.
            expanded = !expanded;
            updateText();

            if (expandListener != null) {
                expandListener.onExpandChanged(expanded);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Colors the label with clickableTextColor at draw time. Because the default
            // ClickableSpan styling is not applied, the label is not underlined.
            ds.setColor(clickableTextColor);
        }
    }
}
