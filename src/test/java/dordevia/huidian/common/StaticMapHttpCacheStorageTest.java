/*
 * Checks that StaticMapHttpCacheStorage, reached through its static get(), stores, returns,
 * replaces and removes HTTP cache entries keyed by URL. Each test removes its key at the end. This
 * matters because the first test's lookup through a second get() call only passes if get() reaches
 * the same shared storage.
 */
package dordevia.huidian.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.cache.HttpCacheEntry;
import org.apache.http.client.cache.HttpCacheUpdateCallback;
import org.apache.http.impl.client.cache.HeapResource;
import org.apache.http.message.BasicStatusLine;
import org.junit.Test;

public class StaticMapHttpCacheStorageTest {

	/**
	 * Builds a minimal cache entry with a 200 status line and no headers, whose body is the
	 * string's bytes. The tests compare entries by identity, so the body only tells them apart for
	 * a reader.
	 */
	private static HttpCacheEntry entry(String body) {
		return new HttpCacheEntry(new Date(), new Date(), new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"),
				new Header[0], new HeapResource(body.getBytes()));
	}

	@Test
	public void storesReturnsAndRemovesEntries() throws Exception {
		StaticMapHttpCacheStorage storage = StaticMapHttpCacheStorage.get();
		String url = "http://localhost:18080/json!city.action";
		HttpCacheEntry entry = entry("[]");

		storage.putEntry(url, entry);
		// Looks the entry up through a fresh get() call, so this assertion also requires every
		// get() to reach the same stored map.
		assertSame(entry, StaticMapHttpCacheStorage.get().getEntry(url));

		storage.removeEntry(url);
		assertNull(storage.getEntry(url));
	}

	@Test
	public void updateStoresWhatTheCallbackReturns() throws Exception {
		StaticMapHttpCacheStorage storage = StaticMapHttpCacheStorage.get();
		String url = "http://localhost:18080/json!goodsType.action";
		final HttpCacheEntry old = entry("old");
		final HttpCacheEntry updated = entry("new");
		// A one-slot array lets the anonymous callback hand back the entry it was given, since a
		// local captured by it must be final.
		final HttpCacheEntry[] given = new HttpCacheEntry[1];
		storage.putEntry(url, old);

		storage.updateEntry(url, new HttpCacheUpdateCallback() {
			public HttpCacheEntry update(HttpCacheEntry existing) {
				given[0] = existing;
				return updated;
			}
		});

		assertSame(old, given[0]);
		assertSame(updated, storage.getEntry(url));
		storage.removeEntry(url);
	}
}
