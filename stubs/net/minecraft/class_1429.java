package net.minecraft;

/** Stand-in for Minecraft's AnimalEntity (class_1429): cows, pigs, sheep and the like. */
public class class_1429 extends class_1309 {
    public class_1429(String typeId) { super(typeId); setEyeHeight(1.3f); }
}
