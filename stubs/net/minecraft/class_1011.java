/** Stand-in for Minecraft's NativeImage (class_1011): ARGB pixels in memory, real PNG read/write. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;  // ARGB, row by row

    /** NativeImage(width, height, useStb): a cleared (transparent) image. */
    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        // The useStb argument is ignored here and the Java array always starts zeroed, while the
        // game's NativeImage keeps its pixels in off-heap native memory.
        this.pixels = new int[width * height];
    }

    /** read(stream): decodes a PNG. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage b = ImageIO.read(in);
        if (b == null) throw new IOException("Not a readable image");
        class_1011 img = new class_1011(b.getWidth(), b.getHeight(), true);
        b.getRGB(0, 0, img.width, img.height, img.pixels, 0, img.width);
        return img;
    }

    /** getWidth. */
    public int method_4307() { return width; }

    /** getHeight. */
    public int method_4323() { return height; }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }

    /** setColorArgb(x, y, argb). */
    public void method_61941(int x, int y, int argb) {
        check(x, y);
        pixels[y * width + x] = argb;
    }

    /** writeTo(path): encodes a PNG file. */
    public void method_4314(Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            if (!ImageIO.write(toBufferedImage(), "png", out)) throw new IOException("No PNG writer");
        }
    }

    /** A copy of the pixels as a Java image (TYPE_INT_ARGB). */
    public BufferedImage toBufferedImage() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        b.setRGB(0, 0, width, height, pixels, 0, width);
        return b;
    }

    /** Copies the pixels into an existing image of the same size. */
    void copyInto(BufferedImage b) {
        b.setRGB(0, 0, width, height, pixels, 0, width);
    }

    @Override
    public void close() {
        pixels = null;
    }
}
