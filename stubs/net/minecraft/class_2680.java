package net.minecraft;

/** Stand-in for Minecraft's BlockState (class_2680): here each block has exactly one state, its default. */
public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    /** getBlock */
    public class_2248 method_26204() { return block; }

    /** getMapColor(world, pos): the block's map colour (no per-position variants here). */
    public class_3620 method_26205(class_1922 world, class_2338 pos) { return block.method_26403(); }

    /** isAir */
    public boolean method_26215() { return block.isAir(); }

    /** getFluidState */
    public class_3610 method_26227() { return block.fluid().method_15785(); }

    /** Host helper: light emitted (0..15). */
    public int luminance() { return block.luminance(); }

    /** Host helper: stops light and sky (full opaque cube). */
    public boolean isOpaque() { return block.isOpaque(); }

    /** Host helper: counted by the MOTION_BLOCKING heightmap (solid for movement, or holds a fluid). */
    public boolean blocksMotion() { return block.hasCollision() || block.fluid() != class_3612.field_15906; }

    @Override
    public String toString() { return "Block{" + block.id() + "}"; }
}
