package net.minecraft;

/**
 * Stand-in for Minecraft's Block (class_2248): an id (minecraft:xxx), a map colour, light emission,
 * opacity, collision and fluid, and its single default state. Constructing one registers it in
 * {@link class_7923#field_41175}.
 */
public class class_2248 {
    private final class_2960 id;
    private final class_3620 mapColor;
    private final class_2680 defaultState;
    private int luminance;
    private boolean opaque = true;
    private boolean collision = true;
    private class_3611 fluid = class_3612.field_15906;

    /** Host helper: a new block minecraft:{@code path} with this map colour (opaque, solid, dark). */
    public class_2248(String path, class_3620 mapColor) {
        this.id = class_2960.method_60655("minecraft", path);
        this.mapColor = mapColor;
        this.defaultState = new class_2680(this);
        // Building a block registers it here, while a game Block's constructor registers nothing
        // and Blocks registers each one through Registry.register.
        class_7923.field_41175.register(id, this);
    }

    // ---- host helpers for setting a block up (each returns this) ----

    public class_2248 luminance(int level) { this.luminance = Math.clamp(level, 0, 15); return this; }

    /** Light passes through (glass, leaves, plants, fluids, air). */
    public class_2248 nonOpaque() { this.opaque = false; return this; }

    /** Nothing collides with it (air, grass, flowers); implies non-opaque. */
    public class_2248 noCollision() { this.collision = false; this.opaque = false; return this; }

    /** The block is this fluid (water, lava); implies non-opaque and no collision. */
    public class_2248 fluid(class_3611 f) { this.fluid = f; this.collision = false; this.opaque = false; return this; }

    // ---- game methods ----

    /** getDefaultState */
    public class_2680 method_9564() { return defaultState; }

    /** getDefaultMapColor */
    public class_3620 method_26403() { return mapColor; }

    // ---- host helpers for reading ----

    public class_2960 id() { return id; }
    public int luminance() { return luminance; }
    public boolean isOpaque() { return opaque; }
    public boolean hasCollision() { return collision; }
    public class_3611 fluid() { return fluid; }
    public boolean isAir() { return this == class_2246.field_10124; }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
