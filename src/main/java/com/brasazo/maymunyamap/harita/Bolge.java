/*
 * Keeps one 512×512 region's packed column data and turns it into textures, spending only a
 * per-frame time budget on the work. yaz writes one column and marks the 128×128 tiles and pyramid
 * levels it affects as dirty. parca and seviye later recompute those pixels through
 * Gosterim.piksel into the shared gorunen array, then copy them into textures registered under
 * kimlik or seviyeKimlik. kareBasla must run at the start of each frame, because vaktiVar measures
 * elapsed time from that call. birak releases every texture and marks everything dirty, so later
 * calls rebuild from the column data.
 */
package com.brasazo.maymunyamap.harita;

import java.util.Arrays;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Bir bölgenin (32×32 chunk = 512×512 blok) harita verisi ve görünüm dokuları.
 * Görünüm 128×128'lik parçalar halinde, kare başına bir zaman bütçesi içinde hesaplanır;
 * uzak görünüm için ayrıca bir seviye piramidi üretilir.
 */
public final class Bolge {
    public static final int BOYUT = 512;
    /** Yüzey dokusunun parça boyutu. */
    public static final int PARCA = 128;
    /**
     * With 512 and 128 this is 4, giving 16 tiles; every per-tile array is indexed pz * 4 + px.
     */
    public static final int PARCA_SAYISI = BOYUT / PARCA;
    /** Piramit seviyeleri 0 (512) ile 6 (8) arasıdır. */
    public static final int EN_UST_SEVIYE = 6;

    /**
     * A yuk entry holding this marks an undiscovered column; kesfedilmis tests it, and
     * Gosterim.piksel returns 0 for such columns.
     */
    public static final short YOK = Short.MIN_VALUE;

    /**
     * Frame-timing state is static and shared by every region, so all regions together draw from
     * one budget per frame.
     */
    private static long butceNs = 4_000_000L;
    private static long kareBaslangici;
    private static long oncekiKare;
    /**
     * Running average of frame time in nanoseconds, starting from 16 ms.
     */
    private static double kareSuresi = 16_000_000.0;

    public final int rx, rz;

    /** bit 28-31 blok ışığı, 25-27 gök ışığının yarısı, 24 su, 0-23 RGB; sütun başına 1 int = 1 MB/bölge. */
    final int[] renk;
    /** Yüzey Y'si; veri yoksa {@link #YOK}. */
    final short[] yuk;
    /** Sütunun biyom numarası. */
    final short[] biyom;

    /**
     * Holds the computed pixels for the whole region, where 0 means empty. hesapla allocates it on
     * first use and birak drops it.
     */
    private int[] gorunen;
    /**
     * A tile's pixels must be recomputed; this is set by yaz, the kirlet methods and birak.
     */
    private final boolean[] hesapKirli = new boolean[PARCA_SAYISI * PARCA_SAYISI];
    /**
     * Pixels have been computed but not yet copied into the tile's texture.
     */
    private final boolean[] yukleKirli = new boolean[PARCA_SAYISI * PARCA_SAYISI];
    /** Parça hiç veri içermiyor: doku kurulmaz. */
    private final boolean[] bosParca = new boolean[PARCA_SAYISI * PARCA_SAYISI];

    private final class_1043[] doku = new class_1043[PARCA_SAYISI * PARCA_SAYISI];
    private final class_2960[] kimlik = new class_2960[PARCA_SAYISI * PARCA_SAYISI];

    /** Piramit seviyeleri (0 = gerçek 512). */
    private final class_1043[] seviyeDoku = new class_1043[EN_UST_SEVIYE + 1];
    private final class_2960[] seviyeKimlik = new class_2960[EN_UST_SEVIYE + 1];
    private final boolean[] seviyeKirli = new boolean[EN_UST_SEVIYE + 1];

    volatile boolean kaydedilecek;
    boolean dolu;
    long sonKullanim;
    /**
     * Taken from the static sayac, so two objects for the same region still get distinct texture
     * ids.
     */
    private final int no;
    private static int sayac;

    /**
     * The arrays are stored as given. Every tile and level starts dirty, so the first parca or
     * seviye call computes it.
     */
    Bolge(int rx, int rz, int[] renk, short[] yuk, short[] biyom) {
        this.rx = rx;
        this.rz = rz;
        this.renk = renk;
        this.yuk = yuk;
        this.biyom = biyom;
        this.dolu = true;
        this.no = sayac++;
        this.sonKullanim = System.currentTimeMillis();
        Arrays.fill(hesapKirli, true);
        Arrays.fill(seviyeKirli, true);
    }

    /** Hiç veri yok; {@code dolu} ancak ilk sütun yazılınca olur. */
    static Bolge bos(int rx, int rz) {
        // Every column starts as YOK, so kesfedilmis is false everywhere and hesapla marks every
        // tile as empty.
        short[] y = new short[BOYUT * BOYUT];
        Arrays.fill(y, YOK);
        Bolge b = new Bolge(rx, rz, new int[BOYUT * BOYUT], y, new short[BOYUT * BOYUT]);
        b.dolu = false;
        return b;
    }

    /** Kare başında çağrılır: kare süresini izler, hesaplama bütçesini ayarlar. */
    public static void kareBasla() {
        long simdi = System.nanoTime();
        long fark = simdi - oncekiKare;
        // Gaps of 1 ms or less, or 200 ms or more, do not enter the average. Example: a 20 ms gap
        // moves 16 ms to 16.4 ms.
        if (fark > 1_000_000L && fark < 200_000_000L) kareSuresi = kareSuresi * 0.9 + fark * 0.1;
        if (fark > 1_000_000L) oncekiKare = simdi;
        // Bütçe kare süresinin bir payıdır; büyük haritada pay daha geniştir.
        double pay = HaritaCizici.buyuk ? 0.35 : 0.25;
        // Example: a 16 ms frame gives 5.6 ms on the big map and 4 ms otherwise. The result is
        // clamped to 1–6 ms.
        butceNs = Math.clamp((long) (kareSuresi * pay), 1_000_000L, 6_000_000L);
        kareBaslangici = simdi;
    }

    /** Bu kare hesaplamaya daha vakit var mı. */
    static boolean vaktiVar() {
        return System.nanoTime() - kareBaslangici < butceNs;
    }

    /** Sütun keşfedilmiş mi. */
    public boolean kesfedilmis(int lx, int lz) {
        return yuk[lz * BOYUT + lx] != YOK;
    }

    /** Tek sütunu güncel bilgiyle boyar; eski kaydın sütununu üzerine yazar. */
    void yaz(int bx, int bz, int rgb, boolean su, int isik, int gok, int y, int biyomNo) {
        // Masking with 511 also maps negative world coordinates into the region, for example -1 &
        // 511 = 511.
        int lx = bx & 511, lz = bz & 511, i = lz * BOYUT + lx;
        // Light should be 0–15. Sky light loses its low bit, so 15 is stored as 7, and piksel
        // later reads it back as 14.
        int c = (isik << 28) | ((gok >> 1) << 25) | (su ? Gosterim.SU : 0) | (rgb & 0xFFFFFF);
        // Unchanged writes mark nothing dirty, so a column that is already up to date costs no
        // redraw.
        if (renk[i] != c || yuk[i] != y || biyom[i] != biyomNo) {
            renk[i] = c;
            yuk[i] = (short) y;
            biyom[i] = (short) biyomNo;
            kaydedilecek = true;
            dolu = true;
            isaretle(lx, lz);
        }
    }

    private void isaretle(int lx, int lz) {
        int px = lx / PARCA, pz = lz / PARCA;
        hesapKirli[pz * PARCA_SAYISI + px] = true;
        // piksel reads the north and west neighbours. A column on a tile's east or south edge
        // therefore also changes the first column or row of the next tile. Example: lx = 127 marks
        // tile px = 1 as well.
        if (lx % PARCA == PARCA - 1 && px + 1 < PARCA_SAYISI) hesapKirli[pz * PARCA_SAYISI + px + 1] = true;
        if (lz % PARCA == PARCA - 1 && pz + 1 < PARCA_SAYISI) hesapKirli[(pz + 1) * PARCA_SAYISI + px] = true;
        Arrays.fill(seviyeKirli, true);
    }

    /** Tüm parçaları ve seviyeleri yeniden hesaplatır. */
    void hepsiniKirlet() {
        Arrays.fill(hesapKirli, true);
        Arrays.fill(seviyeKirli, true);
    }

    /** Kuzey ve batı kenarındaki parçaları yeniden hesaplatır. */
    void kenarlariKirlet() {
        // Row pz = 0 is indices 0–3 and column px = 0 is indices 0, 4, 8, 12. These pixels read
        // their neighbour heights from adjacent regions through depo.
        for (int i = 0; i < PARCA_SAYISI; i++) {
            hesapKirli[i] = true;
            hesapKirli[i * PARCA_SAYISI] = true;
        }
        Arrays.fill(seviyeKirli, true);
    }

    private void hesapla(int i, HaritaDeposu depo) {
        if (gorunen == null) gorunen = new int[BOYUT * BOYUT];
        int px = i % PARCA_SAYISI, pz = i / PARCA_SAYISI;
        boolean bos = true;
        for (int z = pz * PARCA; z < (pz + 1) * PARCA; z++)
            for (int x = px * PARCA; x < (px + 1) * PARCA; x++) {
                int p = Gosterim.piksel(this, depo, x, z);
                gorunen[z * BOYUT + x] = p;
                // A tile counts as empty only if all 16384 of its pixels are 0.
                bos &= p == 0;
            }
        hesapKirli[i] = false;
        // The new pixels still have to be copied into the texture; parca does that next.
        yukleKirli[i] = true;
        bosParca[i] = bos;
    }

    /** Yüzey dokusunun bir parçası; bütçe dolduysa eldeki doku (yoksa null), boş parçada null döner. */
    public class_2960 parca(int px, int pz, HaritaDeposu depo) {
        sonKullanim = System.currentTimeMillis();
        int i = pz * PARCA_SAYISI + px;
        if (hesapKirli[i]) {
            // When the budget is spent, the previous texture id is returned, even if it is stale
            // or null.
            if (!vaktiVar()) return kimlik[i];
            hesapla(i, depo);
        }
        if (bosParca[i]) {
            // A tile that became empty releases its registered texture and id.
            if (doku[i] != null) { // parça boşaldı: eski doku bırakılır
                class_310.method_1551().method_1531().method_4615(kimlik[i]);
                doku[i] = null;
                kimlik[i] = null;
            }
            return null;
        }
        if (doku[i] == null) {
            kimlik[i] = class_2960.method_60655("maymunyamap", "bolge/" + no + "_" + i);
            class_1043 tek = new class_1043(() -> "MaymunyaMap " + rx + "," + rz + "/" + i, new class_1011(PARCA, PARCA, true));
            doku[i] = tek;
            class_310.method_1551().method_1531().method_4616(kimlik[i], tek);
            yukleKirli[i] = true;
        }
        if (yukleKirli[i]) {
            yukleKirli[i] = false;
            class_1011 g = doku[i].method_4525();
            for (int z = 0; z < PARCA; z++) {
                // The index of row z of this tile in gorunen. Example: px = 1, pz = 2, z = 0 gives
                // 256 * 512 + 128.
                int satir = (pz * PARCA + z) * BOYUT + px * PARCA;
                for (int x = 0; x < PARCA; x++) g.method_61941(x, z, gorunen[satir + x]);
            }
            doku[i].method_4524();
        }
        return kimlik[i];
    }

    /** Uzak görünüm için piramit seviyesi dokusu (0=512 … {@link #EN_UST_SEVIYE}=8). */
    public class_2960 seviye(int seviye, HaritaDeposu depo) {
        sonKullanim = System.currentTimeMillis();
        // A clean, existing level is returned without any work.
        if (!seviyeKirli[seviye] && seviyeDoku[seviye] != null) return seviyeKimlik[seviye];
        // Piramit görünen piksellerden üretilir; önce tüm parçalar hesaplanmış olmalı.
        for (int i = 0; i < hesapKirli.length; i++) if (hesapKirli[i]) {
            if (!vaktiVar()) return seviyeKimlik[seviye];
            hesapla(i, depo);
        }
        // After the tiles are computed, an existing level waits for a later frame if the budget is
        // spent. A level with no texture yet is built even over budget.
        if (!vaktiVar() && seviyeDoku[seviye] != null) return seviyeKimlik[seviye];

        int[] s = Gosterim.ozet(gorunen, seviye, Gosterim.ortalamali());
        // Example: level 3 gives 512 >> 3 = 64 pixels per side.
        int boy = BOYUT >> seviye;
        if (seviyeDoku[seviye] == null) {
            seviyeKimlik[seviye] = class_2960.method_60655("maymunyamap", "seviye/" + no + "_" + seviye);
            class_1043 tek = new class_1043(() -> "MaymunyaMap seviye", new class_1011(boy, boy, true));
            seviyeDoku[seviye] = tek;
            class_310.method_1551().method_1531().method_4616(seviyeKimlik[seviye], tek);
        }
        class_1011 g = seviyeDoku[seviye].method_4525();
        for (int z = 0; z < boy; z++)
            for (int x = 0; x < boy; x++) g.method_61941(x, z, s[z * boy + x]);
        seviyeDoku[seviye].method_4524();
        // Only this level becomes clean. The other levels stay dirty until they are asked for.
        seviyeKirli[seviye] = false;
        return seviyeKimlik[seviye];
    }

    /** Neyin eksik olduğunu tek satırda söyler. */
    String tanila() {
        StringBuilder s = new StringBuilder();
        // The two northmost and four southmost rows. For each row it counts discovered columns and
        // nonzero pixels.
        for (int z : new int[]{0, 1, BOYUT - 4, BOYUT - 3, BOYUT - 2, BOYUT - 1}) {
            int k = 0, gr = 0;
            for (int x = 0; x < BOYUT; x++) {
                k += yuk[z * BOYUT + x] != YOK ? 1 : 0;
                gr += gorunen != null && gorunen[z * BOYUT + x] != 0 ? 1 : 0;
            }
            s.append(" z").append(z).append('=').append(k).append('/').append(gr);
        }
        s.append(" seviyeKirli=").append(Arrays.toString(seviyeKirli))
                .append(" hesapKirli=").append(Arrays.toString(hesapKirli))
                .append(" bos=").append(Arrays.toString(bosParca));
        return s.toString();
    }

    /**
     * bosParca and yukleKirli are left as they are; hesapla sets both again on the next
     * computation.
     */
    void birak() {
        class_1060 tm = class_310.method_1551().method_1531();
        for (int i = 0; i < doku.length; i++) {
            if (doku[i] != null) { tm.method_4615(kimlik[i]); doku[i] = null; }
            kimlik[i] = null;
        }
        for (int i = 0; i < seviyeDoku.length; i++) {
            if (seviyeDoku[i] != null) { tm.method_4615(seviyeKimlik[i]); seviyeDoku[i] = null; }
            seviyeKimlik[i] = null;
        }
        gorunen = null;
        Arrays.fill(hesapKirli, true);
        Arrays.fill(seviyeKirli, true);
    }
}
