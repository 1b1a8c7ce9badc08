/*
 * Checks that Disa.alan and Disa.png write PNG files under maymunyamap/disa-aktarim/ and return
 * their path relative to the game folder. Each sampled pixel is compared with Gosterim.piksel for
 * the same block, read from depo's region on disk. A stone patch placed far east of spawn makes
 * the explored area span several regions.
 */
package com.brasazo.maymunyamap.harita;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasazo.maymunyamap.MaymunyaMap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import host.Oturum;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PNG dışa aktarımı: dosya oyun klasörünün maymunyamap/disa-aktarim/ altına, pikseller haritadakiyle aynı. */
class DisaTest {

    @TempDir
    static Path klasor;
    static HaritaDeposu depo;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        // Dünyanın doğusunda uzak bir chunk: bilinen bölgeler x'te -1..1, z'de -1..0 olur.
        oturum = new Oturum(klasor);
        // Filling x 592..607 and moving there explores the region holding x 600, beside those near
        // spawn.
        oturum.calistir("tick 25", "fill 592 60 0 607 64 15 stone", "move 600 65 8", "tick 15");
        depo = MaymunyaMap.durum().depo;
    }

    private static BufferedImage oku(String yol) throws IOException {
        assertTrue(yol.startsWith("maymunyamap/disa-aktarim/"), yol);
        return ImageIO.read(klasor.resolve(yol).toFile());
    }

    /** PNG'nin (px, pz) pikseli, haritanın (x, z) bloğunun görünüm pikseli mi. */
    private static void ayni(BufferedImage png, int px, int pz, int x, int z) {
        // x >> 9 picks the 512-block region and x & 511 the offset inside it; for example x = -38
        // gives region -1, offset 474.
        assertEquals(Gosterim.piksel(depo.diskten(x >> 9, z >> 9), depo, x & 511, z & 511), png.getRGB(px, pz),
                "blok " + x + ", " + z);
    }

    @Test
    void alanVeTumHarita() throws IOException {
        // İki bloktan dar alan yazılmaz.
        assertNull(Disa.alan(depo, 5, 5, 5, 40));
        assertNull(Disa.alan(depo, 5, 5, 40, 5));

        // Bölge sınırını aşan negatif alan, blok çözünürlüğünde; göl (24, 20) mavidir.
        BufferedImage alan = oku(Disa.alan(depo, -38, -40, 42, 40));
        // -38..42 is 81 blocks inclusive, and the same holds for -40..40.
        assertEquals(List.of(81, 81), List.of(alan.getWidth(), alan.getHeight()));
        for (int x = -38; x <= 42; x++) for (int z = -40; z <= 40; z++) ayni(alan, x + 38, z + 40, x, z);
        int su = alan.getRGB(24 + 38, 20 + 40);
        assertTrue((su & 0xFF) > (su >> 8 & 0xFF) && (su & 0xFF) > (su >> 16 & 0xFF), "göl mavi");

        // Uzun kenar 4096'yı aşınca her ikinci blok alınır.
        BufferedImage seyrek = oku(Disa.alan(depo, -48, -48, 4200, -20));
        // The width is 4249 blocks, over 4096, so the step is 2: 4249 / 2 gives 2124 and the
        // 29-block height gives 14; pixel px holds block -48 + 2 * px.
        assertEquals(List.of(2124, 14), List.of(seyrek.getWidth(), seyrek.getHeight()));
        for (int px = 0; px < 56; px++) for (int pz = 0; pz < 14; pz++) ayni(seyrek, px, pz, -48 + 2 * px, -48 + 2 * pz);

        // Tüm harita: bilinen altı bölge, 1536x1024; keşfedilmemiş yer saydam.
        assertTrue(depo.kesfedilmis(600, 8));
        BufferedImage tum = oku(Disa.png(depo));
        // Regions x -1..1 and z -1..0 give 3 * 512 by 2 * 512 pixels; block -512 sits at pixel 0,
        // so block x maps to pixel x + 512.
        assertEquals(List.of(1536, 1024), List.of(tum.getWidth(), tum.getHeight()));
        for (int x = -48; x < 64; x++) for (int z = -48; z < 64; z++) ayni(tum, x + 512, z + 512, x, z);
        ayni(tum, 600 + 512, 8 + 512, 600, 8);
        // A zero alpha channel marks the unexplored block as transparent.
        assertEquals(0, tum.getRGB(-300 + 512, -300 + 512) >>> 24);

        // 41 bölge genişliği (-1..39): adım 6 genişliği ve yüksekliği bölmez, son sütun ve satır resmin dışına düşer ve atlanır.
        oturum.calistir("fill 20000 60 0 20015 64 15 stone", "move 20008 65 8", "tick 15");
        BufferedImage genis = oku(Disa.png(depo));
        // 41 regions * 512 = 20992, and with step 6 the integer divisions give 3498 by 170; block
        // 20004 lies in region 39.
        assertEquals(List.of(20992 / 6, 1024 / 6), List.of(genis.getWidth(), genis.getHeight()));
        ayni(genis, (20004 + 512) / 6, 512 / 6, 20004, 0);
    }
}
