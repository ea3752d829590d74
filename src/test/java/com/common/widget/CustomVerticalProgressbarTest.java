package com.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomVerticalProgressbarTest {

    @Test
    public void progressStaysWithinZeroAndMax() {
        CustomVerticalProgressbar bar = new CustomVerticalProgressbar(RuntimeEnvironment.getApplication());
        bar.setCurrentProgress(50);
        assertEquals(50, bar.getCurrentProgress());
        bar.setCurrentProgress(bar.getMaxProgress() + 1);
        assertEquals(bar.getMaxProgress(), bar.getCurrentProgress());
        bar.setCurrentProgress(-1);
        assertEquals(0, bar.getCurrentProgress());
    }

    /** ZHTextView draws top-gravity text (its default) at the top and bottom-gravity text at the bottom. */
    @Test
    public void zhTextViewDrawsTextWhereItsVerticalGravitySays() {
        ZHTextView view = new ZHTextView(RuntimeEnvironment.getApplication());
        view.setText("Hi");
        assertEquals(view.getPaddingTop() - (int) view.getPaint().ascent(), baselineDrawn(view), 0);
        view.setGravity(Gravity.BOTTOM);
        assertEquals(200 - view.getPaddingBottom() - (int) view.getPaint().descent(), baselineDrawn(view), 0);
    }

    /** Text of several lines under an AT_MOST height smaller than the text stays within that height. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zhTextViewKeepsWithinAnAtMostHeight() {
        ZHTextView view = new ZHTextView(RuntimeEnvironment.getApplication());
        view.setText("One line of text, then another line, and a third line of text");
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(20, MeasureSpec.AT_MOST));
        assertEquals(20, view.getMeasuredHeight());
    }

    private static float baselineDrawn(ZHTextView view) {
        int spec = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 200, 200);
        final float[] drawn = new float[1];
        view.draw(new Canvas() {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn[0] = y;
            }
        });
        return drawn[0];
    }
}
