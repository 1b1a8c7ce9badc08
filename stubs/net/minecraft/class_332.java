/** Stand-in for Minecraft's DrawContext (class_332): paints into an ARGB image through a matrix stack and scissor stack. */
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.imageio.ImageIO;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's DrawContext (class_332): paints into an ARGB image of the scaled window size.
 * Every call goes through the Matrix3x2fStack transform and the (intersected) scissor stack.
 */
public class class_332 {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private final class_310 client;
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(64);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> drawnText = new ArrayList<>();
    private static List<String> lastDrawnText = List.of();

    /** A context for one frame of the given scaled size; the image starts fully transparent. */
    public class_332(class_310 client, int scaledWidth, int scaledHeight) {
        this.client = client;
        this.image = new BufferedImage(Math.max(1, scaledWidth), Math.max(1, scaledHeight), BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        lastDrawnText = drawnText;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    // ---------------------------------------------------------------- host helpers

    /** The strings drawn so far by the newest context (the host's latest frame), for checks. */
    public static List<String> lastDrawnText() { return lastDrawnText; }

    /** The strings drawn so far by this context. */
    public List<String> drawnText() { return drawnText; }

    /** The frame painted so far. */
    public BufferedImage getImage() { return image; }

    /** Saves the frame as a PNG file (parent folders are created). */
    public void saveAsPng(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    /** Fills the whole frame with one colour, ignoring transform and scissor (e.g. a stand-in for the world view). */
    public void clear(int argb) {
        g.setTransform(new AffineTransform());
        g.setClip(null);
        g.setComposite(AlphaComposite.Src);
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setComposite(AlphaComposite.SrcOver);
    }

    // ---------------------------------------------------------------- state

    /** getScaledWindowWidth. */
    public int method_51421() { return image.getWidth(); }

    /** getScaledWindowHeight. */
    public int method_51443() { return image.getHeight(); }

    /** getMatrices. */
    public Matrix3x2fStack method_51448() { return matrices; }

    /** enableScissor(x1, y1, x2, y2): the rectangle under the current transform, intersected with the enclosing one. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y1));
        Vector2f c = matrices.transformPosition(new Vector2f(x1, y2));
        Vector2f d = matrices.transformPosition(new Vector2f(x2, y2));
        int left = (int) Math.floor(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)));
        int top = (int) Math.floor(Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)));
        int right = (int) Math.ceil(Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)));
        int bottom = (int) Math.ceil(Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)));
        Rectangle r = new Rectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        Rectangle outer = scissors.peek();
        if (outer != null) {
            r = r.intersection(outer);
            if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        }
        scissors.push(r);
    }

    /** disableScissor. */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** Sets clip and transform for the next draw; false when the scissor leaves nothing visible. */
    private boolean prepare() {
        g.setTransform(new AffineTransform());
        Rectangle s = scissors.peek();
        if (s != null) {
            if (s.width <= 0 || s.height <= 0) return false;
            g.setClip(s);
        } else {
            g.setClip(null);
        }
        Matrix3x2f m = matrices;
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        g.setComposite(AlphaComposite.SrcOver);
        return true;
    }

    // ---------------------------------------------------------------- fills

    /** fill(x1, y1, x2, y2, argb). */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        if (x1 == x2 || y1 == y2 || (color >>> 24) == 0 || !prepare()) return;
        g.setColor(new Color(color, true));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    // ---------------------------------------------------------------- textures

    /** drawTexture(pipeline, id, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight). */
    public void method_25302(class_10799.RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(id, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    /** drawTexture(pipeline, id, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, argbTint). */
    public void method_25293(class_10799.RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight,
                             int color) {
        blit(id, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, color);
    }

    /** Samples the texture region (in texture-size units, mapped onto the texture's real pixels) onto width x height. */
    private void blit(class_2960 id, int x, int y, float u, float v, int width, int height,
                      int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        if (width <= 0 || height <= 0 || regionWidth <= 0 || regionHeight <= 0 || (color >>> 24) == 0) return;
        class_310 mc = client != null ? client : class_310.method_1551();
        class_1044 t = mc == null ? null : mc.method_1531().getTexture(id);
        BufferedImage src = t == null ? null : t.getUploadedImage();
        // A texture that is not loaded or not found draws nothing here, unlike Minecraft, which
        // draws its magenta and black missing texture in its place.
        if (src == null) return;
        int sx1 = Math.round(u / textureWidth * src.getWidth());
        int sy1 = Math.round(v / textureHeight * src.getHeight());
        int sx2 = Math.round((u + regionWidth) / textureWidth * src.getWidth());
        int sy2 = Math.round((v + regionHeight) / textureHeight * src.getHeight());
        sx1 = Math.clamp(sx1, 0, src.getWidth()); sx2 = Math.clamp(sx2, 0, src.getWidth());
        sy1 = Math.clamp(sy1, 0, src.getHeight()); sy2 = Math.clamp(sy2, 0, src.getHeight());
        if (sx2 <= sx1 || sy2 <= sy1 || !prepare()) return;
        if ((color & 0xFFFFFF) != 0xFFFFFF) {
            src = tinted(src, sx1, sy1, sx2 - sx1, sy2 - sy1, color);
            sx2 -= sx1; sy2 -= sy1; sx1 = 0; sy1 = 0;
        }
        int alpha = color >>> 24;
        if (alpha != 255) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
        g.drawImage(src, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
        g.setComposite(AlphaComposite.SrcOver);
    }

    private static BufferedImage tinted(BufferedImage src, int sx, int sy, int w, int h, int color) {
        int tr = (color >> 16) & 0xFF, tg = (color >> 8) & 0xFF, tb = color & 0xFF;
        int[] px = src.getRGB(sx, sy, w, h, null, 0, w);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int r = ((p >> 16) & 0xFF) * tr / 255, gg = ((p >> 8) & 0xFF) * tg / 255, b = (p & 0xFF) * tb / 255;
            px[i] = (p & 0xFF000000) | (r << 16) | (gg << 8) | b;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        return out;
    }

    // ---------------------------------------------------------------- text

    /** drawText(renderer, text, x, y, argb, shadow): returns the x after the text. Alpha 0 draws nothing (1.21.6+). */
    public int method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        return drawStyled(tr, class_2561.method_43470(text), x, y, color, shadow);
    }

    /** drawTextWithShadow(renderer, String, x, y, argb). */
    public int method_25303(class_327 tr, String text, int x, int y, int color) {
        return method_51433(tr, text, x, y, color, true);
    }

    /** drawTextWithShadow(renderer, Text, x, y, argb): style colours replace the RGB, alpha stays. */
    public int method_27535(class_327 tr, class_2561 text, int x, int y, int color) {
        if (text == null) return x;
        return drawStyled(tr, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(renderer, String, centerX, y, argb). */
    public void method_25300(class_327 tr, String text, int centerX, int y, int color) {
        method_25303(tr, text, centerX - tr.method_1727(text) / 2, y, color);
    }

    /** drawCenteredTextWithShadow(renderer, Text, centerX, y, argb). */
    public void method_27534(class_327 tr, class_2561 text, int centerX, int y, int color) {
        method_27535(tr, text, centerX - tr.method_27525(text) / 2, y, color);
    }

    private int drawStyled(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        int width = tr.method_27525(text);
        drawnText.add(text.getString());
        if ((color >>> 24) == 0 || !prepare()) return x + width + (shadow ? 1 : 0);
        float[] cx = {x};
        text.visitStyled(class_2583.field_24360, (style, s) -> {
            Integer rgb = style.getColorRgb();
            int c = rgb != null ? (color & 0xFF000000) | rgb : color;
            if (shadow) {
                int sc = (c & 0xFF000000) | ((((c >> 16) & 0xFF) / 4) << 16) | ((((c >> 8) & 0xFF) / 4) << 8) | ((c & 0xFF) / 4);
                tr.drawRun(g, s, cx[0] + 1, y + 1, sc, style.isUnderlined());
            }
            cx[0] += tr.drawRun(g, s, cx[0], y, c, style.isUnderlined());
        });
        return x + width + (shadow ? 1 : 0);
    }
}
