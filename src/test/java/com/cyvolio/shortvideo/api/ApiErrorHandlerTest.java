package com.cyvolio.shortvideo.api;

import static com.cyvolio.shortvideo.activity.AppSteps.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorHandlerTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

    /**
     * The user signed in on another phone, so this one's ticket is no longer valid: the next request
     * is answered 7, and the app signs out and asks for a new sign-in.
     */
    @Test
    public void signsOutWhenTheTicketIsNoLongerValid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long uid = AppSteps.signInByPhone(server.store(), "13900000106");
        Store store = server.store();
        synchronized (store) {
            store.find("users", "uid", uid).addProperty("token", Store.randomHex(16));
        }
        ConfigureManager.fetchRemoteConfig(app);
        await("signed out", () -> !UserSession.getInstance().isLoggedIn());
        boolean told = false;
        for (Toast toast : shadowOf(app).getShownToasts()) {
            TextView text = (TextView) toast.getView().findViewById(android.R.id.text1);
            told |= app.getString(R.string.login_expired).contentEquals(text.getText());
        }
        assertTrue("told that the sign-in expired", told);
    }
}
