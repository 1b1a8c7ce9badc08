package net.minecraft;

/** Stand-in for Minecraft's ChunkPos (class_1923): the x/z of a 16x16 chunk column. */
public class class_1923 {
    /** x */
    public final int field_9181;
    /** z */
    public final int field_9180;

    public class_1923(int x, int z) { this.field_9181 = x; this.field_9180 = z; }

    /** getStartX */
    public int method_8326() { return field_9181 << 4; }

    /** getStartZ */
    public int method_8328() { return field_9180 << 4; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 p && p.field_9181 == field_9181 && p.field_9180 == field_9180;
    }

    @Override
    public int hashCode() { return 1664525 * field_9181 + 1013904223 ^ (1664525 * (field_9180 ^ -559038737) + 1013904223); }

    @Override
    public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
