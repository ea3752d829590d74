package com.sensetime.stmobile.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sybedor.android.DeviceCamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XunleiCameraProxyTest {

    @Test
    public void tapMapsToAFocusSquareKeptInsideTheCameraArea() {
        // the centre of a 1000x2000 view is the camera's 0,0
        assertEquals(new Rect(-100, -100, 100, 100), XunleiCameraProxy.focusArea(500, 1000, 1000, 2000, 0, false));
        // a tap in the corner is pushed back inside -1000..1000
        assertEquals(new Rect(800, 800, 1000, 1000), XunleiCameraProxy.focusArea(1000, 2000, 1000, 2000, 0, false));
        assertEquals(new Rect(-1000, -1000, -800, -800), XunleiCameraProxy.focusArea(0, 0, 1000, 2000, 0, false));
    }

    /** A tap on the screen's top left focuses on the sensor corner shown there: turned 90 on the back, 270 and mirrored on the front. */
    @Test
    public void aTapFocusesWhereTheTurnedPictureShowsIt() {
        DeviceCamera.install();
        XunleiCameraProxy proxy = new XunleiCameraProxy(RuntimeEnvironment.getApplication());
        Rect[] expected = {new Rect(-1000, 800, -800, 1000), new Rect(800, 800, 1000, 1000)};
        for (int id = 0; id < 2; id++) {
            proxy.openCamera(id);
            shadowOf(proxy.getCamera().getParameters()).setMaxNumFocusAreas(1);
            proxy.setFocuArean(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            Camera.Area area = proxy.getCamera().getParameters().getFocusAreas().get(0);
            assertEquals(expected[id], area.rect);
        }
        proxy.releaseCamera();
    }
}
