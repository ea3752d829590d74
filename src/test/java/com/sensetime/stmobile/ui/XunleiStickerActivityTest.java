package com.sensetime.stmobile.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.sensetime.stmobile.model.ShotDraft;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.LinkedHashMap;

import cn.sybedor.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XunleiStickerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withItsPermissionsTheRecorderOpensOnItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<XunleiStickerActivity> controller = Robolectric.buildActivity(XunleiStickerActivity.class);
        XunleiStickerActivity activity = controller.setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.findViewById(R.id.xunlei_activity_xunelei_sticker));
        View recorder = activity.findViewById(R.id.xunlei_sticker_view);
        assertNotNull(recorder);
        assertNotNull(activity.findViewById(R.id.long_press_preview_control));
        assertNotNull(activity.findViewById(R.id.speed_ctrl_layout));
    }

    @Test
    public void backDuringACountdownLeavesTheClosedFrameTipHidden() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The countdown's ring plays, as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File clip = folder.newFile("clip1.mp4");
        ShotDraft draft = new ShotDraft();
        draft.mVideos = new LinkedHashMap<>();
        draft.mVideos.put(clip.getPath(), 4000L);
        Intent intent = new Intent(app, XunleiStickerActivity.class).putExtra(XunleiStickerActivity.VIDEO_DRAFT, draft);
        XunleiStickerActivity activity = Robolectric.buildActivity(XunleiStickerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The frame tip is closed; a countdown hides it, and backing out of the countdown keeps it so.
        activity.findViewById(R.id.xunlei_countdownSwitch).performClick();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xlps_video_last_frame).getVisibility());
    }
}
