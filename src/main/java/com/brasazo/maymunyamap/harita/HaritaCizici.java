package com.brasazo.maymunyamap.harita;

import com.brasazo.maymunyamap.MaymunyaMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_10799;
import net.minecraft.class_332;

/**
 * Haritayı (ve büyük harita ekranını) çizen merkez. Bölgeler merkezden dışa doğru halka halka
 * çizilir; bir bölgenin istenen seviyedeki dokusu yoksa renk özetine düşer, o da yoksa çizilmez.
 */
public final class HaritaCizici {

    /**
     * Ek çizim katmanı: harita dönüşümü içinde, görünür blok aralığı ve ölçekle çağrılır.
     */
    public interface Katman {
        void ciz(class_332 g, int x0, int z0, int x1, int z1, float olcek);
    }

    public static final List<Katman> KATMANLAR = new CopyOnWriteArrayList<>();

    /** Arkaplan katmanları — bölge dokularından ÖNCE çizilir. */
    public static final List<Katman> ALT_KATMANLAR = new CopyOnWriteArrayList<>();

    /** Son çizimin büyük harita için yapılıp yapılmadığı. */
    public static boolean buyuk;

    /** Şu an çizilen haritanın boyutu; null ise bulunulan boyutun haritası sayılır. */
    public static String cizilenBoyut;

    /** Çizilen harita bulunulan boyutun haritasıysa true. */
    public static boolean kendiBoyutu() {
        return cizilenBoyut == null || cizilenBoyut.equals(MaymunyaMap.durum().boyut);
    }

    private HaritaCizici() {}

    /** Bu çizimde bölge dokuları diskten yüklensin mi? */
    private static boolean yukle;

    /** Piksel başına blok ölçeğine göre doku seviyesi: 1.4 ve altı en ince seviye (0),
     * üstü log2 ile 1–6 arasına sıkıştırılır. */
    static int seviye(float pikselBasinaBlok) {
        // Examples: 1.4 gives 0, 2 gives 1, 3 gives 2 (log2 1.58 rounds up), 100 gives 7 clamped
        // to 6.
        return pikselBasinaBlok <= 1.4f ? 0 : Math.clamp(Math.round((float) (Math.log(pikselBasinaBlok) / Math.log(2.0))), 1, Bolge.EN_UST_SEVIYE);
    }

    /** Kısa yol: kırpma alanı çizim alanının kendisi, kare bütçesi başlatılır. */
    public static void ciz(class_332 g, HaritaDeposu depo, double merkezX, double merkezZ, float pikselBasinaBlok,
                           int ekranX, int ekranY, int gen, int yuk, float dondurAci, int arkaPlan, int saydamlik, boolean buyuk) {
        ciz(g, depo, merkezX, merkezZ, pikselBasinaBlok, ekranX, ekranY, gen, yuk, dondurAci, arkaPlan,
                saydamlik, buyuk, ekranX, ekranY, gen, yuk, true);
    }

    /**
     * Haritayı verilen ekran alanına çizer.
     *
     * @param merkezX          merkezlenen dünya bloğunun X'i
     * @param merkezZ          merkezlenen dünya bloğunun Z'si
     * @param pikselBasinaBlok zum (bir ekran pikseline düşen blok)
     * @param dondurAci        haritanın derece cinsinden açısı
     * @param arkaPlan         ARGB zemin boyası
     * @param saydamlik        doku saydamlığı 0–255
     * @param buyuk            büyük harita modunda mı
     * @param kx               kırpma alanının sol kenarı
     * @param ky               kırpma alanının üst kenarı
     * @param kg               kırpma alanının genişliği
     * @param kyk              kırpma alanının yüksekliği
     * @param butce            kare bütçesi bu çizimde başlatılsın mı
     */
    public static void ciz(class_332 g, HaritaDeposu depo, double merkezX, double merkezZ, float pikselBasinaBlok,
                           int sx, int sy, int gen, int yuk, float dondurAci, int arkaPlan, int saydamlik, boolean buyuk,
                           int kx, int ky, int kg, int kyk, boolean butce) {
        HaritaCizici.buyuk = buyuk;
        // Opaque white tinted only in alpha, e.g. saydamlik 128 gives 0x80FFFFFF; values above 255
        // shift bits past the top byte.
        int boya = (saydamlik << 24) | 0xFFFFFF;
        if (butce) Bolge.kareBasla();

        // This clip is released at the end of the method, so both must stay paired.
        g.method_44379(kx, ky, kx + kg, ky + kyk);

        g.method_25294(kx, ky, kx + kg, ky + kyk, arkaPlan);
        // Half the screen diagonal in blocks plus one, so the corners stay covered at any
        // rotation, e.g. 200x100 px at 2 blocks per pixel gives about 224.6 blocks.
        double yari = Math.hypot(gen, yuk) / 2.0 * pikselBasinaBlok + 1; // dönük kamerada
        int solX = (int) Math.floor(merkezX - yari), sagX = (int) Math.ceil(merkezX + yari);          // köşelerden
        int ustZ = (int) Math.floor(merkezZ - yari), altZ = (int) Math.ceil(merkezZ + yari);          // geniş bant

        // Dönmeyen haritada merkez piksel ızgarasına hizalanır.
        if (dondurAci == 0) {
            // Snapping to a multiple of pikselBasinaBlok puts block edges on whole pixels.
            merkezX = (double) Math.round(merkezX / pikselBasinaBlok) * pikselBasinaBlok;
            merkezZ = (double) Math.round(merkezZ / pikselBasinaBlok) * pikselBasinaBlok;
        }
        var poz = g.method_51448();
        poz.pushMatrix();
        poz.translate(sx + gen / 2, sy + yuk / 2);
        if (dondurAci != 0) poz.rotate((float) Math.toRadians(dondurAci));
        poz.scale(1f / pikselBasinaBlok, 1f / pikselBasinaBlok);
        // After these steps, drawing in world block coordinates puts the centre block at the
        // middle of the screen area.
        poz.translate((float) -merkezX, (float) -merkezZ);

        for (Katman k : ALT_KATMANLAR) k.ciz(g, solX, ustZ, sagX, altZ, 1.0f / pikselBasinaBlok);

        if (depo != null) {
            int seviye = seviye(pikselBasinaBlok);
            // Shifting by 9 floors to 512-block regions, negatives too: block -1 is region -1, 511
            // is 0, 512 is 1.
            int mrx = (int) Math.floor(merkezX) >> 9, mrz = (int) Math.floor(merkezZ) >> 9;
            int rx0 = solX >> 9, rx1 = sagX >> 9, rz0 = ustZ >> 9, rz1 = altZ >> 9; // blok -> bölge indisi
            // Diskten yükleme yalnız en ince seviyede ya da görünür bölge sayısı bellek sınırını aşmıyorsa.
            yukle = seviye == 0 || (rx1 - rx0 + 1) * (rz1 - rz0 + 1) <= MaymunyaMap.durum().ayar.bellekBolge;
            // Merkezden dışa doğru halka halka çizilir; halka sayısı en uzak görünür bölgeye kadar.
            int halka = Math.max(Math.max(mrx - rx0, rx1 - mrx), Math.max(mrz - rz0, rz1 - mrz));
            // Ring h visits only the border of the square of side 2h+1, so each region is drawn
            // once and the nearest regions come first.
            for (int h = 0; h <= halka; h++) {
                for (int rx = mrx - h; rx <= mrx + h; rx++) {
                    gorunurse(g, depo, rx, mrz - h, seviye, boya, rx0, rz0, rx1, rz1);
                    // At h = 0 the top and bottom rows are the same centre region.
                    if (h > 0) gorunurse(g, depo, rx, mrz + h, seviye, boya, rx0, rz0, rx1, rz1);
                }
                // Corners were already drawn by the row loop above.
                for (int rz = mrz - h + 1; rz <= mrz + h - 1; rz++) { // uçlar arası yalnız uç sütunlar
                    gorunurse(g, depo, mrx - h, rz, seviye, boya, rx0, rz0, rx1, rz1);
                    gorunurse(g, depo, mrx + h, rz, seviye, boya, rx0, rz0, rx1, rz1);
                }
            }
        }
        for (Katman k : KATMANLAR) k.ciz(g, solX, ustZ, sagX, altZ, 1f / pikselBasinaBlok);
        poz.popMatrix();
        g.method_44380();
    }

    private static void gorunurse(class_332 g, HaritaDeposu depo, int rx, int rz, int seviye, int boya, int rx0, int rz0, int rx1, int rz1) {
        if (rx >= rx0 && rx <= rx1 && rz >= rz0 && rz <= rz1) bolgeCiz(g, depo, rx, rz, seviye, boya);
    }

    /** Bölgenin seviyeye uygun dokusunu, yoksa renk özetini çizer. */
    private static void bolgeCiz(class_332 g, HaritaDeposu depo, int rx, int rz, int seviye, int boya) {
        // Unknown regions leave the background fill visible.
        if (!depo.biliniyor(rx, rz)) { return; }
        int bx = rx * Bolge.BOYUT, bz = rz * Bolge.BOYUT;
        if (seviye == 0) { // 4x4 parça, her biri 128 blok; eksik parça seviye 2 özetinin ilgili kesitinden çizilir
            Bolge b = depo.bolge(rx, rz);
            HaritaDeposu.Doku alt = null; boolean altAlindi = false;
            for (int pz = 0; pz < Bolge.PARCA_SAYISI; pz++) for (int px = 0; px < Bolge.PARCA_SAYISI; px++) {
                int ax = bx + px * Bolge.PARCA, az = bz + pz * Bolge.PARCA;
                var d = b == null ? null : b.parca(px, pz, depo);
                if (d != null) { g.method_25293(class_10799.field_56883, d, ax, az, 0.0F, 0.0F, Bolge.PARCA, Bolge.PARCA, Bolge.PARCA, Bolge.PARCA, Bolge.PARCA, Bolge.PARCA, boya); continue; }
                // The summary is fetched at most once per region, and only if a piece is missing;
                // a null result is not asked for again.
                if (!altAlindi) { alt = depo.ozet(rx, rz, HaritaDeposu.OZET_ILK); altAlindi = true; }
                // Each piece takes a quarter of the summary, e.g. boy 128 gives t 32, so piece
                // (1,2) reads from (32,64), stretched over 128 blocks.
                if (alt != null) { int t = alt.boy() / Bolge.PARCA_SAYISI; g.method_25293(class_10799.field_56883, alt.kimlik(), ax, az, px * t, pz * t, Bolge.PARCA, Bolge.PARCA, t, t, alt.boy(), alt.boy(), boya); }
            }
            return;
        }
        // Only level 1 may load from disk, and only when yukle allows it; other levels use
        // depo.mevcut.
        Bolge b = (seviye == 1 && yukle) ? depo.bolge(rx, rz) : depo.mevcut(rx, rz);
        var d = b == null ? null : b.seviye(seviye, depo);
        // Texture side shrinks with level, e.g. level 1 is 256 texels and level 6 is 8, always
        // drawn over 512 blocks.
        if (d != null) { int boy = Bolge.BOYUT >> seviye; g.method_25293(class_10799.field_56883, d, bx, bz, 0.0F, 0.0F, Bolge.BOYUT, Bolge.BOYUT, boy, boy, boy, boy, boya); return; }
        HaritaDeposu.Doku o = depo.ozet(rx, rz, seviye);
        if (o != null) g.method_25293(class_10799.field_56883, o.kimlik(), bx, bz, 0.0F, 0.0F, Bolge.BOYUT, Bolge.BOYUT, o.boy(), o.boy(), o.boy(), o.boy(), boya);
    }
}
