package net.minecraft;

/** Stand-in for Minecraft's FluidState (class_3610): the (still, full) state of one fluid. */
public final class class_3610 {
    /**
     * Holds only the fluid, unlike the game's FluidState, which also carries a level and a falling
     * flag.
     */
    private final class_3611 fluid;

    class_3610(class_3611 fluid) { this.fluid = fluid; }

    @Override
    public String toString() { return "FluidState{" + fluid + "}"; }
}
