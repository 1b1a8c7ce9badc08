package net.minecraft;

/** Stand-in for Minecraft's MapColor (class_3620): the vanilla map colour palette (id and RGB). */
public final class class_3620 {
    /**
     * Only a subset of the game's palette is defined; ids such as 3, 6 and 9 exist in the game but
     * have no entry here.
     */
    public static final class_3620 CLEAR = new class_3620(0, 0);
    public static final class_3620 PALE_GREEN = new class_3620(1, 0x7FB238);
    public static final class_3620 PALE_YELLOW = new class_3620(2, 0xF7E9A3);
    public static final class_3620 BRIGHT_RED = new class_3620(4, 0xFF0000);
    public static final class_3620 PALE_PURPLE = new class_3620(5, 0xA0A0FF);
    public static final class_3620 DARK_GREEN = new class_3620(7, 0x007C00);
    public static final class_3620 WHITE = new class_3620(8, 0xFFFFFF);
    public static final class_3620 DIRT_BROWN = new class_3620(10, 0x976D4D);
    public static final class_3620 STONE_GRAY = new class_3620(11, 0x707070);
    /** WATER_BLUE */
    public static final class_3620 field_16019 = new class_3620(12, 0x4040FF);
    public static final class_3620 OAK_TAN = new class_3620(13, 0x8F7748);
    public static final class_3620 ORANGE = new class_3620(15, 0xD87F33);
    public static final class_3620 PURPLE = new class_3620(24, 0x7F3FB2);
    public static final class_3620 BLUE = new class_3620(25, 0x334CB2);
    public static final class_3620 RED = new class_3620(28, 0x993333);
    public static final class_3620 DARK_RED = new class_3620(35, 0x700200);

    /** color: 0xRRGGBB (0 for clear). */
    public final int field_16011;
    /** Host helper: the palette index. */
    public final int id;

    private class_3620(int id, int color) {
        this.id = id;
        this.field_16011 = color;
    }

    @Override
    public String toString() { return "MapColor[" + id + "=" + String.format("#%06X", field_16011) + "]"; }
}
