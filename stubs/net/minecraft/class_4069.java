/** Stand-in for Minecraft's ParentElement (class_4069): the game's default input dispatching to children. */
package net.minecraft;

import java.util.List;

/**
 * Stand-in for Minecraft's ParentElement (class_4069): the game's default dispatching. A click goes to the first
 * child that takes it, which becomes focused (and dragged with the left button); keys and typed characters go to
 * the focused child; scrolling goes to the child under the mouse.
 */
public interface class_4069 extends class_364 {
    List<? extends class_364> children();

    class_364 getFocused();

    /** setFocused(element): the old focused child loses focus, the new one gains it. */
    void method_25395(class_364 focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    @Override
    default boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 e : List.copyOf(children())) {
            if (e.method_25402(click, doubled)) {
                method_25395(e);
                if (click.method_74245() == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && isDragging()) {
            setDragging(false);
            if (getFocused() != null) return getFocused().method_25406(click);
        }
        return false;
    }

    @Override
    default boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return getFocused() != null && isDragging() && click.method_74245() == 0
                && getFocused().method_25403(click, deltaX, deltaY);
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 e : List.copyOf(children())) {
            if (e.method_25405(mouseX, mouseY)) return e.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return false;
    }

    @Override
    default boolean method_25404(class_11908 input) {
        return getFocused() != null && getFocused().method_25404(input);
    }

    @Override
    default boolean charTyped(char chr) {
        return getFocused() != null && getFocused().charTyped(chr);
    }
}
