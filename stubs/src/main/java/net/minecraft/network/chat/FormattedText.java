// Stand-in for the game's formatted text type (not the real game): text that a font can measure.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
