package cn.sybedor.android.utils;

import android.util.LruCache;

/**
 * Remembers what is known of recently hashed files (their SHA-1 or index entry), by path, up to a number of entries; the least
 * recently used are dropped first.
 */
public class Sha1Cache {

    private final LruCache<String, Object> mCache;

    public Sha1Cache(int maxEntries) {
        mCache = new LruCache<String, Object>(maxEntries);
    }

    public Object get(String path) {
        return path == null ? null : mCache.get(path);
    }

    public void put(String path, Object value) {
        if (path != null && value != null) {
            mCache.put(path, value);
        }
    }

    public Object remove(String path) {
        return path == null ? null : mCache.remove(path);
    }
}
