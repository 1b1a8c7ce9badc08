/*
 * Static drawing and text helpers whose only state is a constant colour palette. Borders are four
 * one-pixel fills, and panels and buttons lay a fill under such a border. Text is measured with
 * the client font to centre button labels or to shorten long ones. Colours convert between ints
 * and #RRGGBB text.
 */
package com.brasazo.maymunyamap.arayuz;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Arayüz yardımcıları: çizgi/panel/düğme çizimi, çeviri anahtarı ve
 * sabit renk paleti.
 */
public final class Cizim
{

    /**
     * Colours are ARGB; PANEL and PANEL_ACIK use alpha F0, so what lies behind shows slightly
     * through.
     */
    public static final int TURUNCU = 0xFFF5A04F;
    public static final int PANEL = 0xF0161620;
    public static final int PANEL_ACIK = 0xF0232330;
    public static final int YAZI = 0xFFFFFFFF;
    public static final int SOLUK = 0xFFA0A0B0;

    private Cizim() {}

    /** {@code maymunyamap.<anahtar>} çevirisini üretir. */
    public static class_2561 t(String anahtar, Object... arg)
    {
        // The key is prefixed, so t("ayar") looks up maymunyamap.ayar; arg fills the translation's
        // placeholders.
        return class_2561.method_43469("maymunyamap." + anahtar, arg);
    }

    public static class_327 font()
    {
        return class_310.method_1551().field_1772;
    }

    /** Fare dikdörtgenin içinde mi? */
    public static boolean icinde(double mx, double my, int x, int y, int w, int h)
    {
        // Bounds are half-open: with x=10 and w=20, mx=29.9 is inside and mx=30 is not, so two
        // rectangles that touch never both claim a point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** İnce çerçeve (dolgusuz). */
    public static void cerceve(class_332 g, int x, int y, int w, int h, int renk)
    {
        // Top, bottom, left and right strips, each one pixel thick; the corner pixels are filled
        // twice.
        g.method_25294(x, y, x + w, y + 1, renk);
        g.method_25294(x, y + h - 1, x + w, y + h, renk);
        g.method_25294(x, y, x + 1, y + h, renk);
        g.method_25294(x + w - 1, y, x + w, y + h, renk);
    }

    /** Hafif panel zemini + ince kenar. */
    public static void panel(class_332 g, int x, int y, int w, int h)
    {
        g.method_25294(x, y, x + w, y + h, PANEL);
        cerceve(g, x, y, w, h, 0xFF3A3A4A);
    }

    /** Düğme: dolgu + kenarlık + ortalanmış metin. */
    public static void dugme(class_332 g, int x, int y, int w, int h,
        class_2561 metin, boolean ustunde, boolean secili)
    {
        // Selection wins over hover, so a button that is both selected and hovered gets the
        // selected fill and the orange edge.
        int dolgu = secili ? 0xFF6B4620 : (ustunde ? 0xFF3A3A4E : PANEL_ACIK);
        int kenar = secili ? TURUNCU : (ustunde ? 0xFFB0B0C0 : 0xFF3A3A4A);
        g.method_25294(x, y, x + w, y + h, dolgu);
        cerceve(g, x, y, w, h, kenar);
        class_327 f = font();
        // The label is centred by its measured width and treated as 8 pixels tall; with h=20 it is
        // drawn 6 pixels below y.
        g.method_27535(f, metin, x + (w - f.method_27525(metin)) / 2, y + (h - 8) / 2,
            secili || ustunde ? YAZI : 0xFFD0D0DC);
    }

    /** Çok uzunsa kısaltır ({@code …} ile). */
    public static class_2561 kirp(class_2561 metin, int genislik)
    {
        class_327 f = font();
        if (f.method_27525(metin) <= genislik) return metin;
        String s = metin.getString();
        // One trailing character is dropped at a time until the text plus the ellipsis fits. The
        // loop stops at one character even if that still overflows. The result is built from the
        // plain string, so the original's formatting is not kept.
        while (s.length() > 1 && f.method_1727(s + "…") > genislik)
        {
            s = s.substring(0, s.length() - 1);
        }
        return class_2561.method_43470(s + "…");
    }

    /** {@code #RRGGBB} biçiminde gösterim. */
    public static String hex(int rgb)
    {
        // The alpha byte is masked off, so TURUNCU yields #F5A04F.
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /** {@code #RRGGBB} ya da {@code RRGGBB} metnini renge çevirir; hatalıysa varsayılan. */
    public static int hexOku(String s, int varsayilan)
    {
        try
        {
            // s must be non-null, and only NumberFormatException is caught. "#ff8800" gives
            // 0xFF8800. "#fff" fails the length check and "zzzzzz" fails parsing, and both return
            // varsayilan.
            String t = s.strip();
            if (t.startsWith("#")) t = t.substring(1);
            if (t.length() != 6) return varsayilan;
            return Integer.parseInt(t, 16);
        }
        catch (NumberFormatException e)
        {
            return varsayilan;
        }
    }

}
