// Stand-in for the game's slider class (intermediary name; not the real game): a widget holding a
// value in 0..1, set from where it is pressed or dragged to. Called members only.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    protected void onClick(double mouseX) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!field_22763 || !field_22764 || button != 0) {
            return false;
        }
        setValueFromMouse(mouseX);
        return true;
    }

    /** The knob is 8 pixels wide, so the value runs from 4 pixels in on each side. */
    private void setValueFromMouse(double mouseX) {
        double previous = field_22753;
        field_22753 = class_3532.method_15350((mouseX - (x() + 4)) / (width() - 8), 0.0, 1.0);
        if (previous != field_22753) {
            method_25344();
        }
        method_25346();
    }
}
