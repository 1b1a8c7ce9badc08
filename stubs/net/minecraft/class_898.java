/** Stand-in for Minecraft's EntityRenderDispatcher (class_898): entity -> renderer with a texture, as the host sets. */
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for Minecraft's EntityRenderDispatcher (class_898): finds an entity's renderer. The host says which
 * entities have a living-entity renderer with which texture, by entity class or by a lookup function; entities it
 * does not know get no renderer (null).
 */
public class class_898 {
    private final Map<Class<?>, class_2960> byClass = new LinkedHashMap<>();
    private final Map<class_2960, class_922<class_1297, class_10042>> renderers = new HashMap<>();
    private Function<class_1297, class_2960> lookup;

    /** Host helper: a lookup asked first; a null answer falls back to the class table. */
    public void setTextureLookup(Function<class_1297, class_2960> lookup) {
        this.lookup = lookup;
    }

    private class_2960 textureOf(class_1297 e) {
        if (lookup != null) {
            class_2960 t = lookup.apply(e);
            if (t != null) return t;
        }
        for (Class<?> c = e.getClass(); c != null; c = c.getSuperclass()) {
            class_2960 t = byClass.get(c);
            if (t != null) return t;
        }
        for (Map.Entry<Class<?>, class_2960> en : byClass.entrySet()) if (en.getKey().isInstance(e)) return en.getValue();
        return null;
    }

    /** getRenderer(entity): a living-entity renderer for known entities, null otherwise. */
    public class_897<?, ?> method_3953(class_1297 entity) {
        class_2960 tex = entity == null ? null : textureOf(entity);
        if (tex == null) return null;
        return renderers.computeIfAbsent(tex, t -> new class_922<>() {
            @Override public class_10042 createRenderState() { return new class_10042(); }
            @Override public class_2960 method_3885(class_10042 state) { return t; }
        });
    }
}
