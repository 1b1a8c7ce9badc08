package net.minecraft;

/** Stand-in for Minecraft's Direction (class_2350): the six block faces. */
public enum class_2350 {
    DOWN(0, -1, 0),
    /** UP */
    field_11036(0, 1, 0),
    /** NORTH */
    field_11043(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    public final int offsetX, offsetY, offsetZ;

    class_2350(int x, int y, int z) { offsetX = x; offsetY = y; offsetZ = z; }
}
