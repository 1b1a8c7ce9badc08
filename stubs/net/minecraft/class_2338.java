package net.minecraft;

/** Stand-in for Minecraft's BlockPos (class_2338), with its Mutable (class_2339). */
public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) { super(x, y, z); }

    /** Stand-in for BlockPos.Mutable: a position that can be moved in place. */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        /** set(x, y, z) */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x; this.y = y; this.z = z;
            return this;
        }
    }
}
