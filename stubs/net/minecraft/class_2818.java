package net.minecraft;

import java.util.EnumMap;

/**
 * Stand-in for Minecraft's WorldChunk (class_2818): a 16-wide column of sections covering the world's
 * height, its heightmaps and its light arrays (computed by the world's {@link class_3568} when read
 * after a change).
 */
public class class_2818 {
    private final class_638 world;
    private final class_1923 pos;
    private final class_2826[] sections;
    private final EnumMap<class_2902.class_2903, class_2902> heightmaps = new EnumMap<>(class_2902.class_2903.class);
    /**
     * Light is kept per chunk here and recomputed on read after a change. The game keeps light in
     * the world's light engine.
     */
    final class_2804[] blockLight, skyLight;
    volatile boolean lightDirty = true;

    /** Host helper: an all-air chunk of the world's default biome (not yet put into the world). */
    public class_2818(class_638 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
        int n = world.method_31605() >> 4;
        sections = new class_2826[n];
        for (int i = 0; i < n; i++) sections[i] = new class_2826(world.defaultBiome());
        blockLight = new class_2804[n];
        skyLight = new class_2804[n];
        for (int i = 0; i < n; i++) { blockLight[i] = new class_2804(); skyLight[i] = new class_2804(); }
        for (class_2902.class_2903 t : class_2902.class_2903.values()) heightmaps.put(t, new class_2902(this, t));
    }

    /** getPos */
    public class_1923 method_12004() { return pos; }

    /** getSectionArray: bottom section first. */
    public class_2826[] method_12006() { return sections; }

    /** sampleHeightmap(type, x, z): Y of the highest counted block in the column (bottom Y - 1 if none). */
    public int method_12005(class_2902.class_2903 type, int x, int z) { return heightmaps.get(type).get(x, z) - 1; }

    /** getBlockState */
    public class_2680 method_8320(class_2338 p) { return getBlockState(p.method_10263(), p.method_10264(), p.method_10260()); }

    // ---- host helpers ----

    public int bottomY() { return world.method_31607(); }

    /** The heightmap of a type. */
    public class_2902 heightmap(class_2902.class_2903 type) { return heightmaps.get(type); }

    /** Section holding world Y, or null outside the world. */
    public class_2826 sectionAt(int y) {
        int i = (y - world.method_31607()) >> 4;
        return i >= 0 && i < sections.length ? sections[i] : null;
    }

    /** Block at world coordinates (x/z are taken within this chunk); air outside the height range. */
    public class_2680 getBlockState(int x, int y, int z) {
        class_2826 s = sectionAt(y);
        return s == null ? class_2246.field_10124.method_9564() : s.method_12254(x & 15, y & 15, z & 15);
    }

    /**
     * Sets a block (world coordinates), keeping the heightmaps; marks this chunk's light for
     * recomputation. Use {@link class_638#setBlockState} so neighbouring chunks' light follows too.
     * Returns the old state (null outside the height range).
     */
    public class_2680 setBlockState(int x, int y, int z, class_2680 state) {
        class_2826 s = sectionAt(y);
        if (s == null) return null;
        class_2680 old = s.setBlockState(x & 15, y & 15, z & 15, state);
        // When the new state is the old one, this still returns the old state. The game's
        // WorldChunk returns null in that case.
        if (old != state) {
            for (class_2902 h : heightmaps.values()) h.update(x, y, z, state);
            lightDirty = true;
        }
        return old;
    }

    /** Sets the biome of the 4x4x4 cell holding world (x, y, z). */
    public void setBiome(int x, int y, int z, class_6880<class_1959> biome) {
        class_2826 s = sectionAt(y);
        if (s != null) s.setBiome((x & 15) >> 2, (y & 15) >> 2, (z & 15) >> 2, biome);
    }

    /** Biome at world (x, y, z); Y is clamped into the world. */
    public class_6880<class_1959> getBiome(int x, int y, int z) {
        int yy = Math.clamp(y, world.method_31607(), world.method_31607() + world.method_31605() - 1);
        return sectionAt(yy).method_38293((x & 15) >> 2, (yy & 15) >> 2, (z & 15) >> 2);
    }

    /** Marks the light for recomputation on next read. */
    public void markLightDirty() { lightDirty = true; }

    @Override
    public String toString() { return "WorldChunk" + pos; }
}
