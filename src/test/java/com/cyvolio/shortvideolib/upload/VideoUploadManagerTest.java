package com.cyvolio.shortvideolib.upload;

import android.app.Application;
import android.os.Looper;

import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideolib.ShootSteps;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads of an edited video (as XlpsVideoPreviewActivity.doUpload hands it on) that the server
 * refuses, as the app's listener reports them (the main screen shows each code apart).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadManagerTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        ShootSteps.end();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();

    private long signIn() throws Exception {
        long uid = ShootSteps.signIn(server.store());
        RxBus.getInstance().toObservable(UploadResult.class).subscribe(result -> results.add(result.statusCode));
        return uid;
    }

    @Test
    public void refusedUploadsAreReportedWithTheCodesTheAppShows() throws Exception {
        long uid = signIn();
        Store store = server.store();
        synchronized (store) {
            for (int i = 0; i < 20; i++) {
                JsonObject video = new JsonObject();
                video.addProperty("videoId", store.nextId("videos", "videoId"));
                video.addProperty("uid", uid);
                video.addProperty("status", 1);
                video.addProperty("createTime", System.currentTimeMillis() - 3600_000);
                store.table("videos").add(video);
            }
        }
        assertTrue(publish(uid, clip(), "One too many").isEmpty());
        assertEquals(10006, (int) results.get(results.size() - 1));

        synchronized (store) {
            store.find("users", "uid", uid).addProperty("blacklisted", true);
        }
        assertTrue(publish(uid, clip(), "Blocked").isEmpty());
        assertEquals(10001, (int) results.get(results.size() - 1));
    }

    @Test
    public void aPublishedVideoOfTheAlbumStaysOnThePhone() throws Exception {
        long uid = signIn();
        File clip = clip();
        assertEquals(1, publish(uid, clip, "Album clip").size());
        Thread.sleep(500);
        assertTrue(clip.exists());
    }

    private File clip() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        byte[] bytes = new byte[4096];
        new Random().nextBytes(bytes);
        Files.write(clip.toPath(), bytes);
        return clip;
    }

    /** Hands the clip to the upload as the editor does; the videos of UID with TITLE once it ended. */
    private List<JsonObject> publish(long uid, File clip, String title) throws Exception {
        int before = results.size();
        VideoItem item = new VideoItem();
        item.setFileAbsolutePath(clip.getPath());
        item.setFileSize(clip.length());
        item.setModifyTime(clip.lastModified());
        item.setDuration(8000L);
        item.mMethod = "sc1";
        item.mMovingType = "n";
        item.mSpeedsType = "n";
        item.mDiyString = "n";
        item.mVideoFrom = "camera";
        VideoUploadManager.getInstance(app).request(item, title, "cats", "camera");
        long end = System.currentTimeMillis() + 20000;
        while (results.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Store store = server.store();
        synchronized (store) {
            return store.select("videos", v -> v.get("uid").getAsLong() == uid && v.has("title")
                    && title.equals(v.get("title").getAsString()));
        }
    }
}
