/** Stand-in for Minecraft's GameOptions (class_315): language, field of view and view distance. */
package net.minecraft;

public class class_315 {
    private final class_7172<Integer> fov = new class_7172<>(70);
    /**
     * Returned as stored, unlike Minecraft's getClampedViewDistance, which also caps it by the
     * view distance the server sends.
     */
    private int viewDistance = 12;

    /** getFov (degrees). */
    public class_7172<Integer> method_41808() { return fov; }

    /** getClampedViewDistance (chunks). */
    public int method_38521() { return viewDistance; }

    /** Host helper: the view distance in chunks. */
    public void setViewDistance(int chunks) { viewDistance = Math.clamp(chunks, 2, 32); }
}
