package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.claim.VideoClaimRequest;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shortvideoserver.ServerUsers;
import shortvideoserver.ServerVideos;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The claim screen opens with the claimed video's title in its text and, on the first visit, lays
 * its upload guide over the window; against the replacement server, claiming a video without an
 * author makes the signed-in user its author, and a video claimed before is not claimed again.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishClaimActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

    @Test
    public void opensWithTheTitleAndTheFirstVisitGuide() {
        ShortVideo video = new ShortVideo();
        video.videoId = 42;
        video.title = "Sunset at the pier";
        video.videoUrl = "http://video.example/42.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishClaimActivity.class)
                .putExtra("short_video", video);
        VideoPublishClaimActivity activity = Robolectric.buildActivity(VideoPublishClaimActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(activity.isFinishing());
        assertEquals("Sunset at the pier", ((EditText) activity.findViewById(R.id.input)).getText().toString());
        assertEquals(View.VISIBLE, activity.getWindow().getDecorView().findViewById(R.id.upload_guide_hint).getVisibility());
    }

    @Test
    public void claimingAVideoWithoutAnAuthorMakesTheUserItsAuthor() throws Exception {
        Store store = server.store();
        JsonObject fay = ServerUsers.add(store, "Fay", 8);
        JsonObject row = ServerVideos.add(store, 0, "Found footage", "harbour");
        ServerUsers.signIn(fay);
        ShortVideo video = new ShortVideo();
        video.videoId = row.get("videoId").getAsLong();
        video.rowKey = row.get("videoId").getAsString();
        video.title = "Found footage";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishClaimActivity.class)
                .putExtra("short_video", video);
        VideoPublishClaimActivity activity = AppSteps.open(VideoPublishClaimActivity.class, intent);

        ((EditText) activity.findViewById(R.id.input)).setText("Harbour at dawn");
        activity.findViewById(R.id.publish).performClick();

        ServerUsers.waitFor(() -> ShadowToast.showedToast("Video claimed"));
        synchronized (store) {
            assertEquals(fay.get("uid"), row.get("uid"));
            assertEquals("Harbour at dawn", row.get("title").getAsString());
        }
    }

    @Test
    public void aClaimedVideoIsNotClaimedAgainNorAnUnknownOne() throws Exception {
        Store store = server.store();
        JsonObject gus = ServerUsers.add(store, "Gus", 8);
        long owner = ServerUsers.add(store, "Hal", 8).get("uid").getAsLong();
        JsonObject row = ServerVideos.add(store, owner, "Mine already", "harbour");
        ServerUsers.signIn(gus);
        String id = row.get("videoId").getAsString();

        assertEquals(100, InternetUtil.request(RuntimeEnvironment.getApplication(),
                new VideoClaimRequest(id, Long.parseLong(id), "Taken", 0, 0)).result);
        assertEquals(1, InternetUtil.request(RuntimeEnvironment.getApplication(),
                new VideoClaimRequest("999999", 999999, "Nothing", 0, 0)).result);
        synchronized (store) {
            assertEquals(owner, row.get("uid").getAsLong());
            assertEquals("Mine already", row.get("title").getAsString());
        }
    }
}
