/*
 * Lazily created singleton that caches one VideoWorkSpace per non-empty asset path. getWorkSpace
 * returns the cached entry or builds one whose type code follows the VideoType. Local paths get
 * type 1 and take origin, fans-only and upload method from the MiscConfigManager config for that
 * path, or from the others config when none exists. External and claim get types 2 and 3 and store
 * the path as the external source. An empty path yields a fresh type-0 default that is never
 * cached.
 */
package com.cyvolio.shortvideo.upload;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class VideoWorkSpaceManager {

    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the lock, and only the first call's context reaches MiscConfigManager.getInstance.
     */
    private static volatile VideoWorkSpaceManager instance;
    private static HashMap<String, VideoWorkSpace> workSpaceMap;
    private MiscConfigManager configStore;

    protected VideoWorkSpaceManager(Context context) {
        workSpaceMap = new HashMap<String, VideoWorkSpace>();
        configStore =  MiscConfigManager.getInstance(context);
    }

    public static VideoWorkSpaceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoWorkSpaceManager.class) {
                if (instance == null) {
                    instance = new VideoWorkSpaceManager(context);
                }
            }
        }
        return instance;
    }

    public static enum VideoType {
        local, external, claim
    }

    /**
     * Defaults are type 0 with origin and fans-only both 0; the file path, external source and
     * upload method are left unset here.
     */
    private VideoWorkSpace createDefaultWorkSpace(VideoType videoType) {
        VideoWorkSpace workSpace = new VideoWorkSpace();
        workSpace.setType(0);
        workSpace.setOrigin(0);
        workSpace.setOnlyToFans(0);
        return workSpace;
    }

    private VideoWorkSpace createWorkSpace(String assetPath, VideoType videoType) {

        VideoWorkSpace workSpace = createDefaultWorkSpace(videoType);
        if (!TextUtils.isEmpty(assetPath)) {
            switch (videoType) {
                case local:
                    workSpace.setFilePath(assetPath);
                    workSpace.setType(1);
                    // Precondition: a config for the others category must exist, since a null
                    // result from both lookups is dereferenced on the next lines.
                    VideoMiscConfig config = configStore.getConfigByPath(assetPath);
                    if(config == null) {
                        config = configStore.getConfigByCategory(VideoCategory.others.getName());
                    }
                    workSpace.setOnlyToFans(config.isOnlyToFans() ? 1 : 0);
                    workSpace.setOrigin(config.isOrigin() ? 1 : 0);
                    workSpace.setUploadMethod(config.getUploadMethod());
                    break;
                case external:
                    workSpace.setExternalSource(assetPath);
                    workSpace.setType(2);
                    break;
                case claim:
                    workSpace.setExternalSource(assetPath);
                    workSpace.setType(3);
                    break;
            }
        }
        return workSpace;
    }

    /**
     * The cache key is the path alone, so a later request for the same path with a different
     * VideoType returns the workspace built for the first type.
     */
    public VideoWorkSpace getWorkSpace(String assetPath, VideoType videoType) {
        VideoWorkSpace workSpace = null;
        if (!TextUtils.isEmpty(assetPath)) {
            // 按路径缓存 workSpace
            workSpace = workSpaceMap.get(assetPath);
            if (workSpace == null) {
                workSpace = createWorkSpace(assetPath, videoType);
                workSpaceMap.put(assetPath, workSpace);
            }
        } else {
            workSpace = createWorkSpace(assetPath, videoType);
        }
        return workSpace;
    }

    /**
     * Empty paths are ignored; an existing entry is replaced, so later getWorkSpace calls for that
     * path return the given object.
     */
    public void putWorkSpace(String assetPath, VideoWorkSpace workSpace) {
        if (!TextUtils.isEmpty(assetPath)) {
            workSpaceMap.put(assetPath, workSpace);
        }
    }
}
