/*
 * Hands out one wrapper per delegate model and entry id, built lazily through a caller-supplied
 * factory. The Guava cache holds delegates by weak key with identity comparison, and wrappers sit
 * behind weak references, so a collected wrapper is simply rebuilt on the next call. Every method
 * is synchronized, and clear drops the whole cache so the next call starts a fresh one.
 */
package io.github.dalvalix.geo_mod.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class GeoModelWrapperCache_neoforge<M> {
	private Cache<M, Map<String, WeakReference<M>>> models;

	public synchronized M getOrCreate(M delegate, String entryId, BiFunction<M, String, M> factory) {
		if (this.models == null) {
			this.models = CacheBuilder.newBuilder().concurrencyLevel(1).initialCapacity(0).weakKeys().build();
		}
		Map<String, WeakReference<M>> byEntry = this.models.getIfPresent(delegate);
		if (byEntry == null) {
			byEntry = new HashMap<>();
			this.models.put(delegate, byEntry);
		}
		WeakReference<M> reference = byEntry.get(entryId);
		// A missing entry and a collected wrapper are treated the same way: both call the factory.
		M wrapper = reference == null ? null : reference.get();
		if (wrapper == null) {
			wrapper = factory.apply(delegate, entryId);
			byEntry.put(entryId, new WeakReference<>(wrapper));
		}
		return wrapper;
	}

	public synchronized void clear() {
		this.models = null;
	}
}
