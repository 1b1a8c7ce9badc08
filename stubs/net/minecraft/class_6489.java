/** Stand-in for Minecraft's GameVersion (class_6489). */
package net.minecraft;

public interface class_6489 {
    /** name, e.g. "1.21.10". */
    String comp_4025();
}
