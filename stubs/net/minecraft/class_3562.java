package net.minecraft;

/** Stand-in for Minecraft's ChunkLightingView (class_3562): one light type's arrays of a world. */
public final class class_3562 {
    private final class_638 world;
    private final class_1944 type;

    class_3562(class_638 world, class_1944 type) {
        this.world = world;
        this.type = type;
    }

    private boolean none() { return type == class_1944.field_9284 && !world.method_8597().hasSkyLight; }

    /**
     * getLightSection(sectionPos): the section's light array, or null where there is no data (chunk not
     * loaded, outside the height range, or sky light in a dimension without sky).
     */
    public class_2804 method_15544(class_4076 p) {
        if (none()) return null;
        class_2818 c = world.method_8497(p.method_10263(), p.method_10260());
        if (c == null) return null;
        int i = p.method_10264() - (world.method_31607() >> 4);
        if (i < 0 || i >= c.method_12006().length) return null;
        // Light is recomputed here when a section is read after a change, unlike the game, whose
        // lighting provider works through queued light updates rather than on lookup.
        world.method_22336().ensure(c);
        return type == class_1944.field_9284 ? c.skyLight[i] : c.blockLight[i];
    }

    /** Host helper: light level at a position (sky: 15 where there is no data above ground, 0 without sky). */
    public int level(class_2338 pos) {
        if (none()) return 0;
        int y = pos.method_10264();
        boolean sky = type == class_1944.field_9284;
        if (y >= world.method_31607() + world.method_31605()) return sky ? 15 : 0;
        if (y < world.method_31607()) return 0;
        class_2804 a = method_15544(class_4076.method_18676(pos.method_10263() >> 4, y >> 4, pos.method_10260() >> 4));
        if (a == null) return sky ? 15 : 0;
        return a.method_12139(pos.method_10263() & 15, y & 15, pos.method_10260() & 15);
    }
}
