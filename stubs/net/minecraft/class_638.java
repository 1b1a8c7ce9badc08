package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's ClientWorld (class_638), with the World/WorldView/BlockView members the mod
 * calls: loaded chunks, blocks, fluids, light, biomes, heightmaps, time, weather and entities. The host
 * builds it with the public helpers (constructor, {@link #setBlockState}, {@link #fill},
 * {@link #setBiome}, {@link #addEntity}, {@link #setTimeOfDay}, {@link #setRaining} ...).
 */
public class class_638 implements class_1922 {
    private final class_5321<class_638> key;
    private final class_2874 dimension;
    private final class_4543 biomeAccess;
    private final class_3568 lighting;
    private final class_6880<class_1959> defaultBiome;
    private final Map<Long, class_2818> chunks = new ConcurrentHashMap<>();
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();
    private volatile long timeOfDay;
    private volatile boolean raining, thundering;

    /**
     * Host helper: a world for a dimension id ("minecraft:overworld", "minecraft:the_nether",
     * "minecraft:the_end"; the namespace may be left out) and a world seed. The Nether and End are
     * 0..255 high, anything else -64..319.
     */
    public class_638(String dimensionId, long seed) {
        this(dimensionId, seed, typeFor(dimensionId));
    }

    /** Host helper: a world with an explicit dimension type. */
    public class_638(String dimensionId, long seed, class_2874 type) {
        class_2960 id = class_2960.method_12829(dimensionId.contains(":") ? dimensionId : "minecraft:" + dimensionId);
        this.key = new class_5321<>(class_2960.method_60655("minecraft", "dimension"), id);
        this.dimension = type;
        this.biomeAccess = new class_4543(this, class_4543.hashSeed(seed));
        this.lighting = new class_3568(this);
        String path = id.method_12832();
        this.defaultBiome = path.equals("the_nether") ? class_1959.NETHER_WASTES
                : path.equals("the_end") ? class_1959.THE_END : class_1959.PLAINS;
    }

    private static class_2874 typeFor(String id) {
        return id.endsWith("the_nether") ? class_2874.NETHER : id.endsWith("the_end") ? class_2874.END : class_2874.OVERWORLD;
    }

    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }

    // ---------------- game members ----------------

    /** getBottomY */
    @Override
    public int method_31607() { return dimension.minY; }

    /** getHeight */
    @Override
    public int method_31605() { return dimension.height; }

    /** getDimension */
    public class_2874 method_8597() { return dimension; }

    /** getRegistryKey: minecraft:overworld, minecraft:the_nether, ... */
    public class_5321<class_638> method_27983() { return key; }

    /** getChunk(chunkX, chunkZ): the loaded chunk, or null when it is not loaded (check {@link #method_8393}). */
    public class_2818 method_8497(int cx, int cz) { return chunks.get(chunkKey(cx, cz)); }

    /** isChunkLoaded(chunkX, chunkZ) */
    public boolean method_8393(int cx, int cz) { return chunks.containsKey(chunkKey(cx, cz)); }

    /** getBlockState: air where no chunk is loaded. */
    @Override
    public class_2680 method_8320(class_2338 p) {
        class_2818 c = method_8497(p.method_10263() >> 4, p.method_10260() >> 4);
        return c == null ? class_2246.field_10124.method_9564() : c.method_8320(p);
    }

    /** getFluidState */
    @Override
    public class_3610 method_8316(class_2338 p) { return method_8320(p).method_26227(); }

    /** getBlockEntity: this stand-in keeps none. */
    @Override
    public class_2586 method_8321(class_2338 p) { return null; }

    /** getLightingProvider */
    public class_3568 method_22336() { return lighting; }

    /** getLightLevel(type, pos) */
    public int method_8314(class_1944 type, class_2338 pos) { return lighting.method_15562(type).level(pos); }

    /** getBiome(pos): the biome cell at the position; the dimension's default biome where nothing is loaded. */
    public class_6880<class_1959> method_23753(class_2338 p) {
        // Reads the chunk's cell at the exact position, where the game's world goes through its
        // BiomeAccess, which blends nearby cells using the seed, so results near cell edges can
        // differ.
        class_2818 c = method_8497(p.method_10263() >> 4, p.method_10260() >> 4);
        return c == null ? defaultBiome : c.getBiome(p.method_10263(), p.method_10264(), p.method_10260());
    }

    /** getBiomeAccess */
    public class_4543 method_22385() { return biomeAccess; }

    /** getTopY(type, x, z): one above the highest counted block (bottom Y if none or not loaded). */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 c = method_8497(x >> 4, z >> 4);
        return c == null ? method_31607() : c.heightmap(type).get(x, z);
    }

    /** getTimeOfDay (ticks; 24000 a day) */
    public long method_8532() { return timeOfDay; }

    /** isRaining */
    public boolean method_8419() { return raining; }

    /** isThundering */
    public boolean method_8546() { return thundering; }

    /** getEntities */
    public Iterable<class_1297> method_18112() { return Collections.unmodifiableList(entities); }

    // ---------------- host helpers ----------------

    /** The biome new chunks get (plains, nether_wastes or the_end). */
    public class_6880<class_1959> defaultBiome() { return defaultBiome; }

    /** Creates an empty (all air) chunk, or returns the one already loaded there. */
    public class_2818 createChunk(int cx, int cz) {
        class_2818 c = method_8497(cx, cz);
        return c != null ? c : putChunk(new class_2818(this, new class_1923(cx, cz)));
    }

    /** Loads a chunk (replacing any at its position); returns it. */
    public class_2818 putChunk(class_2818 c) {
        class_1923 p = c.method_12004();
        chunks.put(chunkKey(p.field_9181, p.field_9180), c);
        markLightAround(p.field_9181, p.field_9180);
        return c;
    }

    /** Every loaded chunk. */
    public Collection<class_2818> loadedChunks() { return Collections.unmodifiableCollection(chunks.values()); }

    private void markLightAround(int cx, int cz) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                class_2818 n = method_8497(cx + dx, cz + dz);
                if (n != null) n.markLightDirty();
            }
    }

    /**
     * Sets a block, creating the chunk if none is loaded there; updates heightmaps, and light is
     * recomputed (here and in neighbouring chunks) when next read. Returns false outside the height range.
     */
    public boolean setBlockState(class_2338 pos, class_2680 state) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (y < method_31607() || y >= method_31607() + method_31605()) return false;
        createChunk(x >> 4, z >> 4).setBlockState(x, y, z, state);
        markLightAround(x >> 4, z >> 4);
        return true;
    }

    /** Sets the default state of a block at (x, y, z). */
    public boolean setBlock(int x, int y, int z, class_2248 block) {
        return setBlockState(new class_2338(x, y, z), block.method_9564());
    }

    /** Fills the box between two corners (inclusive) with a state, creating chunks as needed. */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
        int ya = Math.max(Math.min(y1, y2), method_31607()), yb = Math.min(Math.max(y1, y2), method_31607() + method_31605() - 1);
        int xa = Math.min(x1, x2), xb = Math.max(x1, x2), za = Math.min(z1, z2), zb = Math.max(z1, z2);
        for (int x = xa; x <= xb; x++)
            for (int z = za; z <= zb; z++) {
                class_2818 c = createChunk(x >> 4, z >> 4);
                for (int y = ya; y <= yb; y++) c.setBlockState(x, y, z, state);
            }
        for (int cx = xa >> 4; cx <= xb >> 4; cx++)
            for (int cz = za >> 4; cz <= zb >> 4; cz++) markLightAround(cx, cz);
    }

    /** Fills the box with a block's default state. */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, class_2248 block) {
        fill(x1, y1, z1, x2, y2, z2, block.method_9564());
    }

    /** Sets the biome of the 4x4x4 cell holding (x, y, z), creating the chunk if needed. */
    public void setBiome(int x, int y, int z, class_6880<class_1959> biome) {
        createChunk(x >> 4, z >> 4).setBiome(x, y, z, biome);
    }

    /** Sets the biome of every cell, at all heights, of the columns from (x1, z1) to (x2, z2) inclusive. */
    public void fillBiome(int x1, int z1, int x2, int z2, class_6880<class_1959> biome) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                for (int y = method_31607(); y < method_31607() + method_31605(); y += 4) setBiome(x, y, z, biome);
    }

    /** Adds an entity to the world (and sets its world). */
    public void addEntity(class_1297 e) {
        if (!entities.contains(e)) entities.add(e);
        e.setWorld(this);
    }

    /** Removes an entity from the world. */
    public void removeEntity(class_1297 e) { entities.remove(e); }

    /** Sets the time of day in ticks (0 = 06:00, 6000 = noon; it also counts the days). */
    public void setTimeOfDay(long ticks) { this.timeOfDay = ticks; }

    /** Rain on or off (turning it off also ends a thunderstorm). */
    public void setRaining(boolean on) { raining = on; if (!on) thundering = false; }

    /** Thunderstorm on or off (a thunderstorm is also rain). */
    public void setThundering(boolean on) { thundering = on; if (on) raining = true; }

    @Override
    public String toString() { return "ClientWorld[" + key.method_29177() + "]"; }
}
