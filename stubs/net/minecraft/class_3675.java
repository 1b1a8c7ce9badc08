/** Stand-in for Minecraft's InputUtil (class_3675): which keys are held down, as the host sets them. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_3675 {
    private static final Set<Integer> HELD = new HashSet<>();

    private class_3675() {}

    /** isKeyPressed(window, key). */
    public static boolean method_15987(class_1041 window, int key) {
        // Ignores the window; the game asks GLFW for that window's key state.
        synchronized (HELD) { return HELD.contains(key); }
    }

    /** Host helper: marks a GLFW key code as held or released. */
    public static void setKeyHeld(int key, boolean held) {
        synchronized (HELD) {
            if (held) HELD.add(key); else HELD.remove(key);
        }
    }
}
