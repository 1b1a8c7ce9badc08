/*
 * Checks the top-right small map and its keys through one host session. Point placement, zoom keys
 * and the toggle key run as host commands; each frame is then checked at pixels derived from the
 * box geometry in the class comment. Zoom changes are also checked in the saved settings file. The
 * second test moves the map to the lower left in round form and restores both settings in finally.
 */
package com.brasazo.maymunyamap.arayuz;

import static com.brasazo.maymunyamap.arayuz.HudKaresi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.MaymunyaMap;

import host.Oturum;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_332;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 2: sag ustteki kucuk harita. Kutu x 301..421, y 6..126, merkez (361, 66); 1 blok = 1 piksel. */
class KucukHaritaTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        ayarlar(klasor, "{\"tanitildi\":true}");
        oturum = new Oturum(klasor);
        oturum.calistir("tick 22");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    @Test
    void kosedeHaritaNoktaVeTuslar() throws IOException {
        Ayarlar a = MaymunyaMap.durum().ayar;
        // Dogus noktasina (0, 67, 0) nokta, sonra 21 blok kuzeybatiya.
        oturum.calistir("key B", "tick", "move -20.5 67 -20.5", "tick 3");
        BufferedImage k = kare(oturum, "kucuk");
        assertEquals(0xFFFFFF, rgb(k, 361, 66));            // oyuncu isareti (beyaz ok dokusu)
        assertTrue(var(k, 382, 87, 1, 0xF5A04F));           // nokta 21 piksel guneydoguda
        List<String> yazi = class_332.lastDrawnText();
        // Besides the four compass letters, the coordinate line shows -21 for -20.5, so the
        // position is rounded down.
        assertTrue(yazi.containsAll(List.of("K", "D", "G", "B", "-21, 67, -21")), yazi.toString());

        // = iki kez: 0.25 blok/piksel, nokta 84 piksel oteye duser ve koseye (55 piksel) yarim saydam sikisir.
        oturum.calistir("key =", "key =", "tick");
        assertEquals(0.25f, a.kucukOlcek);
        // The new zoom is written to the settings file right away.
        assertTrue(Files.readString(klasor.resolve("maymunyamap/ayarlar.json")).contains("\"kucukOlcek\": 0.25"));
        k = kare(oturum, "yakin");
        // 84 pixels is past the 55 pixel limit, so the point sits at (361 + 55, 66 + 55) = (416,
        // 121); its red channel stays above 0xC0, but blending keeps it off the exact colour.
        assertTrue((k.getRGB(416, 121) >> 16 & 0xFF) > 0xC0, Integer.toHexString(k.getRGB(416, 121)));
        assertNotEquals(0xF5A04F, rgb(k, 416, 121));
        oturum.calistir("key -", "tick");
        assertTrue(var(kare(oturum, "uzak"), 403, 108, 1, 0xF5A04F));   // 0.5: 42 piksel

        oturum.calistir("key N", "tick");
        assertFalse(a.kucukHarita);
        // With the map off, its centre shows the plain sky colour.
        assertEquals(GOK, rgb(kare(oturum, "kapali"), 361, 66));
        oturum.calistir("key N", "tick");
        assertTrue(a.kucukHarita);
    }

    @Test
    void yonAdiVeYuvarlakSolAlt() {
        // yonAdi takes a yaw in degrees: 0 gives G, 90 B, -180 K and -90 D; 23 and -30 fall in
        // two-letter sectors, and 350 wraps into the sector of 0.
        assertEquals("G", KucukHarita.yonAdi(0));
        assertEquals("GB", KucukHarita.yonAdi(23));
        assertEquals("B", KucukHarita.yonAdi(90));
        assertEquals("K", KucukHarita.yonAdi(-180));
        assertEquals("D", KucukHarita.yonAdi(-90));
        assertEquals("GD", KucukHarita.yonAdi(-30));
        assertEquals("G", KucukHarita.yonAdi(350));

        Ayarlar a = MaymunyaMap.durum().ayar;
        a.kose = Ayarlar.Kose.SOL_ALT;
        a.kucukYuvarlak = true;
        try {
            // Iki bilgi satiri (20 piksel) kutuyu kaldirir: x 6..126, y 94..214, merkez (66, 154).
            BufferedImage k = kare(oturum, "solalt");
            assertEquals(0xFFFFFF, rgb(k, 66, 154));
            assertEquals(GOK, rgb(k, 7, 95));                // yuvarlak maskenin disindaki kose
            assertNotEquals(GOK, rgb(k, 66, 96));           // dairenin ust kenari haritada
            // The old top-right centre now shows sky, so only one map is drawn.
            assertEquals(GOK, rgb(k, 361, 66));
        } finally {
            a.kose = Ayarlar.Kose.SAG_UST;
            a.kucukYuvarlak = false;
        }
    }
}
