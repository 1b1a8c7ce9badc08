package net.minecraft;

/** Stand-in for Minecraft's BlockEntity (class_2586). The stand-in world keeps none; views return null. */
public class class_2586 {
}
