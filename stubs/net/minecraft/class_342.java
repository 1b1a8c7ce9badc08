/** Stand-in for Minecraft's TextFieldWidget (class_342): a one-line text box with cursor, max length and placeholder. */
package net.minecraft;

import java.util.function.Consumer;

/**
 * Stand-in for Minecraft's TextFieldWidget (class_342): a one-line text box with a cursor, max length, placeholder
 * and change listener; typing, backspace/delete, arrows, home/end and ctrl+V work while it is focused.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int firstVisible;
    private boolean editable = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /** setText: cut to the max length, cursor to the end, listener told. */
    public void method_1852(String s) {
        if (s == null) s = "";
        text = s.length() > maxLength ? s.substring(0, maxLength) : s;
        cursor = text.length();
        onChanged();
    }

    /** getText. */
    public String method_1882() { return text; }

    /** setMaxLength: longer text is cut. */
    public void method_1880(int max) {
        maxLength = max;
        if (text.length() > max) {
            text = text.substring(0, max);
            onChanged();
        }
        cursor = Math.min(cursor, text.length());
    }

    /** setPlaceholder: shown while the box is empty and not focused. */
    public void method_47404(class_2561 p) { placeholder = p; }

    /** setChangedListener. */
    public void method_1863(Consumer<String> listener) { changedListener = listener; }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    private boolean isActive() {
        // The active flag is not checked here, unlike Minecraft's text field, which also needs the
        // widget to be active before it takes typed keys.
        return field_22764 && method_25370() && editable;
    }

    private static boolean validChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    /** Inserts text at the cursor (invalid characters dropped, cut at the max length). */
    public void write(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) if (validChar(c)) b.append(c);
        String add = b.toString();
        int room = maxLength - text.length();
        if (room <= 0 || add.isEmpty()) return;
        if (add.length() > room) add = add.substring(0, room);
        text = text.substring(0, cursor) + add + text.substring(cursor);
        cursor += add.length();
        onChanged();
    }

    private void erase(int offset) {
        if (text.isEmpty()) return;
        int a = Math.max(0, Math.min(cursor, cursor + offset)), b = Math.min(text.length(), Math.max(cursor, cursor + offset));
        if (a == b) return;
        text = text.substring(0, a) + text.substring(b);
        cursor = a;
        onChanged();
    }

    @Override
    public boolean charTyped(char chr) {
        if (!isActive()) return false;
        if (validChar(chr)) {
            write(String.valueOf(chr));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!isActive()) return false;
        int k = input.comp_4795();
        if (input.method_74240() && k == 86) {          // ctrl+V
            class_310 mc = class_310.method_1551();
            if (mc != null) write(mc.field_1774.method_1460());
            return true;
        }
        if (input.method_74240() && k == 65) {          // ctrl+A: cursor to the end (no selection here)
            cursor = text.length();
            return true;
        }
        // Ctrl with the arrows (word jumps), shift-selection, ctrl+C and ctrl+X are not handled
        // here, unlike Minecraft's text field, which supports all of them; there ctrl+A selects
        // all the text.
        switch (k) {
            case 259 -> { erase(-1); return true; }     // backspace
            case 261 -> { erase(1); return true; }      // delete
            case 262 -> { cursor = Math.min(text.length(), cursor + 1); return true; }
            case 263 -> { cursor = Math.max(0, cursor - 1); return true; }
            case 268 -> { cursor = 0; return true; }
            case 269 -> { cursor = text.length(); return true; }
            default -> { return false; }
        }
    }

    @Override
    protected void onClick(class_11909 click, boolean doubled) {
        int inner = (int) Math.floor(click.comp_4798()) - getX() - 4;
        cursor = Math.clamp(firstVisible + Math.round(inner / (float) class_327.CHAR_WIDTH), 0, text.length());
    }

    @Override
    protected void renderWidget(class_332 g, int mouseX, int mouseY, float deltaTicks) {
        int x = getX(), y = getY();
        g.method_25294(x, y, x + width, y + height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int tx = x + 4, ty = y + (height - 8) / 2;
        int cols = Math.max(1, (width - 8) / class_327.CHAR_WIDTH);
        if (cursor < firstVisible) firstVisible = cursor;
        if (cursor > firstVisible + cols) firstVisible = cursor - cols;
        firstVisible = Math.clamp(firstVisible, 0, text.length());
        String shown = text.substring(firstVisible, Math.min(text.length(), firstVisible + cols));
        int color = editable ? 0xFFE0E0E0 : 0xFF707070;
        if (!shown.isEmpty()) g.method_25303(textRenderer, shown, tx, ty, color);
        if (placeholder != null && text.isEmpty() && !method_25370()) g.method_27535(textRenderer, placeholder, tx, ty, 0xFF707070);
        // The cursor is always drawn while the box is focused, unlike Minecraft's text field,
        // where it blinks.
        if (method_25370()) {
            int cx = tx + (cursor - firstVisible) * class_327.CHAR_WIDTH;
            if (cursor == text.length()) g.method_25303(textRenderer, "_", cx, ty, color);
            else g.method_25294(cx, ty - 1, cx + 1, ty + 10, 0xFFD0D0D0);
        }
    }
}
