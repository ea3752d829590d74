package com.cyvolio.shortvideo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.cyvolio.shortvideo.common.DebugConfig;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.utils.AppContext;

import java.io.File;

/**
 * The app's directories, build switches and the video SDK's keys.
 */
public class AppConfig {

    /** The user-visible folder for recorded and saved videos. */
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/ShortVideo";
    public static final String STORAGE_DIR = rootDir;

    /** The app's own hidden folder (also the one DebugConfig reads its flags from). */
    public static final String appDir = DebugConfig.logDir;
    public static final String videoCacheDir = appDir + "/video_cache";
    public static final String openVideoDir = appDir + "/opening/video";
    public static final String openImageDir = appDir + "/opening/image";
    public static final String DOWNLOAD_LIB_CACHE_DIR = appDir + "/download_cache";
    public static final String DOWNLOAD_LIB_CONFIG = appDir + "/download_config";

    /** Debug screens and logs are on when the ".debug" flag file lies in the app folder. */
    public static final boolean debugMode = new File(appDir, ".debug").exists();

    /** "test" when the test-server flag file (set from the debug screen) exists, else "online". */
    public static final String environment = new File(appDir, ".ra2servertest").exists() ? "test" : "online";

    /** The video SDK's keys, read from the manifest's meta-data when this class is first used. */
    public static String appId;
    public static String appKey;
    public static String appSecret;

    static {
        Context context = AppContext.getContext();
        if (context != null) {
            readKeys(context);
        }
    }

    private static void readKeys(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                appId = meta.getString("SHORTVIDEO_APP_ID");
                appKey = meta.getString("SHORTVIDEO_APP_KEY");
                appSecret = meta.getString("SHORTVIDEO_APP_SECRET");
            }
        } catch (PackageManager.NameNotFoundException e) {
            appId = null;
        }
    }

    /** The download SDK and its cache are used only while the server's configuration allows it. */
    public static boolean isDownloadEnabled() {
        Context context = AppContext.getContext();
        return context != null && ConfigureManager.isXlDownloadEnabled(context);
    }

    public static boolean isDownloadLibEnabled() {
        return isDownloadEnabled();
    }

    public static boolean isShortVideoEnabled() {
        return isDownloadEnabled();
    }

    public static boolean isShortVideoSdkEnabled() {
        return isDownloadEnabled();
    }
}
