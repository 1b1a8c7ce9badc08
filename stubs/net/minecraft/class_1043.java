/** Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a NativeImage whose upload() makes it drawable. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's NativeImageBackedTexture (class_1043): keeps a NativeImage; upload() copies its
 * pixels into the texture that drawing samples (the constructor uploads once, as the game does).
 */
public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(Supplier<String> nameSupplier, class_1011 image) {
        this.image = image;
        method_4524();
    }

    /** upload(): the image's current pixels become visible to drawing. */
    public void method_4524() {
        if (image == null) return;
        BufferedImage b = uploaded;
        if (b == null || b.getWidth() != image.method_4307() || b.getHeight() != image.method_4323())
            b = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_INT_ARGB);
        image.copyInto(b);
        uploaded = b;
    }

    /** getImage(). */
    public class_1011 method_4525() { return image; }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
        super.close();
    }
}
