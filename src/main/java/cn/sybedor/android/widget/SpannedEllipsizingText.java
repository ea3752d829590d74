package cn.sybedor.android.widget;

import android.text.SpannableString;
import android.text.Spanned;

/** An {@link EllipsizingText} over styled text: the spans of the text shown stay with it. */
class SpannedEllipsizingText extends EllipsizingText implements Spanned {

    SpannedEllipsizingText(CharSequence text) {
        super(text);
    }

    private Spanned spanned() {
        return display instanceof Spanned ? (Spanned) display : new SpannableString(display);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        Spanned s = spanned();
        return (T[]) SimpleTextView.removeEmptySpans(
                SimpleTextView.getSpansInRange(s, start, end, type), s, type);
    }

    @Override
    public int getSpanStart(Object tag) {
        return spanned().getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
        return spanned().getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return spanned().getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return spanned().nextSpanTransition(start, limit, type);
    }
}
