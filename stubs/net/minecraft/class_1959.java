package net.minecraft;

/**
 * Stand-in for Minecraft's Biome (class_1959): grass, foliage and water colours (vanilla values, as the
 * game's colour maps give them for each biome's temperature and downfall). The built-in biomes are
 * registry entries ({@link class_6880}) keyed minecraft:worldgen/biome / minecraft:NAME.
 */
public final class class_1959 {
    public static final class_6880<class_1959> PLAINS = builtin("plains", 0x91BD59, 0x77AB2F, 0x3F76E4);
    public static final class_6880<class_1959> FOREST = builtin("forest", 0x79C05A, 0x59AE30, 0x3F76E4);
    public static final class_6880<class_1959> NETHER_WASTES = builtin("nether_wastes", 0xBFB755, 0xAEA42A, 0x3F76E4);
    public static final class_6880<class_1959> THE_END = builtin("the_end", 0x8EB971, 0x71A74D, 0x3F76E4);

    private final String name;
    private final int grassColor, foliageColor, waterColor;

    /** Host helper: a biome with these 0xRRGGBB colours (wrap it in a {@link class_6880} to place it). */
    public class_1959(String name, int grassColor, int foliageColor, int waterColor) {
        this.name = name;
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }

    private static class_6880<class_1959> builtin(String name, int grass, int foliage, int water) {
        class_6880<class_1959> e = new class_6880<>(
                new class_5321<>(class_2960.method_60655("minecraft", "worldgen/biome"), class_2960.method_60655("minecraft", name)),
                new class_1959(name, grass, foliage, water));
        return e;
    }

    /** getGrassColorAt(x, z): dark forest darkens, swamp alternates two shades in patches, as in the game. */
    public int method_8711(double x, double z) {
        if (name.equals("dark_forest")) return ((grassColor & 0xFEFEFE) + 0x28340A) >> 1;
        if (name.equals("swamp")) {
            // A sine and cosine mix picks the swamp patches here, while the game samples simplex
            // noise at the same 0.0225 scale, so the patch shapes differ even though the two
            // shades and the -0.1 threshold match.
            double n = Math.sin(x * 0.0225) * Math.cos(z * 0.0225) + 0.3 * Math.sin((x + z) * 0.05);
            return n < -0.1 ? 0x4C763C : 0x6A7039;
        }
        return grassColor;
    }

    /** getFoliageColor */
    public int method_8698() { return foliageColor; }

    /** getWaterColor */
    public int method_8687() { return waterColor; }

    @Override
    public String toString() { return "Biome{" + name + "}"; }
}
