/** Stand-in for Minecraft's EntityRenderState (class_10017): what a renderer extracted from an entity for one frame. */
package net.minecraft;

public class class_10017 {
    /** The partial tick the state was made for. */
    public float tickDelta;
}
