// Stand-in for the game's UV pair packing (intermediary name; not the real game): a U and a V
// packed into one long (U in the high half). Called members only.
package net.minecraft;

public final class class_5611 {
    private class_5611() {
    }

    public static long method_76640(float u, float v) {
        return (long) Float.floatToRawIntBits(u) << 32 | Float.floatToRawIntBits(v) & 0xFFFFFFFFL;
    }

    public static float method_76641(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float method_76642(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
