// Stand-in for the game's registry (intermediary name; not the real game): values by location,
// filled by the host as the game registers its content. A registry with a default key answers
// unknown locations with the value under that key. Called members only.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_2378<T> {
    private final class_2960 defaultKey;
    private final Map<class_2960, T> byLocation = new LinkedHashMap<>();
    private final Map<T, class_2960> byValue = new IdentityHashMap<>();

    public class_2378(class_2960 defaultKey) {
        this.defaultKey = defaultKey;
    }

    /** Host side: the game registering a value. */
    public T register(class_2960 location, T value) {
        byLocation.put(location, value);
        byValue.put(value, location);
        return value;
    }

    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public class_2960 method_10221(T value) {
        class_2960 location = byValue.get(value);
        return location == null ? defaultKey : location;
    }

    public T method_10223(class_2960 location) {
        T value = byLocation.get(location);
        return value == null && defaultKey != null ? byLocation.get(defaultKey) : value;
    }
}
