package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.fragment.UserSelectFragment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The user picker is only for a signed-in user: the user signs in through the app's phone sign-in
 * (answered by a local server, see LocalApiServer) and the picker then opens on the follow list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {

    private LocalApiServer api;

    @Before
    public void setUp() throws Exception {
        api = new LocalApiServer();
    }

    @After
    public void tearDown() throws Exception {
        UserSession.getInstance().clear();
        api.close();
    }

    @Test
    public void opensOnTheFollowListAfterSignIn() throws Exception {
        api.server.enqueue(new MockResponse().setBody("{\"userId\":1001,\"userName\":\"ann\",\"t\":\"ticket-1\"}"));
        LoginApi.getInstance().loginByMobile("13800000000", "1234");
        assertEquals(1001, UserSession.getInstance().getUid());

        UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof UserSelectFragment);
        assertEquals(activity.getString(R.string.user_select_title), activity.getTitle().toString());
    }

    @Test
    public void leavingRightAfterTypingDoesNotCrash() throws Exception {
        api.server.enqueue(new MockResponse().setBody("{\"userId\":1001,\"userName\":\"ann\",\"t\":\"ticket-1\"}"));
        LoginApi.getInstance().loginByMobile("13800000000", "1234");

        ActivityController<UserSelectActivity> controller = Robolectric.buildActivity(UserSelectActivity.class).setup();
        ((EditText) controller.get().findViewById(android.R.id.input)).setText("ann");
        controller.pause().stop().saveInstanceState(new Bundle());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(controller.get().isFinishing());
    }
}
