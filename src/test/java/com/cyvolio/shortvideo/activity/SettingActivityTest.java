package com.cyvolio.shortvideo.activity;

import static com.cyvolio.shortvideo.activity.AppSteps.await;
import static com.cyvolio.shortvideo.activity.AppSteps.tap;
import static org.junit.Assert.assertTrue;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shortvideoserver.ShortVideoServerRule;

/** The job "sign out", from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

    @Test
    public void signsOut() throws Exception {
        AppSteps.signInByPhone(server.store(), "13900000105");
        SettingActivity screen = AppSteps.open(SettingActivity.class, null);
        tap(screen.findViewById(R.id.setting_logout));
        assertTrue(AppSteps.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.confirm)));
        await("signed out and the screen closed", () -> !UserSession.getInstance().isLoggedIn() && screen.isFinishing());
    }
}
