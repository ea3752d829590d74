package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user, just signed in by phone, is offered the creators of each topic to follow; the
 * groups chosen are followed.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestRecommendActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    @Test
    public void aNewUserFollowsTheCreatorsOfTheTopicsChosen() throws Exception {
        Store store = server.store();
        String topic = "knitting" + Store.randomHex(2);
        JsonObject creator = ServerUsers.add(store, "Knitter" + Store.randomHex(2), 8);
        JsonObject video = new JsonObject();
        synchronized (store) {
            video.addProperty("videoId", store.nextId("videos", "videoId"));
            video.addProperty("uid", creator.get("uid").getAsLong());
            video.addProperty("topic", topic);
            video.addProperty("status", 1);
            store.table("videos").add(video);
            // A video without an author (one to claim) of the same topic adds no one.
            JsonObject unclaimed = video.deepCopy();
            unclaimed.addProperty("videoId", store.nextId("videos", "videoId"));
            unclaimed.addProperty("uid", 0);
            store.table("videos").add(unclaimed);
        }
        String phone = "136" + (10000000 + Store.randomInt(89999999));
        LoginApi.getInstance().sendVerificationCode(phone, "loginByMobile");
        List<JsonObject> codes = store.table("mobileCodes");
        LoginApi.getInstance().loginByMobile(phone, codes.get(codes.size() - 1).get("code").getAsString());

        Intent offered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterestRecommendActivity.class.getName(), offered.getComponent().getClassName());
        InterestRecommendActivity activity = Robolectric.buildActivity(InterestRecommendActivity.class, offered).setup().get();
        String texts = ServerUsers.shownTexts(activity);
        assertTrue(texts, texts.contains("[" + topic + "][" + creator.get("nickname").getAsString() + "]"));
        GridView groups = (GridView) activity.findViewById(R.id.gv_interest);
        ArrayList<View> rows = new ArrayList<>();
        groups.findViewsWithText(rows, topic, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent().getParent()).performClick();
        activity.findViewById(R.id.tv_finish).performClick();

        long uid = UserSession.getInstance().getUid();
        ServerUsers.waitFor(activity::isFinishing);
        assertEquals(1, store.select("follows", row -> row.get("uid").getAsLong() == uid).size());
        assertTrue(store.find("follows", "uid", uid).get("followUid").getAsLong() == creator.get("uid").getAsLong());
    }
}
