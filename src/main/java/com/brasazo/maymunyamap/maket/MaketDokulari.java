package com.brasazo.maymunyamap.maket;

import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.HaritaDeposu;
import com.brasazo.maymunyamap.harita.Renk;

import java.util.HashMap;

/**
 * Haritadaki blok kimlikleri icin gercek blok dokularini okur ve onbellekte tutar.
 *
 * <p>Her blok icin ust ve yan yuzun 16x16 ARGB pikselleri, her pikselin ortalamaya gore parlaklik
 * orani ve blogun temel rengi cikarilir. Dokular blok modelinin yuz quadlarindan, bulunamazsa
 * modelin parcacik dokusundan alinir ve {@code textures/<yol>.png} kaynagindan okunur.
 * Su, kabarcik sutunu ve lav icin sabit doku yollari kullanilir. Hatada {@link #YOK} doner.
 */
final class MaketDokulari {

    private MaketDokulari() {}

    /** Bir yuzun pikselleri, piksel parlakliginin ortalamaya orani ve boyanip boyanmadigi. */
    record Yuz(int[] piksel, float[] oran, boolean boyali) {}

    /**
     * Blok dokusu: {@code ust} = yukari bakan yuz, {@code yan} = kuzeye bakan yuz,
     * {@code temel} = blogun temel rengi.
     */
    record Doku(Yuz ust, Yuz yan, int temel) {}

    static final int BOY = 16;

    private static final java.util.Map<String, Doku> ADLA = new HashMap<>();
    private static final Doku YOK = new Doku(null, null, 0); // bilinmeyen ya da okunamayan blok
    /** Blok numarasi -> {@link Doku} dizisi. */
    private static Doku[] dizi = new Doku[0];
    /** {@link #dizi}'nin hangi depo icin kuruldugu; depo degisince yeniden kurulur. */
    private static HaritaDeposu diziDeposu;

    /** Onbellekleri bosaltir. */
    static void sifirla() {
        ADLA.clear();
        dizi = new Doku[0];
        diziDeposu = null;
    }

    /** Verilen bloklarda gecen (alt ve ust 16 bitteki) blok numaralarinin dokularini hazirlar. */
    static Doku[] hazirla(HaritaDeposu depo, int[] blok) {
        // The number array is tied to the depo instance, because numbers map to names per depo.
        // ADLA is kept, since it is keyed by name.
        if (depo != diziDeposu) { dizi = new Doku[0]; diziDeposu = depo; }
        Doku[] d = dizi;
        for (int ikili : blok) {
            // Each int packs two block numbers, in the low and high 16 bits. Number 0 is skipped.
            for (int no : new int[]{ikili & 0xFFFF, ikili >>> 16}) {
                if (no == 0 || (no < d.length && d[no] != null)) continue;
                // The array grows to at least no+1, and otherwise doubles. Example: length 6 and
                // no=7 give length 12.
                if (no >= d.length) d = java.util.Arrays.copyOf(d, Math.max(no + 1, d.length * 2));
                String ad = depo.blokAdi(no);
                // YOK results are also cached, so failed names are not read again until sifirla.
                d[no] = ad == null ? YOK : ADLA.computeIfAbsent(ad, MaketDokulari::oku);
            }
        }
        // copyOf may have made a new array, so it is stored back.
        dizi = d;
        return d;
    }

    private static Doku oku(String ad) {
        try {
            var blok = net.minecraft.class_7923.field_41175
                    .method_63535(net.minecraft.class_2960.method_60654(ad));
            if (blok == null || blok == net.minecraft.class_2246.field_10124) return YOK; // hava
            var durum = blok.method_9564();
            final Yuz ust, yan;
            if (blok == net.minecraft.class_2246.field_10382 || blok == net.minecraft.class_2246.field_10422) {
                // Su ve kabarcik sutunu: sabit su dokusu
                ust = yan = yuz(net.minecraft.class_2960.method_60656("block/water_still"), true);
            } else if (blok == net.minecraft.class_2246.field_10164) {
                // Lav: sabit lav dokusu
                ust = yan = yuz(net.minecraft.class_2960.method_60656("block/lava_still"), false);
            } else {
                // Diger bloklar: model quadlarindan ust ve kuzey yuzu
                var model = net.minecraft.class_310.method_1551().method_1541().method_3349(durum);
                var parcalar = new java.util.ArrayList<net.minecraft.class_10889>();
                // A fixed seed makes random model variants give the same quads on every read.
                model.method_68513(net.minecraft.class_5819.method_43049(42L), parcalar);
                Yuz ustYon = yuz(parcalar, net.minecraft.class_2350.field_11036);
                Yuz yanYon = yuz(parcalar, net.minecraft.class_2350.field_11043);

                // Bulunamayan yuzler icin modelin parcacik dokusu kullanilir
                if (ustYon == null || yanYon == null) {
                    var sprite = model.method_68511();
                    Yuz parcacik = yuz(sprite.method_45851().method_45816(), false);
                    if (ustYon == null) ustYon = parcacik;
                    if (yanYon == null) yanYon = parcacik;
                }
                ust = ustYon;
                yan = yanYon;
            }
            return new Doku(ust, yan, Renk.temelRenk(durum));
        } catch (RuntimeException e) {
            MaymunyaMap.gunluk("Maket dokusu okunamadi: " + ad, e);
            return YOK;
        }
    }

    private static Yuz yuz(java.util.List<net.minecraft.class_10889> parcalar, net.minecraft.class_2350 yon) {
        // Once o yone ait quadlar, sonra yonsuz quadlardan o yone bakan ilk quad
        for (var parca : parcalar) {
            for (var q : parca.method_68509(yon)) {
                return yuz(q.comp_3724().method_45851().method_45816(), q.method_3360());
            }
        }
        for (var parca : parcalar) {
            for (var q : parca.method_68509(null)) {
                if (q.comp_3723() == yon) {
                    return yuz(q.comp_3724().method_45851().method_45816(), q.method_3360());
                }
            }
        }
        return null;
    }

    private static Yuz yuz(net.minecraft.class_2960 sprite, boolean boyali) {
        var dosya = sprite.method_45134(yol -> "textures/" + yol + ".png");
        var kaynak = net.minecraft.class_310.method_1551().method_1478().method_14486(dosya);
        if (kaynak.isEmpty()) return null;
        int[] px = new int[BOY * BOY];
        // Goruntu en yakin komsu ornekleme ile 16x16'ya indirilir; animasyonlu dokularda
        // yalnizca ustteki kare orneklenir.
        try (var akim = kaynak.get().method_14482();
             var img = net.minecraft.class_1011.method_4309(akim)) {
            // x spans the full width, but y spans only the first square. Example: a 16x64 image
            // samples rows 0..15; a 32x32 image samples every second pixel.
            int gw = img.method_4307(), gh = img.method_4323(), kare = Math.min(gw, gh);
            for (int y = 0; y < BOY; y++)
                for (int x = 0; x < BOY; x++) px[y * BOY + x] = img.method_61940(x * gw / BOY, y * kare / BOY);
        } catch (Exception e) {
            return null;
        }
        long r = 0, g = 0, b = 0; int n = 0;
        for (int c : px) {
            // Alpha below 128 counts as transparent and is left out of the average.
            if ((c >>> 24) < 128) continue;
            r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF; n++;
        }
        if (n == 0) return null;
        // Saydam pikseller doldurulur: dokunun cogu saydamsa ortalama renkle,
        // degilse ortalama rengin koyulastirilmis haliyle.
        int ortRenk = 0xFF000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        int dolgu = n < px.length / 2 ? ortRenk : MaketPisirici.golge(ortRenk, 0.55f);
        float toplam = 0;
        for (int i = 0; i < px.length; i++) {
            // Opaque pixels are forced to full alpha, so every pixel of the face is solid.
            px[i] = (px[i] >>> 24) < 128 ? dolgu : px[i] | 0xFF000000;
            toplam += parlaklik(px[i]);
        }
        // The floor of 1 avoids dividing by zero on an all-black face. An oran of 1 means average
        // brightness.
        float ort = Math.max(1f, toplam / px.length);
        float[] oran = new float[px.length];
        for (int i = 0; i < px.length; i++) oran[i] = parlaklik(px[i]) / ort;
        return new Yuz(px, oran, boyali);
    }

    static float parlaklik(int c) {
        // Rec. 601 luma weights; the result lies in 0..255.
        return ((c >> 16) & 0xFF) * 0.299f + ((c >> 8) & 0xFF) * 0.587f + (c & 0xFF) * 0.114f;
    }
}
