// Stand-in for the game's draw context class (intermediary name; not the real game): records the
// text and the items drawn, in order. Called members only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final class_4587 pose = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();

    /** Centred on x: the record keeps the left edge. */
    public void method_27534(class_327 font, class_2561 text, int x, int y, int color) {
        drawn.add(new Drawn(text.getString(), x - font.method_1727(text.getString()) / 2, y));
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn(text.getString(), x, y));
    }

    public void method_25294(int left, int top, int right, int bottom, int color) {
    }

    public void method_51427(class_1799 stack, int x, int y) {
        drawn.add(new Drawn("[item " + class_7923.field_41178.method_10221(stack.item()) + "]", x, y));
    }

    public class_4587 method_51448() {
        return pose;
    }

    /** Host side: the text and items drawn so far, with where they were drawn. */
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    public record Drawn(String text, int x, int y) {
    }
}
