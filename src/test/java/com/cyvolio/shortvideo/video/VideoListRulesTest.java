package com.cyvolio.shortvideo.video;

import com.cyvolio.shortvideo.api.video.VideoApi;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.video.model.VideoListPage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shortvideoserver.VideoFixtures.signIn;
import static shortvideoserver.VideoFixtures.user;
import static shortvideoserver.VideoFixtures.video;

/** The rules of the video lists, likes and deletes, asked through the app's own list and API code. */
@RunWith(RobolectricTestRunner.class)
public class VideoListRulesTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    /** Following lists the followed users' shown videos, newest first, page after page to the end. */
    @Test
    public void followingPagesToItsEnd() throws Exception {
        Store store = server.store();
        JsonObject viewer = user(store, "Ola");
        JsonObject followed = user(store, "Ben");
        JsonObject stranger = user(store, "Cy");
        String[] titles = {"first", "second", "gone", "third"};
        for (int i = 0; i < titles.length; i++) {
            video(store, followed, titles[i], 0).addProperty("createTime", 1700000000000L + i);
        }
        store.find("videos", "title", "gone").addProperty("deleted", true);
        video(store, stranger, "not followed", 0);
        synchronized (store) {
            JsonObject follow = new JsonObject();
            follow.add("uid", viewer.get("uid"));
            follow.add("followUid", followed.get("uid"));
            store.table("follows").add(follow);
        }
        signIn(viewer);
        ShortVideoManager manager = ShortVideoManager.getInstance(RuntimeEnvironment.getApplication());

        VideoListPage first = manager.openVideos(2, 0, VideoListCategory.Followed, "", 0, "", 0);
        assertEquals(Arrays.asList("third", "second"), titles(first));
        assertTrue(first.hasMore);
        VideoListPage last = manager.loadMoreVideos(first.videos.get(1).rowKey, 2, 2, 0, VideoListCategory.Followed, "", 0, "", 0);
        assertEquals(Arrays.asList("first"), titles(last));
        assertFalse(last.hasMore);
    }

    /** A tag's hot list puts first the video with the most plays, likes and comments (of one age). */
    @Test
    public void hotOrderWeighsLikesAndComments() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Dee");
        JsonObject[] videos = {video(store, author, "quiet", 0), video(store, author, "liked", 0), video(store, author, "talked about", 0)};
        synchronized (store) {
            for (JsonObject video : videos) {
                video.addProperty("createTime", 1700000000000L);
                video.getAsJsonArray("tags").add("hot-rule");
                if (video != videos[0]) {
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", 1);
                    row.add("videoId", video.get("videoId"));
                    row.addProperty("id", store.nextId("comments", "id"));
                    store.table(video == videos[1] ? "likes" : "comments").add(row);
                }
            }
            store.table("likes").add(store.table("likes").get(store.table("likes").size() - 1).deepCopy());
        }
        UserSession.getInstance().clear();
        VideoListPage page = ShortVideoManager.getInstance(RuntimeEnvironment.getApplication())
                .openVideos(6, 0, VideoListCategory.TagHot, "hot-rule", 0, "", 0);
        assertEquals(Arrays.asList("liked", "talked about", "quiet"), titles(page));
    }

    /**
     * Liking twice, unliking what is not liked, liking on the author's blacklist and deleting another's
     * video are refused; a deleted video leaves the lists.
     */
    @Test
    public void likesAndDeletesFollowTheRules() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Eve");
        JsonObject fan = user(store, "Fin");
        JsonObject video = video(store, author, "Bread rising", 0);
        long videoId = video.get("videoId").getAsLong();
        VideoApi api = HttpClientManager.getInstance(RuntimeEnvironment.getApplication()).getDefaultRetrofit().create(VideoApi.class);
        signIn(fan);

        assertEquals(8001, api.unPraiseVideo(videoId, "g").executeBody().code);
        assertEquals(1, api.praiseVideo(videoId, "g").executeBody().praiseNum);
        assertEquals(8001, api.praiseVideo(videoId, "g").executeBody().code);
        assertEquals(8003, api.deleteVideo(videoId, "g").executeBody().code);
        assertFalse(video.has("deleted"));

        JsonObject blocked = user(store, "Gil");
        synchronized (store) {
            JsonObject row = new JsonObject();
            row.add("uid", author.get("uid"));
            row.add("blackUid", blocked.get("uid"));
            store.table("blacklist").add(row);
        }
        signIn(blocked);
        assertEquals(8005, api.praiseVideo(videoId, "g").executeBody().code);

        signIn(author);
        assertEquals(0, api.deleteVideo(videoId, "g").executeBody().result);
        assertEquals(4, api.queryVideo(videoId, null, null, null, "1", "1.3").executeBody().code);
        VideoListPage liked = ShortVideoManager.getInstance(RuntimeEnvironment.getApplication())
                .openVideos(20, 0, VideoListCategory.OtherLiked, "", 0, "", fan.get("uid").getAsLong());
        assertEquals(-2, liked.videos.get(0).status);
        VideoListPage mine = ShortVideoManager.getInstance(RuntimeEnvironment.getApplication())
                .openVideos(20, 0, VideoListCategory.Own, "", 0, "", author.get("uid").getAsLong());
        assertTrue(mine.videos.isEmpty());
    }

    private static List<String> titles(VideoListPage page) {
        List<String> titles = new ArrayList<>();
        for (ShortVideo video : page.videos) {
            titles.add(video.title);
        }
        return titles;
    }
}
