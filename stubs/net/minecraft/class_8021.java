/** Stand-in for Minecraft's Widget (class_8021): something with a position and size. */
package net.minecraft;

public interface class_8021 {
    /** setX. */
    void method_46421(int x);

    /** setY. */
    void method_46419(int y);

    int getX();
    int getY();
    int getWidth();
    int getHeight();
}
