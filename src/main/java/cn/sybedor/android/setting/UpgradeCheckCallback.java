package cn.sybedor.android.setting;

import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.util.UpgradeListener;

/**
 * Result of the version check started from the about screen. The check may answer on another
 * thread, so the screen gets it through its handler: 4102 with a newer version, 4101 otherwise.
 * The progress of the check closes either way.
 */
class UpgradeCheckCallback implements UpgradeListener {

    private final AboutActivity activity;

    UpgradeCheckCallback(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpgradeAvailable(final VersionInfo version) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress("prgs:check_version");
                activity.latestVersion = version;
                activity.handler.sendEmptyMessage(4102);
            }
        });
    }

    @Override
    public void onNoUpgrade(Throwable error) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress("prgs:check_version");
                activity.handler.sendEmptyMessage(4101);
            }
        });
    }
}
