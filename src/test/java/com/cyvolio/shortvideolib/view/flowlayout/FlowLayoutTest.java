package com.cyvolio.shortvideolib.view.flowlayout;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The topic tags of the publish page flow into as many lines as they need. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private static View tag(FlowLayout parent) {
        View v = new View(RuntimeEnvironment.getApplication());
        parent.addView(v, new ViewGroup.LayoutParams(40, 20));
        return v;
    }

    @Test
    public void startsANewLineWhenATagDoesNotFit() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        View a = tag(layout);
        View b = tag(layout);
        View c = tag(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        assertEquals(40, layout.getMeasuredHeight());
        assertEquals(0, a.getTop());
        assertEquals(40, b.getLeft());
        assertEquals(0, c.getLeft());
        assertEquals(20, c.getTop());
    }

    @Test
    public void goneTagsTakeNoRoom() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        tag(layout).setVisibility(View.GONE);
        View b = tag(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        assertEquals(20, layout.getMeasuredHeight());
        assertEquals(0, b.getLeft());
    }
}
