package com.cyvolio.shortvideo.activity;

import android.app.Application;
import android.content.Intent;

import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;
import com.cyvolio.shortvideolib.ShootSteps;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;

/**
 * A video whose link was parsed is published by file.releaseVideo: the server stands it under the
 * user with the screen's text (the parsed title), once; the same task again publishes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishExternalActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        ShootSteps.end();
    }

    @Test
    public void aParsedLinkIsPublishedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = server.store();
        long uid = ShootSteps.signIn(store);
        synchronized (store) {
            JsonObject linked = new JsonObject();
            linked.addProperty("videoId", store.nextId("videos", "videoId"));
            linked.addProperty("uid", 0);
            linked.addProperty("file", store.putFile(new byte[] {1, 2, 3}, "mp4"));
            linked.addProperty("status", 1);
            store.table("videos").add(linked);
            // as file.analysisDetailUrl leaves the parse of its link
            JsonObject task = new JsonObject();
            task.addProperty("taskId", "task-" + uid);
            task.addProperty("uid", uid);
            task.add("videoId", linked.get("videoId"));
            store.table("linkTasks").add(task);
        }
        VideoLinkParseResponse parsed = new VideoLinkParseResponse();
        parsed.taskId = "task-" + uid;
        parsed.playUrl = "http://127.0.0.1/files/linked.mp4";
        parsed.title = "Harbor at dawn";
        Intent intent = new Intent(app, VideoPublishExternalActivity.class).putExtra("external_video", parsed);

        for (int i = 0; i < 2; i++) {
            VideoPublishExternalActivity screen = Robolectric.buildActivity(VideoPublishExternalActivity.class, intent).setup().get();
            screen.findViewById(R.id.publish).performClick();
            ShootSteps.await("the task used", () -> {
                synchronized (store) {
                    return store.find("linkTasks", "taskId", "task-" + uid) == null;
                }
            });
        }
        Thread.sleep(500);
        List<JsonObject> published;
        synchronized (store) {
            published = store.select("videos", v -> v.get("uid").getAsLong() == uid);
        }
        assertEquals(1, published.size());
        assertEquals("Harbor at dawn", published.get(0).get("title").getAsString());
    }
}
