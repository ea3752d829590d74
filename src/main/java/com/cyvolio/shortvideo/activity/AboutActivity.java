/*
 * Shows the about screen: a version line built from the package version name and a BUILD_ID
 * meta-data value, a clickable user-agreement entry, and hidden tap gestures. onCreate calls
 * close, which fills the views and installs every listener. MultiTapListener counts rapid taps
 * and, after ten, picks its action by view id: the icon opens DebugActivity, and the
 * name-and-version view reveals a line with the device id.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        close();
    }

    private void close() {
        TextView tvAboutVersionCode = (TextView) findViewById(R.id.tv_about_version_code);
        try {
            // The version name gets a 'v' prefix, two spaces and the build id, so versionName 2.1
            // with BUILD_ID 345 gives "v2.1  345". If the package lookup fails, the view keeps its
            // layout text.
            String appVersion = 'v' + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvAboutVersionCode.setText(appVersion + "  " + setupStatusBar());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvUserAgreement = (TextView) findViewById(R.id.tv_about_user_agreement);
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageActivity.start(AboutActivity.this, "http://agreement.example/protocol/index",
                        getString(R.string.user_agreement_title));
            }
        });

        // The icon gesture that opens DebugActivity is installed only in debug mode, while the
        // name-and-version gesture below is always active.
        if (AppConfig.debugMode) {
            View icon = findViewById(R.id.icon);
            icon.setOnClickListener(new MultiTapListener(R.id.icon));
        }

        View nameAndVersion = findViewById(R.id.name_and_version);
        nameAndVersion.setOnClickListener(new MultiTapListener(R.id.name_and_version));
    }

    /**
     * Reads the integer BUILD_ID from the application meta-data, so an absent key yields "0". Any
     * exception, such as a null meta-data bundle, yields an empty string.
     */
    private String setupStatusBar() {
        String statusCode;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            statusCode = String.valueOf(bundle.getInt("BUILD_ID"));
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = "";
        }
        return statusCode;
    }

    // Runs the action after ten taps, each within 500 ms of the previous one.
    class MultiTapListener implements View.OnClickListener {

        private int tapCount;
        private long lastTapTime;
        private int viewId;

        MultiTapListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            // A zero lastTapTime marks the start of a new series, so the first tap always counts;
            // later taps count only when they come under 500 ms after the previous one.
            if (lastTapTime == 0 || currentTime - lastTapTime < 500) {
                tapCount++;
                lastTapTime = currentTime;
                // Both counters reset after the action, so an eleventh fast tap starts a new
                // series instead of firing again.
                if (tapCount >= 10) {
                    runAction();
                    tapCount = 0;
                    lastTapTime = 0;
                }
            } else {
                // A tap after a pause of 500 ms or more is not counted; it only resets the series,
                // so the next tap becomes tap one.
                lastTapTime = 0;
                tapCount = 0;
            }
        }

        /**
         * Chooses the action by the view id given to the constructor; any other id does nothing.
         */
        private void runAction() {
            switch (viewId) {
                case R.id.icon:
                    isHuaweiDevice();
                    break;

                case R.id.name_and_version:
                    showDebugInfo();
                    break;
            }
        }
    }

    private void isHuaweiDevice() {
        startActivity(new Intent(AboutActivity.this, DebugActivity.class));
    }

    private void showDebugInfo() {
        String deviceId = DeviceIdUtils.getDeviceId(getApplicationContext());
        // When no device id is available, both the hash and its last character are empty strings;
        // otherwise only the final character of the MD5 string is shown next to the full id.
        String deviceIdMd5 = deviceId != null ? NumberFormatUtils.md5(deviceId) : "";
        String deviceIdMd5Last = (deviceIdMd5.length() > 0) ? deviceIdMd5.substring(deviceIdMd5.length() - 1) : "";
        TextView debugInfo = (TextView) findViewById(R.id.debug_info);
        debugInfo.setVisibility(View.VISIBLE);
        debugInfo.setText(getString(R.string.debug_info, deviceId, deviceIdMd5Last));
    }
}
