package io.github.dalvalix.geo_mod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/** The tests' way to start a game anew in one process: the mod keeps its state in static fields. */
public final class Statics {
    private Statics() {
    }

    /** Each static field of the type whose name starts with the prefix goes back to false, 0 or null; a final collection is emptied. */
    public static void reset(Class<?> type, String prefix) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith(prefix)) {
                field.setAccessible(true);
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType() == int.class ? (Object) 0 : null);
                } else if (field.get(null) instanceof Collection<?> collection) {
                    collection.clear();
                }
            }
        }
    }
}
