package net.minecraft;

/** Stand-in for Minecraft's MapColor (class_3620): the vanilla map colour palette (id and RGB). */
public final class class_3620 {
    private static final class_3620[] BY_ID = new class_3620[64];

    public static final class_3620 CLEAR = new class_3620(0, 0);
    public static final class_3620 PALE_GREEN = new class_3620(1, 0x7FB238);
    public static final class_3620 PALE_YELLOW = new class_3620(2, 0xF7E9A3);
    public static final class_3620 WHITE_GRAY = new class_3620(3, 0xC7C7C7);
    public static final class_3620 BRIGHT_RED = new class_3620(4, 0xFF0000);
    public static final class_3620 PALE_PURPLE = new class_3620(5, 0xA0A0FF);
    public static final class_3620 IRON_GRAY = new class_3620(6, 0xA7A7A7);
    public static final class_3620 DARK_GREEN = new class_3620(7, 0x007C00);
    public static final class_3620 WHITE = new class_3620(8, 0xFFFFFF);
    public static final class_3620 LIGHT_BLUE_GRAY = new class_3620(9, 0xA4A8B8);
    public static final class_3620 DIRT_BROWN = new class_3620(10, 0x976D4D);
    public static final class_3620 STONE_GRAY = new class_3620(11, 0x707070);
    /** WATER_BLUE */
    public static final class_3620 field_16019 = new class_3620(12, 0x4040FF);
    public static final class_3620 OAK_TAN = new class_3620(13, 0x8F7748);
    public static final class_3620 OFF_WHITE = new class_3620(14, 0xFFFCF5);
    public static final class_3620 ORANGE = new class_3620(15, 0xD87F33);
    public static final class_3620 MAGENTA = new class_3620(16, 0xB24CD8);
    public static final class_3620 LIGHT_BLUE = new class_3620(17, 0x6699D8);
    public static final class_3620 YELLOW = new class_3620(18, 0xE5E533);
    public static final class_3620 LIME = new class_3620(19, 0x7FCC19);
    public static final class_3620 PINK = new class_3620(20, 0xF27FA5);
    public static final class_3620 GRAY = new class_3620(21, 0x4C4C4C);
    public static final class_3620 LIGHT_GRAY = new class_3620(22, 0x999999);
    public static final class_3620 CYAN = new class_3620(23, 0x4C7F99);
    public static final class_3620 PURPLE = new class_3620(24, 0x7F3FB2);
    public static final class_3620 BLUE = new class_3620(25, 0x334CB2);
    public static final class_3620 BROWN = new class_3620(26, 0x664C33);
    public static final class_3620 GREEN = new class_3620(27, 0x667F33);
    public static final class_3620 RED = new class_3620(28, 0x993333);
    public static final class_3620 BLACK = new class_3620(29, 0x191919);
    public static final class_3620 GOLD = new class_3620(30, 0xFAEE4D);
    public static final class_3620 DIAMOND_BLUE = new class_3620(31, 0x5CDBD5);
    public static final class_3620 LAPIS_BLUE = new class_3620(32, 0x4A80FF);
    public static final class_3620 EMERALD_GREEN = new class_3620(33, 0x00D93A);
    public static final class_3620 SPRUCE_BROWN = new class_3620(34, 0x815631);
    public static final class_3620 DARK_RED = new class_3620(35, 0x700200);

    /** Common aliases used by the block list. */
    public static final class_3620 NONE = CLEAR, GRASS = PALE_GREEN, SAND = PALE_YELLOW, STONE = STONE_GRAY,
            DIRT = DIRT_BROWN, WOOD = OAK_TAN, PLANT = DARK_GREEN, WATER_BLUE = field_16019, LAVA = BRIGHT_RED,
            ICE = PALE_PURPLE, NETHER = DARK_RED;

    /** color: 0xRRGGBB (0 for clear). */
    public final int field_16011;
    /** Host helper: the palette index. */
    public final int id;

    private class_3620(int id, int color) {
        this.id = id;
        this.field_16011 = color;
        BY_ID[id] = this;
    }

    /** Host helper: the colour with that palette index (CLEAR if unknown). */
    public static class_3620 byId(int id) {
        return id >= 0 && id < BY_ID.length && BY_ID[id] != null ? BY_ID[id] : CLEAR;
    }

    @Override
    public String toString() { return "MapColor[" + id + "=" + String.format("#%06X", field_16011) + "]"; }
}
