package com.sensetime.stmobile.ui;

import android.Manifest;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.sybedor.android.R;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XunleiStickerActivityTest {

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
}
