// Stand-in for the game's button class (intermediary name; not the real game): a widget that runs
// its action when pressed, built through a builder. Called members only.
package net.minecraft;

/**
 * Runs its press action on a click; unlike the game's button, this stub's builder keeps no
 * narration or tooltip, only bounds, label and action.
 */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, class_4241 onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(double mouseX) {
        onPress.onPress(this);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
