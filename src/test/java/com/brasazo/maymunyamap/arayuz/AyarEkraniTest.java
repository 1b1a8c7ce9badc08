package com.brasazo.maymunyamap.arayuz;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.HaritaDeposu;

import host.Oturum;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ayar ekrani (is 9) oyuncunun yolundan: O ve Mod Menu ile acilir, satirlar tiklanir. Ekran 427x240:
 * kategori dugmeleri x 16..114, y 40 + 24*i; satirlar x 122..409, y 40'tan 208'e (22, islemler 24 px).
 */
class AyarEkraniTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        oturum = new Oturum(klasor);
        oturum.calistir("tick 22");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    private static Ayarlar ayar() {
        return MaymunyaMap.durum().ayar;
    }

    /** Ayar ekranini acik ve istenen kategoride birakir (kategori secmek kaydirmayi sifirlar). */
    private static void kategori(int i) {
        if (!(class_310.method_1551().field_1755 instanceof AyarEkrani)) oturum.calistir("key O", "tick");
        oturum.calistir("click 60 " + (50 + 24 * i), "tick");
    }

    private static boolean cizildi(String metin) {
        return class_332.lastDrawnText().contains(metin);
    }

    @Test
    void oVeModMenuIleAcilirSatirlarUygulanirKapanincaYazilir() throws IOException {
        if (class_310.method_1551().field_1755 != null) oturum.calistir("key escape", "tick");
        String cikti = oturum.calistir("key O", "tick");
        assertTrue(cikti.contains("[screen] AyarEkrani"), cikti);
        ayar().goruntu = Ayarlar.Goruntu.GUNDUZ;
        boolean renk = ayar().renkKorlugu, koordinat = ayar().bilgiKoordinat;
        // gecis, secim ve kaydirici satirlari; sonra "Bilgi" kategorisinin ilk satiri
        oturum.calistir("click 200 116", "click 350 50", "click 239 94", "click 60 98", "click 200 51", "tick");
        assertEquals(!renk, ayar().renkKorlugu);
        assertEquals(Ayarlar.Goruntu.GECE, ayar().goruntu);
        assertEquals(0, ayar().golge);
        assertEquals(!koordinat, ayar().bilgiKoordinat);
        assertTrue(cizildi(Cizim.t("kategori.bilgi").getString()));

        cikti = oturum.calistir("key escape", "tick");
        assertTrue(cikti.contains("[screen] none"), cikti);
        String json = Files.readString(klasor.resolve("maymunyamap/ayarlar.json"));
        assertTrue(json.contains("\"goruntu\": \"GECE\"") && json.contains("\"golge\": 0,"), json);

        cikti = oturum.calistir("modmenu", "tick");
        assertTrue(cikti.contains("[screen] AyarEkrani"), cikti);
        assertTrue(cizildi(Cizim.t("ayar.baslik").getString()));
        oturum.calistir("key escape", "tick");
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void secimSagTiklaGeriDonerKaydiriciAdimaOturur() {
        kategori(0);
        ayar().goruntu = Ayarlar.Goruntu.GUNDUZ;
        oturum.calistir("click 350 50 right");
        assertEquals(Ayarlar.Goruntu.BIYOM, ayar().goruntu);      // ilkten geri: sonuncu
        oturum.calistir("click 350 50");
        assertEquals(Ayarlar.Goruntu.GUNDUZ, ayar().goruntu);     // sondan ileri: ilki

        oturum.calistir("click 287 94");                          // cubugun %37'si: 74 -> 70
        assertEquals(70, ayar().golge);
        oturum.calistir("click 233 94");                          // cubugun solundaki pay: 0
        assertEquals(0, ayar().golge);
        oturum.calistir("drag 300 94 420 230");                   // satirdan cikan surukleme de surer
        assertEquals(200, ayar().golge);
        oturum.calistir("click 300 160");                         // tarama hizi 1..16, cubugun %47'si: 8
        assertEquals(8, ayar().taramaHizi);
    }

    @Test
    void kaydirmaSiniriVeGorunmeyenKisimTiklanmaz() {
        kategori(0);
        ayar().taramaHizi = 7;
        oturum.calistir("click 250 212");       // Performans satirinin listenin altinda kirpilan kismi
        assertEquals(7, ayar().taramaHizi);
        oturum.calistir("scroll 250 150 -10", "click 250 196", "tick");   // en alta: Kalite satiri
        assertEquals(10, ayar().taramaHizi);
        assertEquals(64, ayar().bellekBolge);
        assertTrue(cizildi(Cizim.t("ayar.profilUygulandi", 10, 64).getString()));
    }

    @Test
    void veriSatirlariDiskBellekPngSilVeSifirla() throws IOException {
        Durum d = MaymunyaMap.durum();
        kategori(5);
        HaritaDeposu depo = d.depo;
        assertTrue(cizildi(Cizim.t("veri.disk",
                String.format("%.1f MB", depo.diskBoyutu() / (1024.0 * 1024.0))).getString()));
        String bellek = Pattern.quote(Cizim.t("veri.bellek", "\u0001", "\u0001",
                depo.bellektekiBolge(), HaritaDeposu.etkinSinir()).getString()).replace("\u0001", "\\E\\d+\\Q");
        assertTrue(class_332.lastDrawnText().stream().anyMatch(s -> s.matches(bellek)), bellek);

        oturum.calistir("click 250 76", "tick");                  // PNG
        Path disa = klasor.resolve("maymunyamap/disa-aktarim");
        Path png;
        try (Stream<Path> s = Files.list(disa)) {
            png = s.filter(p -> p.getFileName().toString().startsWith("harita-")).findFirst().orElseThrow();
        }
        assertTrue(Files.size(png) > 0);
        assertTrue(cizildi(Cizim.t("veri.disaAktarildi", "maymunyamap/disa-aktarim/" + png.getFileName()).getString()));

        Path yuzey = klasor.resolve("maymunyamap/localhost/minecraft_overworld/yuzey");
        oturum.calistir("click 250 124", "tick");                 // ilk tik yalnizca sorar
        assertSame(depo, d.depo);
        assertTrue(cizildi(Cizim.t("ayar.eminMisin").getString()));
        oturum.calistir("click 250 124");
        assertNull(d.depo);
        try (Stream<Path> s = Files.list(yuzey)) {
            assertEquals(List.of(), s.filter(p -> p.toString().endsWith(".bin")).toList());
        }
        oturum.calistir("tick");
        assertTrue(cizildi(Cizim.t("veri.silindi").getString()));

        Ayarlar eski = d.ayar;
        eski.golge = 0;
        eski.gizliGruplar.add("madenler");
        oturum.calistir("click 250 100", "click 250 100", "tick");
        assertNotSame(eski, d.ayar);
        assertEquals(100, d.ayar.golge);
        assertTrue(d.ayar.tanitildi);
        assertEquals(List.of("madenler"), d.ayar.gizliGruplar);
        assertTrue(cizildi(Cizim.t("veri.sifirlandi").getString()));
        // yeni ekran yeni ayarlari duzenler
        oturum.calistir("click 200 116");
        assertTrue(d.ayar.renkKorlugu);
    }
}
