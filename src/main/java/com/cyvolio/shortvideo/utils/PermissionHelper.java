package com.cyvolio.shortvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks of the record and choose-video screens.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);

        /** Refused for good ("don't ask again"); callers that make no difference hear onDenied. */
        default void onPermanentlyDenied(String permission) {
            onDenied(permission);
        }

        /** The system advises explaining why; callers that make no difference hear onDenied. */
        default void onRationale(String permission) {
            onDenied(permission);
        }
    }

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** Tells the callback whether the permission is held; asking for it is the caller's part. */
    public static void checkPermission(Context context, String permission, PermissionCallback callback) {
        if (lacksPermission(context, permission)) {
            callback.onDenied(permission);
        } else {
            callback.onGranted();
        }
    }

    /**
     * Like checkPermission, but when the permission is missing and was refused before, the system
     * dialog is not shown again and only the callback hears of it.
     */
    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        if (!lacksPermission(activity, permission)) {
            callback.onGranted();
            return;
        }
        callback.onDenied(permission);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }
}
