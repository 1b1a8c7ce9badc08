/** Stand-in for Minecraft's Click (class_11909): a mouse event at scaled x/y with button and modifier bits. */
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int mouseButton, int modifiers) {
    /** button(): 0 left, 1 right, 2 middle. */
    public int method_74245() { return mouseButton; }

    /** hasShift. */
    public boolean method_74239() { return (modifiers & 1) != 0; }

    /** hasCtrl. */
    public boolean method_74240() { return (modifiers & 2) != 0; }
}
