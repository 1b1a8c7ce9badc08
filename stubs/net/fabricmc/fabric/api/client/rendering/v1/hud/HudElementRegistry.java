/** Stand-in for Fabric API's HudElementRegistry: keeps the mod's HUD elements in the order the game would draw them. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2960;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    /** One attached element: drawn just before the vanilla layer {@code before}. */
    public record Attached(class_2960 before, class_2960 id, HudElement element) {}

    private static final List<Attached> ATTACHED = new ArrayList<>();

    /**
     * Attaches an element right before a vanilla layer. Elements attached before the same layer
     * are drawn in the order they were attached (each goes after the earlier ones).
     */
    public static synchronized void attachElementBefore(class_2960 beforeThis, class_2960 identifier,
            HudElement element) {
        Objects.requireNonNull(beforeThis, "beforeThis");
        Objects.requireNonNull(identifier, "identifier");
        Objects.requireNonNull(element, "element");
        for (Attached a : ATTACHED)
            if (a.id().equals(identifier))
                throw new IllegalArgumentException("HUD element already registered: " + identifier);
        ATTACHED.add(new Attached(beforeThis, identifier, element));
    }

    /** Host helper: the elements to draw just before the given vanilla layer (e.g. CHAT), in draw order. */
    public static synchronized List<HudElement> getElementsBefore(class_2960 vanillaLayer) {
        List<HudElement> out = new ArrayList<>();
        for (Attached a : ATTACHED)
            if (a.before().equals(vanillaLayer)) out.add(a.element());
        return out;
    }
}
