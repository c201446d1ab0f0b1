// Stand-in for the game's title screen (not the real game): the screen the mods list is opened
// from, and the parent that a config screen opened there returns to.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }
}
