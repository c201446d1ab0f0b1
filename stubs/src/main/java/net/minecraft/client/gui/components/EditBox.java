// Stand-in for the game's edit box class (not the real game): a text field that takes typing and
// backspace while focused and editable, and tells its responder each new value. Called members
// only.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private boolean takesInput() {
        return editable && active && visible && isFocused();
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!takesInput() || value.length() >= maxLength) {
            return false;
        }
        setValue(value + character);
        return true;
    }

    /** Backspace (259) takes the last character. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 259 || !takesInput() || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    /** Draws the text typed so far. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible && !value.isEmpty()) {
            graphics.drawString(font, Component.literal(value), getX() + 4, getY() + 6, 0xE0E0E0, true);
        }
    }
}
