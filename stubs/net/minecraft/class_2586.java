package net.minecraft;

/** Stand-in for Minecraft's BlockEntity (class_2586). The stand-in world keeps none; views return null. */
public class class_2586 {
    private final class_2338 pos;

    public class_2586(class_2338 pos) { this.pos = pos; }

    /** Host helper: where it stands. */
    public class_2338 pos() { return pos; }
}
