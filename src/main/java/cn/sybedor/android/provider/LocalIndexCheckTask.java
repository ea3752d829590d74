package cn.sybedor.android.provider;

import android.database.Cursor;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.IoUtils;

import java.io.File;

/**
 * At most once a week, removes from the local index the files that no longer exist or whose
 * size or time changed since they were hashed.
 */
class LocalIndexCheckTask implements Runnable {
    private static final String LOG_TAG = "LocalIndexCheckTask";
    private static final long CHECK_DUR = 7 * 24 * 60 * 60 * 1000L;
    private static final String PREF_KEY_LATEST_CHECK_TIME = "LocalIndex:latest_check_time";

    private final LocalIndexProvider mProvider;

    LocalIndexCheckTask(LocalIndexProvider provider) {
        mProvider = provider;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        long latest = mProvider.mPreferences.getLong(PREF_KEY_LATEST_CHECK_TIME, 0);
        if (Math.abs(now - latest) < CHECK_DUR) {
            return;
        }
        int removed = 0;
        Cursor c = null;
        try {
            c = mProvider.mResolver.query(LocalIndex.getContentUri(), null, null, null, null);
            while (c != null && c.moveToNext()) {
                LocalIndex index = new LocalIndex(c);
                File file = new File(index.getPath());
                if (!file.isFile() || file.length() != index.getSize()
                        || file.lastModified() != index.getModTime()) {
                    index.delete(mProvider.mResolver);
                    removed++;
                }
            }
        } catch (RuntimeException e) {
            Logger.w(LOG_TAG, "Failed check local index", e);
            return;
        } finally {
            IoUtils.closeQuietly(LOG_TAG, c);
        }
        mProvider.mPreferences.getEditor().putLong(PREF_KEY_LATEST_CHECK_TIME, now).commit();
        Logger.i(LOG_TAG, "Local index checked, removed " + removed);
    }
}
