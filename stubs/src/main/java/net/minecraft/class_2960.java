// Stand-in for the game's resource location (intermediary name; not the real game): a namespace and
// a path, checked for the characters the game allows. Called members only.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Throws for a namespace or path with characters a location may not hold. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** "ns:path", or "path" in the minecraft namespace; null when it is no valid location. */
    public static class_2960 method_12829(String id) {
        int separator = id.indexOf(':');
        String namespace = separator < 0 ? "minecraft" : id.substring(0, separator);
        String path = separator < 0 ? id : id.substring(separator + 1);
        return valid(namespace, false) && valid(path, true) ? new class_2960(namespace, path) : null;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    private static boolean valid(String text, boolean slashes) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slashes && c == '/')) {
                return false;
            }
        }
        return !text.isEmpty();
    }

    @Override
    public int compareTo(class_2960 other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 location && location.namespace.equals(namespace) && location.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
