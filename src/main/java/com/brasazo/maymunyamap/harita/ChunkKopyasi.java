/*
 * Captures a chunk's state when constructed and answers later block, fluid, biome and light
 * queries from that stored data instead of from the chunk. It stores each section's method_61771
 * result, the per-section arrays from the two light listeners, and the 16×16 surface heights.
 * Array index i always matches vertical section altBolum + i, so every lookup converts y with (y
 * >> 4) - altBolum. Out-of-range or missing data falls back to defaults: air, empty fluid, a null
 * biome, block light 0, sky light 15.
 */
package com.brasazo.maymunyamap.harita;

import net.minecraft.class_1922;
import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2804;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3562;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4076;
import net.minecraft.class_638;
import net.minecraft.class_6880;

/**
 * Bir chunk'ın anlık kopyası: bölümler, blok ve gök ışığı dizileri ve sütun yüzey
 * yükseklikleri. Blok okumaları için blok görünümü olarak da kullanılabilir.
 */
final class ChunkKopyasi implements class_1922 {
    final int x0, z0;
    /**
     * altBolum is the section index of the lowest block. Example: altY = -64 gives -4, so index 0
     * is section -4.
     */
    private final int altY, yukseklik, altBolum;
    private final class_2826[] bolumler;
    private final class_2804[] isik, gok;
    /**
     * Holds 16×16 heights, indexed lz * 16 + lx.
     */
    private final int[] yuzey = new int[256];

    ChunkKopyasi(class_638 world, class_2818 c) {
        x0 = c.method_12004().method_8326();
        z0 = c.method_12004().method_8328();
        altY = world.method_31607();
        yukseklik = world.method_31605();
        altBolum = altY >> 4;
        class_2826[] k = c.method_12006();
        bolumler = new class_2826[k.length];
        isik = new class_2804[k.length];
        gok = new class_2804[k.length];
        class_3562 gokDinleyici = world.method_22336().method_15562(class_1944.field_9284);
        class_3562 dinleyici = world.method_22336().method_15562(class_1944.field_9282);
        int cx = c.method_12004().field_9181, cz = c.method_12004().field_9180;
        for (int i = 0; i < k.length; i++) {
            // Null sections stay null in bolumler, and reads there return the defaults.
            if (k[i] != null) bolumler[i] = k[i].method_61771();
            // Light data is fetched for each section position and may be null, in which case
            // blokIsigi and gokIsigi use their defaults.
            class_2804 d = dinleyici.method_15544(class_4076.method_18676(cx, altBolum + i, cz));
            isik[i] = d == null ? null : d.method_12144();
            class_2804 gd = gokDinleyici.method_15544(class_4076.method_18676(cx, altBolum + i, cz));
            gok[i] = gd == null ? null : gd.method_12144();
        }
        // Heights come from heightmap type field_13202 at construction, so later changes to the
        // chunk are not reflected.
        for (int lz = 0; lz < 16; lz++)
            for (int lx = 0; lx < 16; lx++)
                yuzey[lz * 16 + lx] = c.method_12005(class_2902.class_2903.field_13202, lx, lz);
    }

    /** Sütunun yüzey yüksekliği; kopyalanırken önden alınır. */
    int yuzey(int lx, int lz) {
        // Masking with 15 accepts world coordinates too, for example lx = -1 gives column 15.
        return yuzey[(lz & 15) * 16 + (lx & 15)];
    }

    private class_2826 bolum(int y) {
        int i = (y >> 4) - altBolum;
        // Returns null above or below the captured height range.
        return i >= 0 && i < bolumler.length ? bolumler[i] : null;
    }

    @Override
    public class_2680 method_8320(class_2338 p) {
        class_2826 b = bolum(p.method_10264());
        // Only the low four bits of each coordinate select the block inside the section.
        return b == null ? class_2246.field_10124.method_9564() : b.method_12254(p.method_10263() & 15, p.method_10264() & 15, p.method_10260() & 15);
    }

    @Override
    public class_3610 method_8316(class_2338 p) {
        class_2826 b = bolum(p.method_10264());
        return b == null ? class_3612.field_15906.method_15785() : b.method_12255(p.method_10263() & 15, p.method_10264() & 15, p.method_10260() & 15);
    }

    @Override
    public class_2586 method_8321(class_2338 p) {
        // Block entities are not captured, so none are ever returned.
        return null;
    }

    @Override
    public int method_31605() {
        return yukseklik;
    }

    @Override
    public int method_31607() {
        return altY;
    }

    /** Bir sütunun biyomu, 4 blokluk duyarlılıkta (bölüm başına 64 örnek). */
    class_6880<class_1959> biyom(int lx, int y, int lz) {
        int i = (y >> 4) - altBolum;
        if (i < 0 || i >= bolumler.length) return null;
        class_2826 b = bolumler[i];
        // Shifting the masked coordinates right by 2 gives 0–3 on each axis, which is one sample
        // per 4×4×4 cube.
        return b == null ? null : b.method_38293((lx & 15) >> 2, (y & 15) >> 2, (lz & 15) >> 2);
    }

    /** Bloğun blok ışığı; veri yoksa 0. */
    int blokIsigi(int lx, int y, int lz) {
        int i = (y >> 4) - altBolum;
        return i < 0 || i >= isik.length || isik[i] == null
                ? 0 : isik[i].method_12139(lx & 15, y & 15, lz & 15);
    }

    /** Bloğun gök ışığı; veri yoksa 15. */
    int gokIsigi(int lx, int y, int lz) {
        int i = (y >> 4) - altBolum;
        return i < 0 || i >= gok.length || gok[i] == null
                ? 15 : gok[i].method_12139(lx & 15, y & 15, lz & 15);
    }
}
