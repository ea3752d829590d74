/*
 * Launch screen that asks for permissions, initialises analytics and SDKs, and then chooses the
 * next screen. onCreate builds requestedPermissions from requiredPermissions plus two location
 * permissions and calls requestPermissions. When no required permission stays denied, the flow
 * runs initSdk and then proceedToNextScreen. A denied required permission shows a toast and
 * finishes after 300 ms. Navigation goes through messageHandler codes, and the usual codes 0 and 2
 * both reach close(), which plays a downloaded opening video or falls through to setupStatusBar
 * and the main screen.
 */
package com.cyvolio.shortvideo.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.analytics.HubbleAgent;
import com.cyvolio.android.shortvideo.ShortVideoInterface;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.operation.open.Opening;
import com.cyvolio.shortvideo.operation.open.OpeningManager;
import com.cyvolio.shortvideo.service.FileDownloadService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends BaseActivity implements Permissions {

    /**
     * Static, and rebuilt on every onCreate.
     */
    private static String[] requestedPermissions;
    /**
     * Delay in milliseconds before the navigation message is handled.
     */
    public static int SPLASH_DELAY = 1000;
    /**
     * Holds only the required permissions. A denial counts as blocking only if the permission is
     * in this list, so denied location permissions never block startup.
     */
    private ArrayList<String> permissionList;
    /**
     * Message codes: 0 and 2 run close(), 1 starts login, 3 opens a forwarded intent, 4 finishes,
     * and 5 opens the main screen unless navigationBlocked is set.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    close();
                    break;
                case 1:
                    isHuaweiDevice();
                    break;
                case 2:
                    close();
                    break;
                case 3:
                    handleNoticeIntent((Intent) message.obj);
                    break;
                case 4:
                    finish();
                    break;
                case 5:
                    if (!navigationBlocked) {
                        setupStatusBar();
                        mainScreenShown = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean navigationBlocked;
    private boolean mainScreenShown;

    /**
     * Linear scan of permissionList. A null permission always returns false.
     */
    private boolean isRequiredPermission(String permission) {
        for (String requiredPermission : permissionList) {
            if (permission != null && permission.equals(requiredPermission)) return true;
        }
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Starts the intent only if it resolves to an activity in this app's own package. The resolved
     * component is pinned and the URI grant flags are stripped first. The splash finishes whether
     * or not anything was started.
     */
    public void handleNoticeIntent(Intent value) {
        if (value != null) {
            ComponentName component = value.resolveActivity(getPackageManager());
            if (component != null && getPackageName().equals(component.getPackageName())) {
                value.setComponent(component);
                value.setFlags(value.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                startActivity(value);
            }
        }
        finish();
    }


    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected boolean useTintStatusBar() {
        return false;
    }

    /**
     * Makes sure the bundled default opening (id "-1") is saved when the assets folder "opening"
     * contains openvideo.mp4. It then walks the sorted openings, starting downloads for any not
     * yet downloaded. It stops at the first downloaded one that is currently valid and has either
     * startMethod 1, or startMethod 2 and has not been played. Openings after that one are neither
     * checked nor downloaded in this pass.
     */
    public void close() {
        Opening opening = null;
        OpeningManager manager = OpeningManager.getInstance(getApplicationContext());
        if (!manager.hasOpening("-1")) {
            boolean hasDefaultOpening = false;
            try {
                // A failure listing the assets is ignored and treated as having no default
                // opening.
                String[] assets = getApplicationContext().getAssets().list("opening");
                if (assets != null && assets.length > 0)
                    for (String asset : assets) {
                        if ("openvideo.mp4".equals(asset)) {
                            hasDefaultOpening = true;
                            break;
                        }
                    }
            } catch (IOException ignored) {
            }
            if (hasDefaultOpening) {
                Opening defaultOpening = Opening.buildDefault();
                manager.save(defaultOpening);
            }
        }
        List<Opening> openings = manager.getSortedOpenings();
        if (openings != null && openings.size() > 0) {
            for (Opening candidate : openings) {
                if (!candidate.isDownloaded()) {
                    FileDownloadService.start(getApplicationContext(), candidate);
                } else if ((candidate.isCurrentValid() && candidate.startMethod == 1)
                        || (candidate.isCurrentValid() && candidate.startMethod == 2 && !candidate.isPlayed)) {
                    opening = candidate;
                    break;
                }
            }
        }
        // Runs whether or not an opening was chosen.
        manager.syncOpenings();
        if (opening != null) {
            OpeningActivity.start(this, opening);
            finish();
        } else {
            setupStatusBar();  //go to main activity
        }
    }

    /**
     * Opens login with -1 and an empty string, then finishes so Back does not return to the
     * splash.
     */
    public void isHuaweiDevice() {
        LoginActivity.startLoginFromActivity(this, -1, "");
        finish();
    }

    /**
     * Opens the main screen and finishes the splash.
     */
    public void setupStatusBar() {
        openActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5001:
                //检查权限
                String[] deniedPermissions = PermissionHelper.filterDeniedPermissions(this, requiredPermissions);
                if (deniedPermissions != null) {
                    // The names are joined with a trailing "、", and then requiredPermissions[0]
                    // and [1] are replaced by localized labels. The last character is cut and the
                    // tip is appended. For example, both denied gives "P0、P1、", then
                    // "storage、phone、", then "storage、phone" plus the tip. This needs at least two
                    // entries in requiredPermissions.
                    String permissionNotGranted = "";
                    for (String deniedPermission : deniedPermissions) {
                        permissionNotGranted += deniedPermission + "、";
                    }

                    permissionNotGranted = permissionNotGranted.replace(requiredPermissions[0], getString(R.string.storage));
                    permissionNotGranted = permissionNotGranted.replace(requiredPermissions[1], getString(R.string.phone));
                    permissionNotGranted = permissionNotGranted.substring(0, permissionNotGranted.length() - 1) + getString(R.string.permission_not_granted_tip);
                    showToast(permissionNotGranted);
                    // Code 4 finishes the splash after 300 ms, leaving time for the toast to
                    // appear.
                    messageHandler.sendEmptyMessageDelayed(4, 300);
                } else {
                    initSdk();
                    proceedToNextScreen();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestedPermissions has the required permissions first, followed by the two location
        // permissions in the last two slots.
        permissionList = new ArrayList<>();
        permissionList.addAll(Arrays.asList(requiredPermissions));
        requestedPermissions = new String[permissionList.size() + 2];
        int index = 0;
        for (String permission : permissionList) {
            requestedPermissions[index] = permission;
            index++;
        }
        requestedPermissions[index] = Manifest.permission.ACCESS_COARSE_LOCATION;
        requestedPermissions[index + 1] = Manifest.permission.ACCESS_FINE_LOCATION;
        requestPermissions();
    }


    @Override
    protected void onDestroy() {
        // Drops pending delayed messages so no navigation or finish runs after destroy.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5001:
                String permissionNotGranted = "";
                boolean needShowToast = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (isRequiredPermission(permissions[i])) {
                            permissionNotGranted += permissions[i] + "、";
                            needShowToast = true;
                        }
                    }
                }

                // With no required permission denied, startup continues even if location was
                // refused.
                if (needShowToast) {
                    permissionNotGranted = permissionNotGranted.replace(requiredPermissions[0], getString(R.string.storage));
                    permissionNotGranted = permissionNotGranted.replace(requiredPermissions[1], getString(R.string.phone));
                    permissionNotGranted = permissionNotGranted.substring(0, permissionNotGranted.length() - 1) + getString(R.string.permission_not_granted_tip);
                    showToast(permissionNotGranted);
                    messageHandler.sendEmptyMessageDelayed(4, 300);
                } else {
                    initSdk();
                    proceedToNextScreen();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Cancelling the dialog rechecks the required permissions and either continues or toasts and
     * finishes. Positive opens the app's system settings. Negative dismisses the dialog and
     * finishes.
     */
    private void showPermissionDeniedDialog() {
        PermissionHelper.showPermissionDeniedDialog(
                this, R.string.permission_request, R.string.permission_lack_tip,
                new PermissionHelper.PermissionDialogListener() {
                    @Override
                    public void onCancelled(DialogInterface dialog) {
                        //检查权限
                        String[] deniedPermissions = PermissionHelper.filterDeniedPermissions(SplashActivity.this, requiredPermissions);
                        if (deniedPermissions != null) {
                            String permissionNotGranted = "";
                            for (String deniedPermission : deniedPermissions) {
                                permissionNotGranted += deniedPermission + "、";
                            }

                            permissionNotGranted = permissionNotGranted.replace(requiredPermissions[0], getString(R.string.storage));
                            permissionNotGranted = permissionNotGranted.replace(requiredPermissions[1], getString(R.string.phone));
                            permissionNotGranted = permissionNotGranted.substring(0, permissionNotGranted.length() - 1) + getString(R.string.permission_not_granted_tip);
                            showToast(permissionNotGranted);
                            messageHandler.sendEmptyMessageDelayed(4, 300);
                        } else {
                            initSdk();
                            proceedToNextScreen();
                        }
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        PermissionHelper.openAppSettings(SplashActivity.this);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }
        );
    }

    /**
     * A "jump_intent" extra is forwarded at once with code 3. Otherwise code 2 or 0 is posted
     * after SPLASH_DELAY, and both lead to close().
     */
    private void proceedToNextScreen() {
        //start jump_intent
        if (getIntent() != null && getIntent().hasExtra("jump_intent")) {
            Intent innerIntent = getIntent().getParcelableExtra("jump_intent");
            messageHandler.obtainMessage(3, innerIntent).sendToTarget();
        } else if (isFirstRun()) {
            messageHandler.sendEmptyMessageDelayed(2, SPLASH_DELAY);
        } else {
            messageHandler.sendEmptyMessageDelayed(0, SPLASH_DELAY);
        }
    }

    /**
     * Reads the flag, defaulting to true, and always writes false with a synchronous commit. It
     * therefore returns true only on the first call ever made on this activity's preferences.
     */
    public boolean isFirstRun() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        settings.edit().putBoolean("isFirstRun", false).commit();
        return isFirstRun;
    }

    /**
     * Runs before any navigation on every path that continues, so analytics and SDKs are ready for
     * the next screen.
     */
    private void initSdk() {
        initAnalytics();
        // Passes 100 * 1024 * 1024 = 104857600 along with the video cache directory.
        ShortVideoInterface.init(getApplicationContext(), 100 * 1024 * 1024, AppConfig.videoCacheDir, null);
        UploadSdkHelper.initSdk(getApplicationContext());
    }

    private void initAnalytics() {
        // A single-entry map whose deviceId is set as a common analytics parameter.
        HashMap<String, String> specialParamsMap = new HashMap<>(1);
        specialParamsMap.put("deviceId", DeviceIdUtils.getDeviceId(SplashActivity.this.getApplicationContext()));
        HubbleAgent.setSpecialCommonParams(specialParamsMap);
    }

    /**
     * Checks every requested permission, location included. All granted continues at once. Denied
     * ones are requested, and the answer comes back in onRequestPermissionsResult.
     */
    public void requestPermissions() {
        PermissionHelper.checkPermissions(this, requestedPermissions, new PermissionHelper.PermissionsCallback() {
            @Override
            public void onAllGranted() {
                //初始化Sdk，跳转到相应页面
                //go to the target screen
                initSdk();
                proceedToNextScreen();
            }

            @Override
            public void onDenied(String[] deniedPermissions) {
                //申请权限
                PermissionHelper.requestPermissions(SplashActivity.this, deniedPermissions);
            }

            @Override
            public void onShowRationale(String[] rationalePermissions) {
                //show dialog
                if (null != rationalePermissions) {
                    // Shows the dialog if any rationale permission is required. If only location
                    // needs a rationale, startup continues. A null array does nothing, so the
                    // splash stays open.
                    for (String rp : rationalePermissions) {
                        if (isRequiredPermission(rp)) {
                            showPermissionDeniedDialog();
                            return;
                        }
                    }
                    initSdk();
                    proceedToNextScreen();
                }
            }
        });
    }
}
