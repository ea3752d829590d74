package com.cyvolio.shortvideo.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    private EmptyView emptyView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        emptyView = new EmptyView(activity);
    }

    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < emptyView.getChildCount(); i++) {
            if (type.isInstance(emptyView.getChildAt(i))) {
                return type.cast(emptyView.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void showsTextAndIconAndHidesOnFalse() {
        emptyView.showEmpty(true, android.R.string.ok, android.R.drawable.ic_menu_gallery);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(emptyView.getContext().getString(android.R.string.ok),
                child(TextView.class).getText().toString());
        assertEquals(View.VISIBLE, child(ImageView.class).getVisibility());
        assertEquals(View.GONE, child(ProgressBar.class).getVisibility());

        emptyView.showTip(false, "ignored");
        assertEquals(View.GONE, emptyView.getVisibility());
    }

    @Test
    public void loadingShowsTheBarWithoutIcon() {
        emptyView.showLoading(true, "Loading");
        assertEquals(View.VISIBLE, child(ProgressBar.class).getVisibility());
        assertEquals(View.GONE, child(ImageView.class).getVisibility());
        // a null text leaves the text line out
        emptyView.showLoading(true, (CharSequence) null);
        assertEquals(View.GONE, child(TextView.class).getVisibility());
    }

    @Test
    public void buttonRunsItsActionAndGoesWithTheNextState() {
        final int[] clicks = {0};
        emptyView.showEmpty(true, "No permission");
        emptyView.setButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        Button button = child(Button.class);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(1, clicks[0]);

        emptyView.showEmpty(true, "Empty");
        assertEquals(View.GONE, button.getVisibility());
    }
}
