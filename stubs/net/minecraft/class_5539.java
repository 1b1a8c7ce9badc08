package net.minecraft;

/** Stand-in for Minecraft's HeightLimitView (class_5539): a vertical block range. */
public interface class_5539 {
    /** getHeight: number of block layers. */
    int method_31605();

    /** getBottomY */
    int method_31607();
}
