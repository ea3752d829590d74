package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FixedHListViewTest {

    private static FixedHListView layOut(int items, int width) {
        Context context = RuntimeEnvironment.getApplication();
        FixedHListView row = new FixedHListView(context, Robolectric.buildAttributeSet().build());
        List<String> data = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            data.add("slice " + i);
        }
        row.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, data));
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, width, 80);
        return row;
    }

    @Test
    public void itemsShareTheWidthInSixColumnsAndOnlyTheVisibleOnesAreAttached() {
        FixedHListView row = layOut(8, 600);

        assertEquals(6, row.getChildCount());
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            assertEquals(100, child.getWidth());
            assertEquals(i * 100, child.getLeft());
        }
    }

    @Test
    public void aShortListFillsOnlyItsOwnColumns() {
        FixedHListView row = layOut(3, 600);

        assertEquals(3, row.getChildCount());
        assertEquals(200, row.getChildAt(2).getLeft());
    }
}
