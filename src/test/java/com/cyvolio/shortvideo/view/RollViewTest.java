package com.cyvolio.shortvideo.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RollViewTest {

    private Activity activity;
    private RollView rollView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rollView = new RollView(activity);
        activity.setContentView(rollView);
    }

    private RollView.RollAdapter adapter(final int count, final int visible) {
        return new RollView.RollAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public int getVisibleCount() {
                return visible;
            }

            @Override
            public View createView() {
                return new TextView(activity);
            }

            @Override
            public void bindView(View view, int position) {
                ((TextView) view).setText("item " + position);
            }
        };
    }

    private String row(int index) {
        return ((TextView) rollView.getChildAt(index)).getText().toString();
    }

    @Test
    public void rollsOneRowEveryTwoSecondsAndWraps() {
        rollView.setAdapter(adapter(3, 2));
        assertEquals(2, rollView.getChildCount());
        assertEquals("item 0", row(0));

        rollView.startRoll();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("item 1", row(0));
        assertEquals("item 2", row(1));

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // positions wrap after getCount() items
        assertEquals("item 0", row(1));

        rollView.stopRoll();
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals("item 0", row(1));
    }

    @Test
    public void adapterWithNamedStartPositionAndFewItemsDoesNotRoll() {
        rollView.setAdapter(new RollViewAdapter() {
            @Override
            public View onCreateView() {
                return new TextView(activity);
            }

            @Override
            public void onBindView(View itemView, int position) {
                ((TextView) itemView).setText("item " + position);
            }

            @Override
            public int getViewCount() {
                return 3;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        assertEquals(2, rollView.getChildCount());
        rollView.startRoll();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("item 0", row(0));
        assertEquals(2, rollView.getChildCount());
    }
}
