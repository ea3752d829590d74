package com.fenroto.sticky.calculation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/** Works out the space a header view takes around itself: its layout margins. */
public class ItemOffsetCalculator {

    /** Puts view's left, top, right and bottom margins into rect (all 0 without margin params). */
    public void getItemOffsets(Rect rect, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            rect.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }
}
