package net.minecraft;

/** Stand-in for Minecraft's WaterAnimalEntity (class_9866): squid, dolphins; fish extend it. */
public class class_9866 extends class_1309 {
    public class_9866(String typeId) { super(typeId); setEyeHeight(0.4f); }
}
