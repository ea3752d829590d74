package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.view.View;

import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static shortvideoserver.VideoFixtures.comment;
import static shortvideoserver.VideoFixtures.dialog;
import static shortvideoserver.VideoFixtures.find;
import static shortvideoserver.VideoFixtures.idle;
import static shortvideoserver.VideoFixtures.signIn;
import static shortvideoserver.VideoFixtures.tap;
import static shortvideoserver.VideoFixtures.user;
import static shortvideoserver.VideoFixtures.video;
import static shortvideoserver.VideoFixtures.waitFor;

/** Reports of a video, a comment and a user against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VideoReportTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    /** A person reports a video from its page and a comment from the comment menu's screen; the server keeps both. */
    @Test
    public void reportVideoAndComment() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Vic");
        JsonObject viewer = user(store, "Ana");
        JsonObject video = video(store, author, "Free prizes here", 0);
        JsonObject spam = comment(store, video, author, "Click my link");
        signIn(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("video_id", video.get("videoId").getAsLong());
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        waitFor("the video", () -> find(page.findViewById(R.id.view_pager), "Free prizes here") != null);
        page.findViewById(R.id.view_pager).findViewById(R.id.ll_share).performClick();
        idle(100);
        tap(dialog(), page.getString(R.string.report_video));

        VideoReportActivity report = Robolectric.buildActivity(VideoReportActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        choose(report, "Spam or ads");
        waitFor("the report", report::isFinishing);
        assertEquals(report.getString(R.string.remote_video_report_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(report(store, "video", video.get("videoId").getAsLong(), 3));

        Intent commentReport = new Intent(RuntimeEnvironment.getApplication(), VideoCommentReportActivity.class)
                .putExtra("tid", video.get("gcid").getAsString()).putExtra("cid", spam.get("id").getAsLong());
        VideoCommentReportActivity screen = Robolectric.buildActivity(VideoCommentReportActivity.class, commentReport).setup().get();
        choose(screen, "Pornography");
        waitFor("the comment's report", screen::isFinishing);
        assertNotNull(report(store, "comment", spam.get("id").getAsLong(), 1));

        assertEquals(0, UserApiImpl.getInstance().reportSpam(author.get("uid").getAsLong(), 2).code);
        assertNotNull(report(store, "user", author.get("uid").getAsLong(), 2));
    }

    /** A comment's report the server refuses (no one signed in) is not told as sent. */
    @Test
    public void aRefusedCommentReportIsNotToldAsSent() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Vic");
        JsonObject video = video(store, author, "Free prizes here", 0);
        JsonObject spam = comment(store, video, author, "Click my link");
        Intent commentReport = new Intent(RuntimeEnvironment.getApplication(), VideoCommentReportActivity.class)
                .putExtra("tid", video.get("gcid").getAsString()).putExtra("cid", spam.get("id").getAsLong());
        VideoCommentReportActivity screen = Robolectric.buildActivity(VideoCommentReportActivity.class, commentReport).setup().get();
        choose(screen, "Pornography");
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            idle(100);
            Thread.sleep(50);
        }
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static void choose(android.app.Activity screen, String reason) {
        tap(screen.findViewById(R.id.list_report_reason), reason);
        View submit = screen.findViewById(R.id.btn_report);
        submit.performClick();
    }

    private static JsonObject report(Store store, String kind, long targetId, int reason) {
        synchronized (store) {
            return store.select("reports", r -> r.get("kind").getAsString().equals(kind)
                    && r.get("targetId").getAsLong() == targetId && r.get("reason").getAsInt() == reason)
                    .stream().findFirst().orElse(null);
        }
    }
}
