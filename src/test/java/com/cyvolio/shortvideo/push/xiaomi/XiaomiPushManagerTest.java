package com.cyvolio.shortvideo.push.xiaomi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.SettingActivity;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.push.PushManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static com.cyvolio.shortvideo.activity.AppSteps.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push registration the server keeps: bound to the signed-in user at the start, unbound at sign-out. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiPushManagerTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Push registers once a process: a test starts as a new process of the app. The handlers of
     * the push types, registered once when PushConstants loads, go on to the new push manager.
     */
    static void newProcess() {
        Object handlers = ReflectionHelpers.getField(PushManager.getInstance(), "listeners");
        ReflectionHelpers.setStaticField(XiaomiPushManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        ReflectionHelpers.setField(PushManager.getInstance(), "listeners", handlers);
    }

    @Before
    public void start() {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void end() {
        AppSteps.end();
    }

    @Test
    public void theRegistrationIsBoundAtTheStartAndUnboundAtSignOut() throws Exception {
        Store store = server.store();
        long uid = AppSteps.signInByPhone(store, "13900000161");
        AppSteps.open(MainActivity.class, null);
        await("the push service's registration id bound to the user", () -> {
            JsonObject row = registration(store, uid);
            return row != null && row.get("regId").getAsString().equals(PushPreferences.getRegId(context));
        });

        SettingActivity settings = AppSteps.open(SettingActivity.class, null);
        AppSteps.tap(settings.findViewById(R.id.setting_logout));
        // the sign-out's question (a late answer to the main screen may have shown another dialog since)
        boolean confirmed = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            confirmed |= dialog.isShowing() && AppSteps.tapText(dialog.getWindow().getDecorView(), settings.getString(R.string.confirm));
        }
        assertTrue(confirmed);
        await("the registration unbound", () -> registration(store, uid) == null);
    }

    @Test
    public void aBindWithATicketNoLongerValidSignsTheUserOut() throws Exception {
        Store store = server.store();
        JsonObject user = ServerUsers.add(store, "Gone", 8);
        ServerUsers.signIn(user);
        synchronized (store) {
            user.remove("token");
        }
        XiaomiPushManager.getInstance().start();
        await("signed out", () -> !UserSession.getInstance().isLoggedIn());
        assertTrue(registration(store, user.get("uid").getAsLong()) == null);
    }

    private static JsonObject registration(Store store, long uid) {
        synchronized (store) {
            return store.find("pushRegs", "uid", uid);
        }
    }
}
