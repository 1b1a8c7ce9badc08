package com.brasazo.maymunyamap.harita;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.MaymunyaMap;

/**
 * Bölge verisini seçilen görünüme göre piksele çevirir ve seviye piramidinin
 * özetlerini üretir.
 */
final class Gosterim {
    private Gosterim() {}

    /** Bit 24: sütunun üstünde su var. */
    static final int SU = 0x1000000;

    static int gunduz(int c) {
        // Drops the light and water bits above 23 and forces full alpha.
        return 0xFF000000 | (c & 0xFFFFFF);
    }

    /** Bölge yerel koordinatından (0..511) boyanmış görünüm pikseli. */
    static int piksel(Bolge b, HaritaDeposu depo, int lx, int lz) {
        int i = lz * Bolge.BOYUT + lx;
        int y = b.yuk[i];
        // A column without data gives 0, fully transparent. Empty-part detection and the pyramid
        // averaging rely on this.
        if (y == Bolge.YOK) return 0;
        Ayarlar a = MaymunyaMap.durum().ayar;
        int c = b.renk[i];
        if (a.goruntu == Ayarlar.Goruntu.GUNDUZ) return gunduz(c);
        int rgb = c & 0xFFFFFF;
        boolean su = (c & SU) != 0;
        // Sky light comes back doubled, so it ranges over even values 0..14.
        int isik = (c >>> 28) & 15, gok = ((c >>> 25) & 7) * 2;
        // Bölge sınırının ötesindeki komşu yükseklik dünya koordinatıyla depodan okunur.
        int bx = b.rx * Bolge.BOYUT + lx, bz = b.rz * Bolge.BOYUT + lz;
        return switch (a.goruntu) {
            case GECE -> {
                // Sky light 14 gives ay ≈ 0.42. Brightness never drops below 0.14.
                float tor = isik / 15f, ay = gok / 15f * 0.45f;
                // Blok ışığı ay ışığından güçlüyse sıcak bir ton katılır.
                int r = Renk.golgele(Renk.karis(rgb, 0x101838, 0.3f), Math.max(0.14f, Math.max(ay, tor)));
                // The warm tint weight is at most 0.22, at full block light and no sky light.
                if (tor > ay) r = Renk.karis(r, 0xFFB050, (tor - ay) * 0.22f);
                yield 0xFF000000 | r;
            }
            case TOPOGRAFYA -> {
                // An unknown neighbour height falls back to this column's height, so no contour is
                // drawn at unexplored edges.
                int kuzey = komsu(b, depo, lx, lz - 1, bx, bz - 1, y);
                int bati = komsu(b, depo, lx - 1, lz, bx - 1, bz, y);
                int r = su ? 0x3A6FB0 : yukseklikRengi(y);
                // İnce kontur: kuzey ya da batı komşusu başka bir aralıktaysa; su üstünde çizilmez.
                int ara = Math.max(2, a.konturAraligi);
                boolean cizgi = !su && (Math.floorDiv(y, ara) != Math.floorDiv(kuzey, ara)
                        || Math.floorDiv(y, ara) != Math.floorDiv(bati, ara));
                // Kalın kontur: 63'ten başlayarak her 64 blokta bir.
                boolean kalin = !su && (Math.floorDiv(y - 63, 64) != Math.floorDiv(kuzey - 63, 64)
                        || Math.floorDiv(y - 63, 64) != Math.floorDiv(bati - 63, 64));
                yield 0xFF000000 | (kalin ? Renk.golgele(r, 0.45f) : cizgi ? Renk.golgele(r, 0.7f) : r);
            }
            case BIYOM -> {
                int kuzey = komsu(b, depo, lx, lz - 1, bx, bz - 1, y);
                int bati = komsu(b, depo, lx - 1, lz, bx - 1, bz, y);
                // Ton biyomdan; eğim gölgesi parlaklığı 0.55 ile 1.4 arasında değiştirir.
                float k = su ? 1f : Math.clamp(1f + (Math.clamp(y - kuzey, -6, 6) * 0.06f + Math.clamp(y - bati, -6, 6) * 0.04f) * a.golge / 100f, 0.55f, 1.4f);
                yield 0xFF000000 | Renk.golgele(su ? Renk.karis(depo.biyomRengi(b.biyom[i]), 0x3A6FB0, 0.5f) : depo.biyomRengi(b.biyom[i]), k);
            }
            default -> gunduz(c);
        };
    }

    private static int komsu(Bolge b, HaritaDeposu depo, int lx, int lz, int bx, int bz, int varsayilan) {
        // Neighbours are only north or west, so a negative local coordinate means the adjacent
        // region, read by world coordinate.
        int yy = lx >= 0 && lz >= 0 ? b.yuk[lz * Bolge.BOYUT + lx] : depo.yukseklik(bx, bz);
        return yy == Bolge.YOK ? varsayilan : yy;
    }

    /** Yükseklik basamakları: yeşil → sarı → kahverengi → beyaz. */
    private static int yukseklikRengi(int y) {
        int[] renkler = {0x2E7D32, 0x7CB342, 0xE6D465, 0xB9803C, 0x8D6E63, 0xFFFFFF};
        int[] esik = {40, 63, 90, 130, 180, 260};
        // Heights between thresholds blend the two colours. For example, y 76 is about 0.48 of the
        // way from 0x7CB342 to 0xE6D465.
        if (y <= esik[0]) return renkler[0];
        for (int k = 1; k < esik.length; k++)
            if (y <= esik[k])
                return Renk.karis(renkler[k - 1], renkler[k], (float) (y - esik[k - 1]) / (esik[k] - esik[k - 1]));
        return renkler[renkler.length - 1];
    }

    /** Piramitte piksellerin ortalaması alınacak görünümler. */
    static boolean ortalamali() {
        Ayarlar.Goruntu g = MaymunyaMap.durum().ayar.goruntu;
        return g == Ayarlar.Goruntu.TOPOGRAFYA || g == Ayarlar.Goruntu.BIYOM;
    }

    /**
     * Piramit seviyesi: 2^seviye adımlı özet. Ortalama istenirse dolu piksellerin
     * ortalaması alınır (en az çeyreği doluysa, yoksa boş); istenmezse örneklenir.
     */
    static int[] ozet(int[] kaynak, int seviye, boolean ortalama) {
        // For example, level 6 gives adim 64 and an 8×8 result.
        int adim = 1 << seviye, boy = Bolge.BOYUT / adim;
        int[] s = new int[boy * boy];
        if (!ortalama) {
            for (int tz = 0; tz < boy; tz++) {
                int satir = tz * adim * Bolge.BOYUT;
                // Takes the top-left pixel of each adim×adim block.
                for (int tx = 0; tx < boy; tx++) s[tz * boy + tx] = kaynak[satir + tx * adim];
            }
            return s;
        }
        for (int tz = 0; tz < boy; tz++) for (int tx = 0; tx < boy; tx++) {
            long r = 0, g = 0, bl = 0;
            int n = 0;
            for (int z = 0; z < adim; z++) {
                int satir = (tz * adim + z) * Bolge.BOYUT + tx * adim;
                for (int x = 0; x < adim; x++) {
                    int p = kaynak[satir + x];
                    // Pixels with zero alpha (no data) are left out of the average.
                    if (p >>> 24 != 0) { r += p >> 16 & 255; g += p >> 8 & 255; bl += p & 255; n++; }
                }
            }
            // At least a quarter must be filled; at level 2 (16 pixels) that is n ≥ 4. This also
            // keeps n ≥ 1, so the division never sees zero.
            s[tz * boy + tx] = n * 4 < adim * adim ? 0
                    : 0xFF000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (bl / n);
        }
        return s;
    }

    /** Düz gündüz görünümü dizisi. */
    static int[] gunduzDizisi(int[] renk, short[] yuk) {
        int[] s = new int[renk.length];
        // Same no-data rule as piksel: such columns stay 0.
        for (int i = 0; i < s.length; i++) s[i] = yuk[i] == Bolge.YOK ? 0 : gunduz(renk[i]);
        return s;
    }

}
