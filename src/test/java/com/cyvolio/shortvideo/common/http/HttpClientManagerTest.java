package com.cyvolio.shortvideo.common.http;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.shortvideo.api.comment.CommentApi;
import com.cyvolio.shortvideo.api.comment.CommentListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Response;

/**
 * The retrofit side: a call made through HttpClientManager's retrofit, its reply read by the gson
 * converter and reported to the manager's listener and callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientManagerTest {

    private MockWebServer server;
    private final List<String> events = new ArrayList<>();
    private CommentApi api;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        HttpClientManager manager = HttpClientManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setListener(new ResponseListener() {
            @Override
            public void onCompleted(YLCallImpl call, Response response, int bizCode, long costTime) {
                events.add("completed " + bizCode);
            }
        });
        manager.setCallback(new RequestCallback() {
            @Override
            public void onHttpError(YLCallImpl call, int error) {
                events.add("http " + error);
            }

            @Override
            public void onException(YLCallImpl call, Throwable t) {
                events.add("exception");
            }

            @Override
            public void onResponseCode(YLCallImpl call, int code) {
                events.add("code " + code);
            }
        });
        api = manager.buildRetrofit(server.url("/api/").toString()).create(CommentApi.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private YLCallImpl<CommentListResponse> listComments() {
        return api.listComments("t1", 1, 0, "refresh", 20, "new", "s", 0, 77, null, "1.0");
    }

    @Test
    public void callIsSentAndItsReplyReadAndReported() throws Exception {
        String json = "{\"code\":0,\"tid\":\"t1\",\"hasMore\":true,\"conmments\":"
                + "[{\"cid\":5,\"comment\":\"nice\",\"replys\":[{\"user\":\"u\",\"content\":\"re\"}]}]}";
        server.enqueue(new MockResponse().setBody(json));

        CommentListResponse response = listComments().executeBody();

        RecordedRequest recorded = server.takeRequest();
        assertEquals("/api/comment/list", recorded.getPath());
        String body = recorded.getBody().readUtf8();
        assertTrue(body, body.contains("tid=t1") && body.contains("videoId=77") && body.contains("pageSize=20"));
        assertTrue(response.hasMore);
        assertEquals("nice", response.conmments.get(0).comment);
        assertEquals("re", response.conmments.get(0).replys.get(0).content);
        assertEquals(json, response.getJson());
        assertEquals("[code 0, completed 0]", events.toString());
    }

    @Test
    public void businessAndHttpErrorsReachTheCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":17}"));
        server.enqueue(new MockResponse().setResponseCode(502));

        CommentListResponse expired = listComments().executeBody();
        CommentListResponse failed = listComments().executeBody();

        assertEquals(17, expired.code);
        assertNull(failed);
        assertEquals("[code 17, completed 17, http 502, completed -1]", events.toString());
    }

    @Test
    public void aReplyOfAnotherShapeFailsTheCall() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"conmments\":\"none\"}"));

        try {
            listComments().executeBody();
            fail("a reply that does not parse is no empty result");
        } catch (IOException expected) {
        }
        assertEquals("[completed -1]", events.toString());
    }
}
