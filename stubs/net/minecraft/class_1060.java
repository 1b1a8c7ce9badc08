/** Stand-in for Minecraft's TextureManager (class_1060): registered textures, else classpath PNGs assets/<ns>/<path>. */
package net.minecraft;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Stand-in for Minecraft's TextureManager (class_1060): registered textures by identifier; any other identifier is
 * loaded once from the classpath PNG {@code assets/<ns>/<path>} (a missing file draws nothing).
 */
public final class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Set<class_2960> missing = new HashSet<>();
    private final class_3300 resources;

    public class_1060(class_3300 resources) {
        this.resources = resources;
    }

    /** registerTexture(id, texture): replaces (and closes) an earlier texture with that id. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        missing.remove(id);
        if (old != null && old != texture) old.close();
    }

    /** destroyTexture(id). */
    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }

    /** The texture for an id, loading a classpath PNG the first time; null when there is none. */
    public class_1044 getTexture(class_2960 id) {
        class_1044 t = textures.get(id);
        if (t != null || missing.contains(id)) return t;
        Optional<class_3298> r = resources.method_14486(id);
        if (r.isPresent()) {
            try (InputStream in = r.get().method_14482()) {
                class_1011 img = class_1011.method_4309(in);
                t = new class_1043(id::toString, img);
                textures.put(id, t);
                return t;
            } catch (Exception e) {
                System.err.println("[texture] could not read " + id + ": " + e);
            }
        } else {
            System.err.println("[texture] missing " + id + " (not drawn)");
        }
        // A missing or unreadable PNG gives null here and is remembered, so it draws nothing,
        // while the game draws its purple and black missing texture instead.
        missing.add(id);
        return null;
    }

}
