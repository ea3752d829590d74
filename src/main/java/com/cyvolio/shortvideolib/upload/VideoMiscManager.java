/*
 * Keeps one VideoMiscConfig per package name for the whole process, combining settings persisted
 * through SettingManager with built-in defaults. The constructor loads the stored JSON array into
 * mRuntimeConfig. Lookups check that map first, then mDefaultConfig, then create a fresh config,
 * and they cache the result in mRuntimeConfig. getConfigForPath first maps a video file to a
 * package through AppScanConfigManager, using the file's parent folder. Only save writes back to
 * storage, and it writes every entry in mRuntimeConfig, including entries cached by lookups.
 */
package com.cyvolio.shortvideolib.upload;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.model.SettingManager;
import com.cyvolio.shortvideolib.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideolib.provider.dao.scan.AppScanConfig;
import com.cyvolio.shortvideolib.upload.scan.AppScanConfigManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMiscManager {

    public static final String EXTERNAL_CONFIG = "external_config";
    public static final String CLAIM_CONFIG    = "claim_config";

    public static final int    CONFIG_MODE_UNIT   = 0;
    public static final int    CONFIG_MODE_GLOBAL = 1;

    private static volatile VideoMiscManager               sInstance;
    private static HashMap<String, VideoMiscConfig>        mDefaultConfig;
    private static HashMap<String, VideoMiscConfig>        mRuntimeConfig;

    private Context mContext;
    private int     mConfigMode;

    static {
        // These built-in defaults are used only when no stored entry exists. The camera package is
        // marked original and visible to everyone. The external and claim keys get the
        // single-argument constructor's all-false settings.
        mDefaultConfig = new HashMap<>();
        mDefaultConfig.put(VideoCategory.com_xlredapple_camera.getName(), new VideoMiscConfig(VideoCategory.com_xlredapple_camera.getName(), true, false, VideoWorkSpaceConfig.WORK_SPACE_MISC_UPLOADTYPE_OTHER));
        mDefaultConfig.put(EXTERNAL_CONFIG, new VideoMiscConfig(EXTERNAL_CONFIG));
        mDefaultConfig.put(CLAIM_CONFIG, new VideoMiscConfig(CLAIM_CONFIG));
    }

    private VideoMiscManager(Context aContext) {
        // The application context is kept so the singleton does not hold on to an activity.
        mContext = aContext.getApplicationContext();
        mRuntimeConfig = new HashMap<>();
        // mConfigMode is assigned only here, so isConfigModeGlobal returns false.
        mConfigMode = CONFIG_MODE_UNIT;
        get();
    }

    /**
     * Parses the stored string as a JSON array and keeps each entry that has a non-empty package
     * name, with a later duplicate replacing an earlier one. A parse error is logged and leaves
     * whatever entries were read before it.
     */
    private synchronized void get(){
        String configContent = SettingManager.getVideoMiscConfig();
        try {
            JSONArray configJsonArray = new JSONArray(configContent);
            JSONObject configJson = null;
            for (int i = 0; i != configJsonArray.length(); ++i) {
                configJson = configJsonArray.getJSONObject(i);
                VideoMiscConfig config = VideoMiscConfig.fromJson(configJson);
                if (config != null && !TextUtils.isEmpty(config.getPackName())) {
                    mRuntimeConfig.put(config.getPackName(), config);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static VideoMiscManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VideoMiscManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoMiscManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the object held in the maps, not a copy, so changing it changes what later lookups
     * see. An empty key returns null. A key seen here for the first time is cached but not stored
     * until save runs.
     */
    public synchronized VideoMiscConfig getConfig(String aPath) {
        VideoMiscConfig result = null;
        if (!TextUtils.isEmpty(aPath)) {
            result = mRuntimeConfig.get(aPath);
            if (result == null) {
                result = mDefaultConfig.get(aPath);
                if (result == null) {
                    result = new VideoMiscConfig(aPath);
                }
                mRuntimeConfig.put(aPath, result);
            }
        }
        return result;
    }

    /**
     * Lowercases the parent folder of an existing file and asks the scan config manager for the
     * app that owns that folder. A missing file, an unmatched folder or an unknown app id leaves
     * the package name empty, and the method then returns null.
     */
    public synchronized VideoMiscConfig getConfigForPath(String aPath) {
        String packName = "";
        AppScanConfigManager configManager = AppScanConfigManager.getInstance(mContext);
        File file = new File(aPath);
        if (file.exists()) {
            String parentPath = file.getParentFile().getAbsolutePath().toLowerCase();
            AppScanConfig config = configManager.getConfigForPath(parentPath);
            if (config != null) {
                AppInfo info = configManager.getAppInfoByAppId(config.getAppId());
                if (info != null) {
                    packName = info.getPackageName();
                }
            }
        }
        VideoMiscConfig result = null;
        if (!TextUtils.isEmpty(packName)) {
            result = mRuntimeConfig.get(packName);
            if (result == null) {
                result = mDefaultConfig.get(packName);
                if (result == null) {
                    result = new VideoMiscConfig(packName);
                }
                mRuntimeConfig.put(packName, result);
            }
        }
        return result;
    }

    public boolean isConfigModeGlobal() {
        return mConfigMode == CONFIG_MODE_GLOBAL;
    }

    /**
     * Rewrites the whole stored array from the in-memory map, so entries cached by getConfig and
     * getConfigForPath are persisted too.
     */
    private synchronized void put(){
        JSONArray jsonArray = new JSONArray();
        for (VideoMiscConfig config : mRuntimeConfig.values()) {
            jsonArray.put(config.toJson());
        }
        SettingManager.setVideoMiscConfig(jsonArray.toString());
    }

    /**
     * A config with an empty package name is ignored: it is neither cached nor stored.
     */
    public synchronized void save(VideoMiscConfig aConfig) {
        if (!TextUtils.isEmpty(aConfig.getPackName())) {
            mRuntimeConfig.put(aConfig.getPackName(), aConfig);
            put();
        }
    }
}
