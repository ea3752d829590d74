package cn.sybedor.android.service.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.DbOperator;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.KssDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A folder of cached thumbnails, named "KEY_WIDTH_HEIGHT.jpg", kept within a number of files and
 * a total size: the least recently used are removed first (their use times are kept in the
 * folder's thumbInfo table, written on the cache's looper).
 */
class ThumbCache {
    private static final String LOG_TAG = "ThumbCache";
    private static final String EXT = ".jpg";

    private final Context mContext;
    private final Handler mDbHandler;
    private final File mDir;
    private int mMaxCount;
    private long mMaxSize;
    private KssDatabaseHelper mHelper;

    ThumbCache(Context context, Looper looper, File dir, int maxCount, long maxSize) {
        mContext = context;
        mDbHandler = new Handler(looper);
        mDir = dir;
        mMaxCount = maxCount;
        mMaxSize = maxSize;
    }

    /** Opens the folder's use table (when the folder can be used). */
    synchronized void init() {
        if (mDir == null || mHelper != null) {
            return;
        }
        if (!FileUtils.makeDirs(mDir)) {
            return;
        }
        File db = new File(mDir, ThumbRecord.DATABASE);
        mHelper = new KssDatabaseHelper(mContext, db.getAbsolutePath(), ThumbRecord.DATABASE_VERSION,
                ThumbRecord.BUILDER);
    }

    synchronized void close() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
    }

    synchronized void updateLimit(int maxCount, long maxSize) {
        mMaxCount = maxCount;
        mMaxSize = maxSize;
        trim();
    }

    private File[] thumbs() {
        File[] files = mDir == null ? null : mDir.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> list = new ArrayList<File>();
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(EXT)) {
                list.add(f);
            }
        }
        return list.toArray(new File[list.size()]);
    }

    /** The total size of the cached thumbnails. */
    synchronized long size() {
        long size = 0;
        for (File f : thumbs()) {
            size += f.length();
        }
        return size;
    }

    /** Removes every cached thumbnail. */
    synchronized void clean() {
        for (File f : thumbs()) {
            f.delete();
        }
    }

    /** The largest cached thumbnail of the key, or null; its use is recorded unless onlyFromDisk. */
    synchronized File fetch(String key, boolean onlyFromDisk) {
        if (key == null) {
            return null;
        }
        File best = null;
        long bestArea = -1;
        String prefix = key + "_";
        for (File f : thumbs()) {
            String name = f.getName();
            if (!name.startsWith(prefix)) {
                continue;
            }
            String[] parts = name.substring(0, name.length() - EXT.length()).split("_");
            try {
                long area = Long.parseLong(parts[parts.length - 2]) * Long.parseLong(parts[parts.length - 1]);
                if (area > bestArea) {
                    best = f;
                    bestArea = area;
                }
            } catch (RuntimeException e) {
                // not a thumbnail name
            }
        }
        if (best != null && !onlyFromDisk) {
            touch(key);
        }
        return best;
    }

    /** Moves the file into the cache as the key's thumbnail of that size; returns the cached file. */
    synchronized File moveIn(String key, int width, int height, File src) {
        if (mDir == null || src == null || !src.isFile() || !FileUtils.makeDirs(mDir)) {
            return null;
        }
        File dest = new File(mDir, key + "_" + width + "_" + height + EXT);
        if (!FileUtils.moveFile(src, dest)) {
            return null;
        }
        touch(key);
        trim();
        return dest;
    }

    private void touch(final String key) {
        final KssDatabaseHelper helper = mHelper;
        if (helper == null) {
            return;
        }
        mDbHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    ThumbRecord.update(new DbOperator(db), key);
                } catch (RuntimeException e) {
                    Logger.d(LOG_TAG, "Failed record use of " + key, e);
                }
            }
        });
    }

    /** Removes the least recently used thumbnails beyond the limits. */
    private void trim() {
        File[] files = thumbs();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (files.length <= mMaxCount && total <= mMaxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        int count = files.length;
        for (File f : files) {
            if (count <= mMaxCount && total <= mMaxSize) {
                break;
            }
            total -= f.length();
            count--;
            f.delete();
        }
    }
}
