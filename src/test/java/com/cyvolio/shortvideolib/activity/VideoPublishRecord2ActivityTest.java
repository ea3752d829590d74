package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.preview.XunleiRecordPreviewActivity;
import com.cyvolio.shortvideolib.fragment.VideoEditThumb2Fragment;
import com.cyvolio.shortvideolib.upload.VideoWorkSpaceConfig;
import com.cyvolio.shortvideolib.utils.ProjectHelper;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupaiui.editor.download.ServerResourceManager;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaiui.utils.AlbumUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older publish screen opens on a recorded Qupai project, and its cover picker picks a frame time;
 * the preview of a project closes when there is none to read.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishRecord2ActivityTest {

    private static final String CONTENT =
            "{\"trackList\":[{\"clipList\":[{\"src\":\"/sdcard/clip1.mp4\",\"durationNano\":12000000000}]}]}";

    @Test
    public void coverPickerReturnsTheTimeOfTheFrameSlidTo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "project/project.json");
        Project project = ProjectHelper.readProject(CONTENT, file.getPath());
        assertTrue(ProjectUtil.writeProject(project, file,
                new VideoSessionClientFactoryImpl().createSessionClient(context, null).getJSONSupport()));
        ShortVideo video = new ShortVideo();
        video.path = "/sdcard/clip1.mp4";
        Intent intent = new Intent(context, VideoPublishRecord2Activity.class)
                .putExtra("short_video", video)
                .putExtra("project", Uri.fromFile(file))
                .putExtra("content", CONTENT)
                .putExtra("key_from", "shoot");
        // The screen re-lays out on every global layout; frames wait for the clock, as on a device.
        ShadowChoreographer.setPaused(true);
        VideoPublishRecord2Activity activity =
                Robolectric.buildActivity(VideoPublishRecord2Activity.class, intent).setup().get();

        activity.findViewById(R.id.xlps_publish_cover_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
        assertTrue(fragment instanceof VideoEditThumb2Fragment);
        assertEquals(View.GONE, activity.findViewById(R.id.baseContainer).getVisibility());

        // Five frames over the strip's width: a touch at 40% of it lands on frame 2 of 5.
        // One layout pass, as the next frame would give it.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        View slide = fragment.getView().findViewById(R.id.videoslice);
        long now = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                slide.getWidth() * 0.4f, slide.getHeight() / 2f, 0));
        fragment.getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.baseContainer).getVisibility());
        assertTrue(activity.mCoverSelected.get());
        Field field = VideoPublishLocal3Activity.class.getDeclaredField("mConfig");
        field.setAccessible(true);
        VideoWorkSpaceConfig config = (VideoWorkSpaceConfig) field.get(activity);
        assertEquals(2, config.getIndex());
        assertEquals(2 * 12000 / 5, config.getCoverOffset());
    }

    @Test
    public void previewWithNoReadableProjectCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XunleiRecordPreviewActivity.class)
                .putExtra("uri", Uri.fromFile(new File("/sdcard/qupai/missing.json")));
        ActivityController<XunleiRecordPreviewActivity> controller =
                Robolectric.buildActivity(XunleiRecordPreviewActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void mvListKeepsItsCacheWhenTheHourlyRefreshFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("edit_resource", Context.MODE_PRIVATE).edit()
                .putString("server_mv", "[{\"id\":5,\"name\":\"Rain\",\"aspectList\":[{\"aspect\":3,\"download\":\"http://mv.example/5.zip\"}]}]")
                .putLong("mv_timestamp", 0L).commit();
        Field instance = ServerResourceManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The refresh fails: the MV server can't be reached.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            assertEquals(1, ServerResourceManager.getInstance(context).loadServerMVList(0.5625F).size());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void albumExportOfAnUnreadableProjectDoesNotCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(activity.getFilesDir(), "unreadable");
        assertTrue(folder.mkdirs());
        SurfaceView display = new SurfaceView(activity);
        display.setLayoutParams(new FrameLayout.LayoutParams(480, 800));

        AlbumUtil.executeWaterExportTask(activity, Uri.fromFile(folder), "", "/sdcard/out.mp4", null, false,
                null, false, display, new FrameLayout(activity), null);
    }
}
