package com.sensetime.stmobile.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XunleiMediaUtilsTest {

    /** NV12 puts U before V in each chroma pair, NV21 V before U; red has U 85 and V 255. */
    @Test
    public void chromaPairsFollowTheNamedOrder() {
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        byte[] nv12 = XunleiMediaUtils.rgbToNV12(red);
        assertEquals(85, nv12[4] & 0xff);
        assertEquals(255, nv12[5] & 0xff);
        byte[] nv21 = XunleiMediaUtils.rgbToNV21(red);
        assertEquals(255, nv21[4] & 0xff);
        assertEquals(85, nv21[5] & 0xff);
    }
}
