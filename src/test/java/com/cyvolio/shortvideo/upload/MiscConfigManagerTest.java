package com.cyvolio.shortvideo.upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MiscConfigManagerTest {

    @Test
    public void storedOptionsComeBackAndUnknownKeysGetDefaults() {
        MiscConfigManager manager = MiscConfigManager.getInstance(RuntimeEnvironment.getApplication());
        VideoMiscConfig fresh = manager.getConfig("external_config");
        assertFalse(fresh.isOrigin());
        assertEquals("sc", fresh.getUploadMethod());

        manager.save("/sdcard/v.mp4", new VideoMiscConfig("com.tencent.mm", true, true, "ps"));
        VideoMiscConfig byPath = manager.getConfigByPath("/sdcard/v.mp4");
        assertTrue(byPath.isOrigin());
        assertTrue(byPath.isOnlyToFans());
        assertEquals("ps", byPath.getUploadMethod());
    }
}
