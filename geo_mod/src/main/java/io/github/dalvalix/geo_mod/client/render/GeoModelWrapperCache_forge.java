/*
 * Returns the same wrapper for a delegate model and entry id for as long as that wrapper stays
 * reachable. The delegate key and the wrapper are both held weakly, and once the wrapper has been
 * collected the factory runs again and its result replaces the stale reference.
 */
package io.github.dalvalix.geo_mod.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class GeoModelWrapperCache_forge<M> {

	private Cache<M, Map<String, WeakReference<M>>> models;

	public synchronized M getOrCreate(
			M delegate,
			String entryId,
			BiFunction<M, String, M> factory
	) {
		// Guava's weak keys compare delegates by identity; the cache is built on first use and
		// again after clear sets it to null.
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
