package com.cyvolio.shortvideo.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvolio.shortvideo.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideo.provider.dao.scan.AppScanConfig;
import com.cyvolio.shortvideo.upload.scan.AppScanManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The publish options (original, fans only, upload method) remembered per source: per app
 * category (package name), per video path, or under a fixed key such as "external_config".
 * Kept as JSON in the app's preferences.
 */
public class MiscConfigManager {

    private static volatile MiscConfigManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private MiscConfigManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("video_misc_config", Context.MODE_PRIVATE);
    }

    public static MiscConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MiscConfigManager.class) {
                if (instance == null) {
                    instance = new MiscConfigManager(context);
                }
            }
        }
        return instance;
    }

    private VideoMiscConfig load(String key) {
        String json = prefs.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return VideoMiscConfig.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The options stored under key; the defaults (not original, everyone, "sc") when none are. */
    public VideoMiscConfig getConfig(String key) {
        VideoMiscConfig config = key == null ? null : load(key);
        return config != null ? config : new VideoMiscConfig(key);
    }

    public VideoMiscConfig getConfigByCategory(String category) {
        return getConfig(category);
    }

    /**
     * The options for a local video: its own, else those of the app whose folder holds it, else
     * those of the others category (the publish screen copies them as they are).
     */
    public VideoMiscConfig getConfigByPath(String path) {
        VideoMiscConfig found = findConfigByPath(path);
        return found != null ? found : getConfigByCategory(VideoCategory.others.getName());
    }

    private VideoMiscConfig findConfigByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        VideoMiscConfig own = load(path);
        if (own != null) {
            return own;
        }
        File parent = new File(path).getParentFile();
        if (parent == null) {
            return null;
        }
        AppScanManager scanManager = AppScanManager.getInstance(context);
        AppScanConfig scanConfig = scanManager.getConfigByPath(parent.getAbsolutePath());
        if (scanConfig == null || scanConfig.getAppId() == null) {
            return null;
        }
        AppInfo app = scanManager.getAppInfo(scanConfig.getAppId());
        return app == null ? null : load(app.getPackageName());
    }

    public void save(String key, VideoMiscConfig config) {
        prefs.edit().putString(key, config.toJson().toString()).apply();
    }
}
