/*
 * Builds and caches one VideoWorkSpaceConfig per key for the life of the process. The key is a
 * file path for local videos or an id for external and claim videos. getConfig returns the cached
 * entry or builds one through buildConfigWithKey. That method starts from invalid, not-original,
 * visible-to-all defaults and, for local paths, pulls originality, visibility and upload method
 * from VideoMiscManager. saveConfig replaces a cached entry, and nothing here is written to
 * storage.
 */
package com.cyvolio.shortvideolib.upload;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class VideoWorkSpaceManager {

    public enum VideoType {
        local,
        external,
        claim
    }

    private static volatile VideoWorkSpaceManager           sInstance;
    private static HashMap<String, VideoWorkSpaceConfig> mWorkSpaceConfig;
    private        VideoMiscManager mMiscManager;

    protected VideoWorkSpaceManager(Context context) {
        mWorkSpaceConfig = new HashMap<>();
        mMiscManager = VideoMiscManager.getInstance(context);
    }

    public static VideoWorkSpaceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VideoWorkSpaceManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoWorkSpaceManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The type argument does not change the result; every config starts as INVALID until
     * buildConfigWithKey sets a type.
     */
    private VideoWorkSpaceConfig buildDefaultConfig(VideoType aType) {
        VideoWorkSpaceConfig result = new VideoWorkSpaceConfig();
        result.setType(VideoWorkSpaceConfig.WORK_SPACE_CONFIG_INVALID);
        result.setOriginal(VideoWorkSpaceConfig.WORK_SPACE_MISC_ORIGINAL_NOT);
        result.setEncryptType(VideoWorkSpaceConfig.WORK_SPACE_MISC_ENCRYPTTYPE_ALL);
        return result;
    }

    private VideoWorkSpaceConfig buildConfigWithKey(String aKey, VideoType aType) {
        VideoWorkSpaceConfig result = buildDefaultConfig(aType);
        // An empty key yields the default config with type INVALID and no path or id.
        if (TextUtils.isEmpty(aKey)) {
            return result;
        }
        switch (aType) {
            case local:
                result.setPath(aKey);
                result.setType(VideoWorkSpaceConfig.WORK_SPACE_CONFIG_LOCAL);
                // Looks up the app that owns the file's folder; this lookup also caches that app's
                // config inside VideoMiscManager.
                VideoMiscConfig miscConfig = mMiscManager.getConfigForPath(aKey);
                // no app matched the path: keep the defaults
                if (miscConfig != null) {
                    result.setEncryptType(miscConfig.isOnlyToFans() ? VideoWorkSpaceConfig.WORK_SPACE_MISC_ENCRYPTTYPE_ONLYFANS : VideoWorkSpaceConfig.WORK_SPACE_MISC_ENCRYPTTYPE_ALL);
                    result.setOriginal(miscConfig.isOrigin() ? VideoWorkSpaceConfig.WORK_SPACE_MISC_ORIGINAL : VideoWorkSpaceConfig.WORK_SPACE_MISC_ORIGINAL_NOT);
                    result.setUploadType(miscConfig.getUploadMethod());
                }
                break;
            case external:
                result.setVideoId(aKey);
                result.setType(VideoWorkSpaceConfig.WORK_SPACE_CONFIG_EXTERNAL);
                break;
            case claim:
                result.setVideoId(aKey);
                result.setType(VideoWorkSpaceConfig.WORK_SPACE_CONFIG_CLAIM);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * The cache is keyed by the key string alone, so a second call with the same key but a
     * different type returns the first config unchanged. Empty keys are never cached, and each
     * call with one builds a fresh INVALID config.
     */
    public VideoWorkSpaceConfig getConfig(String aKey, VideoType aType) {
        VideoWorkSpaceConfig result = null;
        if (!TextUtils.isEmpty(aKey)) {
            result = mWorkSpaceConfig.get(aKey);
            if (result == null) {
                result = buildConfigWithKey(aKey, aType);
                mWorkSpaceConfig.put(aKey, result);
            }
        } else {
            result = buildConfigWithKey(aKey, aType);
        }
        return result;
    }

    /**
     * Replaces the cached config so later getConfig calls with this key return it. Empty keys are
     * ignored.
     */
    public void saveConfig(String aKey, VideoWorkSpaceConfig aConfig) {
        if (!TextUtils.isEmpty(aKey)) {
            mWorkSpaceConfig.put(aKey, aConfig);
        }
    }
}
