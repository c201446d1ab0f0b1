// Stand-in for the game's key mapping class (intermediary name; not the real game): its name, key
// and category, and the presses not yet taken. Called members only.
package net.minecraft;

public class class_304 {
    private final String name;
    private final class_3675.class_307 type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public class_304(String name, class_3675.class_307 type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** Takes one pending press, if any. */
    public boolean method_1436() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Host side: the bound key was pressed. */
    public void press() {
        clickCount++;
    }

    /** Host side. */
    public String name() {
        return name;
    }

    public int keyCode() {
        return keyCode;
    }

    public String category() {
        return category;
    }
}
