/*
 * Memoizes a list transform per entry id and revision, with the input matched by the exact quad
 * instances it contains. The cache is bounded by the total number of quad references held in
 * stored keys and values. A result holding the same quads in the same order as its input, or one
 * that would exceed the budget, is returned without being stored.
 */
package io.github.dalvalix.geo_mod.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

final class GeoQuadListCache<T> {

	private final int maximumReferences;
	private final Cache<Key<T>, List<T>> entries;

	GeoQuadListCache(int maximumReferences) {
		if (maximumReferences <= 0) {
			throw new IllegalArgumentException("Cache budget must be positive");
		}
		// A single concurrency segment lets the maximum weight apply to the whole cache instead of
		// being divided among segments; the weigher clamps to int range for very large lists.
		this.maximumReferences = maximumReferences;
		// Weight is the number of quad references held by key and value together.
		this.entries = CacheBuilder.newBuilder()
				.concurrencyLevel(1)
				.maximumWeight(maximumReferences)
				.weigher((Key<T> key, List<T> value) ->
						(int) Math.min(Integer.MAX_VALUE, (long) key.quads.size() + value.size()))
				.build();
	}

	List<T> get(String entryId, long revision, List<T> original, Function<List<T>, List<T>> transform) {
		// Empty inputs and inputs larger than the whole budget are transformed directly, since
		// they could never be stored.
		if (original.isEmpty() || original.size() > maximumReferences) {
			return transform.apply(original);
		}

		// The lookup key wraps the caller's list without copying; only a key that is stored gets
		// its own copy.
		Key<T> lookup = new Key<>(entryId, revision, original);
		List<T> cached = entries.getIfPresent(lookup);
		if (cached != null) {
			return cached;
		}

		// Unchanged results and results over the budget are not stored.
		List<T> result = transform.apply(original);
		// For example, with a budget of 100, a 40-quad input with a 70-quad result weighs 110 and
		// is returned uncached.
		if (lookup.sameQuads(result) || original.size() + (long) result.size() > maximumReferences) {
			return result;
		}

		Key<T> stored = new Key<>(entryId, revision, List.copyOf(original));
		List<T> snapshot = List.copyOf(result);
		// If another caller stored the same key first, that caller's snapshot wins and both
		// callers get the same list.
		List<T> existing = entries.asMap().putIfAbsent(stored, snapshot);
		return existing == null ? snapshot : existing;
	}

	void clear() {
		entries.invalidateAll();
		entries.cleanUp();
	}

	// Compares quads by identity, not by equals.
	private static final class Key<T> {

		private final String entryId;
		private final long revision;
		private final List<T> quads;
		private final int hash;

		private Key(String entryId, long revision, List<T> quads) {
			this.entryId = Objects.requireNonNull(entryId);
			this.revision = revision;
			this.quads = quads;
			// The hash mixes the identity hashes of the quads in order, which matches equals
			// comparing elements with ==.
			int hash = 31 * entryId.hashCode() + Long.hashCode(revision);
			for (T quad : quads) {
				hash = 31 * hash + System.identityHashCode(quad);
			}
			this.hash = hash;
		}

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
			return this == other || other instanceof Key<?> key
					&& revision == key.revision
					&& entryId.equals(key.entryId)
					&& sameQuads(key.quads);
		}
	}
}
