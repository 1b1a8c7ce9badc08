/*
 * Covers DunyaKimligi, which reads and checks a per-map dunya.json holding seed and border, and
 * KarisiklikTemizligi, which sorts cells of small maymunya- maps into the map's own or the
 * survival map. bolgeYaz writes a region file with hand-set cells, and hucre reads one cell back
 * after HaritaDeposu.oku. gerekirse works in the background, so the tests poll for the
 * "temizlendi" marker file for up to 250 * 20 ms.
 */
package com.brasazo.maymunyamap.harita;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Oturum;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_638;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 18: harita klasorunun tohum denetimi (dunya.json) ve kucuk ag haritalarina karisan verinin temizligi. */
class DunyaKlasoruTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;
    /**
     * The maymunyamap folder under the game folder, which DunyaKimligi and gerekirse resolve map
     * names against.
     */
    static Path kok;

    @BeforeAll
    static void basla() throws Exception {
        oturum = new Oturum(klasor);
        kok = klasor.resolve("maymunyamap");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** Bos bir bolge; verilen (x, z, yuk, renk, biyom) hucreleriyle, katman klasorune yazilir. */
    private static void bolgeYaz(Path katman, List<String> biyomlar, int[]... hucreler) throws Exception {
        Bolge b = Bolge.bos(0, 0);
        for (int[] h : hucreler) {
            // Cells are stored row-major, 512 wide: index = z * 512 + x.
            int i = h[1] * 512 + h[0];
            b.yuk[i] = (short) h[2];
            b.renk[i] = h[3];
            // The biome value is an index into the biomlar.txt lines written below.
            b.biyom[i] = (short) h[4];
        }
        Files.createDirectories(katman);
        HaritaDeposu.bolgeDosyasiYaz(katman, 0, 0, b);
        Files.write(katman.resolve("biyomlar.txt"), biyomlar);
    }

    private static int[] hucre(Bolge b, int x, int z) {
        int i = z * 512 + x;
        return new int[] {b.yuk[i], b.renk[i], b.biyom[i]};
    }

    @Test
    void tohumDenetlenirKarisikVeriSurvivalaTasinir() throws Exception {
        // Tohum, istemcinin bildigi (karmalanmis) tohumdur
        class_638 dunya = class_310.method_1551().field_1687;
        Long tohum = DunyaKimligi.tohum(dunya);
        // The seed is the value from method_22385().hashedSeed(), and a null world gives null.
        assertEquals(dunya.method_22385().hashedSeed(), tohum);
        assertNull(DunyaKimligi.tohum(null));
        JsonObject sinir = json("{\"x\":0,\"z\":0,\"boyut\":500}");
        // The first check with no file on disk passes and stores the seed and border, as the next
        // oku shows.
        assertTrue(DunyaKimligi.uygun("maymunya-lobi", "minecraft:overworld", tohum, sinir));
        assertEquals(json("{\"tohum\":" + tohum + ",\"sinir\":" + sinir + "}"),
                DunyaKimligi.oku("maymunya-lobi", "minecraft:overworld"));
        assertFalse(DunyaKimligi.uygun("maymunya-lobi", "minecraft:overworld", tohum + 1, sinir), "baska dunya");

        // Lobi haritasinda sinirin (250 + 96 pay) disinda kalan hucre survival'a tasinir
        Path lobi = kok.resolve("maymunya-lobi/minecraft_overworld/yuzey");
        // Half the size 500 plus the margin gives 250 + 96 = 346, so the cell at x 10 stays in the
        // lobby and the one at x 400 leaves it.
        bolgeYaz(lobi, List.of("minecraft:plains"), new int[] {10, 10, 64, 0x123456, 0},
                new int[] {400, 10, 70, 0x654321, 0});
        KarisiklikTemizligi.gerekirse("maymunya-lobi", "minecraft:overworld", sinir);
        Path isaret = lobi.getParent().resolve("temizlendi");
        for (int i = 0; i < 250 && !Files.exists(isaret); i++) Thread.sleep(20);
        assertTrue(Files.exists(isaret));
        Bolge k = HaritaDeposu.oku(0, 0, lobi.resolve("r3.0.0.bin"));
        Bolge s = HaritaDeposu.oku(0, 0, kok.resolve("maymunya-survival/minecraft_overworld/yuzey/r3.0.0.bin"));
        assertArrayEquals(new int[] {64, 0x123456, 0}, hucre(k, 10, 10));
        assertEquals(Bolge.YOK, k.yuk[10 * 512 + 400]);
        assertArrayEquals(new int[] {70, 0x654321, 0}, hucre(s, 400, 10));
        assertEquals(Bolge.YOK, s.yuk[10 * 512 + 10]);
    }

    @Test
    void temizlikKurallari() throws Exception {
        Path kucuk = klasor.resolve("k/maymunya-magara/minecraft_overworld"), buyuk = klasor.resolve("k/survival");
        bolgeYaz(kucuk.resolve("yuzey"), List.of("minecraft:plains", "minecraft:desert"),
                new int[] {10, 10, 64, 1, 0},     // icerde, survival'da ayni: survival'dan silinir
                new int[] {11, 10, 64, 2, 0},     // icerde, survival'da farkli renk: ikisi de kalir
                new int[] {100, 10, 70, 3, 1},    // disarida, survival bos: tasinir, biyom adiyla cevrilir
                new int[] {101, 10, 71, 4, 0});   // disarida, survival dolu: yalniz kucukten silinir
        bolgeYaz(buyuk.resolve("yuzey"), List.of("minecraft:forest", "minecraft:plains"),
                new int[] {10, 10, 64, 1, 1}, new int[] {11, 10, 64, 9, 1}, new int[] {101, 10, 50, 5, 0});
        // A file whose name does not parse as a region is left alone and does not fail the run.
        Files.writeString(kucuk.resolve("yuzey/r3.x.0.bin"), "ad uymaz");
        bolgeYaz(kucuk.resolve("m2"), List.of(), new int[] {200, 200, 30, 7, 0});

        // With bounds {0, 0, 50, 50}, cells at x 10 and 11 count as inside and cells at x 100 and
        // 101 as outside.
        int[] sayilar = KarisiklikTemizligi.temizle(kucuk, buyuk, new int[] {0, 0, 50, 50});
        assertArrayEquals(new int[] {2, 3, 1}, sayilar);
        Bolge k = HaritaDeposu.oku(0, 0, kucuk.resolve("yuzey/r3.0.0.bin"));
        Bolge s = HaritaDeposu.oku(0, 0, buyuk.resolve("yuzey/r3.0.0.bin"));
        assertArrayEquals(new int[] {64, 1, 0}, hucre(k, 10, 10));
        // The identical survival copy is deleted and the small map's copy kept.
        assertEquals(Bolge.YOK, s.yuk[10 * 512 + 10]);
        assertArrayEquals(new int[] {64, 2, 0}, hucre(k, 11, 10));
        assertArrayEquals(new int[] {64, 9, 1}, hucre(s, 11, 10));
        assertEquals(Bolge.YOK, k.yuk[10 * 512 + 100]);
        // The small map's biome 1 is desert, which survival lacks, so it is appended as index 2
        // and the cell is rewritten to use it.
        assertArrayEquals(new int[] {70, 3, 2}, hucre(s, 100, 10));
        assertEquals(List.of("minecraft:forest", "minecraft:plains", "minecraft:desert"),
                Files.readAllLines(buyuk.resolve("yuzey/biyomlar.txt")));
        assertEquals(Bolge.YOK, k.yuk[10 * 512 + 101]);
        // Where survival already has data, its own cell wins and the small map's cell is only
        // deleted.
        assertArrayEquals(new int[] {50, 5, 0}, hucre(s, 101, 10));
        // Ikinci katman, survival'da yoksa klasoruyle acilir
        assertArrayEquals(new int[] {30, 7, 0},
                hucre(HaritaDeposu.oku(0, 0, buyuk.resolve("m2/r3.0.0.bin")), 200, 200));
    }

    @Test
    void kimlikVeTemizlikKosullari() throws Exception {
        // Tohumsuz dosya her tohuma uyar; sinir degisince yeniden yazilir, null sinir eskisini silmez
        Path dosya = kok.resolve("maymunya-a/minecraft_overworld/dunya.json");
        Files.createDirectories(dosya.getParent());
        Files.writeString(dosya, "{\"sinir\":{\"boyut\":1}}");
        // With no stored seed any seed passes, and a null border leaves the stored border
        // unchanged.
        assertTrue(DunyaKimligi.uygun("maymunya-a", "minecraft:overworld", 5, null));
        assertEquals(json("{\"sinir\":{\"boyut\":1}}"), DunyaKimligi.oku("maymunya-a", "minecraft:overworld"));
        // A different border passes and rewrites the file, now with seed 5.
        assertTrue(DunyaKimligi.uygun("maymunya-a", "minecraft:overworld", 5, json("{\"boyut\":2}")));
        assertTrue(DunyaKimligi.uygun("maymunya-a", "minecraft:overworld", 5, null));
        assertEquals(json("{\"tohum\":5,\"sinir\":{\"boyut\":2}}"), DunyaKimligi.oku("maymunya-a", "minecraft:overworld"));
        Files.writeString(dosya, "bozuk{");
        // An unreadable file is treated as absent and replaced with only the new seed.
        assertTrue(DunyaKimligi.uygun("maymunya-a", "minecraft:overworld", 6, null));
        assertEquals(json("{\"tohum\":6}"), DunyaKimligi.oku("maymunya-a", "minecraft:overworld"));

        // Yalniz survival disindaki maymunya- haritalari, sinirla ve 2048'e kadar temizlenir
        JsonObject sinir = json("{\"x\":0,\"z\":0,\"boyut\":100}");
        // Skipped cases: the survival map itself, a name without the maymunya- prefix, a null
        // border, and size 2049, which is over 2048.
        for (String ad : new String[] {"maymunya-survival", "baska", "maymunya-b", "maymunya-c"})
            Files.createDirectories(kok.resolve(ad).resolve("minecraft_overworld"));
        KarisiklikTemizligi.gerekirse("maymunya-survival", "minecraft:overworld", sinir);
        KarisiklikTemizligi.gerekirse("baska", "minecraft:overworld", sinir);
        KarisiklikTemizligi.gerekirse("maymunya-b", "minecraft:overworld", null);
        KarisiklikTemizligi.gerekirse("maymunya-c", "minecraft:overworld", json("{\"x\":0,\"z\":0,\"boyut\":2049}"));
        // maymunya-a is queued last, and its marker is awaited before the others' missing markers
        // are checked.
        KarisiklikTemizligi.gerekirse("maymunya-a", "minecraft:overworld", sinir);   // sahit: temizlenir
        Path sahit = kok.resolve("maymunya-a/minecraft_overworld/temizlendi");
        for (int i = 0; i < 250 && !Files.exists(sahit); i++) Thread.sleep(20);
        assertTrue(Files.exists(sahit));
        for (String ad : new String[] {"maymunya-survival", "baska", "maymunya-b", "maymunya-c"})
            assertFalse(Files.exists(kok.resolve(ad).resolve("minecraft_overworld/temizlendi")), ad);
    }
}
