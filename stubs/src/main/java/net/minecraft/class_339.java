// Stand-in for the game's widget class (intermediary name; not the real game): a box with a
// label, shown or hidden, active or not, taking the clicks that land in it. Called members only.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** Draws the label when shown. */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (field_22764) {
            graphics.method_27534(class_310.method_1551().font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
        }
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !isOver(mouseX, mouseY)) {
            return false;
        }
        method_25354(class_310.method_1551().method_1483());
        onClick(mouseX);
        return true;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char character, int modifiers) {
        return false;
    }

    /** The click sound: the stand-in plays none. */
    public void method_25354(class_1144 soundManager) {
    }

    /** Host side: what a press inside the box does. */
    protected void onClick(double mouseX) {
    }

    public boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Host side. */
    public class_2561 message() {
        return message;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
