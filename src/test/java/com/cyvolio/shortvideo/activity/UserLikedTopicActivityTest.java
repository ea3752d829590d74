package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.account.UserSession;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The liked-topic screen asks the server (a local one, see LocalApiServer) for the user's topics
 * and lists what comes back, with the count in the title; a topic followed from its row is
 * counted once the server took the follow.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLikedTopicActivityTest {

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
    public void listsTheTopicsOfTheAnswer() throws Exception {
        UserLikedTopicActivity activity = openWithTwoTopics();

        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(activity.getString(R.string.user_topic_text) + "  (2)", activity.getTitle().toString());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("cats", ((TextView) row.findViewById(R.id.topic_title)).getText().toString());
    }

    @Test
    public void followingATopicFromItsRowCountsItInTheTitle() throws Exception {
        api.server.enqueue(new MockResponse().setBody("{\"userId\":1001,\"userName\":\"ann\",\"t\":\"ticket-1\"}"));
        LoginApi.getInstance().loginByMobile("13800000000", "1234");
        api.server.takeRequest();
        UserLikedTopicActivity activity = openWithTwoTopics();
        api.server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":0}"));

        ListView list = (ListView) activity.findViewById(R.id.list);
        View dogs = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        dogs.findViewById(R.id.follow_btn).performClick();

        RecordedRequest follow = api.server.takeRequest(10, TimeUnit.SECONDS);
        String sent = follow.getRequestLine() + " " + follow.getBody().readUtf8();
        assertTrue(sent, sent.contains("followTag") && sent.contains("tag=dogs") && sent.contains("t=ticket-1"));
        String expected = activity.getString(R.string.user_topic_text) + "  (3)";
        waitFor(() -> expected.equals(activity.getTitle().toString()));
        assertEquals(expected, activity.getTitle().toString());
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertTrue(row.findViewById(R.id.follow_btn).isSelected());
    }

    private UserLikedTopicActivity openWithTwoTopics() throws Exception {
        api.server.enqueue(new MockResponse().setBody("{\"hasMore\":false,\"tagCount\":2,\"tags\":["
                + "{\"key\":\"k1\",\"rowkey\":\"cats\",\"videoCount\":4,\"followCount\":9,\"isFollowed\":true,\"newCount\":1},"
                + "{\"key\":\"k2\",\"rowkey\":\"dogs\",\"videoCount\":2,\"followCount\":3,\"isFollowed\":false,\"newCount\":0}]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLikedTopicActivity.class)
                .putExtra("userId", 7L).putExtra("topic_count", 5L);
        UserLikedTopicActivity activity = Robolectric.buildActivity(UserLikedTopicActivity.class, intent).setup().get();

        RecordedRequest request = api.server.takeRequest(10, TimeUnit.SECONDS);
        String sent = request.getRequestLine() + " " + request.getBody().readUtf8();
        assertTrue(sent, sent.contains("getFollowedTag") && sent.contains("userId=7") && sent.contains("count=20"));
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        return activity;
    }

    /** Runs the main looper until the answer posted from the request thread has arrived. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
