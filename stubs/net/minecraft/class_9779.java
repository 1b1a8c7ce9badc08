/** Stand-in for Minecraft's RenderTickCounter (class_9779): the partial tick of the frame. */
package net.minecraft;

public interface class_9779 {
    /** getTickDelta(ignoreFreeze). */
    float method_60637(boolean ignoreFreeze);

    /** A counter with a fixed partial tick (0..1). */
    static class_9779 fixed(float tickDelta) {
        return ignore -> tickDelta;
    }
}
