/** Stand-in for Minecraft's PlayerSkinDrawer (class_7532): draws a player's face (and hat layer) from the skin. */
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    /** draw(context, skinTextures, x, y, size). */
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        if (skin == null || skin.texture() == null) return;
        context.method_25293(class_10799.field_56883, skin.texture(), x, y, 8.0F, 8.0F, size, size, 8, 8, 64, 64, 0xFFFFFFFF);
        context.method_25293(class_10799.field_56883, skin.texture(), x, y, 40.0F, 8.0F, size, size, 8, 8, 64, 64, 0xFFFFFFFF);
    }
}
