package com.cyvolio.shortvideo.upload.scan;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.provider.AppInfoDataUtils;
import com.cyvolio.shortvideo.provider.AppScanConfigDataUtils;
import com.cyvolio.shortvideo.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideo.provider.dao.scan.AppInfoDao;
import com.cyvolio.shortvideo.provider.dao.scan.AppScanConfig;

import java.io.File;
import java.util.List;

/**
 * Which app a video folder belongs to, from the scan database's folder configs and app list.
 */
public class AppScanManager {

    private static volatile AppScanManager instance;

    private final AppScanConfigDataUtils configs;
    private final AppInfoDataUtils apps;

    private AppScanManager(Context context) {
        configs = new AppScanConfigDataUtils(AppScanConfig.class);
        apps = new AppInfoDataUtils(AppInfo.class);
    }

    public static AppScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppScanManager.class) {
                if (instance == null) {
                    instance = new AppScanManager(context);
                }
            }
        }
        return instance;
    }

    /** The folder config whose directory is the given folder, or null. */
    public AppScanConfig getConfigByPath(String folder) {
        if (TextUtils.isEmpty(folder)) {
            return null;
        }
        String wanted = new File(folder).getAbsolutePath();
        List<AppScanConfig> all = configs.loadAll();
        if (all == null) {
            return null;
        }
        for (AppScanConfig config : all) {
            String dir = config.getAppDirPath();
            if (!TextUtils.isEmpty(dir) && new File(dir).getAbsolutePath().equals(wanted)) {
                return config;
            }
        }
        return null;
    }

    public AppInfo getAppInfo(long appId) {
        List<AppInfo> found = apps.load(AppInfoDao.Properties.AppId.columnName + "=?",
                new String[]{String.valueOf(appId)}, null);
        return found == null || found.isEmpty() ? null : found.get(0);
    }
}
