/*
 * Caches objects by string key in two maps: put goes to a bounded map that drops its least
 * recently used entry, and permaPut goes to a map that keeps every entry. get tries the bounded
 * map first and falls back to the permanent one.
 */
package com.welsavel.core.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache with a size-limited LRU part and a permanent part.
 */
public enum Cache {
	INSTANCE;

	private final static String TAG = Cache.class.getSimpleName();

	private static int LRU_CACHE_SIZE = 64;
	private static int PERMA_CACHE_SIZE = 24;

    /**
     * The true flag orders entries by access, so removeEldestEntry evicts the least recently read
     * or written key once a 65th entry is added.
     */
    private static Map<String, Object> lruCache = Collections.synchronizedMap(new LinkedHashMap<String, Object>(LRU_CACHE_SIZE, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > LRU_CACHE_SIZE;
        }
    });
    
    private static Map<String, Object> permaCache = Collections.synchronizedMap(new LinkedHashMap<String, Object>(PERMA_CACHE_SIZE) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return false;
        }
    });

	public static final Object get(String key) {
		Object value = lruCache.get(key);
		if (value == null) {
			value = permaCache.get(key);
		}

		return value;
	}

	public static final void put(String key, Object value) {
		lruCache.put(key, value);
	}

	public static final void permaPut(String key, Object value) {
		permaCache.put(key, value);
	}
}
