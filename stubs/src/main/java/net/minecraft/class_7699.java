// Stand-in for the game's feature flag set (intermediary name; not the real game). Called members
// only.
package net.minecraft;

public final class class_7699 {
    private static final class_7699 EMPTY = new class_7699();

    private class_7699() {
    }

    public static class_7699 method_45397() {
        return EMPTY;
    }
}
