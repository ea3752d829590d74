package cn.sybedor.android.util;

import cn.sybedor.android.sdk.model.VersionInfo;

/**
 * Told the result of a check for a newer version of the app.
 */
public interface UpgradeListener {

    /** A newer version is available. */
    void onUpgradeAvailable(VersionInfo version);

    /** The app is up to date (or the check failed, with the error). */
    void onNoUpgrade(Throwable error);
}
