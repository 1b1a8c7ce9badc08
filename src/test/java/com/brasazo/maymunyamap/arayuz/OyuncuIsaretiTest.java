/*
 * Checks how the player marker is drawn in three map views by sampling pixels of captured frames.
 * basla writes the settings, starts one shared session, registers a 64x64 image whose face block
 * is a single colour, then turns the player south. Both tests change the live Ayarlar object from
 * MaymunyaMap.durum() and take frames with kare, so each new frame shows the changed setting.
 * bicimlerUcHaritada cycles every shape through the small map, the J layer and the M world map in
 * that order. yonBoyVeOyuncusuz restores every setting it touches in finally, so the two tests can
 * run in either order.
 */
package com.brasazo.maymunyamap.arayuz;

import static com.brasazo.maymunyamap.arayuz.HudKaresi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Ayarlar.OkBicimi;
import com.brasazo.maymunyamap.MaymunyaMap;

import host.Oturum;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Is 16: oyuncu isaretinin bicimi (ayarlar.json'da okBicimi, okBoyut) uc haritada: kucuk harita (361, 66),
 * J katmani (213, 120), dunya haritasi (288, 120). Oyuncu guneye bakar.
 */
class OyuncuIsaretiTest {

    /**
     * Painted into the face block so the YUZ marker can be found by colour alone.
     */
    private static final int YUZ_RENGI = 0xA040C0;
    /** Her bicimin yalniz onda olan rengi (KLASIK: beyaz ok dokusu). */
    private static final Map<OkBicimi, Integer> IMZA = Map.of(OkBicimi.YUZ, YUZ_RENGI, OkBicimi.DOLU, 0xF28C28,
            OkBicimi.YUVARLAK, 0x2F6FD6, OkBicimi.IGNE, 0xD8352B, OkBicimi.KLASIK, 0xFFFFFF);

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        // Written before the session is created; bicimlerUcHaritada asserts that YUZ and 300 were
        // loaded from this file.
        ayarlar(klasor, "{\"tanitildi\":true,\"okBicimi\":\"YUZ\",\"okBoyut\":300}");
        oturum = new Oturum(klasor);
        // Oyuncunun derisi: yuz bolgesi (8, 8, 8x8) tek renk.
        class_1011 deri = new class_1011(64, 64, true);
        // Covers x and y 8..15, 64 pixels in all; OR-ing 0xFF000000 makes every pixel fully
        // opaque.
        for (int y = 8; y < 16; y++) for (int x = 8; x < 16; x++) deri.method_61941(x, y, 0xFF000000 | YUZ_RENGI);
        // Registers the image under the steve.png identifier, so a marker that draws the face
        // shows YUZ_RENGI.
        class_310.method_1551().method_1531().method_4616(
                class_2960.method_60656("textures/entity/player/wide/steve.png"), new class_1043(() -> "deri", deri));
        // The final plain tick lets the look change reach the next frame.
        oturum.calistir("tick 22", "look 0 0", "tick");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    @Test
    void bicimlerUcHaritada() {
        Ayarlar a = MaymunyaMap.durum().ayar;
        assertEquals(OkBicimi.YUZ, a.okBicimi);
        assertEquals(300, a.okBoyut);
        // Index 0 is the small map, 1 the J layer and 2 the world map, the same order as kareler.
        int[][] merkez = {{361, 66}, {213, 120}, {288, 120}};
        for (OkBicimi b : new OkBicimi[] {OkBicimi.YUZ, OkBicimi.DOLU, OkBicimi.YUVARLAK, OkBicimi.IGNE, OkBicimi.KLASIK}) {
            a.okBicimi = b;
            BufferedImage kucuk = kare(oturum, b + "-kucuk");
            // Key order matters: J opens the layer, then J closes it before M opens the world map,
            // and escape returns to the small map for the next shape.
            oturum.calistir("key J", "tick");
            BufferedImage katman = kare(oturum, b + "-j");
            oturum.calistir("key J", "key M", "tick");
            BufferedImage dunya = kare(oturum, b + "-m");
            oturum.calistir("key escape", "tick");
            BufferedImage[] kareler = {kucuk, katman, dunya};
            for (int i = 0; i < 3; i++) {
                int x = merkez[i][0], y = merkez[i][1];
                // The shape's own colour must appear within 6 of the centre, while every other
                // shape's colour must be missing even within 18; KLASIK's white is only ever
                // checked as a presence.
                assertTrue(var(kareler[i], x, y, 6, IMZA.get(b)), b + " " + i);
                for (OkBicimi o : IMZA.keySet())
                    if (o != b && o != OkBicimi.KLASIK) assertFalse(var(kareler[i], x, y, 18, IMZA.get(o)), b + " " + o + " " + i);
            }
        }
    }

    /** Kucuk harita isaretinin y0..y1 satirlarindaki igne kirmizisi pikselleri. */
    private static int kirmizi(BufferedImage k, int y0, int y1) {
        int n = 0;
        // Scans x 346..376, which is 361 ± 15 around the small map centre, and counts exact
        // matches of the IGNE red.
        for (int y = y0; y < y1; y++) for (int x = 346; x <= 376; x++) if (rgb(k, x, y) == 0xD8352B) n++;
        return n;
    }

    @Test
    void yonBoyVeOyuncusuz() {
        Ayarlar a = MaymunyaMap.durum().ayar;
        Locale yerel = Locale.getDefault();
        try {
            // Ignenin kirmizi ucu bakis yonunde: guney asagida; donen haritada bakis hep yukarida.
            a.okBicimi = OkBicimi.IGNE;
            BufferedImage k = kare(oturum, "igne");
            // Rows 67..81 lie below the centre row 66 and rows 50..65 lie above it, so red only
            // below means the tip points south.
            assertTrue(kirmizi(k, 67, 82) > 5 && kirmizi(k, 50, 66) == 0);
            a.kucukDon = true;
            k = kare(oturum, "igne-don");
            assertTrue(kirmizi(k, 50, 66) > 5 && kirmizi(k, 67, 82) == 0);
            a.kucukDon = false;

            // KLASIK ok dokusu temel x okBoyut / 100 piksel: 10 ya da 30.
            a.okBicimi = OkBicimi.KLASIK;
            // With size 100 the texture is 10 px: white at 365, 4 right of the centre 361, but not
            // at 368; with size 300 white reaches 374, 13 right.
            a.okBoyut = 100;
            k = kare(oturum, "klasik");
            assertEquals(0xFFFFFF, rgb(k, 365, 66));
            assertNotEquals(0xFFFFFF, rgb(k, 368, 66));
            a.okBoyut = 300;
            assertEquals(0xFFFFFF, rgb(kare(oturum, "klasik3"), 374, 66));

            // YUZ oyuncusuz: yalniz ok.
            a.okBicimi = OkBicimi.YUZ;
            class_332 g = class_310.method_1551().newDrawContext();
            // The null last argument draws without a player: there is no face colour within 20,
            // but the centre pixel is still opaque white.
            OyuncuIsareti.ciz(g, 50, 50, 0, 12, null);
            assertFalse(var(g.getImage(), 50, 50, 20, YUZ_RENGI));
            assertEquals(0xFFFFFFFF, g.getImage().getRGB(50, 50));

            // Turkce yerelde IGNE dokusunun adi noktasiz "ı" almamali (yeni boy, yeni doku).
            Locale.setDefault(Locale.forLanguageTag("tr-TR"));
            a.okBicimi = OkBicimi.IGNE;
            g = class_310.method_1551().newDrawContext();
            OyuncuIsareti.ciz(g, 50, 50, 0, 17, null);
            // With heading 0, the red tip is expected 4 px above the centre at (50, 46).
            assertTrue(var(g.getImage(), 50, 46, 2, 0xD8352B));
        } finally {
            // Restores the locale and the settings shared with bicimlerUcHaritada, even when an
            // assertion fails.
            Locale.setDefault(yerel);
            a.okBicimi = OkBicimi.YUZ;
            a.okBoyut = 300;
            a.kucukDon = false;
        }
    }
}
