package com.sensetime.stmobile.camera;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XunleiCameraProxyTest {

    @Test
    public void tapMapsToAFocusSquareKeptInsideTheCameraArea() {
        // the centre of a 1000x2000 view is the camera's 0,0
        assertEquals(new Rect(-100, -100, 100, 100), XunleiCameraProxy.focusArea(500, 1000, 1000, 2000));
        // a tap in the corner is pushed back inside -1000..1000
        assertEquals(new Rect(800, 800, 1000, 1000), XunleiCameraProxy.focusArea(1000, 2000, 1000, 2000));
        assertEquals(new Rect(-1000, -1000, -800, -800), XunleiCameraProxy.focusArea(0, 0, 1000, 2000));
    }
}
