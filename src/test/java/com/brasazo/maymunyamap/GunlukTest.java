/*
 * Checks the warning log file, both through a session and through direct calls to
 * MaymunyaMap.gunluk and gunlukSonu. Setup leaves an unparsable JSON file in the import folder
 * before the session starts, so an import from the settings screen logs a warning. kopyala opens
 * the settings screen when needed, clicks its copy row, and returns the session output, in which
 * clipboard writes appear with a [clipboard] prefix.
 */
package com.brasazo.maymunyamap;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.arayuz.AyarEkrani;

import host.Oturum;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Uyari gunlugu maymunyamap/gunluk.txt (is 17): yazilmasi, 1 MiB'de yeniden baslamasi, sonunun kopyalanmasi. */
class GunlukTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;
    static Path gunluk;

    @BeforeAll
    static void basla() throws IOException {
        // Oyuncu ice-aktar klasorune bozuk bir dosya birakmis.
        Path ice = Files.createDirectories(klasor.resolve("maymunyamap/ice-aktar"));
        // The text is not valid JSON, so the import fails with a Gson exception.
        Files.writeString(ice.resolve("bozuk.json"), "{bozuk");
        gunluk = klasor.resolve("maymunyamap/gunluk.txt");
        oturum = new Oturum(klasor);
        oturum.calistir("tick 22");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    /** Ayarlarin "Veri" kategorisindeki "gunlukKopyala" satirina tiklar; yazilanlari dondurur. */
    private static String kopyala() {
        // Opens the settings with the O key only when that screen is not already showing.
        if (!(class_310.method_1551().field_1755 instanceof AyarEkrani)) oturum.calistir("key O", "tick");
        return oturum.calistir("click 60 170", "click 250 52", "tick");
    }

    @Test
    void uyariGunlugeYazilirAyarlardanSonuKopyalanir() throws IOException {
        // Noktalar kategorisinde "noktalariIceAktar": bozuk dosya bir uyari yazar.
        oturum.calistir("key O", "tick", "click 60 146", "click 250 164", "tick");
        String satir = Files.readString(gunluk).strip();
        // The expected line is a timestamp with optional seconds, then the message, then " :: "
        // and the exception.
        assertTrue(satir.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d(:\\d\\d)? Ice aktarilamadi: bozuk\\.json :: "
                + "com\\.google\\.gson\\..*"), satir);

        String cikti = kopyala();
        assertTrue(cikti.contains("[clipboard] MaymunyaMap 1.0.0\n" + satir + "\n"), cikti);
    }

    @Test
    void birMibiGecinceYenidenBaslarSonSatirlarVerilir() throws IOException {
        Files.createDirectories(gunluk.getParent());
        // 1048575 characters plus a newline make exactly 1 MiB. The next write still appends,
        // which pushes the file past 1 MiB.
        Files.writeString(gunluk, "x".repeat(1024 * 1024 - 1) + "\n");   // tam 1 MiB: korunur
        MaymunyaMap.gunluk("bir", null);
        assertTrue(Files.size(gunluk) > 1024 * 1024);
        assertTrue(MaymunyaMap.gunlukSonu(1).endsWith(" bir") && !MaymunyaMap.gunlukSonu(1).contains("::"));
        // Once the file is over the limit, the next write starts it over, so only the iki line
        // remains, with the exception after " :: ".
        MaymunyaMap.gunluk("iki", new IOException("disk dolu"));
        assertEquals(1, Files.readAllLines(gunluk).size());
        assertTrue(MaymunyaMap.gunlukSonu(5).endsWith(" iki :: java.io.IOException: disk dolu"));

        MaymunyaMap.gunluk("uc", null);
        MaymunyaMap.gunluk("dort", null);
        String[] son = MaymunyaMap.gunlukSonu(2).split("\n");
        assertEquals(2, son.length);
        assertTrue(son[0].endsWith(" uc") && son[1].endsWith(" dort"));
        // Asking for more lines than exist returns all three, and asking for zero returns an empty
        // string.
        assertEquals(3, MaymunyaMap.gunlukSonu(100).split("\n").length);
        assertEquals("", MaymunyaMap.gunlukSonu(0));

        Files.delete(gunluk);
        // A missing file reads as empty, and the copied text shows the empty-log line instead.
        assertEquals("", MaymunyaMap.gunlukSonu(100));
        assertTrue(kopyala().contains("[clipboard] MaymunyaMap 1.0.0\n(gunluk bos)\n"));
    }
}
