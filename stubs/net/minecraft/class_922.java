/** Stand-in for Minecraft's LivingEntityRenderer (class_922): a living entity's renderer with its skin texture. */
package net.minecraft;

public abstract class class_922<T extends class_1297, S extends class_10042> extends class_897<T, S> {
    /** getTexture(state): the entity texture, e.g. minecraft:textures/entity/zombie/zombie.png. */
    public abstract class_2960 method_3885(S state);
}
