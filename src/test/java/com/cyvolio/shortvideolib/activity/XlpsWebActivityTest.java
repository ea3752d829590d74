package com.cyvolio.shortvideolib.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XlpsWebActivityTest {

    private XlpsWebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XlpsWebActivity.class);
        intent.putExtra("url", "http://127.0.0.1/help");
        intent.putExtra("title", "Help");
        return Robolectric.buildActivity(XlpsWebActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndThePage() {
        XlpsWebActivity activity = open();
        assertEquals("Help", ((TextView) activity.findViewById(R.id.xlps_topbar_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.xlps_web_error_ly).getVisibility());
    }

    @Test
    public void withoutNetworkShowsTheNoNetworkTip() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        XlpsWebActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xlps_web_error_ly).getVisibility());
        assertEquals(activity.getString(R.string.xlps_web_no_net_tip),
                ((TextView) activity.findViewById(R.id.xlps_web_error_tip)).getText().toString());
    }
}
