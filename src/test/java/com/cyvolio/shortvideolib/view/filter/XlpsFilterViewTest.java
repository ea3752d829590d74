package com.cyvolio.shortvideolib.view.filter;

import android.view.View;

import com.cyvolio.shortvideolib.R;
import com.duanqu.qupai.asset.AssetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The filter strip: its list of filters, the original video first; a tapped one is reported. */
@RunWith(RobolectricTestRunner.class)
public class XlpsFilterViewTest {

    @Test
    public void holdsTheListOfFilters() {
        XlpsFilterView view = new XlpsFilterView(RuntimeEnvironment.getApplication());
        assertNotNull(view.findViewById(R.id.xlps_filter_rv));
    }

    @Test
    public void aTappedFilterIsReported() {
        XlpsFilterView view = new XlpsFilterView(RuntimeEnvironment.getApplication());
        final List<Integer> tapped = new ArrayList<>();
        view.setOnClickItemListener(new XlpsFilterViewAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(int position, AssetInfo assetInfo) {
                tapped.add(position);
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 200);
        view.findViewById(R.id.xlps_filter_item_icon).performClick();
        assertEquals(Arrays.asList(0), tapped);
    }
}
