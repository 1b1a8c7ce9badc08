/** Stand-in for Minecraft's KeyInput (class_11908): a key event (GLFW key code, scancode, modifier bits). */
package net.minecraft;

public record class_11908(int comp_4795, int scancode, int modifiers) {
    /** A key event without scancode or modifiers. */
    public class_11908(int key) {
        this(key, 0, 0);
    }

    /** hasShift. */
    public boolean method_74239() { return (modifiers & 1) != 0; }

    /** hasCtrl. */
    public boolean method_74240() { return (modifiers & 2) != 0; }
}
