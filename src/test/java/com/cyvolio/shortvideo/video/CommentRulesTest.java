package com.cyvolio.shortvideo.video;

import com.cyvolio.shortvideo.api.comment.CommentListResponse;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

import shortvideoserver.ShortVideoServer;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shortvideoserver.VideoFixtures.comment;
import static shortvideoserver.VideoFixtures.signIn;
import static shortvideoserver.VideoFixtures.user;
import static shortvideoserver.VideoFixtures.video;

/** The rules of comments, asked through the app's own comment code (CommentRepository). */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    private CommentRepository comments;

    /** A blank comment is refused; another's comment is deleted only by the video's author, and then it is gone. */
    @Test
    public void blankCommentsAndOthersCommentsAreRefused() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Gus");
        JsonObject writer = user(store, "Hal");
        JsonObject video = video(store, author, "Fog at dawn", 0);
        long videoId = video.get("videoId").getAsLong();
        JsonObject hers = comment(store, video, author, "Thanks for watching");
        JsonObject his = comment(store, video, writer, "First!");
        signIn(writer);
        comments = CommentRepository.getInstance(RuntimeEnvironment.getApplication());

        assertEquals(2, comments.addComment("g", videoId, "   ", 0, null).result);
        assertEquals(8003, comments.unlikeVideo(hers.get("id").getAsLong(), "g", videoId).result);
        assertEquals(8003, comments.deleteVideo(his.get("id").getAsLong(), "g", videoId).result);
        assertFalse(his.has("deleted"));

        signIn(author);
        assertEquals(0, comments.deleteVideo(his.get("id").getAsLong(), "g", videoId).result);
        CommentListResponse list = comments.fetchLatestComments(20, "refresh", 0, videoId, "g", his.get("id").getAsString());
        assertEquals(1, list.conmments.size());
        assertEquals(2, list.extState);
        assertEquals(1, list.rcount);
    }

    /** Comments come newest first, a page at a time after the last one shown, to the end. */
    @Test
    public void commentsPageToTheirEnd() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Ivy");
        JsonObject video = video(store, author, "Twenty-five", 0);
        long videoId = video.get("videoId").getAsLong();
        for (int i = 1; i <= 25; i++) {
            comment(store, video, author, "comment " + i);
        }
        signIn(author);
        comments = CommentRepository.getInstance(RuntimeEnvironment.getApplication());

        CommentListResponse first = comments.fetchLatestComments(20, "refresh", 0, videoId, "g", null);
        assertEquals("comment 25", first.conmments.get(0).comment);
        assertEquals(20, first.conmments.size());
        assertTrue(first.hasMore);
        long last = first.conmments.get(19).cid;
        CommentListResponse rest = comments.fetchLatestComments(20, "loadmore", last, videoId, "g", null);
        assertEquals(5, rest.conmments.size());
        assertEquals("comment 1", rest.conmments.get(4).comment);
        assertFalse(rest.hasMore);
    }

    /** The users a comment mentions reach the server in its atList. */
    @Test
    public void mentionedUsersAreSentWithTheComment() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Jon");
        JsonObject named = user(store, "Kim");
        long videoId = video(store, author, "Kites over the dunes", 0).get("videoId").getAsLong();
        signIn(author);
        AtUser kim = new AtUser();
        kim.setUserId(named.get("uid").getAsLong());
        kim.setUserName("Kim");
        ShortVideoServer s = ShortVideoServerRule.server();
        Map<String, ShortVideoServer.Handler> routes = ReflectionHelpers.getField(s, "routes");
        ShortVideoServer.Handler add = routes.get("comment/add");
        String[] atList = new String[1];
        s.route("comment/add", call -> {
            atList[0] = call.param("atList");
            return add.handle(call);
        });
        try {
            comments = CommentRepository.getInstance(RuntimeEnvironment.getApplication());
            assertEquals(0, comments.addComment("g", videoId, "@Kim look", 0, Collections.singletonList(kim)).result);
        } finally {
            s.route("comment/add", add);
        }
        assertTrue(atList[0], atList[0] != null && atList[0].contains("\"userId\":" + named.get("uid").getAsLong()));
    }
}
