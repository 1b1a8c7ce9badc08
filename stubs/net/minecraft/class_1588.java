package net.minecraft;

/** Stand-in for Minecraft's HostileEntity (class_1588): a living entity that is a {@link class_1569} monster. */
public class class_1588 extends class_1309 implements class_1569 {
    public class_1588(String typeId) { super(typeId); setEyeHeight(1.74f); }
}
