package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.fragment.UserSelectFragment;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shortvideoserver.VideoFixtures.waitFor;

/**
 * The user picker is only for a signed-in user: the user signs in through the app's phone sign-in
 * (answered by a local server, see LocalApiServer) and the picker then opens on the follow list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {

    @Rule
    public ShortVideoServerRule shortVideo = new ShortVideoServerRule();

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
    public void aRefreshAfterTheLastUnfollowEmptiesTheList() throws Exception {
        Store store = shortVideo.store();
        JsonObject ann = ServerUsers.add(store, "Ann", 8);
        JsonObject bo = ServerUsers.add(store, "Bo", 8);
        JsonObject follow = new JsonObject();
        follow.add("uid", ann.get("uid"));
        follow.add("followUid", bo.get("uid"));
        follow.addProperty("time", System.currentTimeMillis());
        synchronized (store) {
            store.table("follows").add(follow);
        }
        ServerUsers.signIn(ann);

        UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class).setup().get();
        waitFor("the follow", () -> ServerUsers.shownTexts(activity).contains("[Bo]"));
        synchronized (store) {
            store.table("follows").clear();
        }
        Fragment select = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        RefreshListView list = (RefreshListView) select.getView().findViewById(R.id.list);
        list.startRefresh();
        waitFor("the refresh", () -> !list.isRefreshing());
        assertFalse(ServerUsers.shownTexts(activity).contains("[Bo]"));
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
