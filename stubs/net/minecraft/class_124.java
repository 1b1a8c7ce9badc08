/** Stand-in for Minecraft's Formatting (class_124): only the colour the mod uses (GOLD). */
package net.minecraft;

public enum class_124 {
    /** GOLD. */
    field_1065("gold", 0xFFAA00);

    private final int colorValue;

    class_124(String name, int rgb) {
        this.colorValue = rgb;
    }

    /** The colour as 0xRRGGBB. */
    public Integer getColorValue() { return colorValue; }
}
