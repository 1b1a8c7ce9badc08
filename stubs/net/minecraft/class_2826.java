package net.minecraft;

/**
 * Stand-in for Minecraft's ChunkSection (class_2826): 16x16x16 block states and 4x4x4 biome cells.
 */
public final class class_2826 {
    private final class_2680[] states;
    @SuppressWarnings("unchecked")
    private final class_6880<class_1959>[] biomes;
    private int nonAir, luminous;

    /** Host helper: an all-air section with one biome. */
    @SuppressWarnings("unchecked")
    public class_2826(class_6880<class_1959> biome) {
        states = new class_2680[4096];
        java.util.Arrays.fill(states, class_2246.field_10124.method_9564());
        biomes = new class_6880[64];
        java.util.Arrays.fill(biomes, biome);
    }

    private class_2826(class_2826 o) {
        states = o.states.clone();
        biomes = o.biomes.clone();
        nonAir = o.nonAir;
        luminous = o.luminous;
    }

    /** getBlockState(x, y, z), local coordinates 0..15. */
    public class_2680 method_12254(int x, int y, int z) { return states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)]; }

    /** getFluidState(x, y, z) */
    public class_3610 method_12255(int x, int y, int z) { return method_12254(x, y, z).method_26227(); }

    /** getBiome(x, y, z), biome-cell coordinates 0..3 (one cell = 4x4x4 blocks). */
    public class_6880<class_1959> method_38293(int x, int y, int z) { return biomes[(y & 3) << 4 | (z & 3) << 2 | (x & 3)]; }

    /** copy */
    public class_2826 method_61771() { return new class_2826(this); }

    /** Host helper: sets a block (local coordinates); returns the old state. */
    public class_2680 setBlockState(int x, int y, int z, class_2680 state) {
        int i = (y & 15) << 8 | (z & 15) << 4 | (x & 15);
        class_2680 old = states[i];
        states[i] = state;
        if (!old.method_26215()) nonAir--;
        if (!state.method_26215()) nonAir++;
        if (old.luminance() > 0) luminous--;
        if (state.luminance() > 0) luminous++;
        return old;
    }

    /** Host helper: sets one biome cell (coordinates 0..3). */
    public void setBiome(int x, int y, int z, class_6880<class_1959> biome) { biomes[(y & 3) << 4 | (z & 3) << 2 | (x & 3)] = biome; }

    /** Host helper: only air. */
    public boolean isEmpty() { return nonAir == 0; }

    /** Host helper: holds a light-emitting block. */
    public boolean hasLightSources() { return luminous > 0; }
}
