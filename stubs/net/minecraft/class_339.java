/** Stand-in for Minecraft's ClickableWidget (class_339): a positioned, focusable widget with active/visible flags. */
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    /** active. */
    public boolean field_22763 = true;
    /** visible. */
    public boolean field_22764 = true;
    private int x;
    private int y;
    protected int width;
    protected int height;
    protected class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (field_22764) renderWidget(context, mouseX, mouseY, deltaTicks);
    }

    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks);

    /** What a left click inside the widget does. */
    protected void onClick(class_11909 click, boolean doubled) {}

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0) return false;
        if (!method_25405(click.comp_4798(), click.comp_4799())) return false;
        // No sound is played here, unlike Minecraft's widget, which plays the button press sound
        // before onClick.
        onClick(click, doubled);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    @Override public int getX() { return x; }
    @Override public int getY() { return y; }

}
