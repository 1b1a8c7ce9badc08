package net.minecraft;

/** Stand-in for Minecraft's RegistryKey (class_5321): the id of a value inside a named registry. */
public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    /** Host helper: a key for {@code value} in the registry named {@code registry} (e.g. minecraft:worldgen/biome). */
    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** getValue */
    public class_2960 method_29177() { return value; }

    @Override
    public boolean equals(Object o) {
        // Compared by value; the game's keys come from of(), which interns them.
        return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value);
    }

    @Override
    public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
