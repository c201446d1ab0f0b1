/*
 * Gives the shared screen steps NeoForge's parts. Before client setup it posts
 * RegisterKeyMappingsEvent on the mod bus and copies the mappings that listeners added into the
 * inherited keyMappings. The config screen comes from geo_mod's IConfigScreenFactory extension.
 * Ticks post ClientTickEvent.Post on the game bus, and clicks and key presses pass raw coordinates
 * and codes.
 */
package io.github.dalvalix.geo_example.neoforge;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.MojangScreenSteps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** NeoForge's screens: key mappings registered on the mod bus, client ticks on the game bus. */
public final class ScreenPart extends MojangScreenSteps {
    @Override
    public void beforeClientSetup(Host host) {
        RegisterKeyMappingsEvent event = new RegisterKeyMappingsEvent();
        // Posted before mappings() is read, since the listeners fill the event.
        host.modBus.accept(event);
        keyMappings.addAll(event.mappings());
    }

    @Override
    protected Screen openFromModList(Minecraft client, Screen parent) {
        // Throws if geo_mod is not loaded; the container is also passed to the factory.
        ModContainer container = ModList.get().getModContainerById("geo_mod").orElseThrow();
        return container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("geo_mod registered no config screen"))
                .createScreen(container, parent);
    }

    @Override
    protected void tick(Host host) {
        host.gameBus.accept(new ClientTickEvent.Post());
    }

    /** This NeoForge release hands screens mouse coordinates and key codes. */
    @Override
    protected void click(Screen screen, double x, double y) {
        // Left button (0), press then release at the same point.
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    @Override
    protected void pressKey(Screen screen, int key) {
        // The scan code and modifiers are both 0.
        screen.keyPressed(key, 0, 0);
    }
}
