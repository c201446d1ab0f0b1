// Stand-in for the game's registry (not the real game): values by id, filled by the host before
// the mod starts (the game registers its own entries, and the loaders the mods' ones). Called
// members only.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> values = new LinkedHashMap<>();
    /** What an unknown id looks up to (the block registry's air), or null. */
    private final T defaultValue;

    public Registry() {
        this(null);
    }

    public Registry(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Host side: registers a value under its id, as the game and the loaders do at startup. */
    public static <T> T register(Registry<T> registry, Identifier id, T value) {
        registry.values.put(id, value);
        return value;
    }

    /** Host side: a new game launch starts with nothing registered. */
    public void clear() {
        values.clear();
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public T getValue(Identifier id) {
        return values.getOrDefault(id, defaultValue);
    }

    public T get(net.minecraft.resources.ResourceLocation id) {
        return getValue(Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath()));
    }

    /** The id the value is registered under, or null. */
    public Identifier getKey(T value) {
        for (Map.Entry<Identifier, T> entry : values.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }
}
