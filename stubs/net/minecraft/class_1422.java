package net.minecraft;

/** Stand-in for Minecraft's FishEntity (class_1422): cod, salmon, tropical fish, pufferfish. */
public class class_1422 extends class_9866 {
    public class_1422(String typeId) { super(typeId); setEyeHeight(0.2f); }
}
