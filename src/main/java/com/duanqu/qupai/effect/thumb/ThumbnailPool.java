package com.duanqu.qupai.effect.thumb;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of thumbnails by key (the time they show), at most capacity entries, least recently
 * used first out; entries still held are kept past the limit until released.
 */
public class ThumbnailPool<T extends ShareableThumbnail, K> {

    private final ThumbnailAllocator allocator;
    private final int capacity;
    private final LinkedHashMap<K, T> entries = new LinkedHashMap<>(16, 0.75f, true);

    public ThumbnailPool(ThumbnailAllocator allocator, int capacity) {
        this.allocator = allocator;
        this.capacity = Math.max(1, capacity);
    }

    /** The thumbnail for key (new and empty, or the cached one), held once for the caller. */
    @SuppressWarnings("unchecked")
    public synchronized T allocate(K key) {
        T thumbnail = entries.get(key);
        if (thumbnail == null) {
            thumbnail = (T) allocator.allocate();
            entries.put(key, thumbnail);
            thumbnail.acquire();
            trim();
        } else {
            thumbnail.acquire();
        }
        return thumbnail;
    }

    public synchronized int size() {
        return entries.size();
    }

    private void trim() {
        Iterator<Map.Entry<K, T>> it = entries.entrySet().iterator();
        while (entries.size() > capacity && it.hasNext()) {
            T candidate = it.next().getValue();
            if (!candidate.isHeld()) {
                candidate.recycle();
                it.remove();
            }
        }
    }

    /** Drops every thumbnail. */
    public synchronized void release() {
        for (T thumbnail : entries.values()) {
            thumbnail.recycle();
        }
        entries.clear();
    }
}
