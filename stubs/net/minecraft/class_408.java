/** Stand-in for Minecraft's ChatScreen (class_408): a chat line that sends a message or a command. */
package net.minecraft;

/**
 * Stand-in for Minecraft's ChatScreen (class_408): a chat line opened with an initial text; Enter sends it
 * (a leading "/" makes it a command), Escape closes.
 */
public class class_408 extends class_437 {
    private final String originalText;
    protected class_342 chatField;

    public class_408(String originalText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalText = originalText == null ? "" : originalText;
    }

    @Override
    protected void method_25426() {
        chatField = new class_342(textRenderer, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        chatField.method_1880(256);
        chatField.method_1852(originalText);
        method_37063(chatField);
        method_25395(chatField);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int k = input.comp_4795();
        if (k == 257 || k == 335) {
            sendMessage(chatField.method_1882());
            if (field_22787.field_1755 == this) field_22787.method_29970(null);
            return true;
        }
        return super.method_25404(input);
    }

    /** Sends a chat line or a command through the network handler. */
    public void sendMessage(String line) {
        // Only the ends are trimmed and no history is kept; the game also collapses inner
        // whitespace and adds the line to the chat history.
        String s = line.strip();
        if (s.isEmpty()) return;
        class_634 h = field_22787.method_1562();
        if (h == null) return;
        if (s.startsWith("/")) h.method_45730(s.substring(1));
        else h.method_45729(s);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25421() { return false; }
}
