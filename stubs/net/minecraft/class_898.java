/** Stand-in for Minecraft's EntityRenderDispatcher (class_898): entity -> renderer with a texture, as the host sets. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for Minecraft's EntityRenderDispatcher (class_898): finds an entity's renderer. The host's lookup says
 * which entities have a living-entity renderer with which texture; entities it does not know get no renderer (null).
 */
public class class_898 {
    private final Map<class_2960, class_922<class_1297, class_10042>> renderers = new HashMap<>();
    private Function<class_1297, class_2960> lookup;

    /** Host helper: the entity's texture, or null for no renderer. */
    public void setTextureLookup(Function<class_1297, class_2960> lookup) {
        this.lookup = lookup;
    }

    /** getRenderer(entity): a living-entity renderer for known entities, null otherwise. */
    public class_897<?, ?> method_3953(class_1297 entity) {
        class_2960 tex = entity == null || lookup == null ? null : lookup.apply(entity);
        if (tex == null) return null;
        // This stub caches renderers by texture, so entities that share a texture share one
        // renderer, where the game keeps a renderer for each entity type.
        return renderers.computeIfAbsent(tex, t -> new class_922<>() {
            @Override public class_10042 createRenderState() { return new class_10042(); }
            @Override public class_2960 method_3885(class_10042 state) { return t; }
        });
    }
}
