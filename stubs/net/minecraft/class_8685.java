/** Stand-in for Minecraft's SkinTextures (class_8685): a player's skin texture (64x64 layout). */
package net.minecraft;

public record class_8685(class_2960 texture) {
}
