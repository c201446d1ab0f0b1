/*
 * Bounded cache from an original quad list to its transformed list, keyed by entry id, a revision
 * number and the identities of the original quads in order. Each entry weighs its key list size
 * plus its value list size, capped by maximumReferences. Lists that could never fit, and
 * transforms that return the same quads, bypass storage. Stored keys and values are immutable
 * copies, so later changes to a caller's list cannot alter a cached entry.
 */
package io.github.dalvalix.geo_mod.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

final class GeoQuadListCache_neoforge<T> {
	private final int maximumReferences;
	private final Cache<Key_neoforge<T>, List<T>> entries;

	GeoQuadListCache_neoforge(int maximumReferences) {
		if (maximumReferences <= 0) {
			throw new IllegalArgumentException("Cache budget must be positive");
		}
		this.maximumReferences = maximumReferences;
		this.entries = CacheBuilder.newBuilder().concurrencyLevel(1).maximumWeight(maximumReferences)
				.weigher((Key_neoforge<T> key, List<T> value) -> (int) Math.min(Integer.MAX_VALUE, (long) key.quads.size() + value.size()))
				.build();
	}

	List<T> get(String entryId, long revision, List<T> original, Function<List<T>, List<T>> transform) {
		// Example with a budget of 100: a 60-quad input whose transform returns 120 quads weighs
		// 180, so the result is returned but not stored.
		if (original.isEmpty() || original.size() > this.maximumReferences) {
			return transform.apply(original);
		}
		// The probe key wraps the caller's list without copying; only a key that is actually
		// stored gets a copy.
		Key_neoforge<T> lookup = new Key_neoforge<>(entryId, revision, original);
		List<T> cached = this.entries.getIfPresent(lookup);
		if (cached != null) {
			return cached;
		}

		List<T> result = transform.apply(original);
		// An unchanged result is not stored because recomputing it costs no new quads.
		if (lookup.sameQuads(result) || (long) original.size() + result.size() > this.maximumReferences) {
			return result;
		}

		Key_neoforge<T> stored = new Key_neoforge<>(entryId, revision, List.copyOf(original));
		List<T> snapshot = List.copyOf(result);
		// If another caller stored the same key first, its snapshot is returned so every caller
		// shares one list.
		List<T> existing = this.entries.asMap().putIfAbsent(stored, snapshot);
		return existing == null ? snapshot : existing;
	}

	void clear() {
		this.entries.invalidateAll();
		// cleanUp applies the invalidation right away instead of waiting for later cache activity.
		this.entries.cleanUp();
	}

	private static final class Key_neoforge<T> {
		private final String entryId;
		private final long revision;
		private final List<T> quads;
		private final int hash;

		private Key_neoforge(String entryId, long revision, List<T> quads) {
			this.entryId = Objects.requireNonNull(entryId);
			this.revision = revision;
			this.quads = quads;
			// Computed once from identity hashes, which matches equals comparing quads by
			// reference.
			int hash = 31 * entryId.hashCode() + Long.hashCode(revision);
			for (T quad : quads) {
				hash = 31 * hash + System.identityHashCode(quad);
			}
			this.hash = hash;
		}

		private boolean sameQuads(List<?> other) {
			if (this.quads.size() != other.size()) return false;
			for (int i = 0; i < this.quads.size(); i++) {
				if (this.quads.get(i) != other.get(i)) return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			return this.hash;
		}

		@Override
		public boolean equals(Object other) {
			// Equal only when revision, entry id and every quad reference match in order, so
			// equal-but-distinct quad objects give different keys.
			return this == other || other instanceof Key_neoforge<?> key
					&& this.revision == key.revision
					&& this.entryId.equals(key.entryId)
					&& this.sameQuads(key.quads);
		}
	}
}
