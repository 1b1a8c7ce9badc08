/** Stand-in for Minecraft's AbstractTexture (class_1044): what a texture holds after upload (here a Java image). */
package net.minecraft;

import java.awt.image.BufferedImage;

public abstract class class_1044 implements AutoCloseable {
    /** The uploaded pixels, or null when nothing was uploaded. */
    protected BufferedImage uploaded;

    /** The pixels the draw calls sample (the last upload). */
    public BufferedImage getUploadedImage() { return uploaded; }

    @Override
    public void close() {
        uploaded = null;
    }
}
