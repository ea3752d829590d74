package com.common.voicepermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {

    @Test
    public void tellsTheMakesAndTheOppoR9ButNotItsPlus() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 6");
        assertTrue(DeviceInfoUtil.isXiaoMi());
        assertFalse(DeviceInfoUtil.isHtc());
        assertFalse(DeviceInfoUtil.isOppoR9());

        ShadowBuild.setManufacturer("OPPO");
        ShadowBuild.setModel("OPPO R9m");
        assertTrue(DeviceInfoUtil.isOppoR9());
        ShadowBuild.setModel("OPPO R9 Plus");
        assertFalse(DeviceInfoUtil.isOppoR9());
    }
}
