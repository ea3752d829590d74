package com.cyvolio.shortvideo.activity;

import static com.cyvolio.shortvideo.activity.AppSteps.await;
import static com.cyvolio.shortvideo.activity.AppSteps.tap;
import static com.cyvolio.shortvideo.activity.AppSteps.textedCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shortvideoserver.AccountArea;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

/** The job "log in by phone": the code asked for and typed, the session kept, and what is refused. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumLoginActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

    @Test
    public void signsInWithTheTextedCode() throws Exception {
        LoginActivity chooser = AppSteps.open(LoginActivity.class, null);
        tap(chooser.findViewById(R.id.btn_phone_login));
        Intent started = shadowOf(chooser).getNextStartedActivity();
        PhoneNumLoginActivity screen = AppSteps.open(PhoneNumLoginActivity.class, started);
        type(screen, R.id.phone_num_et, "13900000101");
        tap(screen.findViewById(R.id.code_get_btn));
        type(screen, R.id.code_et, textedCode(server.store(), "13900000101"));
        tap(screen.findViewById(R.id.phone_login_btn));

        await("signed in", () -> UserSession.getInstance().isLoggedIn());
        Store store = server.store();
        JsonObject user;
        synchronized (store) {
            user = store.find("users", "phone", "13900000101");
        }
        assertEquals(user.get("uid").getAsLong(), UserSession.getInstance().getUid());
        assertEquals(user.get("token").getAsString(), UserSession.getInstance().getUser().getToken());
        assertEquals(user.get("usk").getAsString(), UserSession.getInstance().getUser().getUserSecretKey());
        await("both sign-in screens closed", () -> screen.isFinishing() && chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void refusesAnEmptyPhoneAWrongCodeAndAnExpiredOne() throws Exception {
        PhoneNumLoginActivity screen = AppSteps.open(PhoneNumLoginActivity.class, null);
        type(screen, R.id.phone_num_et, "13900000102");
        tap(screen.findViewById(R.id.code_get_btn));
        String code = textedCode(server.store(), "13900000102");
        type(screen, R.id.code_et, code.equals("111111") ? "222222" : "111111");
        tap(screen.findViewById(R.id.phone_login_btn));
        await("a failed sign-in told", () -> screen.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());

        // The same code once its time is over (the screen's sign-in button answers once: a new
        // screen), where an empty phone field is refused first.
        Store store = server.store();
        synchronized (store) {
            store.find("mobileCodes", "mobile", "13900000102").addProperty("time",
                    System.currentTimeMillis() - AccountArea.CODE_VALID_MS - 1000);
        }
        ShadowToast.reset();
        PhoneNumLoginActivity again = AppSteps.open(PhoneNumLoginActivity.class, null);
        tap(again.findViewById(R.id.code_get_btn));
        assertEquals(again.getString(R.string.please_enter_phone_first), ShadowToast.getTextOfLatestToast());
        type(again, R.id.phone_num_et, "13900000102");
        type(again, R.id.code_et, code);
        tap(again.findViewById(R.id.phone_login_btn));
        await("a failed sign-in told", () -> again.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.getInstance().isLoggedIn());
        synchronized (store) {
            assertNull(store.find("users", "phone", "13900000102"));
            assertNull(store.find("mobileCodes", "mobile", "13900000102"));
        }
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
