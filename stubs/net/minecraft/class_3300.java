/** Stand-in for Minecraft's ResourceManager (class_3300): resources are {@code assets/<ns>/<path>} on the classpath. */
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public interface class_3300 extends class_5912 {

    @Override
    default Optional<class_3298> method_14486(class_2960 id) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = class_3300.class.getClassLoader();
        // Only the classpath is searched, unlike Minecraft's manager, which looks through the
        // enabled resource packs, with later packs overriding earlier ones.
        URL u = cl.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return u == null ? Optional.empty() : Optional.of(new class_3298(u));
    }

    /** The classpath-backed manager the client hands out. */
    static class_3300 classpath() {
        return new class_3300() {};
    }
}
