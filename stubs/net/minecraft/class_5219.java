/** Stand-in for Minecraft's SaveProperties (class_5219): the level name of a singleplayer world. */
package net.minecraft;

public interface class_5219 {
    /** getLevelName. */
    String method_150();
}
