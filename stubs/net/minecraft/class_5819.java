package net.minecraft;

/** Stand-in for Minecraft's Random (class_5819): a seeded random source. */
public interface class_5819 {
    /** create(seed) */
    static class_5819 method_43049(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return r::nextInt;
    }

    /** nextInt(bound) */
    int method_43048(int bound);
}
