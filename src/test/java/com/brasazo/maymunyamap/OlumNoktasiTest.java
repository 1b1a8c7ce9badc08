/*
 * Checks death and bed points through a shared session that runs die, respawn, sleep and wake
 * commands. Before each test, the point list, the target and the settings are reset and tanitildi
 * is set. Because of this, only the setup's first 22 ticks can show the introduction lines. Points
 * are told apart by simge: tehlike for deaths and yatak for beds. The countdown test sets
 * olumAnlari timestamps directly instead of waiting.
 */
package com.brasazo.maymunyamap;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.arayuz.Cizim;

import host.Oturum;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 8: olum noktalari (sinir, takip, geri sayim), yatak noktalari ve ilk katilistaki tanitim satirlari. */
class OlumNoktasiTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;
    /** Katilistan sonraki ilk tiklerde yazilanlar. */
    static String ilkCikti;

    @BeforeAll
    static void basla() throws Exception {
        oturum = new Oturum(klasor);
        // The output of the first ticks is kept for the introduction check, since the per-test
        // reset marks the introduction as done.
        ilkCikti = oturum.calistir("tick 22");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    @BeforeEach
    void temizle() {
        Durum d = MaymunyaMap.durum();
        d.noktalar.clear();
        d.hedef = null;
        d.ayar = new Ayarlar();
        d.ayar.tanitildi = true;
    }

    private static List<Durum.Nokta> simgeli(String simge) {
        return MaymunyaMap.durum().noktalar.stream().filter(n -> n.simge().equals(simge)).toList();
    }

    /** x'te olup dirilir. */
    private static String ol(int x) {
        // One tick after the move records the position. The player then dies, waits two ticks,
        // respawns and ticks once, so the death point lands at x, 68, 0.
        return oturum.calistir("move " + x + " 68 0", "tick", "die", "tick 2", "respawn", "tick");
    }

    @Test
    void olumYatakVeTanitimOyundan() throws Exception {
        // Tanitim: ilk katilista uc satir, bir kez; ayarlara yazilir.
        for (String k : new String[] {"ilk", "ilk2", "ilk3"})
            assertTrue(ilkCikti.contains("[chat] " + Cizim.t(k).getString()), ilkCikti);
        assertTrue(Files.readString(klasor.resolve("maymunyamap/ayarlar.json")).contains("\"tanitildi\": true"));
        // Later ticks print no chat, so the introduction appears only once.
        assertFalse(oturum.calistir("tick 2").contains("[chat]"));

        ol(10);
        Durum d = MaymunyaMap.durum();
        List<Durum.Nokta> olumler = simgeli("tehlike");
        assertEquals(1, olumler.size());
        Durum.Nokta n = olumler.get(0);
        assertTrue(n.olum());
        assertEquals(List.of(10, 68, 0), List.of(n.x(), n.y(), n.z()));
        assertEquals(n, d.hedef, "olumTakip acikken son olum noktasi hedef olur");
        // The countdown starts at 5 minutes; the pattern allows for part of a second having passed
        // (4:5x or 5:00).
        assertTrue(d.olumKalan(n).matches("4:5\\d|5:00"), d.olumKalan(n));
        assertTrue(Files.readString(klasor.resolve("maymunyamap/localhost/noktalar.json")).contains("\"olum\": true"));

        // Yatak: uyuyunca nokta, ikinci yatak ayni boyuttakinin yerine gecer.
        String yatakAdi = Cizim.t("nokta.yatak").getString();
        String cikti = oturum.calistir("move -10 66 -10", "sleep", "tick 2", "wake", "tick");
        assertTrue(cikti.contains("[overlay] " + Cizim.t("nokta.eklendi", yatakAdi).getString()), cikti);
        // A second bed in the same dimension replaces the first, leaving one yatak point at x -20.
        oturum.calistir("move -20 66 -10", "sleep", "tick 2", "wake", "tick");
        List<Durum.Nokta> yataklar = simgeli("yatak");
        assertEquals(1, yataklar.size());
        assertEquals(-20, yataklar.get(0).x());
    }

    @Test
    void olumSiniriTakipVeKapatma() {
        Durum d = MaymunyaMap.durum();
        // With a limit of 2, three deaths keep 20 and 30. The point added with key B is not a
        // death and survives, so the list holds 3.
        d.ayar.olumNoktasiSayisi = 2;
        oturum.calistir("key B", "tick");                  // olum olmayan nokta kirpilmaz
        ol(10);
        ol(20);
        ol(30);
        List<Durum.Nokta> olumler = simgeli("tehlike");
        assertEquals(List.of(20, 30), olumler.stream().map(Durum.Nokta::x).toList(), "en eski gider");
        assertEquals(olumler.get(1), d.hedef);
        assertEquals(3, d.noktalar.size());

        // Olu kalinan tikler yeni nokta birakmaz.
        oturum.calistir("move 40 68 0", "tick", "die", "tick 5", "respawn", "tick");
        assertEquals(List.of(30, 40), simgeli("tehlike").stream().map(Durum.Nokta::x).toList());

        // With olumTakip off, a new death leaves the target unset.
        d.ayar.olumTakip = false;
        d.hedef = null;
        ol(50);
        assertNull(d.hedef);

        d.ayar.olumNoktasiSayisi = 0;
        int once = d.noktalar.size();
        ol(60);
        assertEquals(once, d.noktalar.size(), "0 olum noktalarini kapatir");
    }

    @Test
    void yatakNoktasiBoyutVeAyar() {
        Durum d = MaymunyaMap.durum();
        String ad = Cizim.t("nokta.yatak").getString();
        // A bed point in the Nether must survive a sleep in the overworld, because replacement
        // works per dimension.
        Durum.Nokta netherde = new Durum.Nokta(ad, 1, 70, 1, 0xC080FF, "minecraft:the_nether", false, false, "", "yatak");
        d.noktalar.add(netherde);
        oturum.calistir("sleep", "tick 2", "wake", "tick");
        assertEquals(2, simgeli("yatak").size());
        assertTrue(d.noktalar.contains(netherde), "baska boyuttaki yatak noktasi kalir");

        d.noktalar.clear();
        d.ayar.yatakNoktasi = false;
        oturum.calistir("sleep", "tick 2", "wake", "tick");
        assertTrue(d.noktalar.isEmpty());
    }

    @Test
    void olumKalanGeriSayimi() {
        Durum d = MaymunyaMap.durum();
        // Only the point built with true in this position is treated as a death point by
        // olumKalan.
        Durum.Nokta olum = new Durum.Nokta("o", 0, 0, 0, 0, "minecraft:overworld", true, false);
        Durum.Nokta duz = new Durum.Nokta("d", 0, 0, 0, 0, "minecraft:overworld", false, false);
        long simdi = System.currentTimeMillis();
        d.olumAnlari.put(duz, simdi);
        assertNull(d.olumKalan(duz), "olum olmayan noktaya sure yok");
        assertNull(d.olumKalan(olum), "ani kaydedilmemis");
        // 90.5 s ago leaves 209.5 s of 300, shown as 3:29, so partial seconds are dropped.
        d.olumAnlari.put(olum, simdi - 90_500);
        assertEquals("3:29", d.olumKalan(olum));
        // Just over 300 000 ms ago returns null.
        d.olumAnlari.put(olum, simdi - 300_001);
        assertNull(d.olumKalan(olum), "5 dakika bitti");
    }
}
