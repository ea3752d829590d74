package com.cyvolio.shortvideo.activity;

import android.content.Intent;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** User ranks as the server makes them: the goddess rank holds women only, the most followed first. */
@RunWith(RobolectricTestRunner.class)
public class UserRankActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    @Test
    public void theGoddessRankListsWomenByTheirFans() throws Exception {
        Store store = server.store();
        JsonObject quiet = ServerUsers.add(store, "Quiet" + Store.randomHex(2), 8);
        JsonObject famous = ServerUsers.add(store, "Famous" + Store.randomHex(2), 8);
        JsonObject man = ServerUsers.add(store, "Man" + Store.randomHex(2), 8);
        quiet.addProperty("gender", 2);
        famous.addProperty("gender", 2);
        man.addProperty("gender", 1);
        synchronized (store) {
            for (JsonObject fan : new JsonObject[] {quiet, man}) {
                JsonObject follow = new JsonObject();
                follow.addProperty("uid", fan.get("uid").getAsLong());
                follow.addProperty("followUid", famous.get("uid").getAsLong());
                follow.addProperty("time", 1L);
                store.table("follows").add(follow);
            }
        }

        UserRankActivity activity = OtherUserCenterActivityTest.open(UserRankActivity.class,
                new Intent().putExtra("category", "nvshen").putExtra("referer", "discovery"));
        String famousName = famous.get("nickname").getAsString(), quietName = quiet.get("nickname").getAsString();
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(activity).contains(quietName));
        String texts = ServerUsers.shownTexts(activity);
        assertTrue(texts, texts.indexOf(famousName) >= 0 && texts.indexOf(famousName) < texts.indexOf(quietName));
        assertFalse(texts, texts.contains(man.get("nickname").getAsString()));
    }
}
