/** Stand-in for Minecraft's Element (class_364): something that takes mouse, key and character input. */
package net.minecraft;

/**
 * Only input and focus methods; the game's Element also has keyboard navigation methods, such as
 * getNavigationPath.
 */
public interface class_364 {
    /** mouseClicked(click, doubled). */
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }

    /** mouseReleased(click). */
    default boolean method_25406(class_11909 click) { return false; }

    /** mouseDragged(click, deltaX, deltaY). */
    default boolean method_25403(class_11909 click, double deltaX, double deltaY) { return false; }

    /** mouseScrolled(x, y, horizontal, vertical). */
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    /** keyPressed(keyInput). */
    default boolean method_25404(class_11908 input) { return false; }

    /** A typed character (the game's charTyped with a CharInput). */
    default boolean charTyped(char chr) { return false; }

    /** isMouseOver(x, y). */
    default boolean method_25405(double mouseX, double mouseY) { return false; }

    /** setFocused(boolean). */
    void method_25365(boolean focused);

    /** isFocused(). */
    boolean method_25370();
}
