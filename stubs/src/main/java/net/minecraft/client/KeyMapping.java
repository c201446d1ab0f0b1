// Stand-in for the game's key mapping class (not the real game): a named key binding that counts
// the presses of its key until they are taken. Called members only (Mojang and SRG names).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final InputConstants.Type type;
    private final int keyCode;
    private int clickCount;

    /** The name and category are only shown in the controls screen, which the stand-in has not. */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.type = type;
        this.keyCode = keyCode;
    }

    /** Takes one queued press, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** SRG name of {@link #consumeClick}. */
    public boolean m_90859_() {
        return consumeClick();
    }

    /** Host side: a key press, queued when it is this mapping's key. */
    public void click(int pressedKeyCode) {
        if (type == InputConstants.Type.KEYSYM && pressedKeyCode == keyCode) {
            clickCount++;
        }
    }
}
