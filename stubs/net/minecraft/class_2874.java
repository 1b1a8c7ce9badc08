package net.minecraft;

/** Stand-in for Minecraft's DimensionType (class_2874): height range, sky light, ceiling. */
public final class class_2874 {
    public static final class_2874 OVERWORLD = new class_2874(-64, 384, true, false);
    public static final class_2874 NETHER = new class_2874(0, 256, false, true);
    public static final class_2874 END = new class_2874(0, 256, false, false);

    public final int minY, height;
    public final boolean hasSkyLight, hasCeiling;

    /** Host helper: a dimension type. */
    public class_2874(int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
        this.minY = minY;
        this.height = height;
        this.hasSkyLight = hasSkyLight;
        this.hasCeiling = hasCeiling;
    }

    /** The component the mod reads as "this is the Nether": has a ceiling (true only for the Nether). */
    public boolean comp_643() { return hasCeiling; }
}
