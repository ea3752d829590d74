package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.AddDarenNotifyRequest;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The reward rules as the app's own calls meet them on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PrizeManagerTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();


    @Test
    public void aSecondCheckInTheSameDayEarnsNothing() throws Exception {
        ServerUsers.signIn(ServerUsers.add(server.store(), "Ada", 16));
        SignResponse first = PrizeManager.getInstance().sign();
        SignResponse second = PrizeManager.getInstance().sign();
        assertEquals(0, first.result);
        assertEquals(10, first.newPoint);
        assertEquals(1, second.result);
        assertEquals(0, second.newPoint);
        assertEquals(10, second.point);
    }

    @Test
    public void aDailyTaskEarnsUpToItsMostAndOnlyOnce() throws Exception {
        Store store = server.store();
        JsonObject user = ServerUsers.add(store, "Ben", 16);
        synchronized (store) {
            for (int i = 0; i < 8; i++) {
                JsonObject follow = new JsonObject();
                follow.add("uid", user.get("uid"));
                follow.addProperty("followUid", 1000 + i);
                follow.addProperty("time", System.currentTimeMillis() - (i < 2 ? 86400000L * 3 : 0));
                store.table("follows").add(follow);
            }
        }
        ServerUsers.signIn(user);
        GetDailyTasksResponse.TaskDTO follows = PrizeManager.getInstance().getDailyTasks().points.get(5);
        assertEquals("Follow people", follows.title);
        assertEquals(20, follows.point);
        // 6 follows today (20 at most), 2 three days ago (10), the new-user follow goal (30)
        assertEquals(60, PrizeManager.getInstance().getDailyTasks().points.get(0).balance);
        GetNewTasksResponse.NewUserTask goal = PrizeManager.getInstance().getNewTasks().tasks.get(1);
        assertTrue(goal.finished);
        assertEquals(3, goal.value);
    }

    @Test
    public void aDrawWithoutThePointsItCostsIsRefused() throws Exception {
        JsonObject user = ServerUsers.add(server.store(), "Cleo", 16);
        user.addProperty("point", 19);
        ServerUsers.signIn(user);
        assertNull(PrizeManager.getInstance().getPrize());
        assertEquals(19, user.get("point").getAsLong());
        assertTrue(PrizeManager.getInstance().getPrizeLog(0, 20).data.isEmpty());
    }

    @Test
    public void aDrawCostsPointsAndBooksThePrizeWon() throws Exception {
        JsonObject user = ServerUsers.add(server.store(), "Dev", 16);
        user.addProperty("point", 100);
        ServerUsers.signIn(user);
        PrizeResponse drawn = PrizeManager.getInstance().getPrize();
        assertEquals(100 - 20 + drawn.prizeScore, user.get("point").getAsLong());
        assertEquals(drawn.prizeScore > 0 ? 0 : 1, drawn.result);
        assertEquals(drawn.prizeScore > 0 ? 1 : 0, PrizeManager.getInstance().getPrizeLog(0, 20).data.size());
    }

    @Test
    public void theNewUserGiftOpensOnceAndAlwaysHoldsAPrize() throws Exception {
        ServerUsers.signIn(ServerUsers.add(server.store(), "Eve", 16));
        PrizeResponse gift = PrizeManager.getInstance().getFirstPrize();
        assertEquals(0, gift.result);
        assertTrue(gift.prizeScore > 0);
        assertEquals(gift.prizeName, PrizeManager.getInstance().getPrizeLog(0, 20).data.get(0).prizeName);
        assertNull(PrizeManager.getInstance().getFirstPrize());
        assertTrue(PrizeManager.getInstance().getNewTasks().tasks.get(0).finished);
    }

    @Test
    public void theTalentNoticeIsKept() throws Exception {
        JsonObject user = ServerUsers.add(server.store(), "Finn", 16);
        ServerUsers.signIn(user);
        assertNotNull(InternetUtil.request(RuntimeEnvironment.getApplication(), new AddDarenNotifyRequest()));
        assertTrue(user.has("darenNotify"));
    }
}
