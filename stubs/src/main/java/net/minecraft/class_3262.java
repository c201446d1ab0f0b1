// Stand-in for the game's pack resources (intermediary name; not the real game): one pack's files,
// looked up and listed by the resource manager. Called members only.
package net.minecraft;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

public interface class_3262 extends AutoCloseable {
    /** A file at the pack's root (pack.mcmeta, pack.png), or null. */
    class_7367<InputStream> method_14410(String... path);

    /** A resource of the given type, or null when the pack does not hold it. */
    class_7367<InputStream> method_14405(class_3264 type, class_2960 location);

    /** Visits every resource of the namespace under the path prefix. */
    void method_14408(class_3264 type, String namespace, String path, class_7664 output);

    Set<String> method_14406(class_3264 type);

    /** The pack's metadata section read by the serializer, or null. */
    <T> T method_14407(class_3270<T> serializer);

    class_9224 method_56926();

    @Override
    void close();

    @FunctionalInterface
    interface class_7664 extends BiConsumer<class_2960, class_7367<InputStream>> {
    }
}
