package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location picker of the publish page answers the place the user chose. */
@RunWith(RobolectricTestRunner.class)
public class XlpsLocationActivityTest {

    private XlpsLocationActivity open(XlpsLocationInfo found) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XlpsLocationActivity.class);
        intent.putExtra("location_info", found);
        return Robolectric.buildActivity(XlpsLocationActivity.class, intent).setup().get();
    }

    @Test
    public void choosingTheCityAnswersACityLocation() {
        XlpsLocationInfo found = new XlpsLocationInfo();
        found.setCity(110100, "Beijing");
        XlpsLocationActivity activity = open(found);
        TextView city = (TextView) activity.findViewById(R.id.xlps_location_city);
        assertEquals("Beijing", city.getText().toString());
        city.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        XlpsLocationInfo chosen = (XlpsLocationInfo) shadow.getResultIntent().getSerializableExtra("location_info");
        assertEquals(XlpsLocationType.LOCATION_CITY, chosen.getType());
        assertEquals("Beijing", chosen.getCityName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutALocationOnlyHidingIsOffered() {
        XlpsLocationActivity activity = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.xlps_location_city).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.xlps_location_list)).getAdapter().getCount());
        activity.findViewById(R.id.xlps_location_hide).performClick();
        XlpsLocationInfo chosen = (XlpsLocationInfo) shadowOf(activity).getResultIntent().getSerializableExtra("location_info");
        assertEquals(XlpsLocationType.LOCATION_NOT_SHOW, chosen.getType());
    }
}
