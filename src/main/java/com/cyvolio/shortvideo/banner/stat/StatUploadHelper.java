/*
 * Uploads all stored statistics in one request on a single background thread and deletes them once
 * the server accepts them. upload sets an in-progress flag, runs uploadImpl on the executor, and
 * clears the flag afterwards. AdStatHelper reads the flag to avoid starting a second batch.
 */
package com.cyvolio.shortvideo.banner.stat;

import android.content.Context;

import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.api.adp.AdpAddStatRequest;
import com.cyvolio.shortvideo.api.adp.AdpAddStatResponse;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatUploadHelper {

    private static final String TAG = "AdStat";

    private static volatile StatUploadHelper sInstance;
    /**
     * True from the moment upload is called until its task has finished uploadImpl.
     */
    AtomicBoolean mIsUploading;

    private StatUploadHelper() {
        mUploadThreadPool = Executors.newSingleThreadExecutor();
        mIsUploading = new AtomicBoolean(false);
    }

    public static StatUploadHelper getInstance() {
        if (sInstance == null) {
            synchronized (StatUploadHelper.class) {
                if (sInstance == null) {
                    sInstance = new StatUploadHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * Has one worker thread, so queued upload tasks run one after another.
     */
    private ExecutorService mUploadThreadPool;

    final void uploadImpl(Context context) {
        List<AdStat> adStats = PersistenceHelper.getInstance(context).readStats();
        // Null means the read failed and empty means nothing is pending; in both cases no request
        // is sent.
        if (adStats == null || adStats.size() <= 0) {
            return;
        }
        LogUtil.d(TAG, "[[[upload stats]]] " + adStats);
        int maxRetry = 3;
        boolean succeed = false;
        // maxRetry is tested as 3, 2 and 1 before each decrement, which gives at most three
        // attempts; after each failed attempt, including the last, the thread sleeps one second.
        while (maxRetry-- > 0 && !succeed) {
            AdpAddStatRequest request = new AdpAddStatRequest(adStats);
            try {
                AdpAddStatResponse response = InternetUtil.request(context, request);
                // Success needs a non-null response whose result is 0; any other result counts as
                // a failure and is retried.
                if (response != null && response.result == 0) {
                    succeed = true;
                }
            } catch (NetWorkException e) {
                e.printStackTrace();
            }
            if (!succeed) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.d(TAG, "[[[upload " + (succeed ? "succeed" : "failed") + "]]] ");

        if (succeed) {
            // Only the ids read at the start are deleted, so rows inserted during the request stay
            // for the next batch; on failure every row is kept.
            int[] adStatIds = new int[adStats.size()];
            for (int i = 0; i < adStats.size(); i++) {
                adStatIds[i] = adStats.get(i).getId();
            }
            PersistenceHelper.getInstance(context).deleteStats(adStatIds);
        }
    }

    public boolean isUploading() {
        return mIsUploading.get();
    }

    public void upload(final Context context) {
        mIsUploading.set(true);
        mUploadThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                uploadImpl(context);
                mIsUploading.set(false);
            }
        });
    }
}
