// Stand-in for NeoForge's event of this name (not the real loader): posted on the mod bus so mods
// add their key mappings; keeps the ones registered.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /** Host side. */
    public List<KeyMapping> mappings() {
        return List.copyOf(mappings);
    }
}
