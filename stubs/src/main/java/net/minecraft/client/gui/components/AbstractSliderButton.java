// Stand-in for the game's slider class (not the real game): a widget holding a value in 0..1, set
// from where it is pressed or dragged to. Called members only.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!active || !visible || button != 0) {
            return false;
        }
        setValueFromMouse(mouseX);
        return true;
    }

    /** The knob is 8 pixels wide, so the value runs from 4 pixels in on each side. */
    private void setValueFromMouse(double mouseX) {
        double previous = value;
        value = Mth.clamp((mouseX - (getX() + 4)) / (getWidth() - 8), 0.0, 1.0);
        if (previous != value) {
            applyValue();
        }
        updateMessage();
    }
}
