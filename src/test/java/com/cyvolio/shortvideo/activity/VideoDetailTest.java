package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shortvideoserver.VideoFixtures.dialog;
import static shortvideoserver.VideoFixtures.idle;
import static shortvideoserver.VideoFixtures.signIn;
import static shortvideoserver.VideoFixtures.tap;
import static shortvideoserver.VideoFixtures.user;
import static shortvideoserver.VideoFixtures.video;
import static shortvideoserver.VideoFixtures.waitFor;

/** A video's own page against the replacement server: what it shows, likes, deleting one's own video. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    /** The page of a video opened by its id shows it; a like reaches the server and the author, an unlike takes it back. */
    @Test
    public void likeAndUnlikeOnTheVideoPage() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Noor");
        JsonObject viewer = user(store, "Sam");
        JsonObject video = video(store, author, "Paper boats", 0);
        long videoId = video.get("videoId").getAsLong();
        signIn(viewer);

        VideoDetailActivity activity = open(videoId);
        waitFor("the video", () -> "Paper boats".contentEquals(text(activity, R.id.tv_title)));
        assertEquals("@Noor", text(activity, R.id.tv_user_name));
        assertEquals("0", text(activity, R.id.tv_like_count));

        activity.findViewById(R.id.rl_like).performClick();
        waitFor("the like", () -> "1".contentEquals(text(activity, R.id.tv_like_count)));
        assertEquals(1, likes(store, videoId));
        idle(3000);
        assertTrue(store.select("messages", m -> m.get("kind").getAsString().equals("like")
                && m.get("toUid").equals(author.get("uid")) && m.get("videoId").getAsLong() == videoId).size() == 1);

        activity.findViewById(R.id.rl_like).performClick();
        waitFor("the unlike", () -> "0".contentEquals(text(activity, R.id.tv_like_count)));
        assertEquals(0, likes(store, videoId));
    }

    /** Its author deletes a video from its page: the server keeps it as deleted and the page closes. */
    @Test
    public void authorDeletesOwnVideo() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Ines");
        JsonObject video = video(store, author, "Old draft", 0);
        signIn(author);

        VideoDetailActivity activity = open(video.get("videoId").getAsLong());
        waitFor("the video", () -> "Old draft".contentEquals(text(activity, R.id.tv_title)));
        activity.findViewById(R.id.ll_share).performClick();
        idle(100);
        tap(dialog(), activity.getString(R.string.delete));
        idle(100);
        tap(dialog(), activity.getString(R.string.delete_dialog_button));
        waitFor("the page to close", activity::isFinishing);
        assertTrue(video.get("deleted").getAsBoolean());
    }

    private static VideoDetailActivity open(long videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("video_id", videoId).putExtra("from", "push");
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    static CharSequence text(VideoDetailActivity activity, int id) {
        return activity.findViewById(R.id.view_pager).findViewById(id) == null ? ""
                : ((TextView) activity.findViewById(R.id.view_pager).findViewById(id)).getText();
    }

    private static int likes(Store store, long videoId) {
        synchronized (store) {
            return store.select("likes", like -> like.get("videoId").getAsLong() == videoId).size();
        }
    }
}
