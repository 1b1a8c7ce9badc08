/*
 * Maps icon keys to the glyphs they are drawn as, and draws a point's marker in the point's
 * colour, taking only the alpha byte from the caller. Points with no icon key, or with a key
 * missing from the map, get the small point texture; the others get a glyph on a dark square.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Durum;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Nokta simgeleri: anahtardan çizilecek karaktere eşleme ve çizim.
 */
public final class Simgeler {

    /** Simge anahtarı → karakter; boş anahtar varsayılan simgedir. Ekleme sırası korunur. */
    public static final Map<String, String> HEPSI = new LinkedHashMap<>();

    static {
        HEPSI.put("", "●");
        HEPSI.put("ev", "⌂");
        HEPSI.put("yatak", "☾");
        HEPSI.put("sandik", "▣");
        HEPSI.put("kazma", "⛏");
        HEPSI.put("kilic", "⚔");
        HEPSI.put("portal", "◎");
        HEPSI.put("yildiz", "★");
        HEPSI.put("bayrak", "⚑");
        HEPSI.put("kalp", "♥");
        HEPSI.put("tehlike", "☠");
        HEPSI.put("ciftlik", "♣");
    }

    private Simgeler() {
    }

    /** Noktayı kendi renginde çizer; simgesi yoksa nokta dokusu, varsa koyu zemin üstünde karakteri. */
    public static void ciz(class_332 g, Durum.Nokta n, int cx, int cy, int boy, int alfa) {
        // Takes only alpha from `alfa` and only RGB from the point. Example: 0xFF000000 with
        // colour 0x123456 gives 0xFF123456.
        int renk = (alfa & 0xFF000000) | (n.renk() & 0x00FFFFFF);
        String isaret = n.simge().isEmpty() ? null : HEPSI.get(n.simge());
        if (isaret == null) {
            g.method_25293(class_10799.field_56883, KucukHarita.NOKTA,
                    cx - boy / 2, cy - boy / 2, 0, 0, boy, boy, 8, 8, 8, 8, renk);
            return;
        }
        class_327 f = Cizim.font();
        // The backdrop extends one pixel past half the size: boy = 12 gives a 14px square. It is
        // darker when the marker is fully opaque.
        int yari = boy / 2 + 1;
        g.method_25294(cx - yari, cy - yari, cx + yari, cy + yari, (alfa & 0xFF000000) == 0xFF000000 ? 0xC0000000 : 0x70000000);
        // Shifts the text up 4px so the glyph sits roughly centred on `cy`.
        g.method_25300(f, isaret, cx, cy - 4, renk);
    }

}
