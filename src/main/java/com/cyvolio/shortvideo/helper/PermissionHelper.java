package com.cyvolio.shortvideo.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;

import cn.sybedor.android.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public interface PermissionDialogListener {

        void onCancelled(DialogInterface dialog);

        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);
    }

    public interface PermissionsCallback {

        void onAllGranted();

        void onShowRationale(String[] deniedPermissions);

        void onDenied(String[] deniedPermissions);

    }

    public interface SinglePermissionCallback {

        void onGranted();

        void onShowRationale(String deniedPermission);

        void onDenied(String deniedPermission);

    }

    public static void requestPermissionsWithCode(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void checkSinglePermission(Activity activity, String permission, SinglePermissionCallback permissionCallback) {
        // shouldShowRationale is false both before the first request and after "don't ask again",
        // so onDenied covers both cases.
        if (isPermissionDenied(activity, permission)) {
            // 判断系统是否需要提示获取权限
            if (shouldShowRationale(activity, permission)) {
                permissionCallback.onShowRationale(permission);
            } else {
                permissionCallback.onDenied(permission);
            }
        } else {
            permissionCallback.onGranted();
        }
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String... permissions) {
        // Uses the same request code 5001 as openAppSettings. Permission results and activity
        // results arrive through different callbacks.
        ActivityCompat.requestPermissions(activity, permissions, 5001);
    }

    public static void checkPermissions(Activity activity, String[] permissions, PermissionsCallback permissionsCallback) {
        String[] deniedPermissions = PermissionHelper.filterDeniedPermissions(activity, permissions);
        // filterDeniedPermissions returns null, not an empty array, when everything is granted.
        if (deniedPermissions != null) {
            for (String deniedPermission : deniedPermissions) {
                // 判断系统是否需要提示用户获取权限
                if (shouldShowRationale(activity, deniedPermission)) {
                    permissionsCallback.onShowRationale(deniedPermissions);
                    return;
                }
            }
            permissionsCallback.onDenied(deniedPermissions);
        } else {
            permissionsCallback.onAllGranted();
        }
    }

    /**
     * listener must be non-null. Cancelling the dialog calls onCancelled, not onNegativeClick.
     */
    public static void showPermissionDeniedDialog(Context context, int titleId, int messageId, final PermissionDialogListener listener) {
        AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(titleId));
        builder.setMessage(context.getString(messageId));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegativeClick(dialog, which);
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositiveClick(dialog, which);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled(dialog);
            }
        });
        builder.show();
    }

    public static boolean shouldShowContactsRationale(Activity activity) {
        String op = AppOpsManagerCompat.permissionToOp(Manifest.permission.READ_CONTACTS);
        // Also true when the contacts app op is set to ignored, even if the runtime rationale flag
        // is false. noteProxyOp records a use of the op for this package.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) ||
                (op != null && AppOpsManagerCompat.noteProxyOp(activity, op, activity.getPackageName())
                        == AppOpsManagerCompat.MODE_IGNORED)) {
            return true;
        }

        return false;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean hasContactsPermission(Context context) {
        // PermissionChecker also consults app ops, so this can report denied where
        // isPermissionDenied reports granted.
        int hasPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ;
        return hasPermission == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    public static String[] filterDeniedPermissions(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                deniedList.add(permission);
            }
        }

        // Returns null when nothing is denied, so callers must check for null.
        return deniedList.size() == 0 ? null : deniedList.toArray(new String[deniedList.size()]);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 5001);
    }

}
