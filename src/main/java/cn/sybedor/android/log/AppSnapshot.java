package cn.sybedor.android.log;

import android.content.pm.PackageInfo;

import java.io.Serializable;

/**
 * What {@link CompetitorReport} knows of one watched package: its number in the watch list,
 * whether it is installed, when it was installed or updated (seconds) and first installed, and
 * its version. Kept between reports in a serialized list.
 */
class AppSnapshot implements Serializable {
    private static final long serialVersionUID = 2651338260171394120L;

    String packageName;
    int id;
    boolean installed;
    long installTime;
    long firstInstallTime;
    int versionCode;

    AppSnapshot(PackageInfo info) {
        packageName = info.packageName;
        Object id = CompetitorReport.sAppsPath.get(packageName);
        this.id = id instanceof Integer ? (Integer) id : 0;
        installed = true;
        installTime = info.applicationInfo != null
                ? CompetitorReport.getUpdateTime(info.applicationInfo) : 0;
        firstInstallTime = CompetitorReport.getFirstInstallTime(info) / 1000;
        versionCode = info.versionCode;
    }

    AppSnapshot(AppSnapshot other) {
        packageName = other.packageName;
        id = other.id;
        installed = other.installed;
        installTime = other.installTime;
        firstInstallTime = other.firstInstallTime;
        versionCode = other.versionCode;
    }
}
