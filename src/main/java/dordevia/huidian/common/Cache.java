/*
 * Process-wide key-value store held in a static synchronized map. Values are stored as Object, so
 * callers cast what get returns, and get returns null for a missing key.
 */
package dordevia.huidian.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 内存缓存（整个进程共用，可在后台线程中存取）
 */
public class Cache {

	private static Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());

	public static Object get(String key) {
		return cache.get(key);
	}

	public static void put(String key, Object value) {
		cache.put(key, value);
	}
}
