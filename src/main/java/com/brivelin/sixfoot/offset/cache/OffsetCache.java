/*
 * Keeps offsets in a plain HashMap by string key. get gives null for an unknown key, put replaces
 * an earlier entry, and nothing is ever evicted.
 */
package com.brivelin.sixfoot.offset.cache;

import com.brivelin.sixfoot.offset.model.Offset;

import java.util.HashMap;
import java.util.Map;

/**
 * 坐标偏移的内存缓存
 */
public class OffsetCache {
	private final Map<String, Offset> cache = new HashMap<String, Offset>();

	public Offset get(String key) {
		return cache.get(key);
	}

	public void put(String key, Offset offset) {
		cache.put(key, offset);
	}
}
