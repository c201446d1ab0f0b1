// Stand-in for the game's I/O supplier (intermediary name; not the real game): opens a resource
// when it is read. Called members only.
package net.minecraft;

import java.io.IOException;

@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;
}
