package com.sensetime.stmobile.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the one open camera (android.hardware.Camera) of the recorder: opening and releasing it,
 * preview size and preview start, flash, exposure, zoom and tap-to-focus. Every call is safe while
 * no camera is open.
 */
public class XunleiCameraProxy {

    private static final String TAG = "XunleiCameraProxy";
    /** Side of the focus square around a tap, in the camera's -1000..1000 area units. */
    private static final int FOCUS_AREA_SIZE = 200;

    private final Context mContext;
    private Camera mCamera;
    private int mCameraId = -1;
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private boolean mFlashlightOpen;

    public XunleiCameraProxy(Context context) {
        mContext = context;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /** Opens camera id (releasing the one open before); false when it cannot be opened. */
    public boolean openCamera(int cameraId) {
        releaseCamera();
        try {
            mCamera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, mCameraInfo);
            mCameraId = cameraId;
            Camera.Parameters params = mCamera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                mCamera.setParameters(params);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "open camera " + cameraId + " failed: " + e);
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            mCameraId = -1;
            return false;
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception ignored) {
            }
            mCamera.release();
            mCamera = null;
        }
        mFlashlightOpen = false;
    }

    public boolean isFrontCamera() {
        return mCameraId >= 0 && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The front camera's picture is mirrored. */
    public boolean isFlipHorizontal() {
        return isFrontCamera();
    }

    /** The angle (degrees) the sensor's picture must turn clockwise to stand upright. */
    public int getOrientation() {
        return mCameraId >= 0 ? mCameraInfo.orientation : 0;
    }

    public void setPreviewSize(int width, int height) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewSize(width, height);
            mCamera.setParameters(params);
        } catch (Exception e) {
            Log.e(TAG, "setPreviewSize " + width + "x" + height + " failed: " + e);
        }
    }

    /**
     * The camera's preview sizes, as "WxH", that are among the wanted ones (in the camera's
     * order); all of them when none is wanted.
     */
    public ArrayList<String> getSupportedPreviewSize(String[] wanted) {
        ArrayList<String> result = new ArrayList<>();
        if (mCamera == null) {
            return result;
        }
        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        if (sizes == null) {
            return result;
        }
        List<String> filter = wanted == null ? Collections.<String>emptyList() : java.util.Arrays.asList(wanted);
        for (Camera.Size size : sizes) {
            String name = size.width + "x" + size.height;
            if (filter.isEmpty() || filter.contains(name)) {
                result.add(name);
            }
        }
        return result;
    }

    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback callback) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            if (callback != null) {
                mCamera.setPreviewCallback(callback);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "startPreview failed: " + e);
        }
    }

    public boolean isFlashlightOpen() {
        return mFlashlightOpen;
    }

    /** Turns the torch on or off where the camera has one. */
    public void changeFlashlightStatus(boolean open) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            String mode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                mCamera.setParameters(params);
                mFlashlightOpen = open;
            }
        } catch (Exception e) {
            Log.e(TAG, "flash failed: " + e);
        }
    }

    public int getMaxExposureCompenation() {
        return mCamera != null ? mCamera.getParameters().getMaxExposureCompensation() : 0;
    }

    public int getMinExposureCompenation() {
        return mCamera != null ? mCamera.getParameters().getMinExposureCompensation() : 0;
    }

    public void setExposureCompenation(int value) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            int clamped = Math.max(params.getMinExposureCompensation(),
                    Math.min(params.getMaxExposureCompensation(), value));
            params.setExposureCompensation(clamped);
            mCamera.setParameters(params);
        } catch (Exception e) {
            Log.e(TAG, "exposure failed: " + e);
        }
    }

    public boolean isZoomSupported() {
        return mCamera != null && mCamera.getParameters().isZoomSupported();
    }

    public int getMaxZoom() {
        return mCamera != null ? mCamera.getParameters().getMaxZoom() : 0;
    }

    /** Focuses (and meters) on the tapped point of the preview view. */
    public void setFocuArean(MotionEvent event) {
        if (mCamera == null || event == null) {
            return;
        }
        int viewWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int viewHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        Rect area = focusArea(event.getX(), event.getY(), viewWidth, viewHeight, getOrientation(), isFlipHorizontal());
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(area, 1000));
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.cancelAutoFocus();
            mCamera.setParameters(params);
            mCamera.autoFocus(null);
        } catch (Exception e) {
            Log.e(TAG, "focus failed: " + e);
        }
    }

    /**
     * Maps a view point to a square in the camera's -1000..1000 coordinates, kept inside it. These
     * are the sensor's: the view shows its picture turned clockwise by orientation (degrees) and,
     * when mirrored, flipped left-right, so the point is flipped back and turned back.
     */
    static Rect focusArea(float x, float y, int viewWidth, int viewHeight, int orientation, boolean mirrored) {
        int viewX = (int) (x / Math.max(1, viewWidth) * 2000 - 1000) * (mirrored ? -1 : 1);
        int viewY = (int) (y / Math.max(1, viewHeight) * 2000 - 1000);
        double angle = Math.toRadians(orientation);
        int centerX = (int) Math.round(viewX * Math.cos(angle) + viewY * Math.sin(angle));
        int centerY = (int) Math.round(viewY * Math.cos(angle) - viewX * Math.sin(angle));
        int half = FOCUS_AREA_SIZE / 2;
        int left = Math.max(-1000, Math.min(1000 - FOCUS_AREA_SIZE, centerX - half));
        int top = Math.max(-1000, Math.min(1000 - FOCUS_AREA_SIZE, centerY - half));
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }
}
