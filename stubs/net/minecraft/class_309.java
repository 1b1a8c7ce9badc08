/** Stand-in for Minecraft's Keyboard (class_309): the clipboard (printed when set). */
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    /** setClipboard. */
    public void method_1455(String text) {
        // The text is only kept in this field and printed, unlike Minecraft, which hands it to the
        // system clipboard.
        clipboard = text == null ? "" : text;
        System.out.println("[clipboard] " + clipboard);
    }

    /** getClipboard. */
    public String method_1460() { return clipboard; }
}
