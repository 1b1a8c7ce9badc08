/*
 * Precomputes grass, foliage and water colours for each of a chunk's 256 columns at height y. It
 * samples biomes over a grid padded by the blend radius on every side, taking a rule colour when
 * the biome has one. Each column then gets the mean of the (2r+1)² samples around it. The three
 * accessors read the results by column.
 */
package com.brasazo.maymunyamap.harita;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_6880;

/**
 * Bir chunk'ın 16x16 sütunu için çim/yaprak/su renklerini hesaplar. Kurallarda
 * biyoma özel renk varsa o, yoksa biyomun kendi rengi kullanılır. Pürüzsüz biyom
 * geçişleri için her sütunda r yarıçaplı kutunun ortalaması alınır; r, renk
 * kurallarının karışım değeridir.
 */
final class BiyomIzgarasi {
    /**
     * Each array has 256 entries indexed lz*16+lx.
     */
    private final int[] cimen, yaprak, su; // 0xRRGGBB

    BiyomIzgarasi(class_638 seviye, int x0, int z0, int y) {
        Renk.Kurallar kurallar = Renk.kurallar();
        int yaricap = kurallar.karisim();
        // The grid is padded by the radius on every side. With radius 2 it is 20 wide, giving 400
        // biome lookups; with radius 0 it is exactly 16 and each average is the sample itself.
        int genislik = 16 + 2 * yaricap;
        int[] cimenDizi = new int[genislik * genislik], yaprakDizi = new int[genislik * genislik], suDizi = new int[genislik * genislik];
        class_2338.class_2339 konum = new class_2338.class_2339();
        for (int dz = 0; dz < genislik; dz++)
            for (int dx = 0; dx < genislik; dx++) {
                konum.method_10103(x0 - yaricap + dx, y, z0 - yaricap + dz);
                class_6880<class_1959> biyomKutu = seviye.method_23753(konum);
                class_1959 biyom = biyomKutu.comp_349();
                String ad = Renk.biyomAdi(biyomKutu);
                int i = dz * genislik + dx;
                Integer deger = kurallar.cimen().get(ad);
                // Grass colour is asked for at the column's x and z; foliage and water use the
                // biome-wide value. All three are masked to 24 bits.
                cimenDizi[i] = deger != null ? deger : biyom.method_8711(konum.method_10263(), konum.method_10260()) & 0xffffff;
                deger = kurallar.yaprak().get(ad);
                yaprakDizi[i] = deger != null ? deger : biyom.method_8698() & 0xffffff;
                deger = kurallar.su().get(ad);
                suDizi[i] = deger != null ? deger : biyom.method_8687() & 0xffffff;
            }
        this.cimen = new int[256]; this.yaprak = new int[256]; this.su = new int[256];
        for (int lz = 0; lz < 16; lz++)
            for (int lx = 0; lx < 16; lx++) {
                int indeks = lz * 16 + lx;
                cimen[indeks] = ortalama(cimenDizi, genislik, lx, lz, yaricap);
                yaprak[indeks] = ortalama(yaprakDizi, genislik, lx, lz, yaricap);
                su[indeks] = ortalama(suDizi, genislik, lx, lz, yaricap);
            }
    }

    /**
     * Averages each channel separately with integer division, which truncates. The window starts
     * at (lx, lz) in the padded grid, which is the column's own position shifted by the radius.
     */
    private static int ortalama(int[] dizi, int genislik, int lx, int lz, int yaricap) {
        int rr = 0, gg = 0, bb = 0, n = 0;
        for (int z = lz; z <= lz + 2 * yaricap; z++)
            for (int x = lx; x <= lx + 2 * yaricap; x++) {
                int v = dizi[z * genislik + x];
                rr += (v >> 16) & 0xff; gg += (v >> 8) & 0xff; bb += v & 0xff; n++;
            }
        return ((rr / n) << 16) | ((gg / n) << 8) | (bb / n);
    }

    /**
     * Coordinates are masked with 15, so any value wraps into the chunk: lx=17 reads column 1 and
     * lx=-1 reads column 15.
     */
    int cimen(int lx, int lz) { return cimen[(lz & 15) * 16 + (lx & 15)]; }
    int yaprak(int lx, int lz) { return yaprak[(lz & 15) * 16 + (lx & 15)]; }
    int su(int lx, int lz) { return su[(lz & 15) * 16 + (lx & 15)]; }
}
