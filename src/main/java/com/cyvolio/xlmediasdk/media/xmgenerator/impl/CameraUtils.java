package com.cyvolio.xlmediasdk.media.xmgenerator.impl;

import android.hardware.Camera;
import android.util.Log;

/**
 * Camera helpers.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";

    /**
     * Sets the camera's preview size to width x height when the camera has it; otherwise to the
     * supported size closest in area (the camera's preferred one when it names one and nothing
     * closer is found).
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
        if (ppsfv != null) {
            Log.d(TAG, "Camera preferred preview size for video is " + ppsfv.width + "x" + ppsfv.height);
        }
        Camera.Size best = null;
        long wanted = (long) width * height;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                parms.setPreviewSize(width, height);
                return;
            }
            long diff = Math.abs((long) size.width * size.height - wanted);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        Log.w(TAG, "Unable to set preview size to " + width + "x" + height);
        if (best != null) {
            parms.setPreviewSize(best.width, best.height);
        } else if (ppsfv != null) {
            parms.setPreviewSize(ppsfv.width, ppsfv.height);
        }
    }
}
