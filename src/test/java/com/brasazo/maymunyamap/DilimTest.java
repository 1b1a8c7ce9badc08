/*
 * Drives Durum's layer choice through a shared Oturum session and checks the name of the active
 * depo folder (yuzey, mN, m-N, nN). Tests move the player with session commands, then tick either
 * through the session or with tikla, which calls Durum.tik directly. A slice change needs 20
 * consecutive ticks at the same new slice, while a settings change or a new dimension applies on
 * the next tick. All tests share one Durum, so each test that changes settings puts the surface
 * mode back in a finally block.
 */
package com.brasazo.maymunyamap;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Oturum;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 1'in dilimleri: yeralti m-N/mN katmanlari 20 tutarli tikten sonra, Nether nN. */
class DilimTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;
    static class_310 mc;

    @BeforeAll
    static void basla() throws Exception {
        oturum = new Oturum(klasor);
        mc = class_310.method_1551();
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    /** Katman adi: depo klasorunun son parcasi. */
    private static String katman() {
        // Reads the folder name of the store that is open now; this fails if no store is open.
        return MaymunyaMap.durum().depo.klasor().getFileName().toString();
    }

    /** Durum'un dilim kuralini n tik calistirir (tarama ve bekleme olmadan). */
    private static void tikla(int n) {
        for (int i = 0; i < n; i++) MaymunyaMap.durum().tik(mc);
    }

    /** Yuzeye ve varsayilan ayarlara hemen doner (ayar degisimi beklemesizdir). */
    private static void yuzeyeDon() {
        Durum d = MaymunyaMap.durum();
        // An empty settings object clears any permission a test has turned off.
        d.sunucuAyarlari(new JsonObject());
        oturum.calistir("move 0.5 70 0.5");
        // Switching to YUZEY and back to OTOMATIK, one tick each, returns to the surface layer
        // without the 20-tick wait.
        d.ayar.katman = Ayarlar.Katman.YUZEY;
        tikla(1);
        d.ayar.katman = Ayarlar.Katman.OTOMATIK;
        tikla(1);
    }

    @Test
    void magarayaInince20TikSonraDilimKatmaninaGecer() throws Exception {
        oturum.calistir("tick 2");
        assertEquals("yuzey", katman());
        // Nineteen ticks underground are not enough; the twentieth switches to m2, because 34
        // floor-divided by 16 is 2, giving the range 32..47.
        oturum.calistir("move -24 34 20", "tick 19");
        assertEquals("yuzey", katman());
        oturum.calistir("tick");
        assertEquals("m2", katman());
        assertArrayEquals(new int[] {32, 47}, MaymunyaMap.durum().dilimAraligi());
        assertTrue(MaymunyaMap.durum().magaradaMi());
        // Magara tabani (32) m2 klasorune kaydedilir
        var depo = MaymunyaMap.durum().depo;
        // Scanning runs through session ticks, and up to 100 ticks are allowed for the column to
        // be explored.
        for (int i = 0; i < 100 && !depo.kesfedilmis(-24, 20); i++) oturum.calistir("tick");
        assertEquals(32, depo.yukseklikDegeri(-24, 20));
        depo.hepsiniKaydet();
        Path m2 = klasor.resolve("maymunyamap/localhost/minecraft_overworld/m2/r3.-1.0.bin");
        // Saving may finish on another thread, so the test polls for the file for up to about 4 s
        // (200 × 20 ms).
        for (int i = 0; i < 200 && !Files.exists(m2); i++) Thread.sleep(20);
        assertTrue(Files.exists(m2));
        // Twenty-one ticks cover the 20-tick wait for the return to the surface.
        oturum.calistir("move 0.5 70 0.5", "tick 21");
        assertEquals("yuzey", katman());
    }

    @Test
    void dilimKurallari() {
        Durum d = MaymunyaMap.durum();
        try {
            oturum.calistir("move -24 34 20");
            tikla(25);
            assertEquals("m2", katman());
            var m2 = d.depo;
            // 2 bloklik pay: 49 dilim 3'tur ama dilim 2'de kalinir; 50 degistirir
            oturum.calistir("move -24 49 20");
            tikla(30);
            assertEquals("m2", katman());
            // Araya giren baska deger sayaci sifirlar
            oturum.calistir("move -24 50 20");
            // Nineteen ticks at 50, one tick elsewhere, then nineteen more at 50: neither run
            // reaches 20, so the layer stays m2 until the next tick.
            tikla(19);
            oturum.calistir("move 0.5 70 0.5");
            tikla(1);
            oturum.calistir("move -24 50 20");
            tikla(19);
            assertEquals("m2", katman());
            tikla(1);
            assertEquals("m3", katman());
            // Eski dilime donunce uyuyan depo yeniden kullanilir; eksi dilimler m-N
            oturum.calistir("move -24 34 20");
            tikla(20);
            assertSame(m2, d.depo);
            // -20 floor-divided by 16 is -2, so the folder is m-2.
            oturum.calistir("move -24 -20 20");
            tikla(20);
            assertEquals("m-2", katman());

            // Otomatik: yuzeyin 4 blok altina kadar yuzey sayilir
            oturum.calistir("move 0.5 70 0.5");
            tikla(20);
            // This is the top height from the heightmap at column 0,0. At ust-4 the player still
            // counts as on the surface; at ust-5 the slice becomes floorDiv(ust-5, 16).
            int ust = mc.field_1687.method_8624(class_2902.class_2903.field_13197, 0, 0);
            oturum.calistir("move 0.5 " + (ust - 4) + " 0.5");
            tikla(25);
            assertEquals("yuzey", katman());
            oturum.calistir("move 0.5 " + (ust - 5) + " 0.5");
            tikla(20);
            assertEquals("m" + Math.floorDiv(ust - 5, 16), katman());

            // Katman ayari degisince hemen gecilir
            d.ayar.katman = Ayarlar.Katman.YUZEY;
            tikla(1);
            assertEquals("yuzey", katman());
            d.ayar.katman = Ayarlar.Katman.MAGARA;
            // MAGARA slices even high up: 100 floor-divided by 16 is 6.
            oturum.calistir("move 0.5 100 0.5");
            tikla(1);
            assertEquals("m6", katman());

            // Sunucu magarayi yasaklarsa yuzey
            d.sunucuAyarlari(JsonParser.parseString("{\"izin\":{\"magara\":false}}").getAsJsonObject());
            tikla(20);
            assertEquals("yuzey", katman());
            assertFalse(d.magaradaMi());
        } finally {
            yuzeyeDon();
        }
    }

    @Test
    void netherDaima32BlokDilimlenir() {
        Durum d = MaymunyaMap.durum();
        class_638 dunya = mc.field_1687;
        // A separate client level named the_nether is swapped in for this test and the original is
        // restored in finally.
        class_638 nether = new class_638("the_nether", 1L);
        try {
            // Magara izni kapali olsa da Nether dilimlenir
            d.sunucuAyarlari(JsonParser.parseString("{\"izin\":{\"magara\":false}}").getAsJsonObject());
            mc.field_1687 = nether;
            oturum.calistir("move 0.5 70 0.5");
            tikla(1);   // yeni boyut: beklemeden
            assertEquals("minecraft:the_nether", d.boyut);
            // Y 70 in 32-block slices is slice 2, range 64..95, even though cave permission is
            // off.
            assertEquals("n2", katman());
            assertTrue(d.depo.klasor().getParent().endsWith("minecraft_the_nether"));
            assertArrayEquals(new int[] {64, 95}, d.dilimAraligi());
            assertFalse(d.magaradaMi());
            // 97 is two blocks above 95, inside the margin, so n2 stays; Y 20 is slice 0.
            oturum.calistir("move 0.5 97 0.5");
            tikla(25);
            assertEquals("n2", katman());
            oturum.calistir("move 0.5 20 0.5");
            tikla(20);
            assertEquals("n0", katman());
        } finally {
            mc.field_1687 = dunya;
            yuzeyeDon();
        }
    }
}
