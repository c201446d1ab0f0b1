// Stand-in for the game's text component (intermediary name; not the real game): a piece of
// literal text. Called members only.
package net.minecraft;

public class class_2561 {
    private final String text;

    protected class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
