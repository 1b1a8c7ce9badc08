package net.minecraft;

/**
 * Stand-in for Minecraft's Blocks (class_2246): the blocks the mod names plus what a small test world
 * needs, with vanilla map colours and light levels. Fields the mod uses keep their game names; the
 * others have plain names.
 */
public final class class_2246 {
    private class_2246() {}

    /** AIR */
    public static final class_2248 field_10124 = new class_2248("air", class_3620.CLEAR).noCollision();

    public static final class_2248 STONE = new class_2248("stone", class_3620.STONE_GRAY);
    public static final class_2248 COBBLESTONE = new class_2248("cobblestone", class_3620.STONE_GRAY);
    public static final class_2248 BEDROCK = new class_2248("bedrock", class_3620.STONE_GRAY);
    public static final class_2248 GRAVEL = new class_2248("gravel", class_3620.STONE_GRAY);
    public static final class_2248 DIRT = new class_2248("dirt", class_3620.DIRT_BROWN);
    public static final class_2248 SAND = new class_2248("sand", class_3620.PALE_YELLOW);
    public static final class_2248 SNOW_BLOCK = new class_2248("snow_block", class_3620.WHITE);
    public static final class_2248 ICE = new class_2248("ice", class_3620.PALE_PURPLE).nonOpaque();
    /**
     * This block is always oak tan here, while the game's oak log has an axis and is oak tan only
     * when upright, spruce brown when lying on its side.
     */
    public static final class_2248 OAK_LOG = new class_2248("oak_log", class_3620.OAK_TAN);
    public static final class_2248 OAK_PLANKS = new class_2248("oak_planks", class_3620.OAK_TAN);
    public static final class_2248 TERRACOTTA = new class_2248("terracotta", class_3620.ORANGE);
    public static final class_2248 MYCELIUM = new class_2248("mycelium", class_3620.PURPLE);
    public static final class_2248 NETHERRACK = new class_2248("netherrack", class_3620.DARK_RED);
    public static final class_2248 END_STONE = new class_2248("end_stone", class_3620.PALE_YELLOW);
    public static final class_2248 GLOWSTONE = new class_2248("glowstone", class_3620.PALE_YELLOW).luminance(15);
    public static final class_2248 TORCH = new class_2248("torch", class_3620.CLEAR).noCollision().luminance(14);

    /** GRASS_BLOCK */
    public static final class_2248 field_10219 = new class_2248("grass_block", class_3620.PALE_GREEN);
    /** SHORT_GRASS */
    public static final class_2248 field_10479 = new class_2248("short_grass", class_3620.DARK_GREEN).noCollision();
    /** TALL_GRASS */
    public static final class_2248 field_10214 = new class_2248("tall_grass", class_3620.DARK_GREEN).noCollision();
    /** FERN */
    public static final class_2248 field_10112 = new class_2248("fern", class_3620.DARK_GREEN).noCollision();
    /** LARGE_FERN */
    public static final class_2248 field_10313 = new class_2248("large_fern", class_3620.DARK_GREEN).noCollision();
    /** POTTED_FERN (grass-tinted; a flower pot has no map colour) */
    public static final class_2248 field_10128 = new class_2248("potted_fern", class_3620.CLEAR).nonOpaque();
    /** SUGAR_CANE */
    public static final class_2248 field_10424 = new class_2248("sugar_cane", class_3620.DARK_GREEN).noCollision();
    /** VINE */
    public static final class_2248 field_10597 = new class_2248("vine", class_3620.DARK_GREEN).noCollision();
    public static final class_2248 POPPY = new class_2248("poppy", class_3620.DARK_GREEN).noCollision();
    public static final class_2248 DANDELION = new class_2248("dandelion", class_3620.DARK_GREEN).noCollision();
    public static final class_2248 LILY_PAD = new class_2248("lily_pad", class_3620.DARK_GREEN).nonOpaque();

    /** OAK_LEAVES */
    public static final class_2248 field_10503 = new class_2248("oak_leaves", class_3620.DARK_GREEN).nonOpaque();
    public static final class_2248 SPRUCE_LEAVES = new class_2248("spruce_leaves", class_3620.DARK_GREEN).nonOpaque();
    public static final class_2248 BIRCH_LEAVES = new class_2248("birch_leaves", class_3620.DARK_GREEN).nonOpaque();
    /** JUNGLE_LEAVES */
    public static final class_2248 field_10335 = new class_2248("jungle_leaves", class_3620.DARK_GREEN).nonOpaque();
    /** ACACIA_LEAVES */
    public static final class_2248 field_10098 = new class_2248("acacia_leaves", class_3620.DARK_GREEN).nonOpaque();
    /** DARK_OAK_LEAVES */
    public static final class_2248 field_10035 = new class_2248("dark_oak_leaves", class_3620.DARK_GREEN).nonOpaque();
    /** MANGROVE_LEAVES */
    public static final class_2248 field_37551 = new class_2248("mangrove_leaves", class_3620.DARK_GREEN).nonOpaque();

    /** WATER */
    public static final class_2248 field_10382 = new class_2248("water", class_3620.field_16019).fluid(class_3612.WATER);
    /** BUBBLE_COLUMN */
    public static final class_2248 field_10422 = new class_2248("bubble_column", class_3620.field_16019).fluid(class_3612.WATER);
    /** LAVA */
    public static final class_2248 field_10164 = new class_2248("lava", class_3620.BRIGHT_RED).fluid(class_3612.LAVA).luminance(15);

    /** GLASS */
    public static final class_2248 field_10033 = new class_2248("glass", class_3620.CLEAR).nonOpaque();
    public static final class_2506 WHITE_STAINED_GLASS = new class_2506("white_stained_glass", class_3620.WHITE);
    public static final class_2506 RED_STAINED_GLASS = new class_2506("red_stained_glass", class_3620.RED);
    public static final class_2506 BLUE_STAINED_GLASS = new class_2506("blue_stained_glass", class_3620.BLUE);

    /** Host helper: loads this class, registering every block above. */
    public static void bootstrap() {}
}
