package com.cyvolio.shortvideo.api.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyvolio.shortvideo.activity.PhoneNumLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone channel of the sign-in opens the phone number screen, in bind mode when asked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginApiTest {

    @Test
    public void phoneChannelOpensThePhoneScreenInItsMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LoginApi.getInstance().login(activity, LoginApi.TYPE_MOBILE, "bind");
        Intent bind = shadowOf(activity).getNextStartedActivity();
        LoginApi.getInstance().login(activity, LoginApi.TYPE_MOBILE, "login");
        Intent login = shadowOf(activity).getNextStartedActivity();

        assertEquals(PhoneNumLoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bind", bind.getStringExtra("key_type"));
        assertEquals(PhoneNumLoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(login.getStringExtra("key_type"));
    }
}
