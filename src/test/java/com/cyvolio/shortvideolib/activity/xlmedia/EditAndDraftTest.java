package com.cyvolio.shortvideolib.activity.xlmedia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import com.common.XunleiRecorderStateHelper;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.shortvideo.upload.event.UploadProgress;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideo.video.model.LoadState;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.ShootSteps;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.XlpsDraftActivity;
import com.cyvolio.shortvideolib.activity.XlpsLocationActivity;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.google.gson.JsonObject;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.recoder.draft.XlpsDraftDBHelper;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.sensetime.stmobile.utils.DraftUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import cn.sybedor.android.DeviceMedia;
import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor over a video of the album: its place from the server's universities near the GPS
 * fix (after the coordinate is reported), its topic from the server's hot topics; saved as a
 * draft, which the Me tab's draft row finds and the draft box opens again; published, rendered
 * and sent to the server, which holds its bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAndDraftTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        ShootSteps.end();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private long uid;
    private byte[] clip;

    @Test
    public void placeAndTopicComeFromTheServer() throws Exception {
        XlpsVideoPreviewActivity editor = editor();
        View root = editor.getWindow().getDecorView();
        // The nearest of the server's universities is the video's place, its name cut by the editor.
        ShootSteps.await("the place", () -> ShootSteps.text(root, "Lakesi...") != null);
        Store store = server.store();
        synchronized (store) {
            JsonObject at = store.table("coordinates").get(store.table("coordinates").size() - 1);
            assertEquals(31.2304, at.get("lat").getAsDouble(), 1e-6);
        }
        editor.findViewById(R.id.xlps_publish_location).performClick();
        XlpsLocationActivity places = ShootSteps.next(editor, XlpsLocationActivity.class);
        View list = places.getWindow().getDecorView();
        ShootSteps.await("both places", () -> ShootSteps.text(ShootSteps.layout(list), "Lakeside College") != null
                && ShootSteps.text(list, "Old Town Institute") != null);

        editor.findViewById(R.id.topic).performClick();
        ShootSteps.tap(root, "sunsets");
        ShootSteps.await("the topic", () -> ShootSteps.text(root, "suns...") != null);
    }

    @Test
    public void aTypedTopicMatchingATagIsOffered() throws Exception {
        XlpsVideoPreviewActivity editor = editor();
        View root = editor.getWindow().getDecorView();
        editor.findViewById(R.id.topic).performClick();
        ShootSteps.await("the topic screen", () -> editor.findViewById(R.id.xlps_topic_input_et) != null);
        ((EditText) editor.findViewById(R.id.xlps_topic_input_et)).setText("suns");
        // The server's tags that match the typed text are offered, each as a "#tag#" item.
        ShootSteps.await("the matching tag", () -> ShootSteps.text(root, "#sunsets#") != null);
        ShootSteps.tap(root, "#sunsets#");
        ShootSteps.await("the topic", () -> ShootSteps.text(root, "suns...") != null);
    }

    @Test
    public void aSavedDraftIsListedAndOpensAgain() throws Exception {
        XlpsVideoPreviewActivity editor = editor();
        View root = editor.getWindow().getDecorView();
        editor.findViewById(R.id.topic).performClick();
        ShootSteps.tap(root, "sunsets");
        editor.findViewById(R.id.xlps_save_to_draft).performClick();
        ShootSteps.await("the draft saved", editor::isFinishing);

        // The Me tab's list asks for the drafts; the first one's video heads it.
        List<LoadState> states = new ArrayList<>();
        RxBus.getInstance().toObservable(LoadState.class).subscribe(states::add);
        UploadSdkHelper.loadDraft(true, true);
        ShootSteps.await("the drafts loaded", () -> !states.isEmpty());
        assertNotNull(states.get(0).video);

        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        UploadSdkHelper.openDraft(me);
        XlpsDraftActivity box = ShootSteps.next(me, XlpsDraftActivity.class);
        View drafts = box.getWindow().getDecorView();
        ShootSteps.await("the draft listed", () -> ShootSteps.text(ShootSteps.layout(drafts), "#sunsets") != null);
        box.findViewById(R.id.xlps_draft_edit).performClick();
        XlpsVideoPreviewActivity again = ShootSteps.next(box, XlpsVideoPreviewActivity.class);
        ShootSteps.await("the draft's topic", () -> ShootSteps.text(again.getWindow().getDecorView(), "suns...") != null);
    }

    @Test
    public void aFilterSwipedOnTheVideoIsKeptInTheDraft() throws Exception {
        XlpsVideoPreviewActivity editor = editor();
        View root = editor.getWindow().getDecorView();
        // The app's filters (its assets, copied at the SDK's start) follow "无" in the strip.
        ShootSteps.await("the filters listed", () -> ShootSteps.text(ShootSteps.layout(root), "黑白") != null
                && ShootSteps.text(root, "暖色") != null && ShootSteps.text(root, "冷色") != null);
        ShootSteps.swipe(editor.findViewById(R.id.filter));
        ShootSteps.swipe(editor.findViewById(R.id.filter));
        String chosen = ((TextView) editor.findViewById(R.id.filterName)).getText().toString();
        assertTrue(chosen, Arrays.asList("黑白", "暖色", "冷色").contains(chosen));
        editor.findViewById(R.id.xlps_save_to_draft).performClick();
        ShootSteps.await("the draft saved", editor::isFinishing);

        List<ShotDraft> drafts = new ArrayList<>();
        DraftUtil.loadSavedDraft(drafts::addAll);
        ShootSteps.await("the drafts loaded", () -> !drafts.isEmpty());
        assertEquals(1, drafts.get(0).mFilterId);
    }

    @Test
    public void closeLeavesTheEditor() throws Exception {
        XlpsVideoPreviewActivity editor = editor();
        editor.findViewById(R.id.close).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void publishRendersTheEditAndTheServerHoldsItsBytes() throws Exception {
        XlpsVideoPreviewActivity editor = editor();
        View root = editor.getWindow().getDecorView();
        List<Integer> progress = new ArrayList<>();
        List<Integer> results = new ArrayList<>();
        RxBus.getInstance().toObservable(UploadProgress.class).subscribe(shown -> progress.add(shown.progress));
        RxBus.getInstance().toObservable(UploadResult.class).subscribe(result -> results.add(result.statusCode));
        editor.findViewById(R.id.topic).performClick();
        ShootSteps.tap(root, "sunsets");
        editor.findViewById(R.id.publish).performClick();
        ShootSteps.await("the upload's end", () -> !results.isEmpty());

        assertEquals("[0]", results.toString());
        // Over the storage SDK's form limit the clip goes in chunks, its progress told after each.
        assertTrue(progress.toString(), progress.stream().anyMatch(percent -> percent > 0 && percent < 100));
        Store store = server.store();
        synchronized (store) {
            List<JsonObject> published = store.select("videos", v -> v.get("uid").getAsLong() == uid && v.has("file"));
            assertEquals(1, published.size());
            assertEquals("sunsets", published.get(0).get("topic").getAsString());
            assertArrayEquals(clip, Files.readAllBytes(store.file(published.get(0).get("file").getAsString()).toPath()));
        }
    }

    @Test
    public void aFailedUploadIsNotSentAgainOnceSignedOutAndTheBoxStaysUsable() throws Exception {
        ShootSteps.signIn(server.store());
        File dir = Files.createTempDirectory("failed").toFile();
        File clip = new File(dir, "clip.mp4");
        File export = new File(dir, "export.mp4");
        Files.write(clip.toPath(), new byte[1024]);
        Files.write(export.toPath(), new byte[1024]);
        ShotDraft draft = new ShotDraft();
        draft.mType = 2;
        draft.mDraftType = 2;
        draft.mVideos = new LinkedHashMap<>();
        draft.mVideos.put(clip.getPath(), 7000L);
        draft.mExportPath = export.getPath();
        draft.mUploadType = ShotDraft.UPLOAD_TYPE_FAILED;
        boolean[] saved = new boolean[1];
        DraftUtil.saveShotDraft(draft, ok -> saved[0] = ok);
        ShootSteps.await("the draft saved", () -> saved[0]);

        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        UploadSdkHelper.openDraft(me);
        XlpsDraftActivity box = ShootSteps.next(me, XlpsDraftActivity.class);
        View drafts = box.getWindow().getDecorView();
        ShootSteps.await("the draft listed", () -> ShootSteps.text(ShootSteps.layout(drafts), "重新发布") != null);
        // The recording SDK's login ends while the box is open; publishing again needs a login.
        XunleiShortVideoSdk.clearLoginInfo();
        box.findViewById(R.id.xlps_draft_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(XunleiRecorderStateHelper.getInstance().getUploadingDraft().containsKey(export.getPath()));
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.xl_toast_txt);
        assertEquals("您还没登录，请先登录！", tip.getText().toString());
        // The box is not left loading: back still closes it.
        box.onBackPressed();
        assertTrue(box.isFinishing());
    }

    @Test
    public void aSplitScreenDraftWhoseFirstStageFailsToComposeLeavesTheBoxUsable() throws Exception {
        ShootSteps.signIn(server.store());
        File dir = Files.createTempDirectory("split").toFile();
        ShotDraft draft = new ShotDraft();
        draft.mDraftType = 2;
        draft.mVideos = new LinkedHashMap<>();
        for (String name : Arrays.asList("part1.mp4", "part2.mp4")) {
            File part = new File(dir, name);
            Files.write(part.toPath(), new byte[1024]);
            draft.mVideos.put(part.getPath(), 3000L);
        }
        // Left in its second stage, the draft composes its first stage again before recording.
        draft.mScreenMode = ShotDraft.SCREEN_MODE_UD;
        draft.mScreenState = ShotDraft.SCREEN_STATE_SECOND;
        boolean[] saved = new boolean[1];
        DraftUtil.saveShotDraft(draft, ok -> saved[0] = ok);
        ShootSteps.await("the draft saved", () -> saved[0]);
        // A file holds the name of the recorder's temp folder: that compose cannot be written.
        File temp = new File(SdkConfig.getRecorderPath(), "temp_video");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());

        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        UploadSdkHelper.openDraft(me);
        XlpsDraftActivity box = ShootSteps.next(me, XlpsDraftActivity.class);
        View drafts = box.getWindow().getDecorView();
        ShootSteps.await("the draft listed", () -> ShootSteps.layout(drafts).findViewById(R.id.xlps_draft_edit) != null);
        box.findViewById(R.id.xlps_draft_edit).performClick();
        // The box is not left loading: back closes it.
        ShootSteps.await("the box loading no more", () -> box.findViewById(R.id.xlps_draft_loadingview_ly).getVisibility() != View.VISIBLE);
        temp.delete();
        box.onBackPressed();
        assertTrue(box.isFinishing());
    }

    @Test
    public void aDraftWithLocalMusicSavedTwiceKeepsOneMusicRow() throws Exception {
        ShootSteps.signIn(server.store());
        ShotDraft draft = new ShotDraft();
        draft.mType = 2;
        draft.mDraftType = 2;
        draft.mVideos = new LinkedHashMap<>();
        draft.mVideos.put("/sdcard/DCIM/clip.mp4", 7000L);
        MusicInfo song = new MusicInfo();
        song.url = "/sdcard/Music/My Song.mp3";
        song.localPath = song.url;
        song.setFrom(MusicInfo.MusicFrom.LOCAL);
        draft.mMusicInfo = song;
        long before = musicRows();
        for (int i = 0; i < 2; i++) {
            boolean[] saved = new boolean[1];
            DraftUtil.saveShotDraft(draft, ok -> saved[0] = ok);
            ShootSteps.await("the draft saved", () -> saved[0]);
        }
        assertEquals(before + 1, musicRows());
    }

    @Test
    public void savingADraftWithLocalMusicAgainLeavesAnotherDraftsLocalMusic() throws Exception {
        ShootSteps.signIn(server.store());
        File clip = new File(Files.createTempDirectory("clips").toFile(), "clip.mp4");
        Files.write(clip.toPath(), new byte[1024]);
        ShotDraft first = localMusicDraft(clip, "/sdcard/Music/First.mp3");
        ShotDraft second = localMusicDraft(clip, "/sdcard/Music/Second.mp3");
        for (ShotDraft draft : Arrays.asList(first, second, first)) {
            boolean[] saved = new boolean[1];
            DraftUtil.saveShotDraft(draft, ok -> saved[0] = ok);
            ShootSteps.await("the draft saved", () -> saved[0]);
        }
        List<ShotDraft> drafts = new ArrayList<>();
        DraftUtil.loadSavedDraft(drafts::addAll);
        ShootSteps.await("the drafts loaded", () -> !drafts.isEmpty());
        ShotDraft loaded = drafts.stream().filter(draft -> draft.mId == second.mId).findFirst().orElse(null);
        assertNotNull(loaded);
        assertNotNull(loaded.mMusicInfo);
        assertEquals("/sdcard/Music/Second.mp3", loaded.mMusicInfo.url);
    }

    private static ShotDraft localMusicDraft(File clip, String song) throws InterruptedException {
        Thread.sleep(2); // drafts are told apart by their creation time
        ShotDraft draft = new ShotDraft();
        draft.mType = 2;
        draft.mDraftType = 2;
        draft.mVideos = new LinkedHashMap<>();
        draft.mVideos.put(clip.getPath(), 7000L);
        draft.mMusicInfo = new MusicInfo();
        draft.mMusicInfo.url = song;
        draft.mMusicInfo.localPath = song;
        draft.mMusicInfo.setFrom(MusicInfo.MusicFrom.LOCAL);
        return draft;
    }

    /** The music rows of the database that DraftUtil saves to (the one of the SDK's context). */
    private long musicRows() {
        SQLiteDatabase db = new XlpsDraftDBHelper(XunleiShortVideoSdkImpl.getApplicationContext()).getReadableDatabase();
        try (Cursor rows = db.rawQuery("SELECT COUNT(*) FROM xlps_music", null)) {
            rows.moveToFirst();
            return rows.getLong(0);
        } finally {
            db.close();
        }
    }

    /** The editor, opened from the recorder's local tab on a video of the album, the device's GPS on. */
    private XlpsVideoPreviewActivity editor() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        CloudDrive.connect(ConnectivityManager.TYPE_WIFI);
        Store store = server.store();
        uid = ShootSteps.signIn(store);
        synchronized (store) {
            store.table("universities").add(place(4001, "Old Town Institute", 31.2500, 121.4900));
            store.table("universities").add(place(4002, "Lakeside College", 31.2310, 121.4740));
            JsonObject video = new JsonObject();
            video.addProperty("videoId", store.nextId("videos", "videoId"));
            video.addProperty("uid", uid);
            video.addProperty("topic", "sunsets");
            video.addProperty("status", 1);
            // posted a moment ago: the app asks for the topics begun before the device's time, the
            // latest first (other tests' topics of the shared server come after it)
            video.addProperty("createTime", System.currentTimeMillis() - 1000);
            store.table("videos").add(video);
        }
        File clip = new File(Files.createTempDirectory("clips").toFile(), "harbor.mp4");
        this.clip = new byte[600 * 1024];
        new Random().nextBytes(this.clip);
        Files.write(clip.toPath(), this.clip);
        DeviceMedia.add(app, clip, 7000);
        XunleiStickerActivity recorder = Robolectric.buildActivity(XunleiStickerActivity.class).setup().get();
        ShootSteps.tap(recorder.getWindow().getDecorView(), "本地");
        ShootSteps.tap(recorder.getWindow().getDecorView(), "00:07");
        XlpsVideoPreviewActivity editor = ShootSteps.next(recorder, XlpsVideoPreviewActivity.class);
        assertTrue(editor.isVideoFromLocal());
        return editor;
    }

    private static JsonObject place(int code, String name, double lat, double lng) {
        JsonObject row = new JsonObject();
        row.addProperty("locationCode", code);
        row.addProperty("locationName", name);
        row.addProperty("lat", lat);
        row.addProperty("lng", lng);
        return row;
    }
}
