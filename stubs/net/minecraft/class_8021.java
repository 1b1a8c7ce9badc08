/** Stand-in for Minecraft's Widget (class_8021): something with a position and size. */
package net.minecraft;

public interface class_8021 {
    int getX();
    int getY();
}
