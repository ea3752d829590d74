package com.cyvolio.shortvideolib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cyvolio.shortvideolib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks (Android 6 on): run the work when granted, otherwise tell the
 * caller whether the user has already refused once, and offer the app's settings page.
 */
public class PermissionHelper {

    /** Outcome of a check of one permission. */
    public interface CheckTipCallback {
        void onPermissionGranted();

        /** The user refused before; asking again is the caller's choice. */
        void onUserOnceDenied(String permission);

        /** Not granted and never refused: the caller should ask for it. */
        void onPermissionDenied(String permission);
    }

    /** Outcome of a check of several permissions; the arrays hold the missing ones. */
    public interface CheckTipCallback2 {
        void onPermissionGranted();

        void onUserOnceDenied(String[] permissions);

        void onPermissionDenied(String[] permissions);
    }

    public static boolean needCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permissions of the list that aren't granted (empty when all are).
     */
    public static String[] lackPermissions(Context context, String[] permissions) {
        List<String> lacks = new ArrayList<String>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (lacksPermission(context, permission)) {
                    lacks.add(permission);
                }
            }
        }
        return lacks.toArray(new String[lacks.size()]);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void doWithPermissionChecked(Activity activity, String permission, CheckTipCallback callback) {
        if (!needCheckPermission() || !lacksPermission(activity, permission)) {
            callback.onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onUserOnceDenied(permission);
        } else {
            callback.onPermissionDenied(permission);
        }
    }

    public static void doWithPermissionChecked(Activity activity, String[] permissions, CheckTipCallback2 callback) {
        String[] lacks = needCheckPermission() ? lackPermissions(activity, permissions) : new String[0];
        if (lacks.length == 0) {
            callback.onPermissionGranted();
            return;
        }
        for (String permission : lacks) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onUserOnceDenied(lacks);
                return;
            }
        }
        callback.onPermissionDenied(lacks);
    }

    /**
     * Tells the user which permissions are missing and offers the app's settings page; with
     * finishOnCancel the screen closes when the user declines.
     */
    public static void showPermSetDialog(final Activity activity, final boolean finishOnCancel, String[] permissions) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StringBuilder names = new StringBuilder();
        if (permissions != null) {
            for (String permission : permissions) {
                if (names.length() > 0) {
                    names.append('\n');
                }
                names.append(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.xlps_perm_set_title)
                .setMessage(activity.getString(R.string.xlps_perm_set_message, names.toString()))
                .setPositiveButton(R.string.xlps_perm_set_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }
}
