/** Stand-in for Minecraft's Window (class_1041): framebuffer size and GUI scale (scaled size = framebuffer / scale, rounded up). */
package net.minecraft;

public final class class_1041 {
    private int framebufferWidth;
    private int framebufferHeight;
    private double scaleFactor;

    public class_1041(int framebufferWidth, int framebufferHeight, double scaleFactor) {
        setSize(framebufferWidth, framebufferHeight, scaleFactor);
    }

    /** Host helper: sets the framebuffer size in pixels and the GUI scale. */
    public void setSize(int framebufferWidth, int framebufferHeight, double scaleFactor) {
        if (framebufferWidth <= 0 || framebufferHeight <= 0 || scaleFactor <= 0) throw new IllegalArgumentException("bad window size");
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    /** getScaleFactor. */
    public double method_4495() { return scaleFactor; }

    public int getScaledWidth() {
        int w = (int) (framebufferWidth / scaleFactor);
        return framebufferWidth / scaleFactor > w ? w + 1 : w;
    }

    public int getScaledHeight() {
        int h = (int) (framebufferHeight / scaleFactor);
        return framebufferHeight / scaleFactor > h ? h + 1 : h;
    }
}
