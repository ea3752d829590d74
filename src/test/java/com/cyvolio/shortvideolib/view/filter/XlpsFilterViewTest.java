package com.cyvolio.shortvideolib.view.filter;

import com.cyvolio.shortvideolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** The filter strip: its list of filters, the original video first. */
@RunWith(RobolectricTestRunner.class)
public class XlpsFilterViewTest {

    @Test
    public void holdsTheListOfFilters() {
        XlpsFilterView view = new XlpsFilterView(RuntimeEnvironment.getApplication());
        assertNotNull(view.findViewById(R.id.xlps_filter_rv));
    }
}
