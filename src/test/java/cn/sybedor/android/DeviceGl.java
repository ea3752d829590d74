package cn.sybedor.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's EGL as a GLSurfaceView's thread uses it (a stand-in; Robolectric has no EGL, and
 * the platform's EGL classes are loaded outside its sandbox): the context and the window surface
 * are made and buffers swapped without a fault, so that once the surface is made the thread calls
 * its renderer (created, sized, drawing). Nothing is drawn: Robolectric's GLES20 does nothing.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class DeviceGl {

    @Implementation
    protected void start() {
    }

    @Implementation
    protected boolean createSurface() {
        return true;
    }

    /** No GL object: the app's renderers call GLES20's static methods only. */
    @Implementation
    protected GL createGL() {
        return null;
    }

    @Implementation
    protected int swap() {
        return EGL10.EGL_SUCCESS;
    }

    @Implementation
    protected void destroySurface() {
    }

    @Implementation
    protected void finish() {
    }
}
