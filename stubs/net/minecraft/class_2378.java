package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's Registry (class_2378): values registered by Identifier. */
public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new java.util.IdentityHashMap<>();

    /** Host helper: registers a value under an id; returns the value. */
    public <V extends T> V register(class_2960 id, V value) {
        // This registry never freezes, so values can be added at any time; the game's registries
        // reject new entries once they are frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** get(id): the value, or null if nothing is registered under it. */
    public T method_63535(class_2960 id) { return id == null ? null : byId.get(id); }

    /** getId(value): the value's id, or null if it is not registered. */
    public class_2960 method_10221(T value) { return ids.get(value); }

    @Override
    public Iterator<T> iterator() { return java.util.Collections.unmodifiableCollection(byId.values()).iterator(); }
}
