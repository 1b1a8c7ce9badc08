/*
 * Rasterizes shapes for a 2D draw context as horizontal pixel spans. cokgen scan-fills any
 * polygon, cizgi builds a polyline from body strips, joint pieces and arrowhead triangles, and
 * yazi and yaziBoyutu place and measure centred text. Satirlar merges identical spans on
 * consecutive rows into taller rectangles before filling them, so cokgen and Birlesim.boya both
 * feed it rows and must end with bitir. For a translucent colour, cizgi sends every convex piece
 * into one Birlesim, which unions overlapping spans per row. Opaque lines instead draw rotated
 * unit rectangles through the pose matrix stack, pushed and popped around each draw.
 */
package com.brasazo.maymunyamap.cizim;

import com.brasazo.maymunyamap.arayuz.Cizim;

import java.util.Arrays;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Şekillerin satır satır boyandığı yer.
 *
 * <p>Çokgen tarama çizgisiyle ({@link #cokgen}) doldurulur; yarı saydam çizgi/ok parçaları bir
 * {@link Birlesim} içinde toplanır ve sonda birleştirilmiş aralıklar olarak boyanır
 * ({@link Birlesim#boya}), böylece üst üste binen pikseller bir kez boyanır.
 */
final class Ressam {

    private Ressam() {
    }

    /**
     * Çokgeni tarama çizgisiyle doldurur; yalnız {@code ust..alt} arasındaki satırlar boyanır.
     * {@code renk} ARGB.
     */
    static void cokgen(class_332 g, float[] p, int adet, int renk, float ust, float alt) {
        // Fewer than three vertices enclose no area, and an alpha byte of zero draws nothing, so
        // both cases return early. p holds x,y pairs.
        if (adet < 3 || renk >>> 24 == 0) {
            return;
        }
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < adet; i++) {
            minY = Math.min(minY, p[i * 2 + 1]);
            maxY = Math.max(maxY, p[i * 2 + 1]);
        }
        // Clips the row range to the band; e.g. vertices spanning y 2.3..7.8 with ust 0 and alt 5
        // give r0 2 and r1 5, so rows 2, 3 and 4 are drawn.
        int r0 = (int) Math.floor(Math.max(minY, ust));
        int r1 = (int) Math.ceil(Math.min(maxY, alt));
        if (r1 <= r0) {
            return;
        }
        // Each edge crosses a given row centre at most once, so adet slots always hold every
        // crossing.
        float[] kes = new float[adet];
        Satirlar sat = new Satirlar(g, renk);
        for (int r = r0; r < r1; r++) {
            // Sampling at the pixel centre with the one-sided greater-than test means a matching
            // edge always has distinct end y values, so the division below never divides by zero;
            // horizontal edges never match.
            float yc = r + 0.5f;
            int n = 0;
            for (int i = 0, j = adet - 1; i < adet; j = i++) {
                float yi = p[i * 2 + 1];
                float yj = p[j * 2 + 1];
                if ((yi > yc) != (yj > yc)) {
                    kes[n++] = p[j * 2] + (yc - yj) * (p[i * 2] - p[j * 2]) / (yi - yj);
                }
            }
            // Sorted crossings pair up as enter/exit under the even-odd rule, filling between
            // crossings 0-1, 2-3 and so on.
            Arrays.sort(kes, 0, n);
            // Called even when no spans follow, so an empty row still ends the previous run of
            // rectangles.
            sat.satir(r);
            for (int k = 0; k + 1 < n; k += 2) {
                sat.aralik(Math.round(kes[k]), Math.round(kes[k + 1]));
            }
        }
        // Flushes the last run, which would otherwise never be drawn.
        sat.bitir();
    }

    /** Bir satır değiştiğinde biriken aralıkları dikdörtgen olarak basar; ardışık satırlarda
     *  aynı aralıklar varsa dikdörtgeni büyütür. */
    private static final class Satirlar {

        private final class_332 g;
        private final int renk;
        /**
         * onceki holds the span pairs of the run being grown, covering rows baslangic to
         * baslangic+yukseklik-1; simdi collects the pairs of the current row.
         */
        private int[] onceki = new int[16];
        private int oncekiN;
        private int[] simdi = new int[16];
        private int simdiN;
        private int baslangic;
        /**
         * Integer.MIN_VALUE marks that no row has begun, so the first satir call has nothing to
         * close.
         */
        private int satir = Integer.MIN_VALUE;
        private int yukseklik;

        Satirlar(class_332 g, int renk) {
            this.g = g;
            this.renk = renk;
        }

        void satir(int r) {
            if (satir != Integer.MIN_VALUE) {
                satirBitti();
            }
            satir = r;
            simdiN = 0;
        }

        /**
         * Spans run from a up to b; empty or reversed ones are dropped, and storage doubles when
         * full.
         */
        void aralik(int a, int b) {
            if (b <= a) {
                return;
            }
            if (simdiN + 2 > simdi.length) {
                simdi = Arrays.copyOf(simdi, simdi.length * 2);
            }
            simdi[simdiN++] = a;
            simdi[simdiN++] = b;
        }

        private void satirBitti() {
            // A row joins the run only if its span list matches exactly and it directly follows
            // the run; e.g. a run starting at 10 with height 3 accepts row 13 but not row 14.
            boolean ayni = simdiN == oncekiN && Arrays.equals(simdi, 0, simdiN, onceki, 0, oncekiN)
                    && satir == baslangic + yukseklik;
            if (ayni) {
                yukseklik++;
                return;
            }
            // Otherwise the old run is drawn and the buffers swap, so this row starts a new run of
            // height 1; the spare array is reused only if it is at least as long as the new run's
            // array.
            bosalt();
            int[] t = onceki;
            onceki = simdi;
            oncekiN = simdiN;
            simdi = t.length >= onceki.length ? t : new int[onceki.length];
            baslangic = satir;
            yukseklik = 1;
        }

        private void bosalt() {
            for (int k = 0; k + 1 < oncekiN; k += 2) {
                // Each pair becomes one rectangle from (a, baslangic) to (b, baslangic +
                // yukseklik).
                g.method_25294(onceki[k], baslangic, onceki[k + 1], baslangic + yukseklik, renk);
            }
            // Clearing the count means a second bosalt draws nothing twice.
            oncekiN = 0;
        }

        void bitir() {
            if (satir != Integer.MIN_VALUE) {
                satirBitti();
            }
            bosalt();
        }
    }

    /**
     * Dışbükey parçaları satır satır biriktirip, sonda birleşik aralıkları boyayan biriktirme
     * havuzu: eklem diskleri, çizgi gövdeleri ve ok uçları bir arada durunca üst üste binen
     * pikseller tek kez boyanıyor.
     */
    static final class Birlesim {

        private final int r0;
        private final int r1;
        private final int[][] satirlar;
        private final int[] sayi;

        /** {@code ust..alt} arası satırlar biriktirilir. */
        Birlesim(float ust, float alt) {
            // Rows r0 inclusive to r1 exclusive; r1 is held at no less than r0, so an inverted
            // band gives zero rows instead of a negative array size.
            r0 = (int) Math.floor(ust);
            r1 = Math.max(r0, (int) Math.ceil(alt));
            // Per-row arrays are created on first use; sayi counts ints, two per span.
            satirlar = new int[r1 - r0][];
            sayi = new int[r1 - r0];
        }

        /** Dışbükey bir parçanın her tarama satırındaki aralığını kaydeder. */
        void disBukey(float[] p, int adet) {
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (int i = 0; i < adet; i++) {
                minY = Math.min(minY, p[i * 2 + 1]);
                maxY = Math.max(maxY, p[i * 2 + 1]);
            }
            // Because the piece is convex, each row meets it in one span, so only the leftmost and
            // rightmost crossings are kept below.
            int a = Math.max(r0, (int) Math.floor(minY));
            int b = Math.min(r1, (int) Math.ceil(maxY));
            for (int r = a; r < b; r++) {
                float yc = r + 0.5f;
                float sol = Float.MAX_VALUE;
                float sag = -Float.MAX_VALUE;
                for (int i = 0, j = adet - 1; i < adet; j = i++) {
                    float yi = p[i * 2 + 1];
                    float yj = p[j * 2 + 1];
                    if ((yi > yc) != (yj > yc)) {
                        float x = p[j * 2] + (yc - yj) * (p[i * 2] - p[j * 2]) / (yi - yj);
                        sol = Math.min(sol, x);
                        sag = Math.max(sag, x);
                    }
                }
                int xa = Math.round(sol);
                int xb = Math.round(sag);
                // sag < sol catches rows no edge crossed, where both still hold their start
                // values; rounding can also shrink a thin span to zero width.
                if (sag < sol || xb <= xa) {
                    continue; // boyanacak aralık yok
                }
                int k = r - r0;
                int[] s = satirlar[k];
                if (s == null) {
                    // Starts with room for four spans.
                    s = satirlar[k] = new int[8];
                } else if (sayi[k] + 2 > s.length) {
                    s = satirlar[k] = Arrays.copyOf(s, s.length * 2);
                }
                s[sayi[k]++] = xa;
                s[sayi[k]++] = xb;
            }
        }

        /** Tüm satırları sıralar, birleşik aralıkları {@link Satirlar} üzerinden basar:
         *  yarım saydam yeniden boyamaya karşı. */
        void boya(class_332 g, int renk) {
            Satirlar sat = new Satirlar(g, renk);
            for (int k = 0; k < satirlar.length; k++) {
                int[] s = satirlar[k];
                int n = sayi[k];
                if (s == null || n == 0) {
                    continue;
                }
                // Packs each span into a long, start in the high 32 bits and end masked into the
                // low 32, so sorting the longs orders spans by start.
                long[] ciftler = new long[n / 2];
                for (int i = 0; i < n / 2; i++) {
                    ciftler[i] = (long) s[i * 2] << 32 | s[i * 2 + 1] & 0xffffffffL;
                }
                Arrays.sort(ciftler);
                sat.satir(r0 + k);
                // Casting the long to int keeps the low 32 bits, recovering the end.
                int a = (int) (ciftler[0] >> 32);
                int b = (int) ciftler[0];
                for (int i = 1; i < ciftler.length; i++) {
                    int ca = (int) (ciftler[i] >> 32);
                    int cb = (int) ciftler[i];
                    // Overlapping or touching spans merge; e.g. [2,5), [4,9), [12,14) give [2,9)
                    // and [12,14).
                    if (ca <= b) {
                        b = Math.max(b, cb);
                    } else {
                        sat.aralik(a, b);
                        a = ca;
                        b = cb;
                    }
                }
                sat.aralik(a, b);
            }
            sat.bitir();
        }
    }

    /** Çizgiyi çokgen dolgu olarak çizer; ok/eklem/desen buradan akar. */
    static void cizgi(class_332 g, float[] p, int adet, boolean kapali, float kalin, int renk,
                      boolean kesikli, int ok, float ust, float alt) {
        // A line needs two points; a fully transparent colour draws nothing.
        if (adet < 2 || renk >>> 24 == 0) {
            return;
        }
        kalin = Math.max(1f, kalin);
        // Thickness is at least 1; e.g. kalin 2 gives an arrow length of 11.
        float okBoy = kalin * 3f + 5f;
        float[] q = p;
        // For an open line with arrows, a copy q is pulled back by 80% of the head length at the
        // arrowed end or ends, so the body stops inside the triangle; the heads are built from the
        // unshortened p.
        if (!kapali && ok > 0) {
            q = Arrays.copyOf(p, adet * 2);
            kisalt(q, adet - 1, adet - 2, okBoy * 0.8f);
            if (ok == 2) {
                kisalt(q, 0, 1, okBoy * 0.8f);
            }
        }
        boolean opak = renk >>> 24 == 255;
        // Only translucent colours gather into a Birlesim, whose band is widened by thickness and
        // arrow length so pieces near the edges keep their rows; opaque pieces are drawn at once.
        Birlesim b = opak ? null : new Birlesim(ust - kalin - okBoy, alt + kalin + okBoy);
        // Closed lines get one extra segment, from the last point back to the first through the
        // modulo below.
        int parca = kapali ? adet : adet - 1;
        // Dash and gap lengths; e.g. kalin 2 gives 10 on and 7 off, a period of 17.
        float desen = kalin * 3f + 4f;
        float bosluk = kalin * 2f + 3f;
        float faz = 0f;
        for (int i = 0; i < parca; i++) {
            int j = (i + 1) % adet;
            float ax = q[i * 2];
            float ay = q[i * 2 + 1];
            float bx = q[j * 2];
            float by = q[j * 2 + 1];
            // Segments whose thickened y range misses the band are skipped, but their length still
            // advances the dash phase, so the pattern stays fixed when the view moves.
            if (Math.max(ay, by) + kalin < ust || Math.min(ay, by) - kalin > alt) {
                faz = (faz + (float) Math.hypot(bx - ax, by - ay)) % (desen + bosluk);
                continue; // atlanan gövde de deseni ilerletir
            }
            if (!kesikli) {
                serit(g, b, ax, ay, bx, by, kalin, renk);
            } else {
                // Desen parçalar boyunca kesintisiz sürer.
                float uz = (float) Math.hypot(bx - ax, by - ay);
                // Starting at -faz continues a dash begun on the previous segment; e.g. faz 4 with
                // dash 10 and period 17 draws 0..6 first, and the next dash starts at 13.
                for (float t = -faz; t < uz; t += desen + bosluk) {
                    float s0 = Math.max(0f, t);
                    float s1 = Math.min(uz, t + desen);
                    if (s1 > s0 && uz > 0) {
                        serit(g, b,
                                ax + (bx - ax) * s0 / uz, ay + (by - ay) * s0 / uz,
                                ax + (bx - ax) * s1 / uz, ay + (by - ay) * s1 / uz, kalin, renk);
                    }
                }
                // faz becomes the offset into the pattern at the segment's end.
                faz = (faz + uz) % (desen + bosluk);
            }
            // Joints fill bend gaps on thick solid lines: every vertex of a closed line, and each
            // interior vertex of an open one.
            if (kalin >= 2.5f && (kapali || j != adet - 1 || i < parca - 1) && !kesikli) {
                eklem(g, b, q[j * 2], q[j * 2 + 1], kalin, renk);
            }
        }
        if (!kapali && ok > 0) {
            // The head at the last point faces away from the second-to-last point; ok 2 adds one
            // at the first point too.
            okUcu(g, b, p, adet - 1, adet - 2, okBoy, renk);
            if (ok == 2) {
                okUcu(g, b, p, 0, 1, okBoy, renk);
            }
        }
        if (b != null) {
            // The union is painted once, after all pieces are collected.
            b.boya(g, renk);
        }
    }

    /** Uç noktayı önceki noktaya doğru en çok {@code miktar} kadar çeker (ok ucuna yer açar). */
    private static void kisalt(float[] q, int uc, int onceki, float miktar) {
        // Moves endpoint uc toward onceki by at most the segment length; e.g. a 5-unit segment
        // with miktar 8.8 collapses onto onceki.
        float dx = q[uc * 2] - q[onceki * 2];
        float dy = q[uc * 2 + 1] - q[onceki * 2 + 1];
        float uz = (float) Math.hypot(dx, dy);
        // Near-zero segments are left alone to avoid dividing by zero.
        if (uz < 0.01f) {
            return;
        }
        float m = Math.min(miktar, uz);
        q[uc * 2] -= dx / uz * m;
        q[uc * 2 + 1] -= dy / uz * m;
    }

    /** Tek çizgi gövdesini birleşime döker ya da (opaksa) döndürülmüş dikdörtgen olarak doğrudan boyar. */
    private static void serit(class_332 g, Birlesim b, float ax, float ay, float bx, float by,
                              float kalin, int renk) {
        float dx = bx - ax;
        float dy = by - ay;
        float uz = (float) Math.hypot(dx, dy);
        if (uz < 0.01f) {
            return;
        }
        if (b != null) {
            // Normal of length half the thickness; the four corners form the strip around the
            // segment.
            float nx = -dy / uz * kalin / 2f;
            float ny = dx / uz * kalin / 2f;
            b.disBukey(new float[] {ax + nx, ay + ny, bx + nx, by + ny, bx - nx, by - ny,
                    ax - nx, ay - ny}, 4);
            return;
        }
        // Maps a unit square onto the segment: translate to a, rotate to the segment angle, scale
        // to length by thickness, then shift half a unit so the strip is centred on the line.
        Matrix3x2fStack poz = g.method_51448();
        poz.pushMatrix();
        poz.translate(ax, ay);
        poz.rotate((float) Math.atan2(dy, dx));
        poz.scale(uz, kalin);
        poz.translate(0f, -0.5f);
        g.method_25294(0, 0, 1, 1, renk);
        poz.popMatrix();
    }

    /**
     * Kalın çizgilerde köşe boşluğunu kapatan eklem: birleşimde sekizgen, opakta iki
     * döndürülmüş kare olarak çizilir.
     */
    private static void eklem(class_332 g, Birlesim b, float x, float y, float kalin, int renk) {
        float r = kalin / 2f;
        if (b != null) {
            float[] p = new float[16];
            for (int i = 0; i < 8; i++) {
                // Octagon vertices sit at 22.5° plus 45° steps, at half the thickness from the
                // point.
                double a = Math.PI / 4 * i + Math.PI / 8;
                p[i * 2] = x + (float) Math.cos(a) * r;
                p[i * 2 + 1] = y + (float) Math.sin(a) * r;
            }
            b.disBukey(p, 8);
            return;
        }
        Matrix3x2fStack poz = g.method_51448();
        // Two squares of side 0.83 times the thickness, the second rotated 45°, together cover the
        // bend like an octagon.
        for (int k = 0; k < 2; k++) {
            poz.pushMatrix();
            poz.translate(x, y);
            poz.rotate(k * (float) Math.PI / 4f);
            poz.scale(kalin * 0.83f, kalin * 0.83f);
            poz.translate(-0.5f, -0.5f);
            g.method_25294(0, 0, 1, 1, renk);
            poz.popMatrix();
        }
    }

    /** Ok ucunu üçgen olarak boyar. */
    private static void okUcu(class_332 g, Birlesim b, float[] p, int uc, int onceki, float boy,
                              int renk) {
        float tx = p[uc * 2];
        float ty = p[uc * 2 + 1];
        float dx = tx - p[onceki * 2];
        float dy = ty - p[onceki * 2 + 1];
        float uz = (float) Math.hypot(dx, dy);
        if (uz < 0.01f) {
            return;
        }
        dx /= uz;
        dy /= uz;
        // The base centre lies boy behind the tip, with half-width 0.55 boy; e.g. boy 11 puts it
        // 11 back and 6.05 to each side.
        float bx = tx - dx * boy;
        float by = ty - dy * boy;
        float yari = boy * 0.55f;
        float[] u = {tx, ty, bx - dy * yari, by + dx * yari, bx + dy * yari, by - dx * yari};
        if (b != null) {
            b.disBukey(u, 3);
        } else {
            // The huge band keeps the triangle from ever being clipped by rows.
            cokgen(g, u, 3, renk, -1e6f, 1e6f);
        }
    }

    /** Yazı ölçekleri (küçük/orta/büyük). */
    static final float[] YAZI_OLCEK = {0.75f, 1f, 1.5f};

    /**
     * Yazıyı (x, y) merkezli, isteğe bağlı zeminle çizer.
     *
     * @param aci dönme açısı, DERECE.
     */
    static void yazi(class_332 g, String metin, float x, float y, int boyu, int zemin,
                     int renk, float aci) {
        class_327 f = Cizim.font();
        // Width is measured unscaled; the pose is moved to the centre, rotated by minus aci in
        // radians, then scaled.
        int w = f.method_1727(metin);
        Matrix3x2fStack poz = g.method_51448();
        poz.pushMatrix();
        poz.translate(x, y);
        if (aci != 0f) {
            poz.rotate((float) Math.toRadians(-aci));
        }
        // Out-of-range sizes clamp to the three table entries.
        float o = YAZI_OLCEK[Math.clamp(boyu, 0, 2)];
        poz.scale(o, o);
        int a = renk >>> 24;
        if (zemin == 1) {
            // Background alpha follows the text alpha: 112/255 of it for zemin 1, e.g. 255 gives
            // 112. The box edges keep odd widths exact; e.g. w 7 spans -6 to 7.
            g.method_25294(-w / 2 - 3, -6, w - w / 2 + 3, 6, (a * 112 / 255) << 24);
        } else if (zemin == 2) {
            g.method_25294(-w / 2 - 4, -7, w - w / 2 + 4, 7, (a * 232 / 255) << 24 | 0x101018);
            Cizim.cerceve(g, -w / 2 - 4, -7, w + 8, 14, renk);
        }
        // The final flag is true only when there is no background.
        g.method_51433(f, metin, -w / 2, -4, renk, zemin == 0);
        poz.popMatrix();
    }

    /** Etiketin ölçekli yarım genişliği ve yarım yüksekliği. */
    static float[] yaziBoyutu(String metin, int boyu, int zemin) {
        float o = YAZI_OLCEK[Math.clamp(boyu, 0, 2)];
        int w = Cizim.font().method_1727(metin);
        // Uses the same padding as yazi's boxes; e.g. w 40, zemin 2, size 2 (scale 1.5) gives
        // (20+4)·1.5 = 36 and 7·1.5 = 10.5.
        int pay = zemin == 2 ? 4 : 3;
        return new float[] {(w / 2f + pay) * o, (zemin == 2 ? 7 : 6) * o};
    }
}
