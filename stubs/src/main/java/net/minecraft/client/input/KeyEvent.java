// Stand-in for the game's key event record (not the real game; newer releases hand keys to screens
// as one object). Called members only.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
