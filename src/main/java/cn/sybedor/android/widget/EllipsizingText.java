package cn.sybedor.android.widget;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * The text a {@link SimpleTextView} shows: the original {@link #text} and what of it fits the
 * view's width and line limit, ellipsized where the view says. As a CharSequence it is the fitted
 * text.
 */
class EllipsizingText implements CharSequence {

    /** The text as it was set. */
    final CharSequence text;

    /** The text shown: all of it, or its ellipsized form. */
    CharSequence display;

    EllipsizingText(CharSequence text) {
        this.text = text;
        this.display = text;
    }

    /**
     * Fits the text to the width and line count; with splitOnWrap the cut before the ellipsis
     * falls on a place a line may break (a space or a breakable CJK character), not inside a
     * word. True when the text shown changed.
     */
    boolean ellipsize(TextPaint paint, int width, int maxLines, boolean splitOnWrap,
            TextUtils.TruncateAt where) {
        CharSequence result = text;
        if (width > 0 && where != null && where != TextUtils.TruncateAt.MARQUEE
                && maxLines > 0 && maxLines < Integer.MAX_VALUE) {
            StaticLayout layout = new StaticLayout(text, paint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            if (layout.getLineCount() > maxLines) {
                if (maxLines == 1 || where != TextUtils.TruncateAt.END) {
                    result = TextUtils.ellipsize(text, paint, (float) width * maxLines, where);
                } else {
                    int start = layout.getLineStart(maxLines - 1);
                    if (splitOnWrap) {
                        start = breakBefore(start);
                    }
                    CharSequence last = TextUtils.ellipsize(
                            text.subSequence(start, text.length()).toString().replace('\n', ' '),
                            paint, width, TextUtils.TruncateAt.END);
                    result = new SpannableStringBuilder(text, 0, start).append(last);
                }
            }
        }
        boolean changed = !TextUtils.equals(result, display);
        display = result;
        return changed;
    }

    /** The nearest place at or before the offset where a line may break. */
    private int breakBefore(int offset) {
        for (int i = offset; i > 0; i--) {
            char ch = text.charAt(i - 1);
            if (Character.isWhitespace(ch) || SimpleTextView.isBreakableChar(ch, false)) {
                return i;
            }
        }
        return offset;
    }

    @Override
    public int length() {
        return display.length();
    }

    @Override
    public char charAt(int index) {
        return display.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return display.subSequence(start, end);
    }

    @Override
    public String toString() {
        return display.toString();
    }
}
