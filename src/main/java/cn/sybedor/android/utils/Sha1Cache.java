package cn.sybedor.android.utils;

import android.util.LruCache;

/**
 * Remembers the SHA-1 of recently hashed files, by path, up to a number of entries; the least
 * recently used are dropped first.
 */
public class Sha1Cache {

    private final LruCache<String, String> mCache;

    public Sha1Cache(int maxEntries) {
        mCache = new LruCache<String, String>(maxEntries);
    }

    public String get(String path) {
        return path == null ? null : mCache.get(path);
    }

    public void put(String path, String sha1) {
        if (path != null && sha1 != null) {
            mCache.put(path, sha1);
        }
    }

    public String remove(String path) {
        return path == null ? null : mCache.remove(path);
    }
}
