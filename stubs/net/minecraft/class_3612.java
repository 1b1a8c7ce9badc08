package net.minecraft;

/** Stand-in for Minecraft's Fluids (class_3612). */
public final class class_3612 {
    private class_3612() {}

    /** EMPTY */
    public static final class_3611 field_15906 = new class_3611("empty");
    /**
     * No flowing fluids here; the game also has FLOWING_WATER and FLOWING_LAVA.
     */
    public static final class_3611 WATER = new class_3611("water");
    public static final class_3611 LAVA = new class_3611("lava");
}
