// Stand-in for the game's pack (intermediary name; not the real game): a repository entry with its
// id, title, flags and the factory that opens its resources. Called members only.
package net.minecraft;

public final class class_3288 {
    private final String id;
    private final class_2561 title;
    private final boolean required;
    private final class_7680 resources;
    private final class_5352 source;

    private class_3288(String id, class_2561 title, boolean required, class_7680 resources, class_5352 source) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.source = source;
    }

    public static class_3288 method_14456(String id, class_2561 title, boolean required, class_7680 resources,
            class_7679 info, class_3264 type, class_3289 position, boolean fixedPosition, class_5352 source) {
        return new class_3288(id, title, required, resources, source);
    }

    public String method_14463() {
        return id;
    }

    /** Opens a fresh copy of the pack's resources. */
    public class_3262 method_14458() {
        return resources.open(id);
    }

    public class_5352 method_29483() {
        return source;
    }

    public boolean method_14464() {
        return required;
    }

    public class_2561 title() {
        return title;
    }

    /** Pack metadata: description, pack format and the feature flags it needs. */
    public record class_7679(class_2561 description, int format, class_7699 requestedFeatures) {
    }

    public enum class_3289 {
        field_14280
    }

    @FunctionalInterface
    public interface class_7680 {
        class_3262 open(String id);
    }
}
