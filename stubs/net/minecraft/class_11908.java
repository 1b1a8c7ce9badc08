/** Stand-in for Minecraft's KeyInput (class_11908): a key event (GLFW key code, scancode, modifier bits). */
package net.minecraft;

public record class_11908(int comp_4795, int scancode, int modifiers) {
    /** hasCtrl. */
    public boolean method_74240() { return (modifiers & 2) != 0; }
}
