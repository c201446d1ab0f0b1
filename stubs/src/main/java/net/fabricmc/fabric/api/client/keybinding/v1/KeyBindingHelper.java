// Stand-in for Fabric API's key binding helper (not the real API): keeps the registered key
// mappings so the host can press them.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyMapping) {
        REGISTERED.add(keyMapping);
        return keyMapping;
    }

    /** Host side. */
    public static List<class_304> registered() {
        return List.copyOf(REGISTERED);
    }
}
