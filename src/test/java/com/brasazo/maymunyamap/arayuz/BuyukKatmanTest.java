/*
 * Checks the large map overlay BuyukKatman in a scripted game session: J toggles the static acik
 * flag, and while acik is set the frame shows the player marker at the centre, an orange waypoint
 * placed by the map scale setting, an orange frame, and no small map. When any screen is open the
 * overlay draws nothing. Both tests share one session started in basla, so any test that changes
 * acik, the scale or the open screen must restore them.
 */
package com.brasazo.maymunyamap.arayuz;

import static com.brasazo.maymunyamap.arayuz.HudKaresi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.MaymunyaMap;

import host.Oturum;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_9779;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 4: J ile ekranin ortasina binen buyuk harita. Alan x 64..362, y 36..204, merkez (213, 120). */
class BuyukKatmanTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        // The settings are written under klasor before the Oturum is created, so the session
        // starts from them.
        ayarlar(klasor, "{\"tanitildi\":true}");
        oturum = new Oturum(klasor);
        // Dogus noktasina (0, 67, 0) nokta; oyuncu 21 blok kuzeyde, kuzeye bakiyor.
        oturum.calistir("tick 22", "key B", "tick", "move 0.5 67 -20.5", "look 180 0", "tick 3");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    @Test
    void jIleAcilirKapanir() {
        oturum.calistir("key J", "tick");
        assertTrue(BuyukKatman.acik);
        BufferedImage k = kare(oturum, "acik");
        assertEquals(0xFFFFFF, rgb(k, 213, 120));             // oyuncu isareti ortada
        // The player stands at z -20.5 facing north, so the waypoint at z 0 is behind the player
        // and drawn below the centre: 120 + 20 = 140 at one block per pixel. var's tolerance of 2
        // absorbs the half-block offset.
        assertTrue(var(k, 212, 140, 2, 0xF5A04F));             // nokta 1 blok = 1 piksel, 20.5 asagida
        assertTrue(class_332.lastDrawnText().contains("Nokta 1"));
        assertTrue((k.getRGB(63, 35) >> 16 & 0xFF) > 0xB0);    // turuncu cerceve
        assertEquals(GOK, rgb(k, 400, 20));                    // kucuk harita gizli

        oturum.calistir("key J", "tick");
        assertFalse(BuyukKatman.acik);
        k = kare(oturum, "kapali");
        assertNotEquals(GOK, rgb(k, 400, 20));
        assertEquals(GOK, rgb(k, 213, 120));
    }

    @Test
    void ekranAcikkenYokOlcekAyardan() {
        Ayarlar a = MaymunyaMap.durum().ayar;
        class_310 mc = class_310.method_1551();
        BuyukKatman.acik = true;
        try {
            // A screen is set and BuyukKatman is rendered directly into a fresh draw context. A
            // zero pixel at the centre means the overlay drew nothing there.
            mc.method_29970(new class_408(""));
            class_332 g = mc.newDrawContext();
            new BuyukKatman().render(g, class_9779.fixed(1f));
            assertEquals(0, g.getImage().getRGB(213, 120));    // sohbet dahil her ekran gizler
            mc.method_29970(null);

            a.haritaOlcekNo = 3;                               // 2 blok/piksel: nokta 10 piksel asagida
            BufferedImage k = kare(oturum, "olcek");
            assertTrue(var(k, 213, 130, 2, 0xF5A04F));
            assertFalse(var(k, 212, 140, 2, 0xF5A04F));
        } finally {
            // Runs even when an assertion fails, so jIleAcilirKapanir still sees scale 2 (one
            // block per pixel), a closed overlay and no open screen.
            a.haritaOlcekNo = 2;
            BuyukKatman.acik = false;
            mc.method_29970(null);
        }
    }
}
