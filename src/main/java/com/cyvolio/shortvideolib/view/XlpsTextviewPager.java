package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one name of a list at a time (the camera filters' names); moving to another index
 * slides the new name in from the side it comes from.
 */
public class XlpsTextviewPager extends TextView {

    private static final long SLIDE_MS = 300;

    private final List<String> mTexts = new ArrayList<String>();
    private int mCurrentIndex;

    public XlpsTextviewPager(Context context) {
        super(context);
    }

    public XlpsTextviewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XlpsTextviewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTexts(List<String> texts) {
        mTexts.clear();
        if (texts != null) {
            mTexts.addAll(texts);
        }
        mCurrentIndex = 0;
        setText(mTexts.isEmpty() ? "" : mTexts.get(0));
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** Shows the name at index (ignored when out of range). */
    public void scrollTo(int index) {
        if (index < 0 || index >= mTexts.size()) {
            return;
        }
        boolean forward = index > mCurrentIndex;
        mCurrentIndex = index;
        setText(mTexts.get(index));
        float from = (forward ? 1 : -1) * getWidth() / 2f;
        setTranslationX(from);
        setAlpha(0f);
        animate().translationX(0).alpha(1f).setDuration(SLIDE_MS).start();
    }
}
