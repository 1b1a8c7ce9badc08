/** Stand-in for Minecraft's TextRenderer (class_327): fixed 6 px per character, 9 px lines, Java2D glyphs. */
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Stand-in for Minecraft's TextRenderer (class_327): a fixed metric of 6 px per character and 9 px line height;
 * glyphs are drawn with a Java2D monospaced font fitted to that cell (baseline 7 px below the top).
 */
public final class class_327 {
    public static final int CHAR_WIDTH = 6;
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 9);

    /** getWidth(String). */
    public int method_1727(String s) {
        // Every code point counts as 6 px here, unlike Minecraft's renderer, which sums each
        // glyph's own advance, so narrow or wide characters measure differently.
        return s == null ? 0 : s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }

    /** getWidth(StringVisitable), e.g. a Text. */
    public int method_27525(class_5348 t) {
        return t == null ? 0 : method_1727(t.getString());
    }

    /** Draws a run of characters at (x, y) (top-left) in the graphics' current transform; returns its width. */
    int drawRun(Graphics2D g, String s, float x, float y, int argb, boolean underline) {
        g.setFont(FONT);
        g.setColor(new java.awt.Color(argb, true));
        FontMetrics fm = g.getFontMetrics();
        float cx = x;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int adv = fm.stringWidth(ch);
            if (cp != ' ') g.drawString(ch, cx + (CHAR_WIDTH - 1 - adv) / 2f, y + 7);
            cx += CHAR_WIDTH;
            i += Character.charCount(cp);
        }
        int w = Math.round(cx - x);
        if (underline && w > 0) g.fill(new java.awt.geom.Rectangle2D.Float(x - 1, y + 8, w + 1, 1));
        return w;
    }
}
