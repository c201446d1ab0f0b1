/*
 * Hands out one wrapper per delegate model and entry id, and builds it through the given factory
 * on a miss. Delegates are held as weak keys and wrappers through weak references, so the cache
 * keeps neither alive, and a collected wrapper is rebuilt on the next call.
 */
package io.github.dalvalix.geo_mod.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class GeoModelWrapperCache<M> {

	private Cache<M, Map<String, WeakReference<M>>> models;

	public synchronized M getOrCreate(
			M delegate,
			String entryId,
			BiFunction<M, String, M> factory
	) {
		// Built lazily and dropped by clear; Guava's weak keys make delegates compare by identity.
		if (models == null) {
			models = CacheBuilder.newBuilder()
					.concurrencyLevel(1)
					.initialCapacity(0)
					.weakKeys()
					.build();
		}

		Map<String, WeakReference<M>> byEntry = models.getIfPresent(delegate);
		if (byEntry == null) {
			byEntry = new HashMap<>();
			models.put(delegate, byEntry);
		}

		WeakReference<M> reference = byEntry.get(entryId);
		M wrapper = reference == null ? null : reference.get();
		if (wrapper == null) {
			wrapper = factory.apply(delegate, entryId);
			byEntry.put(entryId, new WeakReference<>(wrapper));
		}
		return wrapper;
	}

	public synchronized void clear() {
		models = null;
	}
}
