package net.minecraft;

/** Stand-in for Minecraft's AmbientEntity (class_1421): bats. */
public class class_1421 extends class_1309 {
    public class_1421(String typeId) { super(typeId); setEyeHeight(0.45f); }
}
