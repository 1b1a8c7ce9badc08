/*
 * Checks that no raw translation key reaches the player, reading the English lang file once in the
 * static block. The first test walks the shared session through the small map, weather states,
 * world map, help, panels, menus, other dimensions, every settings category scrolled to the
 * bottom, and the waypoint screen. It gathers all drawn text and chat messages, then fails on any
 * string that still contains "maymunyamap.". The second test uses reflection to build every
 * settings row, drive it through its states and check its hint key. It also builds each dimension
 * key through DunyaHaritasi.boyutKisa and checks that the key is in the file.
 */
package com.brasazo.maymunyamap.arayuz;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Oturum;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dil dosyasi: ekranlarda ve sohbette hic {@code maymunyamap.} anahtari gorunmez (bulunmayan anahtar
 * kendisi olarak cizilir) ve parcalardan kurulan her anahtar en_us.json'da vardir.
 */
class CeviriAnahtarlariTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;
    /**
     * Loaded from a path relative to the working directory, so the tests must run from the project
     * root. A read failure is rethrown as IllegalStateException, which fails class initialisation.
     */
    static final JsonObject DOSYA;

    static {
        try {
            DOSYA = JsonParser.parseString(Files.readString(
                    Path.of("src/main/resources/assets/maymunyamap/lang/en_us.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeAll
    static void basla() throws IOException {
        oturum = new Oturum(klasor);
        oturum.calistir("tick 22");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    /** Satirlari calistirir ve son karede cizilen yazilari toplar. */
    private static void ciz(List<String> yazilar, String... satirlar) {
        oturum.calistir(satirlar);
        // Appends rather than replaces, so text from every step stays available for the checks at
        // the end.
        yazilar.addAll(class_332.lastDrawnText());
    }

    @Test
    void kucukHaritaDunyaHaritasiNoktaVeAyarEkranlariKelimeGosterir() {
        Ayarlar a = MaymunyaMap.durum().ayar;
        // Every info line is switched on so that each info label is drawn and therefore checked.
        a.bilgiZaman = a.bilgiIsik = a.bilgiFps = a.bilgiYon = a.bilgiGun = a.bilgiHava = a.bilgiChunk = true;
        class_638 w = (class_638) class_310.method_1551().field_1687;
        List<String> yazilar = new ArrayList<>();
        ciz(yazilar, "key B", "tick");                            // kucuk harita, nokta eklendi
        // Rain and thunder are switched on in separate ticks so that both weather texts get drawn.
        // Both are cleared afterwards so later views run under clear weather.
        w.setRaining(true);
        ciz(yazilar, "tick");
        w.setThundering(true);
        ciz(yazilar, "tick");
        w.setRaining(false);
        w.setThundering(false);
        ciz(yazilar, "key M", "tick");                            // dunya haritasi
        ciz(yazilar, "key H", "tick");                            // yardim
        ciz(yazilar, "key H", "key L", "tick");                   // katman paneli ve nokta listesi
        ciz(yazilar, "click 213 120 right", "tick");              // noktanin sag tik menusu
        ciz(yazilar, "key escape", "click 330 60 right", "tick"); // bos yerin sag tik menusu
        ciz(yazilar, "key escape", "key tab", "tick");            // Nether dugmesi
        ciz(yazilar, "key tab", "tick");                          // End dugmesi
        ciz(yazilar, "key escape", "tick", "key O", "tick");      // ayar ekrani
        // Category buttons sit at y 50 + 24*i. After each one is chosen, scrolling down by 10
        // brings rows that were clipped below the list into view, so their text is drawn too.
        for (int i = 0; i < 6; i++) {
            ciz(yazilar, "click 60 " + (50 + 24 * i), "tick");
            ciz(yazilar, "scroll 250 150 -10", "tick");
        }
        // y 146 is category 4 (50 + 24*4). After scrolling to the bottom, the row at y 196 opens
        // NoktaEkrani, which the next line asserts.
        ciz(yazilar, "click 60 146", "scroll 250 150 -10", "click 250 196", "tick");   // nokta ekrani
        assertTrue(class_310.method_1551().field_1755 instanceof NoktaEkrani);
        ciz(yazilar, "click 185 44", "tick");                     // ada gore sira
        oturum.calistir("key escape", "key escape", "tick");
        // Chat messages are checked too, because a raw key can leak into sohbet as well as onto a
        // screen.
        for (class_310.Message m : class_310.method_1551().getMessages()) yazilar.add(m.text().getString());

        assertTrue(yazilar.contains(Cizim.t("kategori.veri").getString()));
        assertTrue(yazilar.contains(Cizim.t("boyut.end").getString()));
        // distinct keeps the failure message short when the same raw key appears on many frames.
        assertEquals(List.of(), yazilar.stream().filter(s -> s.contains("maymunyamap.")).distinct().toList());
    }

    @Test
    void kurulanAnahtarlarDosyadaVar() throws ReflectiveOperationException {
        // Built with a null parent only so its kategoriler can be read by reflection; it is never
        // shown.
        AyarEkrani ekran = new AyarEkrani(null);
        var alan = AyarEkrani.class.getDeclaredField("kategoriler");
        alan.setAccessible(true);
        // Each row is an anonymous subclass of the nested Satir. getEnclosingMethod therefore
        // names the factory that built it (sec, ac, kaydirici, onayliIslem), and that name serves
        // as the row kind.
        Class<?> satirTuru = Class.forName(AyarEkrani.class.getName() + "$Satir");
        Method ciz = satirTuru.getDeclaredMethod("ciz", class_332.class, int.class, int.class, int.class, int.class, int.class);
        Method tikla = satirTuru.getDeclaredMethod("tikla", int.class, int.class, int.class, double.class, double.class, int.class);
        Method ipucu = satirTuru.getDeclaredMethod("ipucu");
        for (Method m : List.of(ciz, tikla, ipucu)) m.setAccessible(true);

        class_332 g = class_310.method_1551().newDrawContext();
        List<String> eksik = new ArrayList<>();
        int satirSayisi = 0;
        for (Object kategori : (List<?>) alan.get(ekran)) {
            Method satirlar = kategori.getClass().getDeclaredMethod("satirlar");
            satirlar.setAccessible(true);
            for (Object satir : (List<?>) satirlar.invoke(kategori)) {
                satirSayisi++;
                String tur = satir.getClass().getEnclosingMethod().getName();
                // secim satiri her degerinden, gecis iki halinden gecer; onayli islem "emin misin" der
                int tik = switch (tur) { case "sec" -> 5; case "ac" -> 2; case "onayliIslem" -> 1; default -> 0; };
                // The mouse at (-1, -1) stays outside the row drawn at (0, 0) with width 300, so
                // the first draw shows the row's resting state.
                ciz.invoke(satir, g, 0, 0, 300, -1, -1);
                for (int i = 0; i < tik; i++) {
                    // (10, 10) with button 0 lands inside that row, so each call advances the row
                    // one state before it is redrawn.
                    tikla.invoke(satir, 0, 0, 300, 10.0, 10.0, 0);
                    ciz.invoke(satir, g, 0, 0, 300, -1, -1);
                }
                String ip = (String) ipucu.invoke(satir);
                // Only ac, sec and kaydirici rows have their ipucu checked as a key suffix. Text
                // from the other kinds is caught by the drawnText scan below.
                if (List.of("ac", "sec", "kaydirici").contains(tur) && !DOSYA.has("maymunyamap." + ip)) eksik.add(ip);
            }
        }
        // Pins the total row count, so adding or removing a settings row means updating 54.
        assertEquals(54, satirSayisi);
        // g collected text from every draw of every row, so any unresolved key drawn by a row
        // shows up here.
        for (String s : g.drawnText()) if (s.contains("maymunyamap.")) eksik.add(s);

        Method boyutKisa = DunyaHaritasi.class.getDeclaredMethod("boyutKisa", String.class);
        boyutKisa.setAccessible(true);
        // null and a dimension from another mod are included so that the names boyutKisa returns
        // for them also need keys.
        for (String b : new String[] {null, "minecraft:overworld", "minecraft:the_nether", "minecraft:the_end", "aether:the_aether"}) {
            String anahtar = "maymunyamap.boyut." + boyutKisa.invoke(null, b);
            if (!DOSYA.has(anahtar)) eksik.add(anahtar);
        }
        assertEquals(List.of(), eksik);
    }
}
