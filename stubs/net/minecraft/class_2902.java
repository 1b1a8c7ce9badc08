package net.minecraft;

import java.util.function.Predicate;

/**
 * Stand-in for Minecraft's Heightmap (class_2902): per chunk column, one above the highest block that
 * the type counts (the world's bottom Y for an empty column).
 */
public final class class_2902 {
    /** Stand-in for Heightmap.Type. */
    public enum class_2903 {
        /** WORLD_SURFACE: any non-air block. */
        field_13202(s -> !s.method_26215()),
        /** MOTION_BLOCKING: blocks with collision, or holding a fluid. */
        field_13197(class_2680::blocksMotion);

        /**
         * Only WORLD_SURFACE and MOTION_BLOCKING exist here. The game's other types, such as
         * OCEAN_FLOOR and MOTION_BLOCKING_NO_LEAVES, are missing.
         */
        private final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) { this.counts = counts; }

        /** Host helper: does this block state count for the heightmap. */
        public boolean counts(class_2680 s) { return counts.test(s); }
    }

    private final class_2818 chunk;
    private final class_2903 type;
    private final int[] values = new int[256];

    /** Host helper: an empty heightmap of a chunk. */
    public class_2902(class_2818 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(values, chunk.bottomY());
    }

    /** Host helper: the value for a column (local or world x/z). */
    public int get(int x, int z) { return values[(z & 15) * 16 + (x & 15)]; }

    /** Host helper: keeps the column right after a block at (x, y, z) became {@code state}. */
    public void update(int x, int y, int z, class_2680 state) {
        int i = (z & 15) * 16 + (x & 15);
        if (type.counts(state)) {
            if (y >= values[i]) values[i] = y + 1;
        } else if (y == values[i] - 1) {
            int yy = y - 1;
            while (yy >= chunk.bottomY() && !type.counts(chunk.getBlockState(x, yy, z))) yy--;
            values[i] = yy + 1;
        }
    }
}
