package com.cyvolio.shortvideolib.fragment;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.cyvolio.shortvideolib.ShootSteps;
import com.cyvolio.shortvideolib.activity.XlpsActionDiyActivity;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsVideoPreviewActivity;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.view.cutout.XlpsAlbumScanner;
import com.cyvolio.shortvideolib.view.cutout.XlpsCutoutMaskView;
import com.cyvolio.shortvideolib.view.cutout.XlpsPhoto;
import com.google.gson.JsonObject;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.ui.XunleiStickerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.sybedor.android.DeviceMedia;
import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album: the videos and photos of the device's media store, picked on the recorder's "local"
 * tab (a video the server already holds is refused, as file/exists tells) and in the own-effect
 * album.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseVideoFragmentTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        ShootSteps.end();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videosAndPhotosOfTheMediaStoreArePicked() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        long uid = ShootSteps.signIn(server.store());
        File fresh = DeviceMedia.add(app, file("beach.mp4", 3000), 8000);
        File posted = DeviceMedia.add(app, file("party.mp4", 3100), 9000);
        DeviceMedia.add(app, new File("src/test/resources/shortvideoserver/cat.jpg"), 0);
        Store store = server.store();
        synchronized (store) {
            JsonObject video = new JsonObject();
            video.addProperty("videoId", store.nextId("videos", "videoId"));
            video.addProperty("gcid", DeviceUtils.calcGcid(posted.getPath()));
            video.addProperty("uid", uid);
            video.addProperty("status", 1);
            store.table("videos").add(video);
        }

        XunleiStickerActivity recorder = Robolectric.buildActivity(XunleiStickerActivity.class).setup().get();
        View root = recorder.getWindow().getDecorView();
        ShootSteps.tap(root, "本地");
        ShootSteps.tap(root, "00:09");
        ShootSteps.await("told it was uploaded", () -> shadowOf(app).getShownToasts().stream().anyMatch(
                toast -> ShootSteps.text(toast.getView(), app.getString(R.string.xlps_uploaded_tip)) != null));
        assertTrue(shadowOf(recorder).peekNextStartedActivity() == null);

        ShootSteps.tap(root, "00:08");
        XlpsVideoPreviewActivity editor = ShootSteps.next(recorder, XlpsVideoPreviewActivity.class);
        ShotDraft draft = (ShotDraft) editor.getIntent().getSerializableExtra("video_draft");
        assertEquals(fresh.getPath(), draft.mComposeVideoPath);
        assertEquals(8000L, (long) draft.mVideos.get(fresh.getPath()));

        XlpsActionDiyActivity diy = Robolectric.buildActivity(XlpsActionDiyActivity.class).setup().get();
        ShootSteps.tap(diy.getWindow().getDecorView(), "Try it");
        View[] mask = new View[1];
        ShootSteps.await("the album's photo", () -> (mask[0] = ShootSteps.layout(diy.getWindow().getDecorView())
                .findViewById(R.id.xlps_photo_mask_view)) != null);
        mask[0].performClick();
        // The photo opens in the cutout editor.
        ShootSteps.await("the cutout", () -> ShootSteps.text(ShootSteps.layout(diy.getWindow().getDecorView()),
                "Draw around the part you want to cut out") != null);
        assertFalse(diy.isFinishing());
    }

    @Test
    public void aFailedUploadCheckTakesTheSpinnerOffTheList() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShootSteps.signIn(server.store());
        DeviceMedia.add(app, file("beach.mp4", 3000), 8000);

        XunleiStickerActivity recorder = Robolectric.buildActivity(XunleiStickerActivity.class).setup().get();
        View root = recorder.getWindow().getDecorView();
        ShootSteps.tap(root, "本地");
        // The server can't be reached when the video is tapped, so its upload check fails.
        ShadowSystemProperties.override("shortvideo.api.base", "http://127.0.0.1:9/");
        ShootSteps.tap(root, "00:08");
        View spinner = recorder.getSupportFragmentManager().findFragmentById(R.id.fl_upload_container)
                .getView().findViewById(R.id.empty_view);
        ShootSteps.await("the spinner gone", () -> spinner.getVisibility() == View.GONE);
    }

    /** A media-store row with no file path is passed over; the album still gets its photos. */
    @Test
    public void anAlbumRowWithNoPathIsSkipped() throws Exception {
        File photo = DeviceMedia.add(app, new File("src/test/resources/shortvideoserver/cat.jpg"), 0);
        ContentValues row = new ContentValues();
        row.put("_display_name", "lost.jpg");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        List<XlpsPhoto> found = new ArrayList<>();
        new XlpsAlbumScanner().scanAlbum(app, new XlpsAlbumScanner.AlbumScanListener() {
            @Override
            public void onCompleted(List<XlpsPhoto> photos) {
                found.addAll(photos);
            }

            @Override
            public void onScannerFailed() {
                fail("the album scan failed");
            }
        });
        assertEquals(1, found.size());
        assertEquals(photo.getPath(), found.get(0).getPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLoopDrawnInTheCutoutShowsTheMaskAroundIt() {
        XlpsCutoutMaskView mask = new XlpsCutoutMaskView(app);
        mask.layout(0, 0, 400, 400);
        mask.setBoundData(0, 0, 400, 400);
        mask.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // A square traced around the part to keep, the finger lifted near where it began.
        int[][] trace = {{100, 100}, {300, 100}, {300, 300}, {100, 300}, {100, 110}};
        for (int i = 0; i < trace.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == trace.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            mask.dispatchTouchEvent(MotionEvent.obtain(0, i, action, trace[i][0], trace[i][1], 0));
        }

        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(screen));
        // The dark mask covers the picture outside the loop and is cleared inside it.
        assertTrue(Color.alpha(screen.getPixel(20, 20)) > 0);
        assertEquals(0, Color.alpha(screen.getPixel(200, 200)));
    }

    private static File file(String name, int size) throws Exception {
        File file = new File(Files.createTempDirectory("clips").toFile(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }
}
