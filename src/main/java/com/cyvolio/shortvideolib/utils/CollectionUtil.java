package com.cyvolio.shortvideolib.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    /**
     * The last entry of an insertion-ordered map, or null when it is null or empty.
     */
    public static <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map.Entry<K, V> tail = null;
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }
}
