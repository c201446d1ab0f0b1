// Stand-in for the game's GUI draw context (not the real game): records the text and the items
// drawn, in order, with where they were drawn. Its pose answers both the older pose-stack and the newer 2D matrix-stack calls.
// Called members only.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Pose pose = new Pose();
    private final List<Drawn> drawn = new ArrayList<>();

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn(text.getString(), x, y));
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawn.add(new Drawn(text.getString(), centerX - font.width(text) / 2, y));
    }

    public void fill(int left, int top, int right, int bottom, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("[item " + stack + "]", x, y));
    }

    public Pose pose() {
        return pose;
    }

    /** Later drawing goes above earlier drawing; the stand-in draws no pixels. */
    public void nextStratum() {
    }

    /** Host side: the text and items drawn so far. */
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    public record Drawn(String text, int x, int y) {
    }

    /** A stack of translations. */
    public static final class Pose {
        private final Deque<float[]> stack = new ArrayDeque<>();

        private Pose() {
            stack.push(new float[3]);
        }

        public void pushPose() {
            stack.push(stack.peek().clone());
        }

        public void translate(float x, float y, float z) {
            float[] top = stack.peek();
            top[0] += x;
            top[1] += y;
            top[2] += z;
        }

        public void popPose() {
            stack.pop();
        }

        public void pushMatrix() {
            pushPose();
        }

        public void translate(float x, float y) {
            translate(x, y, 0.0F);
        }

        public void popMatrix() {
            popPose();
        }
    }
}
