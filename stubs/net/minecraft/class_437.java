/** Stand-in for Minecraft's Screen (class_437): size, client, widgets, rendering and input dispatching. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's Screen (class_437): size and client fields, init/render/renderBackground/close/removed,
 * drawable children, and the game's input dispatching (Escape closes when {@link #shouldCloseOnEsc()}).
 */
public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 title;
    /** client. */
    protected class_310 field_22787;
    /** width (scaled). */
    public int field_22789;
    /** height (scaled). */
    public int field_22790;
    protected class_327 textRenderer;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by the client when the screen is shown: sets client and size, clears children and runs init(). */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.textRenderer = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        dragging = false;
        method_25426();
    }

    /** init(): subclasses add their widgets. */
    protected void method_25426() {}

    /** render: draws the drawable children (the background is drawn before, by renderWithBackground). */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (class_4068 d : List.copyOf(drawables)) d.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    /** renderBackground: in a world a translucent darkening, otherwise an opaque dark backdrop. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        boolean inWorld = field_22787 != null && field_22787.field_1687 != null;
        // Plain fills stand in for the game's background, which blurs and darkens the view, over
        // the title panorama when no world is loaded.
        context.method_25294(0, 0, field_22789, field_22790, inWorld ? 0x80101010 : 0xFF101018);
    }

    /** What the game does each frame for the open screen: background, then render. */
    public final void renderWithBackground(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        method_25394(context, mouseX, mouseY, deltaTicks);
    }

    /** shouldPause. */
    public boolean method_25421() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    /** close(): leaves the screen (no screen afterwards). */
    public void method_25419() {
        field_22787.method_29970(null);
    }

    /** removed(): called when another screen replaces this one. */
    public void method_25432() {}

    /** addDrawableChild(widget). */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    @Override public List<? extends class_364> children() { return children; }

    @Override public class_364 getFocused() { return focused; }

    @Override
    public void method_25395(class_364 element) {
        if (focused == element) {
            if (element != null && !element.method_25370()) element.method_25365(true);
            return;
        }
        if (focused != null) focused.method_25365(false);
        if (element != null) element.method_25365(true);
        focused = element;
    }

    @Override public boolean isDragging() { return dragging; }
    @Override public void setDragging(boolean d) { dragging = d; }

    @Override public void method_25365(boolean f) {}
    @Override public boolean method_25370() { return false; }

    /** keyPressed: Escape closes; otherwise the focused child gets the key. */
    @Override
    public boolean method_25404(class_11908 input) {
        // The game's Tab and arrow-key focus navigation is missing here; every other key goes
        // straight to the focused child.
        if (input.comp_4795() == 256 && shouldCloseOnEsc()) {
            method_25419();
            return true;
        }
        return class_4069.super.method_25404(input);
    }
}
