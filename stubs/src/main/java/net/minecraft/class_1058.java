// Stand-in for the game's texture atlas sprite (intermediary name; not the real game): a sprite's
// id and its UV bounds in the atlas; local coordinates run from 0 to 16 across the sprite.
// Called members only.
package net.minecraft;

public class class_1058 {
    private final class_7764 contents;
    private final float minU;
    private final float minV;
    private final float maxU;
    private final float maxV;

    /** Host side: a sprite stitched into an atlas at these bounds. */
    public class_1058(class_2960 id, float minU, float minV, float maxU, float maxV) {
        this.contents = new class_7764(id);
        this.minU = minU;
        this.minV = minV;
        this.maxU = maxU;
        this.maxV = maxV;
    }

    public class_7764 method_45851() {
        return contents;
    }

    public float method_4594() {
        return minU;
    }

    public float method_4577() {
        return maxU;
    }

    public float method_4593() {
        return minV;
    }

    public float method_4575() {
        return maxV;
    }

    /** Local U (0..16) to atlas U. */
    public float method_4580(float localU) {
        return minU + (maxU - minU) * localU / 16.0F;
    }

    /** Local V (0..16) to atlas V. */
    public float method_4570(float localV) {
        return minV + (maxV - minV) * localV / 16.0F;
    }

    /** Atlas U to local U (0..16). */
    public float method_35804(float u) {
        return (u - minU) / (maxU - minU) * 16.0F;
    }

    /** Atlas V to local V (0..16). */
    public float method_35805(float v) {
        return (v - minV) / (maxV - minV) * 16.0F;
    }

    @Override
    public String toString() {
        return contents.method_45816().toString();
    }
}
