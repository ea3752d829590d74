package com.cyvolio.shortvideo.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The gold-record screen names its first empty text by the number of the original build
 * (2131165414); it must open and show the no-records text before any answer.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldRecordActivityTest {

    @Test
    public void opensWithTheNoRecordsText() {
        GoldRecordActivity activity = Robolectric.buildActivity(GoldRecordActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        ViewGroup emptyView = (ViewGroup) activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        String expected = activity.getString(R.string.empty_gold_records_text);
        boolean shown = false;
        for (int i = 0; i < emptyView.getChildCount(); i++) {
            View child = emptyView.getChildAt(i);
            shown |= child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && expected.equals(((TextView) child).getText().toString());
        }
        assertTrue(shown);
    }
}
