/*
 * Keeps HTTP cache entries for the Apache HttpClient cache in one static HashMap keyed by URL, so
 * every caller in the process shares them. get() lazily makes one instance. Every operation locks
 * on the map itself, so the read-then-write in updateEntry cannot interleave with a put or remove.
 */
package dordevia.huidian.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.client.cache.HttpCacheStorage;
import org.apache.http.client.cache.HttpCacheUpdateCallback;
import org.apache.http.client.cache.HttpCacheUpdateException;

/**
 * @Description: 静态Map作为http缓存
 */
public class StaticMapHttpCacheStorage implements HttpCacheStorage {
	private static StaticMapHttpCacheStorage staticMapHttpCacheStorage;
	/**
	 * Values are declared as Object, but this class only ever stores HttpCacheEntry objects, and
	 * the casts on read depend on that.
	 */
	private static Map<String, Object> cacheMap = new HashMap<String, Object>();

	public static StaticMapHttpCacheStorage get() {
		if (staticMapHttpCacheStorage == null) {
			staticMapHttpCacheStorage = new StaticMapHttpCacheStorage();
		}
		return staticMapHttpCacheStorage;
	}

	private StaticMapHttpCacheStorage() {
	}

	@Override
	public void updateEntry(String url, HttpCacheUpdateCallback callback)
			throws IOException, HttpCacheUpdateException {
		HttpCacheEntry entry = null;
		synchronized (cacheMap) {
			entry = (HttpCacheEntry) cacheMap.get(url);
			// The callback gets null when nothing is cached for the url. Its result is stored.
			cacheMap.put(url, callback.update(entry));
		}
	}

	@Override
	public void removeEntry(String url) throws IOException {
		synchronized (cacheMap) {
			cacheMap.remove(url);
		}
	}

	@Override
	public void putEntry(String url, HttpCacheEntry entry) throws IOException {
		synchronized (cacheMap) {
			cacheMap.put(url, entry);
		}
	}

	@Override
	public HttpCacheEntry getEntry(String url) throws IOException {
		synchronized (cacheMap) {
			return (HttpCacheEntry) cacheMap.get(url);
		}
	}

}
