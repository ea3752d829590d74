package com.cyvolio.shortvideo.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickyNavLayoutTest {

    @Test
    public void scrollingHidesTheHeaderUntilTheRowSticks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyNavLayout layout = new StickyNavLayout(activity);
        View top = new View(activity);
        top.setId(R.id.id_stickynavlayout_topview);
        layout.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        View indicator = new View(activity);
        indicator.setId(R.id.id_stickynavlayout_indicator);
        layout.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
        FrameLayout pager = new FrameLayout(activity);
        pager.setId(R.id.id_stickynavlayout_viewpager);
        layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        layout.onFinishInflate();
        layout.setStickOffset(100);
        activity.setContentView(layout, new FrameLayout.LayoutParams(800, 1000));
        layout.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 800, 1000);

        final List<Float> progress = new ArrayList<>();
        final List<Boolean> sticked = new ArrayList<>();
        layout.setOnStickStateChangeListener(new StickyNavLayout.OnStickStateListener() {
            @Override
            public void onStickProgress(float p) {
                progress.add(p);
            }

            @Override
            public void onStickStateChanged(boolean isSticked) {
                sticked.add(isSticked);
            }
        });

        assertEquals(300, layout.getTopViewHeight());
        assertTrue(layout.isContentAtTop());
        layout.scrollTo(0, 100);
        assertEquals(0.5f, progress.get(progress.size() - 1), 0.001f);
        assertFalse(layout.canRefresh());
        // the scroll stops where the row sticks: header height less the stick offset
        layout.scrollTo(0, 1000);
        assertEquals(200, layout.getScrollY());
        assertEquals(1f, progress.get(progress.size() - 1), 0.001f);
        assertEquals(Boolean.TRUE, sticked.get(sticked.size() - 1));
        layout.resetStickyState();
        assertEquals(0, layout.getScrollY());
        assertEquals(Boolean.FALSE, sticked.get(sticked.size() - 1));
    }
}
