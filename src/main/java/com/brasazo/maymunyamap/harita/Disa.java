package com.brasazo.maymunyamap.harita;

import com.brasazo.maymunyamap.Durum;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;

/**
 * Bilinen bölgelerin ya da seçilmiş bir alanın PNG olarak dışa aktarılması. Bölgeler
 * {@link HaritaDeposu#diskten} ile okunur; pikseller görünümdekiyle aynı üretilir.
 * Dosya {@code <oyun>/maymunyamap/disa-aktarim/} altına yazılır.
 */
public final class Disa {
    private Disa() {}

    /** Çıktının uzun kenarı bunu aşarsa aşağı örneklenir. */
    private static final int EN_FAZLA = 4096;

    /** Bilinen tüm bölgeleri PNG'ye döker; yazılan dosyanın göreli yolunu, olmazsa null döner. */
    public static String png(HaritaDeposu depo) {
        int rx0 = Integer.MAX_VALUE, rz0 = Integer.MAX_VALUE, rx1 = Integer.MIN_VALUE, rz1 = Integer.MIN_VALUE;
        for (long k : depo.bilinenBolgeler()) {
            // The key holds rx in the high 32 bits and rz in the low 32. The int cast keeps the
            // low bits with their sign.
            int rx = (int) (k >> 32), rz = (int) k;
            rx0 = Math.min(rx0, rx);
            rx1 = Math.max(rx1, rx);
            rz0 = Math.min(rz0, rz);
            rz1 = Math.max(rz1, rz);
        }
        // No known regions leaves rx0 > rx1.
        if (rx0 > rx1) return null;
        int gen = (rx1 - rx0 + 1) * Bolge.BOYUT, yuk = (rz1 - rz0 + 1) * Bolge.BOYUT;
        // Uzun kenar EN_FAZLA'yı aşarsa her adim'inci piksel alınır.
        int adim = Math.max(1, (int) Math.ceil(Math.max(gen, yuk) / (double) EN_FAZLA));
        try (class_1011 r = new class_1011(gen / adim, yuk / adim, true)) {
            for (int rz = rz0; rz <= rz1; rz++) for (int rx = rx0; rx <= rx1; rx++) {
                Bolge b = depo.diskten(rx, rz);
                // Regions that can't be read are skipped and their area is left unwritten.
                if (b == null) continue;
                // Every adim-th pixel is sampled; pixels are not averaged. gen / adim rounds down,
                // so a last step past the image edge is skipped.
                for (int z = 0; z < Bolge.BOYUT; z += adim) for (int x = 0; x < Bolge.BOYUT; x += adim) {
                    int px = ((rx - rx0) * Bolge.BOYUT + x) / adim, pz = ((rz - rz0) * Bolge.BOYUT + z) / adim;
                    if (px < r.method_4307() && pz < r.method_4323())
                        r.method_61941(px, pz, Gosterim.piksel(b, depo, x, z));
                }
            }
            Path klasor = FabricLoader.getInstance().getGameDir().resolve("maymunyamap").resolve("disa-aktarim");
            Files.createDirectories(klasor);
            String ad = "harita-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".png";
            r.method_4314(klasor.resolve(ad));
            return "maymunyamap/disa-aktarim/" + ad;
        } catch (IOException e) {
            // Any I/O failure gives null, the same as having no data.
            return null;
        }
    }

    /**
     * Seçilmiş dünya dikdörtgeninin PNG'ye aktarımı, blok çözünürlüğünde. Uzun kenar
     * EN_FAZLA'yı aşarsa oran korunarak aşağı örneklenir. İki bloktan dar alanda null döner.
     */
    public static String alan(HaritaDeposu depo, int x0, int z0, int x1, int z1) {
        int gen = x1 - x0 + 1, yuk = z1 - z0 + 1;
        if (gen < 2 || yuk < 2) return null;
        int adim = Math.max(1, (int) Math.ceil(Math.max(gen, yuk) / (double) EN_FAZLA));
        try (class_1011 r = new class_1011(gen / adim, yuk / adim, true)) {
            // >> 9 floors to the region index, also for negative coordinates (-1 → region -1).
            for (int rz = z0 >> 9; rz <= z1 >> 9; rz++) for (int rx = x0 >> 9; rx <= x1 >> 9; rx++) {
                Bolge b = depo.diskten(rx, rz);
                if (b == null) continue;
                for (int lz = 0; lz < Bolge.BOYUT; lz++) {
                    int bz = rz * Bolge.BOYUT + lz;
                    // Only rows inside the rectangle and on the adim grid counted from z0 are
                    // drawn.
                    if (bz < z0 || bz > z1 || (bz - z0) % adim != 0) continue;
                    for (int lx = 0; lx < Bolge.BOYUT; lx++) {
                        int bx = rx * Bolge.BOYUT + lx;
                        if (bx < x0 || bx > x1 || (bx - x0) % adim != 0) continue;
                        int px = (bx - x0) / adim, pz = (bz - z0) / adim;
                        // gen / adim rounds down, so the last step can fall outside. For example,
                        // gen 4097 with adim 2 gives 2048 px, and bx - x0 = 4096 maps to px 2048,
                        // which is skipped.
                        if (px < r.method_4307() && pz < r.method_4323())
                            r.method_61941(px, pz, Gosterim.piksel(b, depo, lx & 511, lz & 511));
                    }
                }
            }
            Path klasor = FabricLoader.getInstance().getGameDir().resolve("maymunyamap").resolve("disa-aktarim");
            Files.createDirectories(klasor);
            String ad = "alan-" + x0 + "_" + z0 + "-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".png";
            r.method_4314(klasor.resolve(ad));
            return "maymunyamap/disa-aktarim/" + ad;
        } catch (IOException e) {
            return null;
        }
    }

    /** Durumu yeniden açar. */
    public static void sil(Durum d) {
        d.yenidenAc();
    }
}
