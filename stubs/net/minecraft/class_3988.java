package net.minecraft;

/** Stand-in for Minecraft's MerchantEntity (class_3988): villagers and wandering traders. */
public class class_3988 extends class_1309 {
    public class_3988(String typeId) { super(typeId); }
}
