package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's RegistryEntry (class_6880): a registered value with its key. */
public final class class_6880<T> {
    private final class_5321<T> key;
    private final T value;

    /** Host helper: an entry; {@code key} may be null for an unregistered (direct) value. */
    public class_6880(class_5321<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    /** value */
    public T comp_349() { return value; }

    /** getKey */
    public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }

    @Override
    public String toString() { return "Reference{" + key + "=" + value + "}"; }
}
