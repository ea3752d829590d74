package cn.sybedor.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

import cn.sybedor.android.ResourceStyleables;
import cn.sybedor.android.utils.SpanUtils;

import java.lang.reflect.Array;

/**
 * A TextView that ellipsizes its text over several lines.
 */
public class SimpleTextView extends TextView {

    /**
     * Zero means no line count has been set, and each constructor turns it into Integer.MAX_VALUE.
     * This field and ellipsizedText have no initializer, so a value stored by an overridden setter
     * while the TextView constructor runs is kept.
     */
    private int maxLinesLimit;
    private EllipsizingText ellipsizedText;
    private boolean splitOnWrap = false;

    public SimpleTextView(Context context) {
        super(context);
        // Without this, Math.min in updateEllipsis would cap the text at zero lines.
        if (maxLinesLimit == 0) {
            maxLinesLimit = Integer.MAX_VALUE;
        }
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
        if (maxLinesLimit == 0) {
            maxLinesLimit = Integer.MAX_VALUE;
        }
    }

    public SimpleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
        if (maxLinesLimit == 0) {
            maxLinesLimit = Integer.MAX_VALUE;
        }
    }

    /**
     * Re-fits the wrapped text to the current width, line limit and ellipsize mode. It does
     * nothing while no wrapper is held.
     */
    private void updateEllipsis() {
        if (null != ellipsizedText) {
            // Before the first layout the view has no bounds, so this is 0 or negative.
            int width = getRight() - getLeft() - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int maxLines = Integer.MAX_VALUE;
            // getMaxLines does not exist before API level 16. The resulting error is caught, so
            // the limit falls back to Integer.MAX_VALUE.
            try {
                maxLines = getMaxLines();
            } catch (Throwable th) {
                // Ignore
            }
            // The tighter of the TextView maximum and the count given to setLines wins; e.g. a
            // maximum of 5 and setLines(3) gives 3.
            maxLines = Math.min(maxLines,
                    maxLinesLimit);
            TextUtils.TruncateAt where = getEllipsize();
            // setText keeps an EllipsizingText as it is and does not re-fit it, so this call
            // cannot recurse back into updateEllipsis.
            if (ellipsizedText.ellipsize(getPaint(), width, maxLines,
                    splitOnWrap, where)) {
                setText(ellipsizedText);
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrs,
            int defStyle) {
        // Pull any custom attributes out of the layout
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs,
                ResourceStyleables.SimpleTextView, defStyle, 0);
        final int n = a.getIndexCount();
        // Local value, applied through the setter after the loop so that a change re-fits the
        // text.
        boolean splitOnWrap = false;
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
            case 0:
                splitOnWrap = a
                        .getBoolean(attr,
                                false);
                break;
            }
        }
        // Recycled before the value is applied; the array must not be read after this.
        a.recycle();
        setSpliteOnWrap(splitOnWrap);
    }

    /**
     * An empty range at offset 0 is still queried. An empty range anywhere else returns an empty
     * array of the requested type.
     */
    static Object[] getSpansInRange(Spanned text, int start, int end,
            Class<?> type) {
        // An empty range past the start yields no spans
        if (start == end && start > 0)
            return SpanUtils.emptyArray(type);
        return text.getSpans(start, end, type);
    }

    /**
     * Tells whether a line may be broken at the given CJK character. Small
     * kana and some marks are not breakable unless {@code strict} is set.
     */
    final static boolean isBreakableChar(char ch, boolean strict) {
        // Characters outside every range below are not breakable.
        boolean isBreakable = false;
        if ((ch >= 0x2e80 && ch <= 0x2fff || ch == 0x3000)) {
            return true;
        }
        // With strict set, every character of this block is breakable; otherwise the small kana
        // and marks listed are not.
        if (ch >= 0x3040 && ch <= 0x309f) {
            if (strict) {
                return true;
            }
            switch (ch) {
            case 0x3041: // Small A
            case 0x3043: // Small I
            case 0x3045: // Small U
            case 0x3047: // Small E
            case 0x3049: // Small O
            case 0x3063: // Small TU
            case 0x3083: // Small Ya
            case 0x3085: // Small Yu
            case 0x3087: // Small Yo
            case 0x308e: // Small Wa
            case 0x3095: // Small Ka
            case 0x3096: // Small Ke
            case 0x309b: // Voiced Sound Mark
            case 0x309c:
            case 0x309d:
            case 0x309e:
                isBreakable = false;
                break;
            default:
                isBreakable = true;
            }
        } else if (ch >= 0x30a0 && ch <= 0x30ff) {
            if (strict) {
                return true;
            }
            switch (ch) {
            case 0x30a0:
            case 0x30a1: // Small A
            case 0x30a3: // Small I
            case 0x30a5: // Small U
            case 0x30a7: // Small E
            case 0x30a9: // Small O
            case 0x30c3: // Small TU
            case 0x30e3: // Small Ya
            case 0x30e5: // Small Yu
            case 0x30e7: // Small Yo
            case 0x30ee: // Small Wa
            case 0x30f5: // Small Ka
            case 0x30f6: // Small Ke
                isBreakable = false;
                break;
            case 0x30fb:
            case 0x30fc: // Long Stroke
            case 0x30fd:
            case 0x30fe:
                isBreakable = false;
                break;
            default:
                isBreakable = true;
            }
        } else if (ch >= 0x3400 && ch <= 0x4db5 || ch >= 0x4e00
                && ch <= 0x9fbb || ch >= 0xf900 && ch <= 0xfad9) {
            return true;
        } else if (ch >= 0xa000 && ch <= 0xa48f) {
            return true;
        } else if (ch >= 0xa490 && ch <= 0xa4cf) {
            return true;
        } else if (ch >= 0xfe62 && ch <= 0xfe66) {
            return true;
        } else if (ch >= 0xff10 && ch <= 0xff19) { // 数字
            return true;
        }
        return isBreakable;
    }

    @Override
    @ViewDebug.CapturedViewProperty
    public CharSequence getText() {
        // Returns the wrapper's text field rather than the wrapper that TextView actually holds.
        return ellipsizedText != null ? ellipsizedText.text : super.getText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The real width is known only after layout, so the text is re-fitted after every pass.
        updateEllipsis();
    }

    /**
     * Sets how the text will be ellipsized
     * 
     * @param where
     *            Where to ellipsize. It can be any of
     * 
     *            {@link android.text.TextUtils.TruncateAt#START},
     *            {@link android.text.TextUtils.TruncateAt#MARQUEE},
     *            {@link android.text.TextUtils.TruncateAt#MIDDLE} or
     *            {@link android.text.TextUtils.TruncateAt#END}
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
        updateEllipsis();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // The count also becomes the line limit, and the text is re-fitted only when it changes.
        if (maxLinesLimit != lines) {
            maxLinesLimit = lines;
            updateEllipsis();
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        updateEllipsis();
    }

    public void setSpliteOnWrap(boolean split) {
        if (splitOnWrap != split) {
            splitOnWrap = split;
            updateEllipsis();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        boolean sizeEllipsizing = false;
        // An EllipsizingText is taken as it is and not re-fitted; updateEllipsis relies on this to
        // set its result.
        if (text instanceof EllipsizingText) {
            ellipsizedText = (EllipsizingText) text;
        } else if (TextUtils.isEmpty(text) || type == BufferType.EDITABLE) {
            ellipsizedText = null;
        } else {
            if (text instanceof Spanned) {
                ellipsizedText = new SpannedEllipsizingText(text);
            } else {
                ellipsizedText = new EllipsizingText(text);
            }
            sizeEllipsizing = true;
        }
        // TextView is handed the wrapper, or the text as passed in when there is no wrapper.
        super.setText(ellipsizedText != null ? ellipsizedText : text, type);
        // Newly wrapped text is fitted at once, and onLayout fits it again once the width is
        // known.
        if (sizeEllipsizing) {
            updateEllipsis();
        }
    }

    /**
     * Sets the text size of the text paint object.
     * 
     * @param unit
     *            The desired dimension unit.
     * @param size
     *            The desired size in the given units.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Text size, scale and typeface change how much fits on a line, so each of these setters
        // re-fits.
        updateEllipsis();
    }

    /**
     * Sets the horizontal scaling factor for the text.
     */
    @Override
    public void setTextScaleX(float size) {
        super.setTextScaleX(size);
        updateEllipsis();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        updateEllipsis();
    }

    /**
     * Returns spans itself when no span is zero-length, otherwise a new array of classType holding
     * the rest in order. A span not attached to spanned reports -1 for both ends and is dropped as
     * well.
     */
    public static Object[] removeEmptySpans(Object[] spans, Spanned spanned,
            Class<?> classType) {
        Object[] copy = null;
        int count = 0;
        for (int i = 0; i < spans.length; i++) {
            final Object span = spans[i];
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            // Remove 0-length spans
            if (start == end) {
                // Allocated at the first empty span and sized length - 1, since at least one span
                // is dropped. E.g. [a(0,3), b(2,2), c(4,6)]: a copy of length 2 gets a here, then
                // c, and the result is [a, c].
                if (copy == null) {
                    copy = (Object[]) Array.newInstance(classType,
                            spans.length - 1);
                    System.arraycopy(spans, 0, copy, 0, i);
                    count = i;
                }
            } else {
                if (copy != null) {
                    copy[count] = span;
                    count++;
                }
            }
        }

        if (copy != null) {
            // Trimmed to count, since more than one span may have been dropped.
            Object[] result = (Object[]) Array.newInstance(classType, count);
            System.arraycopy(copy, 0, result, 0, count);
            return result;
        } else {
            return spans;
        }
    }

}
