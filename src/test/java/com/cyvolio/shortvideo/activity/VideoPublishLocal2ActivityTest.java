package com.cyvolio.shortvideo.activity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import com.cyvolio.shortvideo.fragment.VideoEditMiscFragment;
import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.upload.MiscConfigManager;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.ShootSteps;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The publish screen of a video the app recorded: Publish sends it through the storage SDK to the
 * server, which holds its bytes and stands it published.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishLocal2ActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        ShootSteps.end();
    }

    @Test
    public void publishSendsTheRecordingAndTheServerStandsItPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudDrive.connect(ConnectivityManager.TYPE_WIFI);
        Store store = server.store();
        long uid = ShootSteps.signIn(store);
        File clip = File.createTempFile("take", ".mp4");
        byte[] bytes = new byte[5000];
        new Random().nextBytes(bytes);
        Files.write(clip.toPath(), bytes);
        // As the app's camera screen leaves its take (CameraPreviewActivity.saveVideoItem).
        long time = System.currentTimeMillis();
        new VideoItemDataUtils(VideoItem.class).insert(new VideoItem(time, "" + time, app.getPackageName(),
                app.getPackageName(), clip.getPath(), clip.getPath(), time, clip.length(), 6L));

        ShortVideo video = new ShortVideo();
        video.gcid = "" + time;
        video.videoUrl = clip.getPath();
        video.path = clip.getPath();
        video.length = 6;
        Intent intent = new Intent(app, VideoPublishLocal2Activity.class).putExtra("short_video", video).putExtra("topic", "harbor");
        VideoPublishLocal2Activity screen = Robolectric.buildActivity(VideoPublishLocal2Activity.class, intent).setup().get();
        ShootSteps.await("the publish button", () -> screen.findViewById(R.id.publish).isEnabled());
        screen.findViewById(R.id.publish).performClick();

        List<JsonObject>[] published = new List[1];
        ShootSteps.await("the video published", () -> {
            synchronized (store) {
                published[0] = store.select("videos", v -> v.get("uid").getAsLong() == uid);
            }
            return !published[0].isEmpty();
        });
        JsonObject row = published[0].get(0);
        assertEquals("" + time, row.get("gcid").getAsString());
        assertEquals(1, row.get("status").getAsInt());
        assertArrayEquals(bytes, Files.readAllBytes(store.file(row.get("file").getAsString()).toPath()));
    }

    @Test
    public void aTopicTypedInTheEditorHeadsTheTitle() throws Exception {
        ShortVideo video = new ShortVideo();
        video.path = video.videoUrl = File.createTempFile("take", ".mp4").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishLocal2Activity.class)
                .putExtra("short_video", video);
        VideoPublishLocal2Activity screen = Robolectric.buildActivity(VideoPublishLocal2Activity.class, intent).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.title);
        screen.findViewById(R.id.topic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(android.R.id.input)).setText("sunset");
        screen.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("#sunset#", title.getText().toString());
    }

    @Test
    public void theSettingsStepWithoutAConfigShowsTheVideosStoredOne() throws Exception {
        ShortVideo video = new ShortVideo();
        video.path = video.videoUrl = File.createTempFile("take", ".mp4").getPath();
        MiscConfigManager.getInstance(RuntimeEnvironment.getApplication())
                .save(video.path, new VideoMiscConfig("", true, false, ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishLocal2Activity.class)
                .putExtra("short_video", video);
        VideoPublishLocal2Activity screen = Robolectric.buildActivity(VideoPublishLocal2Activity.class, intent).setup().get();
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_content, VideoEditMiscFragment.newInstance(video, null, 103)).commitNow();
        assertTrue(((CompoundButton) screen.findViewById(R.id.origin_checkbox)).isChecked());
    }
}
