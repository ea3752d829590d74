package com.cyvolio.shortvideolib;

import android.content.Context;

import com.cyvolio.shortvideolib.activity.XlpsLocationActivity;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.data.RecordPageReport;
import com.cyvolio.shortvideolib.hubble.data.ShootTabClick;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's statistics reach the host app through the report callback it registered. */
@RunWith(RobolectricTestRunner.class)
public class HubbleReportTest {

    private final List<String> events = new ArrayList<>();
    private final List<Map<String, String>> props = new ArrayList<>();

    private static void setCallback(XunleiReportCallback callback) {
        XunleiShortVideoSdkImpl.getInstance().setReportCallback(callback);
    }

    @Before
    public void register() {
        setCallback(new XunleiReportCallback() {
            @Override
            public void onReport(String id, Map<String, String> p) {
                events.add(id);
                props.add(new HashMap<>(p));
            }

            @Override
            public void onActivityResume(Context context) {
                events.add("resume:" + context.getClass().getSimpleName());
            }

            @Override
            public void onActivityPause(Context context) {
                events.add("pause:" + context.getClass().getSimpleName());
            }
        });
    }

    @After
    public void unregister() {
        setCallback(null);
    }

    @Test
    public void reportsCarryTheirValuesAndTheSdkVersion() {
        RecordPageReport.reportSelectMusicClick("2", "12", "a b", "hot");
        assertEquals("shoot_select_music_click", events.get(0));
        assertEquals("12", props.get(0).get("type"));
        assertEquals("hot", props.get(0).get("region"));
        assertEquals("3.7", props.get(0).get("SDKVersion"));
        Hubble.onEvent(new ShootTabClick());
        assertEquals("shoot_tab_click", events.get(1));
    }

    @Test
    public void sdkScreensTellWhenTheyComeAndGo() {
        ActivityController<XlpsLocationActivity> controller = Robolectric.buildActivity(XlpsLocationActivity.class).setup();
        controller.pause();
        assertTrue(events.contains("resume:XlpsLocationActivity"));
        assertTrue(events.contains("pause:XlpsLocationActivity"));
    }
}
