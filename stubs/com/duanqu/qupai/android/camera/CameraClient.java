/* Stand-in for the closed Qupai video SDK (camera client), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.android.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.duanqu.qupai.render.NativeBeautyRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's camera session. The stand-in keeps the requested settings and surfaces, but has no
 * native capture session: no device ever attaches, so no frames or capture updates are reported.
 */
public class CameraClient {

    public interface Callback {
        void onCaptureUpdate(CameraClient client);

        void onDeviceAttach(CameraClient client);

        void onDeviceDetach(CameraClient client);

        void onFrameBack(CameraClient client);

        void onSessionAttach(CameraClient client);

        void onSessionDetach(CameraClient client);
    }

    /** The capture settings of the session. */
    public static class SessionRequest {
        public int jpeg_quality = 90;
        public int mExposureCompensation;
        public boolean videoStabilization = true;
        public Size previewSize;
    }

    private final SessionRequest sessionRequest = new SessionRequest();
    private final List<CameraSurfaceController> surfaces = new ArrayList<>();
    private Callback callback;
    private NativeBeautyRenderer renderer;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String flashMode;
    private float zoom = 1f;
    private int contentWidth;
    private int contentHeight;
    private boolean previewing;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRendererCallback(NativeBeautyRenderer renderer) {
        this.renderer = renderer;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public void setCameraFacing(int facing) {
        this.facing = facing;
    }

    /** Switches to the other camera; -1 when there is no other one. */
    public int nextCamera() {
        if (getCameraCount() < 2) {
            return -1;
        }
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        return facing;
    }

    /** 0 when the mode was taken, -1 when the (absent) device cannot do it. */
    public int setFlashMode(String mode) {
        if (mode == null || Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
            return 0;
        }
        return -1;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public void setPreviewSize(Size size) {
        sessionRequest.previewSize = size;
    }

    public SessionRequest getSessionRequest() {
        return sessionRequest;
    }

    public void invalidateCaptureSession() {
    }

    public CameraSurfaceController addSurface(SurfaceHolder holder) {
        CameraSurfaceController controller = new CameraSurfaceController(holder);
        surfaces.add(controller);
        return controller;
    }

    public void removeSurface(SurfaceHolder holder) {
        for (int i = surfaces.size() - 1; i >= 0; i--) {
            if (surfaces.get(i).getHolder() == holder) {
                surfaces.remove(i);
            }
        }
    }

    /** Focus needs a live device: refused (false). */
    public boolean autoFocus(float x, float y, CameraSurfaceController controller) {
        return false;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void onDestroy() {
        previewing = false;
        surfaces.clear();
        callback = null;
    }
}
