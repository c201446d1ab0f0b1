// Stand-in for Forge's config screen extension point (not the real loader): the factory a mod
// registers on its container so the mods list can open its config screen. Called members only.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    /** screenFunction: (client, the mods list screen) to the config screen. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
