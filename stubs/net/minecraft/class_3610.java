package net.minecraft;

/** Stand-in for Minecraft's FluidState (class_3610): the (still, full) state of one fluid. */
public final class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) { this.fluid = fluid; }

    /** getFluid */
    public class_3611 method_15772() { return fluid; }

    /** isEmpty */
    public boolean method_15769() { return fluid == class_3612.field_15906; }

    @Override
    public String toString() { return "FluidState{" + fluid + "}"; }
}
