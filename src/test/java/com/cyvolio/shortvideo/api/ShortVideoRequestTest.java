package com.cyvolio.shortvideo.api;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.shortvideo.api.adp.AdpGetResponse;
import com.cyvolio.shortvideo.api.config.BannerOperationRequest;
import com.cyvolio.shortvideo.api.user.GetUserInfoRequest;
import com.cyvolio.shortvideo.api.user.InterestRecommendRequest;
import com.cyvolio.shortvideo.api.user.LoginResponse;
import com.cyvolio.shortvideo.api.user.RecommendFollowResponse;
import com.cyvolio.shortvideo.api.video.VideoPlayRequest;
import com.cyvolio.shortvideo.api.video.VideoPlayResponse;
import com.cyvolio.shortvideo.api.video.VideoRequest;
import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.api.video.claim.VideoClaimLockRequest;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseRequest;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.ServerUrls;
import com.cyvolio.shortvideo.common.utils.AppContext;
import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.util.JsonUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.OkHttpClient;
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

/**
 * The annotated requests as the server receives them and their replies as the app reads them.
 * The server's host is reached through a local MockWebServer acting as the HTTP proxy, so the
 * requests keep the URLs the app builds. A plain Application hosts them: the requests need only
 * the application context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoRequestTest {

    private MockWebServer server;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())))
                .build();
    }

    @After
    public void tearDown() throws Exception {
        UserSession.getInstance().clear();
        server.shutdown();
    }

    private static void logIn(String token) {
        UserInfo user = new UserInfo();
        user.setUid(1001);
        user.setToken(token);
        UserSession.getInstance().login(user);
    }

    @Test
    public void postRequestSendsItsFieldsAndReadsTheReply() throws Exception {
        logIn("ticket-1");
        server.enqueue(new MockResponse().setBody(
                "{\"playUrl\":\"http://v.example/1.mp4\",\"vframe\":\"http://v.example/1.jpg\",\"status\":2,\"length\":1500}"));

        VideoLinkParseResponse response = new VideoLinkParseRequest("http://share.example/x").execute(client);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST " + ServerUrls.getBaseUrl() + "api/file/analysisDetailUrl HTTP/1.1", recorded.getRequestLine());
        String body = recorded.getBody().readUtf8();
        assertTrue(body, body.contains("detailUrl=http%3A%2F%2Fshare.example%2Fx"));
        assertTrue(body, body.contains("v=1.0"));
        assertTrue(body, body.contains("t=ticket-1"));
        assertEquals("http://v.example/1.mp4", response.playUrl);
        assertEquals("http://v.example/1.jpg", response.screenUrl);
        assertEquals(2, response.status);
        assertEquals(1500, response.length);
        assertTrue(response.getContent().startsWith("{\"playUrl\""));
    }

    @Test
    public void versionPrivateOptionalFieldsAndOptionalTicket() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"videoId\":5,\"title\":\"T\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"videoId\":5}"));

        VideoResponse response = new VideoRequest(5, true, false, false).execute(client);
        String anonymous = server.takeRequest().getBody().readUtf8();
        logIn("ticket-2");
        new VideoRequest(5, true, false, false).execute(client);
        String loggedIn = server.takeRequest().getBody().readUtf8();

        assertTrue(anonymous, anonymous.contains("videoId=5") && anonymous.contains("loadPraise=true")
                && anonymous.contains("separateTag=1") && anonymous.contains("v=1.3"));
        assertFalse(anonymous, anonymous.contains("loadComment"));
        assertFalse(anonymous, anonymous.contains("t="));
        assertTrue(loggedIn, loggedIn.contains("t=ticket-2"));
        assertEquals(5, response.videoId);
        assertEquals("T", response.title);
    }

    @Test
    public void getRequestSendsQueryAndHeadersAndReadsOnlyMappedKeys() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"ok\",\"list\":[{\"count\":3,\"desc\":\"d\","
                + "\"title\":\"Stars\",\"group_id\":7,\"isSelected\":true,\"pub_list\":[]}]}"));

        RecommendFollowResponse response = new InterestRecommendRequest("42").execute(client);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals(ServerUrls.getBaseUrl() + "api/shoulei/follow/guide_recommend?v=1.0",
                recorded.getRequestLine().split(" ")[1]);
        assertEquals("42", recorded.getHeader("User-Id"));
        assertEquals("ok", response.result);
        RecommendFollowResponse.RecommendFollowList group = response.list.get(0);
        assertEquals("d", group.description);
        assertEquals(7, group.groupId);
        assertFalse("isSelected has no JSON key", group.isSelected);
    }

    @Test
    public void rawResponseDefaultGetAndHttps() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"position\":1}]"));

        String raw = new BannerOperationRequest().execute(client);

        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals("[{\"position\":1}]", raw);
        assertEquals(ServerUrls.getBaseUrl().replaceFirst("^http:", "https:") + "api/user/getRa2UserInfo",
                new GetUserInfoRequest().buildRequest().url().newBuilder().query(null).build().toString());
    }

    @Test
    public void failuresBecomeNetWorkExceptions() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"code\":7,\"msg\":\"ticket expired\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":7}"));

        assertErrorCode(500, new VideoLinkParseRequest("http://share.example/x"));
        assertErrorCode(7, new VideoLinkParseRequest("http://share.example/x"));
        VideoPlayRequest play = new VideoPlayRequest();
        play.videoId = 9;
        VideoPlayResponse ignored = play.execute(client);
        assertEquals("a request that ignores its response takes the reply as it is", 7, ignored.code);

        try {
            new VideoClaimLockRequest(null, 3).execute(client);
            fail("required rowkey missing");
        } catch (NetWorkException expected) {
            assertEquals(3, server.getRequestCount());
        }
    }

    private void assertErrorCode(int code, VideoLinkParseRequest request) {
        try {
            request.execute(client);
            fail("no exception for " + code);
        } catch (NetWorkException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void jsonUtilsLeavesUnmappedFieldsAndRejectsBadJson() {
        LoginResponse login = JsonUtils.parse("{\"userId\":8,\"t\":\"tk\",\"errCode\":5,\"loginType\":\"qq\"}", LoginResponse.class);

        assertEquals(8, login.userId);
        assertEquals("tk", login.t);
        assertEquals(0, login.errCode);
        assertNull(login.loginType);
        assertNull(JsonUtils.parse("<html>", LoginResponse.class));

        AdpGetResponse ads = JsonUtils.parse("{\"data\":[{\"orderId\":4,\"materials\":[{\"open_type\":2,"
                + "\"data\":[{\"url\":\"http://img.example/a.png\"}]}]}]}", AdpGetResponse.class);
        assertEquals(4, ads.orderList.get(0).orderId);
        assertEquals(2, ads.orderList.get(0).materials[0].open_type);
        assertEquals("http://img.example/a.png", ads.orderList.get(0).materials[0].data[0].url);
    }
}
