package net.minecraft;

/** Stand-in for Minecraft's StainedGlassBlock (class_2506): see-through glass with a dye map colour. */
public class class_2506 extends class_2248 {
    public class_2506(String path, class_3620 mapColor) {
        super(path, mapColor);
        nonOpaque();
    }
}
