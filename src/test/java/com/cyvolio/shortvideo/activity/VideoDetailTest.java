package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.video.player.VideoView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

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
import static shortvideoserver.VideoFixtures.wifiAndPlayer;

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

    /** A tap on the playing video pauses it; a second tap plays it on. */
    @Test
    public void tapPausesAndASecondTapResumes() throws Exception {
        JsonObject video = video(server.store(), user(server.store(), "Lena"), "Night tram", 0);
        wifiAndPlayer();
        // A minute's video, still playing once the page has loaded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        VideoDetailActivity activity = open(video.get("videoId").getAsLong());
        View page = activity.findViewById(R.id.view_pager);
        waitFor("the video to play", () -> page.findViewById(R.id.video_view) != null
                && ((VideoView) page.findViewById(R.id.video_view)).isPlayerActive());
        idle(500);
        tapOn(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.play_iv).getVisibility());
        tapOn(page);
        assertEquals(View.GONE, page.findViewById(R.id.play_iv).getVisibility());
    }

    private static void tapOn(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 300, 0));
        idle(1000);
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
