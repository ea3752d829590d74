/*
 * Process-wide singleton that keeps the locally cached splash entries in step with the server.
 * `syncOpenings` runs on a background thread through `ThreadUtils`. It first purges expired
 * non-default entries and their files. Then, at most once per 30 minutes and only with a network,
 * it fetches the server list, merges it by id with the surviving entries, and removes the entries
 * the server no longer returns. The other methods persist changes to single entries, test for an
 * id, and read all entries sorted by start time.
 */
package com.cyvolio.shortvideo.operation.open;


import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.api.config.ConfigApi;
import com.cyvolio.shortvideo.api.config.OpenVideoListResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.utils.FileUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.share.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpeningManager {
    /**
     * `volatile` makes the double-checked locking in `getInstance` publish a fully constructed
     * instance.
     */
    private volatile static OpeningManager instance;

    private OpeningCache cache;
    private WeakReference<Context> contextRef;
    private ConfigApi openVideoApi;

    /**
     * Holding only the application context means no activity is kept alive; the cache and the API
     * proxy are built once for the process.
     */
    private OpeningManager(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        cache = new OpeningCache(context.getApplicationContext());
        openVideoApi = HttpClientManager.getInstance(context).getDefaultRetrofit().create(ConfigApi.class);
    }

    /**
     * The context passed on the first call builds the instance; contexts from later calls are
     * ignored.
     */
    public static OpeningManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OpeningManager.class) {
                if (instance == null) {
                    instance = new OpeningManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once, and the work runs asynchronously with no result reported to the caller.
     */
    public void syncOpenings() {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Default entries are filtered out here, so the bundled asset is never expired or
                // treated as removed by the server.
                NonDefaultFilter filter = new NonDefaultFilter();
                List<Opening> oldOpenings = cache.query(Opening.class, filter);
                Map<String, Opening> oldMap = new HashMap<>();
                if (oldOpenings != null && !oldOpenings.isEmpty()) {
                    for (Opening opening : oldOpenings) {
                        // Expired entries are deleted from the cache and from disk even when the
                        // network sync below is skipped.
                        if (!opening.isTimeout()) {
                            oldMap.put(opening.id, opening);
                        } else {
                            cache.delete(opening);
                            String path = opening.getDownloadPath();
                            if (!TextUtils.isEmpty(path)) {
                                LogUtils.verbose("OpeningManager", "delete expire:" + path);
                                FileUtils.deleteRecursively(new File(path));
                            }
                        }
                    }
                }

                // sync at most once every 30 minutes, and only with a network
                boolean needSync = true;
                boolean hasNetwork = ConnectivityUtils.isNetworkAvailable(contextRef.get());
                // The timestamp is stored before the request is made. A sync started at time t
                // blocks further syncs until t + 1,800,000 ms, even if that request fails.
                long lastSyncTime = PrefsHelper.getLastOpenTime();
                long cur = System.currentTimeMillis();
                if (!hasNetwork || (cur - lastSyncTime < 30 * 60 * 1000)) {
                    needSync = false;
                }

                if (needSync) {
                    PrefsHelper.setLastOpenTime(cur);
                    // The value from `getSavedGender` is sent as-is; when it is empty, "unknown"
                    // is sent in its place.
                    String userId = UserApiImpl.getInstance().getSavedGender();
                    boolean imeiType = TextUtils.isEmpty(userId);

                    try {
                        YLCallImpl<OpenVideoListResponse> call = openVideoApi.getOpenVideos(imeiType ? "unknown" : userId);
                        call.setAsync(true);
                        OpenVideoListResponse response = call.executeBody();
                        // Only code 0 changes the cache; a null response or any other code leaves
                        // the cached entries as they are.
                        if (response != null && response.code == 0) {
                            int size = 0;
                            if (response.list != null) {
                                size = response.list.size();
                            }

                            // An empty server list, when entries are cached, clears all
                            // non-default rows and wipes both media directories at once.
                            if (size == 0 && oldMap.size() > 0) {
                                cache.delete(Opening.class, filter);
                                FileUtils.deleteRecursively(new File(AppConfig.openVideoDir));
                                FileUtils.deleteRecursively(new File(AppConfig.openImageDir));
                            }

                            if (size > 0) {
                                for (OpenVideoListResponse.OpenVideoResp resp : response.list) {
                                    Opening opening = Opening.buildFromResp(resp);
                                    // Server fields overwrite the cached ones, but play state and
                                    // download details are kept. Removing each match leaves
                                    // `oldMap` holding only the entries the server dropped.
                                    Opening oldOne = oldMap.get(opening.id);
                                    if (oldOne != null) {
                                        opening.isPlayed = oldOne.isPlayed;
                                        opening.gcid = oldOne.gcid;
                                        opening.length = oldOne.length;
                                        opening.imageName = oldOne.imageName;
                                        oldMap.remove(oldOne.id);
                                    }
                                    // New entries are saved without files; downloading and
                                    // `updateImageName` happen elsewhere.
                                    cache.save(opening);
                                }

                                if (oldMap.size() > 0) {
                                    for (Opening opening : oldMap.values()) {
                                        cache.delete(opening);
                                        String path = opening.getDownloadPath();
                                        if (!TextUtils.isEmpty(path)) {
                                            LogUtils.verbose("OpeningManager", "delete offline:" + path);
                                            FileUtils.deleteRecursively(new File(path));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Only `IOException` is caught. Because the sync time was already stored,
                        // the next attempt still waits the full interval.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void save(Opening opening) {
        if (opening == null) {
            return;
        }
        cache.save(opening);
    }

    /**
     * Changes the passed object and then persists it, so `getImageUri` and `isDownloaded` can find
     * the image file.
     */
    public void updateImageName(Opening opening, String name) {
        if (opening == null) {
            return;
        }
        opening.imageName = name;
        cache.save(opening);
    }

    public void updatePlayed(Opening opening, boolean isPlayed) {
        if (opening == null) {
            return;
        }
        opening.isPlayed = isPlayed;
        cache.save(opening);
    }

    /**
     * A null or empty id returns false without querying the cache.
     */
    public boolean hasOpening(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return cache.contains(Opening.class, id);
    }

    /**
     * Returns every cached entry, defaults included, in ascending `validStartTime`; a null element
     * compares equal to anything.
     */
    public List<Opening> getSortedOpenings() {
        return cache.query(Opening.class, new Comparator<Opening>() {
            @Override
            public int compare(Opening lhs, Opening rhs) {
                if (lhs != null && rhs != null) {
                    return lhs.validStartTime < rhs.validStartTime ? -1 : (lhs.validStartTime == rhs.validStartTime ? 0 : 1);
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Inner class that accepts only non-default entries, used by `syncOpenings` for both querying
     * and bulk deletion.
     */
    class NonDefaultFilter implements OpeningCache.Filter<Opening> {
        @Override
        public boolean accept(Opening ele) {
            return !ele.isDefault;
        }
    }
}
