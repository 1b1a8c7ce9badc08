package net.minecraft;

/** Stand-in for Minecraft's ChunkNibbleArray (class_2804): 16x16x16 light levels, 4 bits each. */
public final class class_2804 {
    private final byte[] bytes;

    /**
     * All 2048 bytes are allocated at once. The game's array leaves them unallocated, with a
     * default level, until the first write.
     */
    public class_2804() { this.bytes = new byte[2048]; }

    private class_2804(byte[] bytes) { this.bytes = bytes; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    /** get(x, y, z): 0..15, local coordinates. */
    public int method_12139(int x, int y, int z) {
        int i = index(x, y, z);
        return (bytes[i >> 1] >> ((i & 1) << 2)) & 15;
    }

    /** Host helper: set(x, y, z, level). */
    public void set(int x, int y, int z, int level) {
        int i = index(x, y, z);
        int shift = (i & 1) << 2;
        bytes[i >> 1] = (byte) ((bytes[i >> 1] & ~(15 << shift)) | ((level & 15) << shift));
    }

    /** copy */
    public class_2804 method_12144() { return new class_2804(bytes.clone()); }
}
