/** Stand-in for Minecraft's HoverEvent (class_2568): the text tooltip kind. */
package net.minecraft;

public interface class_2568 {
    /** HoverEvent.ShowText: a tooltip text. */
    record class_10613(class_2561 value) implements class_2568 {}
}
