/*
 * Checks how waypoints are drawn in the world view by driving one shared host session. Setup
 * writes a settings file, starts the session and drops one point. Each test then runs host command
 * lines, renders a frame and inspects either the texts drawn in it or its pixel colours. Both
 * tests reuse the same session and the same point, so the second test puts every setting and
 * screen it changes back in its finally block.
 */
package com.brasazo.maymunyamap.arayuz;

import static com.brasazo.maymunyamap.arayuz.HudKaresi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import host.Oturum;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 7: noktalar dunya gorunumunde, isim ve mesafe etiketiyle; olum noktasinda geri sayim. */
class DunyadaTest {

    /**
     * The label expected for the single point when the player stands 16 blocks from it: the
     * point's name, then its distance in whole metres.
     */
    private static final String ETIKET = "Nokta 1 · 16 m";

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        // The settings file has to exist before the Oturum is built, because state reads it at
        // startup.
        ayarlar(klasor, "{\"tanitildi\":true}");
        oturum = new Oturum(klasor);
        // The key B press drops the first point at the player's position.
        oturum.calistir("tick 22", "key B", "tick");       // nokta (0, 67, 0)
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    /** Satirlari calistirir, bir kare cizdirir; karede yazilanlar. */
    private static List<String> yazilar(String... satirlar) {
        // Every call redraws into the same "kare" file and returns lastDrawnText, so the result
        // holds only the texts of this latest frame.
        oturum.calistir(satirlar);
        kare(oturum, "kare");
        return class_332.lastDrawnText();
    }

    @Test
    void etiketVeGeriSayim() {
        // 16 blok kuzeyde, guneye (noktaya) bakarak: isaret ekranin ortasinin biraz altinda.
        List<String> y = yazilar("move 0.5 67 -15.5", "look 0 0", "tick 2");
        assertTrue(y.contains(ETIKET), y.toString());
        // Looks for the point's colour in the 5x5 square around (213, 127), a few pixels below the
        // centre (213, 120) of the 427x240 frame.
        assertTrue(var(kare(oturum, "nokta"), 213, 127, 2, 0xF5A04F));

        // Olunce olum noktasi hedef olur; arkada kalsa da kenarda geri sayimli etiketiyle cizilir.
        y = yazilar("move 30.5 67 -15.5", "die", "tick 2", "respawn", "tick 2");
        // The pattern accepts any name, a distance of 34 m and a countdown from 4:50 to 4:59, so a
        // few seconds of ticking still match.
        assertTrue(y.stream().anyMatch(s -> s.matches(".+ · 34 m · ⌛4:5\\d")), y.toString());
    }

    @Test
    void mesafeArkaEkranVeTakim() {
        Durum d = MaymunyaMap.durum();
        Durum.Nokta n = d.noktalar.getFirst();
        class_310 mc = class_310.method_1551();
        d.hedef = null;
        oturum.calistir("move 0.5 67 -15.5", "look 0 0", "tick 2");
        try {
            // A limit of 10 is below the 16 m distance, so only being hedef decides whether the
            // label shows.
            d.ayar.noktaEtiketMesafe = 10;                         // 16 m: yalniz hedefse cizilir
            assertFalse(yazilar().contains(ETIKET));
            d.hedef = n;
            assertTrue(yazilar().contains(ETIKET));
            d.ayar.noktaEtiketMesafe = 0;
            assertTrue(yazilar("look 180 0", "tick").contains(ETIKET));   // arkada: hedef kenarda etiketli
            d.hedef = null;
            assertFalse(yazilar().contains(ETIKET));                      // hedef degilse etiketsiz
            d.hedef = n;                                                  // 3 bloktan yakin: hedef de cizilmez
            // At (0.5, 67, -1.5) the player is within 3 blocks of the point, so no text starting
            // with its name is drawn.
            assertTrue(yazilar("move 0.5 67 -1.5", "tick").stream().noneMatch(s -> s.startsWith("Nokta 1 ·")));
            d.hedef = null;

            oturum.calistir("move 0.5 67 -15.5", "look 0 0", "tick");
            mc.method_29970(new class_408(""));
            assertTrue(yazilar().contains(ETIKET));                       // sohbet acikken gorunur
            mc.method_29970(new AyarEkrani(null));
            assertFalse(yazilar().contains(ETIKET));
            mc.method_29970(null);

            // Takim: 20 bloktan yakini isaretlenmez, uzaktaki bir blok yukarida yesil isaret.
            List<String> y = yazilar("payload {\"olay\":\"takim\",\"oyuncular\":[{\"ad\":\"Ali\",\"x\":0,\"y\":66,\"z\":-5},"
                    + "{\"ad\":\"Veli\",\"x\":0,\"y\":66,\"z\":25}]}", "tick");
            // Ali is about 10.5 blocks from the player horizontally, under the 20 block limit;
            // Veli at z 25 is about 40.5 away, shown as 41 m.
            assertTrue(y.contains("Veli · 41 m"), y.toString());
            assertTrue(y.stream().noneMatch(s -> s.startsWith("Ali")));

            d.ayar.noktalarDunyada = false;
            // With noktalarDunyada off, no text containing " m" is drawn, which covers both the
            // point and the teammate labels.
            assertTrue(yazilar().stream().noneMatch(s -> s.contains(" m")));
        } finally {
            // Puts the defaults back even if an assertion failed, since both tests share one
            // session and one Durum.
            d.ayar.noktaEtiketMesafe = 0;
            d.ayar.noktalarDunyada = true;
            mc.method_29970(null);
        }
    }
}
