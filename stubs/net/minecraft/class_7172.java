/** Stand-in for Minecraft's SimpleOption (class_7172): a settable option value. */
package net.minecraft;

public final class class_7172<T> {
    /**
     * Only the constructor sets it in this stub, where the game's option also has setValue.
     */
    private T value;

    public class_7172(T value) { this.value = value; }

    /** getValue. */
    public T method_41753() { return value; }
}
