package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.video.UserTrackRequest;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports against the replacement server: a problem reported from the settings, the user's events. */
@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @Test
    public void reportsAProblemFromTheSettings() throws Exception {
        JsonObject user = ServerUsers.add(server.store(), "Gus", 16);
        ServerUsers.signIn(user);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MyPointActivityTest.tap(settings.getWindow().getDecorView(), settings.getString(R.string.setting_row_report));
        Intent started = shadowOf(settings).getNextStartedActivity();
        Activity report = Robolectric.buildActivity(BugReportActivity.class, started).setup().get();
        // Submit takes no tap until a report is typed.
        assertFalse(report.findViewById(R.id.tv_bug_report_submit).isEnabled());
        ((EditText) report.findViewById(R.id.et_bug_report)).setText("The feed stops after the third video");
        assertTrue(report.findViewById(R.id.tv_bug_report_submit).isEnabled());
        ((EditText) report.findViewById(R.id.et_bug_report_contact)).setText("gus@example.com");
        report.findViewById(R.id.tv_bug_report_submit).performClick();
        ServerUsers.waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.bug_report_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> kept = feedbackOf(server.store(), user.get("uid").getAsLong());
        assertEquals(1, kept.size());
        assertEquals("The feed stops after the third video", kept.get(0).get("text").getAsString());
        assertEquals("gus@example.com", kept.get(0).get("contact").getAsString());
    }

    @Test
    public void anEmptyFeedbackIsRefused() throws Exception {
        JsonObject user = ServerUsers.add(server.store(), "Hana", 16);
        ServerUsers.signIn(user);
        assertNull(UserApiImpl.getInstance().submitFeedback("   ", null, null, "Pixel", "wifi", "480_800"));
        assertTrue(feedbackOf(server.store(), user.get("uid").getAsLong()).isEmpty());
    }

    @Test
    public void keepsTheUsersEvents() throws Exception {
        UserTrackRequest track = new UserTrackRequest();
        track.act = "play";
        track.resType = "video";
        track.resId = "3";
        InternetUtil.request(RuntimeEnvironment.getApplication(), track);
        Store store = server.store();
        synchronized (store) {
            List<JsonObject> tracks = store.table("tracks");
            JsonObject row = tracks.get(tracks.size() - 1);
            assertEquals("play video 3", row.get("act").getAsString() + " " + row.get("resType").getAsString()
                    + " " + row.get("resId").getAsString());
        }
    }

    private static List<JsonObject> feedbackOf(Store store, long uid) {
        synchronized (store) {
            return store.select("feedback", row -> row.get("uid").getAsLong() == uid);
        }
    }
}
