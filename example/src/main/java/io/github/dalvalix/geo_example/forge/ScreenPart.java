/*
 * Gives the shared screen steps Forge's parts. Before client setup it posts
 * RegisterKeyMappingsEvent on the mod bus and copies the mappings that listeners added into the
 * inherited keyMappings. The config screen comes from geo_mod's ConfigScreenFactory extension.
 * Ticks post ClientTickEvent.Post on the game bus, and clicks and key presses reach screens as
 * event objects.
 */
package io.github.dalvalix.geo_example.forge;

import io.github.dalvalix.geo_example.Host;
import io.github.dalvalix.geo_example.MojangScreenSteps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

/** Forge's screens: key mappings registered on the mod bus, client ticks on the game bus. */
public final class ScreenPart extends MojangScreenSteps {
    @Override
    public void beforeClientSetup(Host host) {
        RegisterKeyMappingsEvent event = new RegisterKeyMappingsEvent();
        // Posted before it is read, because the event only holds mappings after the listeners have
        // run.
        host.modBus.accept(event);
        keyMappings.addAll(event.mappings());
    }

    @Override
    protected Screen openFromModList(Minecraft client, Screen parent) {
        // A missing geo_mod throws from orElseThrow with no message; a geo_mod without a factory
        // throws the IllegalStateException below.
        return ModList.get().getModContainerById("geo_mod").orElseThrow()
                .getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("geo_mod registered no config screen"))
                .screenFunction().apply(client, parent);
    }

    @Override
    protected void tick(Host host) {
        // Only the Post phase is posted for each tick.
        host.gameBus.accept(new TickEvent.ClientTickEvent.Post());
    }

    /** This Forge release hands screens mouse and key events as objects. */
    @Override
    protected void click(Screen screen, double x, double y) {
        // Left button (0), pressed and then released at the same point, so screens that act on
        // release also see a whole click.
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        screen.mouseReleased(new MouseButtonEvent(x, y, 0));
    }

    @Override
    protected void pressKey(Screen screen, int key) {
        // The scan code and modifiers are both 0, so a screen sees just the bare key.
        screen.keyPressed(new KeyEvent(key, 0, 0));
    }
}
