package com.syvito.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the max most recently used entries. Null values may be stored; get returns null both for
 * those and for missing keys.
 */
public class LRUCache<K, V> {

    private final LinkedHashMap<K, V> map;

    public LRUCache(final int _max) {
        // Access order: get() moves an entry to the end, so the eldest is the least recently used.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> _eldest) {
                // Checked after each put. With max 0 or less, every put is dropped again.
                return size() > _max;
            }
        };
    }

    /**
     * Synchronized because in access order even get() reorders the map.
     */
    public synchronized V get(K _key) {
        return map.get(_key);
    }

    public synchronized void put(K _key, V _value) {
        map.put(_key, _value);
    }
}
