/*
 * Caches transformed quad lists for an entry id and revision, matching the input list element by
 * element by identity. A new revision misses every older entry, and those entries stay until
 * weight eviction or clear removes them. The combined size of each stored key and value counts
 * against a fixed budget of quad references.
 */
package io.github.dalvalix.geo_mod.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

final class GeoQuadListCache_forge<T> {

	private final int maximumReferences;
	private final Cache<Key_forge<T>, List<T>> entries;

	GeoQuadListCache_forge(int maximumReferences) {
		// A non-positive budget is rejected, since nothing could ever be stored under it.
		if (maximumReferences <= 0) {
			throw new IllegalArgumentException("Cache budget must be positive");
		}
		// One concurrency segment keeps the weight limit global across the cache.
		this.maximumReferences = maximumReferences;
		// Weight is the number of quad references held by key and value together.
		this.entries = CacheBuilder.newBuilder()
				.concurrencyLevel(1)
				.maximumWeight(maximumReferences)
				.weigher((Key_forge<T> key, List<T> value) ->
						(int) Math.min(Integer.MAX_VALUE, (long) key.quads.size() + value.size()))
				.build();
	}

	List<T> get(String entryId, long revision, List<T> original, Function<List<T>, List<T>> transform) {
		// Inputs that are empty or larger than the entire budget skip the cache and are
		// transformed on every call.
		if (original.isEmpty() || original.size() > maximumReferences) {
			return transform.apply(original);
		}

		Key_forge<T> lookup = new Key_forge<>(entryId, revision, original);
		List<T> cached = entries.getIfPresent(lookup);
		if (cached != null) {
			return cached;
		}

		// Unchanged results and results over the budget are not stored.
		List<T> result = transform.apply(original);
		// Identical results are never stored, so such inputs are transformed again each time; for
		// example, a 60-quad input with a 60-quad result under a budget of 100 weighs 120 and is
		// also not stored.
		if (lookup.sameQuads(result) || original.size() + (long) result.size() > maximumReferences) {
			return result;
		}

		// Stored keys and values are copied, so later changes to the caller's lists cannot alter a
		// cache entry.
		Key_forge<T> stored = new Key_forge<>(entryId, revision, List.copyOf(original));
		List<T> snapshot = List.copyOf(result);
		List<T> existing = entries.asMap().putIfAbsent(stored, snapshot);
		// On a race, the entry stored first is returned to both callers.
		return existing == null ? snapshot : existing;
	}

	void clear() {
		// cleanUp runs pending cache maintenance at once instead of waiting for later cache
		// activity.
		entries.invalidateAll();
		entries.cleanUp();
	}

	// Compares quads by identity, not by equals.
	private static final class Key_forge<T> {

		private final String entryId;
		private final long revision;
		private final List<T> quads;
		private final int hash;

		private Key_forge(String entryId, long revision, List<T> quads) {
			this.entryId = Objects.requireNonNull(entryId);
			this.revision = revision;
			this.quads = quads;
			// The hash combines the entry id, the revision and each quad's identity hash in order,
			// matching the == comparison in equals.
			int hash = 31 * entryId.hashCode() + Long.hashCode(revision);
			for (T quad : quads) {
				hash = 31 * hash + System.identityHashCode(quad);
			}
			this.hash = hash;
		}

		/**
		 * Checks the size first, then compares elements in order by identity.
		 */
		private boolean sameQuads(List<?> other) {
			if (quads.size() != other.size()) {
				return false;
			}
			for (int index = 0; index < quads.size(); index++) {
				if (quads.get(index) != other.get(index)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object other) {
			return this == other || other instanceof Key_forge<?> key
					&& revision == key.revision
					&& entryId.equals(key.entryId)
					&& sameQuads(key.quads);
		}
	}
}
