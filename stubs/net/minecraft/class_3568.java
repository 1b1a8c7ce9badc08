package net.minecraft;

/**
 * Stand-in for Minecraft's LightingProvider (class_3568): sky and block light of a world. A chunk's
 * light is recomputed when read after it (or a neighbour) changed:
 * sky light is 15 at and above the MOTION_BLOCKING surface of each column and spreads from there into
 * non-opaque blocks, losing 1 per block (also in from loaded neighbouring columns); block light starts
 * at each light-emitting block's level and spreads through non-opaque blocks, losing 1 per block, across
 * chunk borders. Opaque blocks (except emitters) hold 0.
 */
public final class class_3568 {
    private static final int[][] STEPS = { {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1} };

    private final class_638 world;
    private final class_3562 sky, block;

    class_3568(class_638 world) {
        this.world = world;
        this.sky = new class_3562(world, class_1944.field_9284);
        this.block = new class_3562(world, class_1944.field_9282);
    }

    /** get(type) */
    public class_3562 method_15562(class_1944 type) { return type == class_1944.field_9284 ? sky : block; }

    /** Host helper: brings a chunk's light up to date if it changed. */
    public void ensure(class_2818 c) {
        // The whole chunk is recomputed at once when read after a change; the game's provider
        // instead processes queued updates around the blocks that changed.
        if (!c.lightDirty) return;
        synchronized (c) {
            if (!c.lightDirty) return;
            c.lightDirty = false;
            computeSky(c);
            computeBlock(c);
        }
    }

    /**
     * Sky light spreads only inside this chunk's columns, seeded at 14 beside a neighbour's open
     * column; the game keeps carrying sky light across chunk borders from wherever it has spread,
     * so light under overhangs and in caves near borders can differ.
     */
    private void computeSky(class_2818 c) {
        int bottom = world.method_31607(), height = world.method_31605();
        class_2826[] secs = c.method_12006();
        if (!world.method_8597().hasSkyLight) {
            for (int i = 0; i < secs.length; i++) c.skyLight[i] = new class_2804();
            return;
        }
        int n = height << 8;
        byte[] lv = new byte[n];
        // Each block is only opaque or not here, while the game gives blocks a light opacity that
        // can take away more than 1 per block.
        boolean[] opaque = new boolean[n];
        for (int i = 0; i < secs.length; i++) {
            if (secs[i].isEmpty()) continue;
            for (int j = 0; j < 4096; j++)
                opaque[(i << 12) | j] = secs[i].method_12254(j & 15, j >> 8, (j >> 4) & 15).isOpaque();
        }
        class_2902 hm = c.heightmap(class_2902.class_2903.field_13197);
        int[] top = new int[256];
        for (int i = 0; i < 256; i++) top[i] = hm.get(i & 15, i >> 4) - bottom;
        int[] q = new int[n];
        int head = 0, tail = 0;
        for (int z = 0; z < 16; z++)
            for (int x = 0; x < 16; x++) {
                int t = top[z * 16 + x];
                for (int y = t; y < height; y++) lv[(y << 8) | (z << 4) | x] = 15;
                int reach = t;
                if (x > 0) reach = Math.max(reach, top[z * 16 + x - 1] - 1);
                if (x < 15) reach = Math.max(reach, top[z * 16 + x + 1] - 1);
                if (z > 0) reach = Math.max(reach, top[(z - 1) * 16 + x] - 1);
                if (z < 15) reach = Math.max(reach, top[(z + 1) * 16 + x] - 1);
                for (int y = t; y <= reach && y < height; y++) q[tail++] = (y << 8) | (z << 4) | x;
            }
        // Sky coming in sideways from loaded neighbouring columns that are open at that height.
        class_1923 p = c.method_12004();
        for (int side = 0; side < 4; side++) {
            int dx = side == 0 ? -1 : side == 1 ? 1 : 0, dz = side == 2 ? -1 : side == 3 ? 1 : 0;
            class_2818 nb = world.method_8497(p.field_9181 + dx, p.field_9180 + dz);
            if (nb == null) continue;
            class_2902 nhm = nb.heightmap(class_2902.class_2903.field_13197);
            for (int k = 0; k < 16; k++) {
                int x = dx == 0 ? k : (dx < 0 ? 0 : 15), z = dz == 0 ? k : (dz < 0 ? 0 : 15);
                int ntop = nhm.get(x - dx, z - dz) - bottom;
                for (int y = Math.max(ntop, 0); y < top[z * 16 + x] && y < height; y++) {
                    int i = (y << 8) | (z << 4) | x;
                    if (!opaque[i] && lv[i] < 14) { lv[i] = 14; q[tail++] = i; }
                }
            }
        }
        while (head < tail) {
            int i = q[head++];
            int l = lv[i];
            if (l <= 1) continue;
            int x = i & 15, z = (i >> 4) & 15, y = i >> 8;
            for (int[] s : STEPS) {
                int nx = x + s[0], ny = y + s[1], nz = z + s[2];
                if (nx < 0 || nx > 15 || nz < 0 || nz > 15 || ny < 0 || ny >= height) continue;
                int ni = (ny << 8) | (nz << 4) | nx;
                if (lv[ni] < l - 1 && !opaque[ni]) { lv[ni] = (byte) (l - 1); q[tail++] = ni; }
            }
        }
        for (int s = 0; s < secs.length; s++) {
            class_2804 a = new class_2804();
            for (int j = 0; j < 4096; j++) {
                int v = lv[(s << 12) | j];
                if (v != 0) a.set(j & 15, j >> 8, (j >> 4) & 15, v);
            }
            c.skyLight[s] = a;
        }
    }

    private void computeBlock(class_2818 c) {
        int bottom = world.method_31607(), height = world.method_31605();
        class_1923 p = c.method_12004();
        int x0 = p.method_8326(), z0 = p.method_8328();
        // Emitters close enough to reach this chunk, from it and its neighbours.
        class_2818[] near = new class_2818[9];
        java.util.List<int[]> sources = new java.util.ArrayList<>();
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++) {
                class_2818 nb = dx == 0 && dz == 0 ? c : world.method_8497(p.field_9181 + dx, p.field_9180 + dz);
                near[(dz + 1) * 3 + dx + 1] = nb;
                if (nb == null) continue;
                class_2826[] secs = nb.method_12006();
                for (int i = 0; i < secs.length; i++) {
                    if (!secs[i].hasLightSources()) continue;
                    for (int j = 0; j < 4096; j++) {
                        int lx = j & 15, ly = j >> 8, lz = (j >> 4) & 15;
                        int lum = secs[i].method_12254(lx, ly, lz).luminance();
                        if (lum == 0) continue;
                        int wx = x0 + dx * 16 + lx, wz = z0 + dz * 16 + lz, wy = bottom + i * 16 + ly;
                        int ddx = wx < x0 ? x0 - wx : Math.max(0, wx - (x0 + 15));
                        int ddz = wz < z0 ? z0 - wz : Math.max(0, wz - (z0 + 15));
                        if (ddx + ddz >= lum) continue;
                        sources.add(new int[]{ wx, wy, wz, lum });
                        minY = Math.min(minY, wy);
                        maxY = Math.max(maxY, wy);
                    }
                }
            }
        class_2826[] secs = c.method_12006();
        if (sources.isEmpty()) {
            for (int s = 0; s < secs.length; s++) c.blockLight[s] = new class_2804();
            return;
        }
        final int W = 48, rx0 = x0 - 16, rz0 = z0 - 16;
        int ry0 = Math.max(bottom, minY - 15), ry1 = Math.min(bottom + height - 1, maxY + 15);
        int D = ry1 - ry0 + 1;
        byte[] lv = new byte[W * W * D];
        int[][] buckets = new int[16][];
        int[] counts = new int[16];
        for (int[] s : sources) {
            int i = ((s[1] - ry0) * W + (s[2] - rz0)) * W + (s[0] - rx0);
            if (lv[i] < s[3]) { lv[i] = (byte) s[3]; counts[s[3]] = push(buckets, counts, s[3], i); }
        }
        for (int l = 15; l >= 2; l--) {
            for (int k = 0; k < counts[l]; k++) {
                int i = buckets[l][k];
                if (lv[i] != l) continue;
                int x = i % W, z = (i / W) % W, y = i / (W * W);
                for (int[] s : STEPS) {
                    int nx = x + s[0], ny = y + s[1], nz = z + s[2];
                    if (nx < 0 || nx >= W || nz < 0 || nz >= W || ny < 0 || ny >= D) continue;
                    int ni = (ny * W + nz) * W + nx;
                    if (lv[ni] >= l - 1) continue;
                    int wx = rx0 + nx, wz = rz0 + nz;
                    class_2818 nb = near[((wz - z0 + 16) >> 4) * 3 + ((wx - x0 + 16) >> 4)];
                    // A block that is not opaque passes light with a loss of exactly 1, where the
                    // game also subtracts that block's own opacity.
                    if (nb != null && nb.getBlockState(wx, ry0 + ny, wz).isOpaque()) continue;
                    lv[ni] = (byte) (l - 1);
                    counts[l - 1] = push(buckets, counts, l - 1, ni);
                }
            }
        }
        for (int s = 0; s < secs.length; s++) {
            class_2804 a = new class_2804();
            int sy = bottom + s * 16;
            if (sy + 15 >= ry0 && sy <= ry1)
                for (int ly = 0; ly < 16; ly++) {
                    int wy = sy + ly;
                    if (wy < ry0 || wy > ry1) continue;
                    for (int lz = 0; lz < 16; lz++)
                        for (int lx = 0; lx < 16; lx++) {
                            int v = lv[((wy - ry0) * W + (lz + 16)) * W + (lx + 16)];
                            if (v != 0) a.set(lx, ly, lz, v);
                        }
                }
            c.blockLight[s] = a;
        }
    }

    private static int push(int[][] buckets, int[] counts, int level, int value) {
        int[] b = buckets[level];
        if (b == null) b = buckets[level] = new int[64];
        if (counts[level] == b.length) b = buckets[level] = java.util.Arrays.copyOf(b, b.length * 2);
        b[counts[level]] = value;
        return counts[level] + 1;
    }
}
