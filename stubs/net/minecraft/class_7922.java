package net.minecraft;

/** Stand-in for Minecraft's DefaultedRegistry (class_7922): unknown ids give the default entry (e.g. air). */
public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(class_2960 defaultId) { this.defaultId = defaultId; }

    @Override
    public T method_63535(class_2960 id) {
        T v = super.method_63535(id);
        return v != null ? v : super.method_63535(defaultId);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id != null ? id : defaultId;
    }
}
