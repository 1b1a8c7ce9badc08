package net.minecraft;

/** Stand-in for Minecraft's Fluid (class_3611): empty, water or lava. */
public class class_3611 {
    private final String name;
    private final class_3610 defaultState;

    public class_3611(String name) {
        this.name = name;
        this.defaultState = new class_3610(this);
    }

    /** getDefaultState */
    public class_3610 method_15785() { return defaultState; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
