// Stand-in for the game's edit box class (intermediary name; not the real game): a text field that
// takes typing and backspace while editable, and tells its responder each new value. Called
// members only.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1852(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public void method_1863(Consumer<String> responder) {
        this.responder = responder;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (!editable || !field_22763 || !field_22764 || value.length() >= maxLength) {
            return false;
        }
        method_1852(value + character);
        return true;
    }

    /** Backspace (259) takes the last character. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 259 || !editable || !field_22763 || !field_22764 || value.isEmpty()) {
            return false;
        }
        method_1852(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (field_22764 && !value.isEmpty()) {
            graphics.method_51439(font, class_2561.method_43470(value), x() + 4, y() + 6, 0xE0E0E0, true);
        }
    }

    /** Host side. */
    public String value() {
        return value;
    }
}
