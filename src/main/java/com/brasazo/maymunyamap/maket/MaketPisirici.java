/*
 * Renders one 32×32 tile of height columns into an isometric ARGB image for a camera that turns in
 * quarter steps. pisir reads a 34×34 window of heights, colours and optional lower-surface and
 * texture data, whose outer ring holds neighbouring columns used only for occlusion. It first
 * bounds the tile on screen to size the pixel buffer. It then sorts columns back to front by p+q
 * and paints each as one or two prisms through Tuval, whose scanline fill takes either a flat
 * colour or a per-pixel Boyayici. Side faces stop at the top of the column in front of them.
 */
package com.brasazo.maymunyamap.maket;

import java.util.Arrays;

/**
 * Sütun yüksekliklerinden ve yüzey renklerinden kamera yönüne ve ölçeğe uygun
 * izometrik bir görüntü üretir. Sütunlar derinlik sırasıyla çizilir; her sütun
 * küçük bir izometrik prizma gibi yükselir.
 */
final class MaketPisirici {
    /**
     * Output image: row-major ARGB pixels, gen wide and yuk high, where any pixel no face covers
     * stays 0; x0,y0 give the screen position of the buffer's top-left pixel, in the coordinates
     * the projection yields.
     */
    record Sonuc(int[] piksel, int gen, int yuk, int x0, int y0) {
    }

    /**
     * Per-column inputs, each indexed lz*(KARO+2)+lx over the 34×34 window: y is top height, renk
     * holds the top colour plus the SU flag, yan holds a side colour in its low 24 bits and a
     * crown thickness in its top 8, zemin is an optional lower surface height, and blok packs two
     * texture numbers into its low and high 16 bits.
     */
    record Veri(short[] y, int[] renk, int[] yan, short[] zemin, int[] blok, MaketDokulari.Doku[] doku) {
    }

    /**
     * yon picks the quarter turn (any value but 1, 2 or 3 acts as 0), s scales units to pixels, t
     * squashes the ground diagonal vertically and dk turns height into pixels.
     */
    record Kamera(int yon, float s, float t, float dk) {
        /**
         * Turns an integer world cell into camera cell (p,q); the -1 terms keep each unit square
         * mapped onto one whole cell, unlike the continuous dondur. Example yon 1: cell (2,5)
         * becomes (5,-3).
         */
        int[] hucre(int x, int z) {
            return switch (yon) {
                case 1 -> new int[] {z, -x - 1};
                case 2 -> new int[] {-x - 1, -z - 1};
                case 3 -> new int[] {-z - 1, x};
                default -> new int[] {x, z};
            };
        }

        /**
         * Inverse of hucre: for yon 1, (5,-3) goes back to (2,5).
         */
        int[] dunyaHucresi(int p, int q) {
            return switch (yon) {
                case 1 -> new int[] {-q - 1, p};
                case 2 -> new int[] {-p - 1, -q - 1};
                case 3 -> new int[] {q, -p - 1};
                default -> new int[] {p, q};
            };
        }

        /**
         * Rotates a continuous point about the origin by the same quarter turns; geri undoes it.
         */
        double[] dondur(double x, double z) {
            return switch (yon) {
                case 1 -> new double[] {z, -x};
                case 2 -> new double[] {-x, -z};
                case 3 -> new double[] {-z, x};
                default -> new double[] {x, z};
            };
        }

        double[] geri(double p, double q) {
            return switch (yon) {
                case 1 -> new double[] {-q, p};
                case 2 -> new double[] {-p, -q};
                case 3 -> new double[] {q, -p};
                default -> new double[] {p, q};
            };
        }

        /**
         * Projects a world point at height h: horizontal (p-q)·s, vertical (p+q)·s·t minus h·s·dk.
         * Example yon 0, s=4, t=0.5, dk=1, point (2,1) at h=10 gives (4, -34).
         */
        double[] piksel(double x, double z, double h) {
            double[] pq = dondur(x, z);
            return new double[] {(pq[0] - pq[1]) * s, (pq[0] + pq[1]) * s * t - h * s * dk};
        }
    }

    /**
     * Depth in height units given to a side face when the column in front is unknown or outside
     * the window.
     */
    private static final int BILINMEYEN_DERINLIK = 3;
    /**
     * Both markers mean a cell holds no column; YOK is also the "no value" result of the neighbour
     * lookups and marks an absent zemin.
     */
    private static final short YOK = Short.MIN_VALUE;
    private static final short BOSLUK = Short.MIN_VALUE + 1;
    /**
     * Bit in renk flagging water; a water column's body keeps its top colour.
     */
    private static final int SU = 0x1000000;
    /**
     * Soil colour blended into the sides of untextured columns that have no side colour.
     */
    private static final int TOPRAK = 0x6B553F;
    static final int KARO = 32;
    /**
     * Smallest scale s at which textures are used.
     */
    static final float DOKU_OLCEGI = 3.0f;

    private MaketPisirici() {
    }

    /**
     * Returns null when none of the tile's interior cells holds a column; the data must cover the
     * tile plus one ring of neighbours.
     */
    static Sonuc pisir(int tx, int tz, Veri v, Kamera k) {
        short[] y = v.y();
        // Karonun her yanında birer komşu sütun da tutulur.
        int gen = KARO + 2;

        int aMin = Integer.MAX_VALUE, aMax = Integer.MIN_VALUE;
        int bMin = Integer.MAX_VALUE, bMax = Integer.MIN_VALUE;
        int hMax = Integer.MIN_VALUE, hMin = Integer.MAX_VALUE;
        boolean dolu = false;

        for (int lz = 1; lz <= KARO; lz++) {
            for (int lx = 1; lx <= KARO; lx++) {
                short h0 = y[lz * gen + lx];
                if (h0 == YOK || h0 == BOSLUK) {
                    continue;
                }
                dolu = true;
                // Local index 1..32 maps to world cell tile·32 + index - 1, so local 0 and 33 are
                // the neighbouring tiles' edge columns.
                int[] pq = k.hucre(tx * KARO + lx - 1, tz * KARO + lz - 1);
                // A cell's top is a diamond spanning a-1..a+1 horizontally and b..b+2 along the
                // diagonal, in units of s and s·t.
                int a = pq[0] - pq[1];
                int b = pq[0] + pq[1];
                aMin = Math.min(aMin, a - 1);
                aMax = Math.max(aMax, a + 1);
                bMin = Math.min(bMin, b);
                bMax = Math.max(bMax, b + 2);
                hMax = Math.max(hMax, h0 + 1);
                // Lowest reachable bottom: the column's own base minus BILINMEYEN_DERINLIK, or the
                // top of a front neighbour where a side face stops; the minimum keeps every face
                // inside the buffer.
                hMin = Math.min(hMin, taban(v, lz * gen + lx) + 1 - BILINMEYEN_DERINLIK);
                for (int[] n : onKomsular(k, pq)) {
                    int hn = komsuTaban(v, gen, tx, tz, n);
                    if (hn != YOK) {
                        hMin = Math.min(hMin, hn + 1);
                    }
                }
            }
        }
        if (!dolu) {
            return null;
        }

        float s = k.s();
        // Example: one column at p=q=0 with height 9, s=4, t=0.5, dk=1: x spans -4..4 and y0 = 0 -
        // 10·4 = -40.
        int x0 = (int) Math.floor(aMin * s);
        int x1 = (int) Math.ceil(aMax * s);
        int y0 = (int) Math.floor(bMin * s * k.t() - hMax * s * k.dk());
        int y1 = (int) Math.ceil(bMax * s * k.t() - hMin * s * k.dk());
        int w = Math.max(1, x1 - x0);
        // Height is capped at 8192 rows; anything below the cap is clipped by Tuval.
        int h = Math.max(1, Math.min(8192, y1 - y0));
        int[] piksel = new int[w * h];
        Tuval tv = new Tuval(piksel, w, h, x0, y0);

        // Each entry is {p, q, window index}.
        int[][] hucreler = new int[KARO * KARO][];
        int n = 0;
        for (int lz = 1; lz <= KARO; lz++) {
            for (int lx = 1; lx <= KARO; lx++) {
                short h0 = y[lz * gen + lx];
                if (h0 != YOK && h0 != BOSLUK) {
                    int[] pq = k.hucre(tx * KARO + lx - 1, tz * KARO + lz - 1);
                    hucreler[n++] = new int[] {pq[0], pq[1], lz * gen + lx};
                }
            }
        }
        // Painter's order: smaller p+q lies further back and is drawn first so nearer columns
        // overwrite it; cells sharing p+q differ in a by at least 2 and so never overlap, and the
        // stable sort keeps them in scan order.
        Arrays.sort(hucreler, 0, n, (u, w2) -> Integer.compare(u[0] + u[1], w2[0] + w2[1]));

        // Texturing needs texture data and a scale of at least DOKU_OLCEGI; otherwise every face
        // uses flat colours.
        boolean dokulu = v.doku() != null && s >= DOKU_OLCEGI;
        for (int i = 0; i < n; i++) {
            int[] c = hucreler[i];
            sutun(tv, k, c[0], c[1], c[2], v, gen, tx, tz, dokulu);
        }
        return new Sonuc(piksel, w, h, x0, y0);
    }

    /**
     * World cells in front of camera cell pq along its left and right side faces, (p,q+1) and
     * (p+1,q); their tops decide how far those faces reach down.
     */
    private static int[][] onKomsular(Kamera k, int[] pq) {
        return new int[][] {k.dunyaHucresi(pq[0], pq[1] + 1), k.dunyaHucresi(pq[0] + 1, pq[1])};
    }

    /**
     * Crown thickness from the top 8 bits of yan, read only when a lower surface exists; otherwise
     * 0.
     */
    private static int yaprak(Veri v, int i) {
        return v.zemin() != null && v.zemin()[i] != YOK ? v.yan()[i] >>> 24 : 0;
    }

    /**
     * A column with a crown rests on its lower surface, so its base is zemin rather than y.
     */
    private static int taban(Veri v, int i) {
        return yaprak(v, i) > 0 ? v.zemin()[i] : v.y()[i];
    }

    /**
     * Base of a neighbouring column, or YOK when it lies outside the window or holds no column.
     */
    private static int komsuTaban(Veri v, int gen, int tx, int tz, int[] dunya) {
        int i = komsuNo(gen, tx, tz, dunya);
        if (i < 0) {
            return YOK;
        }
        short h = v.y()[i];
        return h == YOK || h == BOSLUK ? YOK : taban(v, i);
    }

    /**
     * Like komsuTaban but yields the neighbour's top height.
     */
    private static int komsuTepe(Veri v, int gen, int tx, int tz, int[] dunya) {
        int i = komsuNo(gen, tx, tz, dunya);
        if (i < 0) {
            return YOK;
        }
        short h = v.y()[i];
        return h == YOK || h == BOSLUK ? YOK : h;
    }

    /**
     * Maps a world cell to its window index, or -1 outside the 34×34 window.
     */
    private static int komsuNo(int gen, int tx, int tz, int[] dunya) {
        int lx = dunya[0] - tx * KARO + 1;
        int lz = dunya[1] - tz * KARO + 1;
        return lx < 0 || lz < 0 || lx >= gen || lz >= gen ? -1 : lz * gen + lx;
    }

    /**
     * Texture number 0, or one past the array, yields null, so the face falls back to a flat
     * colour.
     */
    private static MaketDokulari.Doku doku(Veri v, int no) {
        MaketDokulari.Doku[] d = v.doku();
        return no > 0 && no < d.length ? d[no] : null;
    }

    /** Bir yüzün boya kaynağı: düz renk ya da doku. */
    private static final class Boya {
        final int rgb;
        final MaketDokulari.Yuz yuz;
        final float golge;

        /**
         * golge rescales texels so the texture's brightness follows rgb: brightness of rgb over
         * that of temel, clamped to 0.6..1.15; it stays 1 for flat or painted faces, or when temel
         * is darker than 8, which avoids a near-zero divisor.
         */
        Boya(int rgb, MaketDokulari.Yuz yuz, int temel) {
            this.rgb = rgb;
            this.yuz = yuz;
            float tp = MaketDokulari.parlaklik(temel);
            this.golge = yuz == null || yuz.boyali() || tp < 8 ? 1f
                    : Math.clamp(MaketDokulari.parlaklik(rgb) / tp, 0.6f, 1.15f);
        }

        /**
         * tx,ty wrap to 0..15. A painted face tints rgb by the texel's oran; otherwise the texel
         * itself is shaded by golge and light.
         */
        int renk(int tx, int ty, float isik) {
            if (yuz == null) {
                return golge(0xFF000000 | rgb, isik);
            }
            int j = (ty & 15) * MaketDokulari.BOY + (tx & 15);
            if (yuz.boyali()) {
                return golge(0xFF000000 | rgb, yuz.oran()[j] * isik);
            }
            return golge(yuz.piksel()[j], golge * isik);
        }
    }

    /** Piksel başına renk veren boyayıcı. */
    interface Boyayici {
        /** Ekran koordinatındaki bir pikselin rengini verir. */
        int renk(float gx, float gy);
    }

    /**
     * Paints one column at camera cell (p,q), window index i. With a crown it draws a lower prism
     * from the lower surface, then a crown of up to kalinlik units above it; otherwise one prism
     * whose body takes the side colour only when not water.
     */
    private static void sutun(Tuval tv, Kamera k, int p, int q, int i, Veri v, int gen, int tx, int tz, boolean dokulu) {
        // Tops sit one unit above the stored height: height 9 has its top face at 10.
        int yuzey = v.y()[i] + 1;
        int r = v.renk()[i];
        int ust = r & 0xFFFFFF;
        boolean su = (r & SU) != 0;
        boolean ek = v.zemin() != null && v.zemin()[i] != YOK;
        int yanRgb = ek ? v.yan()[i] & 0xFFFFFF : -1;
        int kalinlik = yaprak(v, i);
        // blok's low half textures the upper part, its high half the lower part.
        MaketDokulari.Doku dUst = dokulu && ek ? doku(v, v.blok()[i] & 0xFFFF) : null;
        MaketDokulari.Doku dAlt = dokulu && ek ? doku(v, v.blok()[i] >>> 16) : null;
        int[][] komsular = onKomsular(k, new int[] {p, q});
        int hsol = komsuTaban(v, gen, tx, tz, komsular[0]);
        int hsag = komsuTaban(v, gen, tx, tz, komsular[1]);

        Boya tepe = new Boya(ust, dUst == null ? null : dUst.ust(), dUst == null ? 0 : dUst.temel());
        // Yan yüzlerin üst kuşağı da üstün rengini kullanır.
        Boya tepeYan = new Boya(ust, dUst == null ? null : dUst.yan(), dUst == null ? 0 : dUst.temel());
        if (kalinlik > 0) {
            int zYuzey = v.zemin()[i] + 1;
            // The crown bottom never drops below the lower surface, and both crown faces reach it,
            // so neighbours do not hide the crown.
            int tacAlt = Math.max(zYuzey, yuzey - kalinlik);
            Boya zUst = new Boya(yanRgb, dAlt == null ? null : dAlt.ust(), dAlt == null ? 0 : dAlt.temel());
            Boya zYan = new Boya(yanRgb, dAlt == null ? null : dAlt.yan(), dAlt == null ? 0 : dAlt.temel());
            prizma(tv, k, p, q, zYuzey, alt(hsol, zYuzey), alt(hsag, zYuzey), zUst, zYan, zYan, false);
            prizma(tv, k, p, q, yuzey, tacAlt, tacAlt, tepe, tepeYan, tepeYan, false);
        } else {
            Boya govde = !su && ek
                    ? new Boya(yanRgb, dAlt == null ? null : dAlt.yan(), dAlt == null ? 0 : dAlt.temel())
                    : null;
            prizma(tv, k, p, q, yuzey, alt(hsol, yuzey), alt(hsag, yuzey), tepe, tepeYan, govde, su);
        }

        float s = k.s();
        // At larger untextured scales, draws a lighter line along each back edge of the top face
        // where the column behind is lower, so terrain steps stay visible.
        if (s >= 2.5f && !dokulu) {
            float t = k.t(), dk = k.dk();
            int a = p - q, b = p + q;
            float hy = yuzey * s * dk;
            int[][] arka = {k.dunyaHucresi(p, q - 1), k.dunyaHucresi(p - 1, q)};
            int hArkaSag = komsuTepe(v, gen, tx, tz, arka[0]);
            int hArkaSol = komsuTepe(v, gen, tx, tz, arka[1]);
            // 18% toward white; black becomes 0x2D2D2D (255·0.18 = 45.9, truncated to 45).
            int acik = karis(0xFF000000 | ust, 0xFFFFFF, 0.18f);
            if (hArkaSag != YOK && hArkaSag + 1 < yuzey) {
                // Back-right edge, from the top vertex to the right vertex.
                tv.cizgi(a * s, b * s * t - hy, (a + 1) * s, (b + 1) * s * t - hy, acik);
            }
            if (hArkaSol != YOK && hArkaSol + 1 < yuzey) {
                // Back-left edge, from the left vertex to the top vertex.
                tv.cizgi((a - 1) * s, (b + 1) * s * t - hy, a * s, b * s * t - hy, acik);
            }
        }
    }

    /**
     * Bottom of a side face: one unit above the neighbour's base, or BILINMEYEN_DERINLIK below the
     * top when the neighbour is unknown; top 10 with no neighbour gives 7.
     */
    private static int alt(int komsu, int ust) {
        return komsu == YOK ? ust - BILINMEYEN_DERINLIK : komsu + 1;
    }

    /**
     * Bir sütun prizmasının görünen iki yan yüzünü ve üstünü çizer; yan yüzler
     * yalnızca komşu sütundan yüksekte kalan kısımda çizilir.
     */
    private static void prizma(Tuval tv, Kamera k, int p, int q, int ust,
            int altSol, int altSag, Boya tepe, Boya ilk, Boya govde, boolean su) {
        float s = k.s(), t = k.t(), dk = k.dk();
        int a = p - q, b = p + q;
        // Top diamond vertices u (top), s (right), a (bottom), l (left), before lifting by hy.
        float ux = a * s, uy = b * s * t;
        float sx = (a + 1) * s, sy = (b + 1) * s * t;
        float ax = a * s, ay = (b + 2) * s * t;
        float lx = (a - 1) * s, ly = (b + 1) * s * t;
        float hy = ust * s * dk;
        // Sides are drawn before the top, so the top covers them where they meet; the left face is
        // lit at 0.80, the right at 0.62.
        if (altSol < ust) {
            yan(tv, k, p, q, true, lx, ly, ax, ay, ust, altSol, ilk, govde, su, 0.80f);
        }
        if (altSag < ust) {
            yan(tv, k, p, q, false, ax, ay, sx, sy, ust, altSag, ilk, govde, su, 0.62f);
        }
        if (tepe.yuz == null) {
            tv.dortgen(ux, uy - hy, sx, sy - hy, ax, ay - hy, lx, ly - hy, 0xFF000000 | tepe.rgb);
        } else {
            int yon = k.yon();
            tv.dortgen(ux, uy - hy, sx, sy - hy, ax, ay - hy, lx, ly - hy, (gx, gy) -> {
                // Inverts the projection at this pixel to continuous (a,b), then to fractions u,w
                // across the cell along p and q, clamped below 1 so the texel stays in 0..15.
                float a2 = gx / s, b2 = (gy + hy) / (s * t);
                float u = Math.clamp((a2 + b2) / 2f - p, 0f, 0.999f);
                float w = Math.clamp((b2 - a2) / 2f - q, 0f, 0.999f);
                float fx, fz;
                // Doku, kamera yönüne göre dünya eksenlerine geri döndürülür.
                switch (yon) {
                    case 1 -> {
                        fx = 0.999f - w;
                        fz = u;
                    }
                    case 2 -> {
                        fx = 0.999f - u;
                        fz = 0.999f - w;
                    }
                    case 3 -> {
                        fx = w;
                        fz = 0.999f - u;
                    }
                    default -> {
                        fx = u;
                        fz = w;
                    }
                }
                // The top face is never darkened: light 1.
                return tepe.renk((int) (fx * 16f), (int) (fz * 16f), 1f);
            });
        }
    }

    /**
     * Prizmanın sol ya da sağ yan yüzünü çizer; en üstteki bir birimlik kuşak
     * ilk boyayla, altı gövde boyasıyla boyanır.
     */
    private static void yan(Tuval tv, Kamera k, int p, int q, boolean sol,
            float x1, float y1, float x2, float y2, int ust, int alt, Boya ilk, Boya govde,
            boolean su, float isik) {
        float s = k.s(), t = k.t(), dk = k.dk();
        float ustY = ust * s * dk;
        // The upper band spans one height unit, or the whole face when it is shorter.
        float ilkAltY = Math.max(alt, ust - 1) * s * dk;
        float altY = alt * s * dk;
        boolean dokulu = ilk.yuz != null || (govde != null && govde.yuz != null);
        if (!dokulu) {
            int ilkRenk = golge(0xFF000000 | ilk.rgb, isik);
            // Water keeps the band colour; without a side colour the body is the top colour
            // blended 60% toward soil; bodies are lit 8% less than the band.
            int govdeRenk = su ? ilkRenk
                    : govde == null
                    ? golge(karis(0xFF000000 | ilk.rgb, TOPRAK, 0.60f), isik * 0.92f)
                    : golge(0xFF000000 | govde.rgb, isik * 0.92f);
            // Alt bant yalnızca yüz bir birimden derinse çizilir.
            if (alt < ust - 1) {
                tv.dortgen(x1, y1 - ilkAltY, x2, y2 - ilkAltY, x2, y2 - altY, x1, y1 - altY, govdeRenk);
            }
            tv.dortgen(x1, y1 - ustY, x2, y2 - ustY, x2, y2 - ilkAltY, x1, y1 - ilkAltY, ilkRenk);
            return;
        }
        // For water or a missing body paint, the whole face uses ilk at full face light.
        Boya alttaki = !su && govde != null ? govde : ilk;
        float govdeIsik = alttaki == ilk ? isik : isik * 0.92f;
        tv.dortgen(x1, y1 - ustY, x2, y2 - ustY, x2, y2 - altY, x1, y1 - altY, (gx, gy) -> {
            float yatay, h;
            if (sol) {
                // On the left face q+1 is fixed, so the pixel's x gives continuous p; on the right
                // face p+1 is fixed and q is recovered. h inverts the projection to height.
                float pp = gx / s + q + 1f;
                yatay = pp - p;
                h = ((pp + q + 1f) * s * t - gy) / (s * dk);
            } else {
                float qq = p + 1 - gx / s;
                yatay = qq - q;
                h = ((p + 1 + qq) * s * t - gy) / (s * dk);
            }
            int doX = (int) (Math.clamp(yatay, 0f, 0.999f) * 16f);
            // The fraction of h is flipped so texel row 0 sits at the upper edge of each height
            // unit.
            int doY = Math.min(15, (int) ((1f - (h - (float) Math.floor(h))) * 16f));
            // The topmost unit (h ≥ ust-1) uses ilk, matching the band of the flat case.
            return h >= ust - 1 ? ilk.renk(doX, doY, isik) : alttaki.renk(doX, doY, govdeIsik);
        });
    }

    /**
     * Scales each channel by k, caps it at 255 and forces alpha opaque; 0x808080 at 0.5 gives
     * 0xFF404040.
     */
    static int golge(int argb, float k) {
        int r = Math.min(255, (int) ((argb >> 16 & 255) * k));
        int g = Math.min(255, (int) ((argb >> 8 & 255) * k));
        int b = Math.min(255, (int) ((argb & 255) * k));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Linear mix from a toward b by t, per channel, with alpha forced opaque.
     */
    static int karis(int a, int b, float t) {
        int r = (int) ((a >> 16 & 255) * (1 - t) + (b >> 16 & 255) * t);
        int g = (int) ((a >> 8 & 255) * (1 - t) + (b >> 8 & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }

    /** Yerel koordinatlı tarayıcı; tüm çizimler aynı piksel dizisine yapılır. */
    static final class Tuval {
        final int[] piksel;
        /**
         * x0,y0 are the buffer's screen origin; callers pass screen coordinates and each drawing
         * call shifts them by it.
         */
        final int w, h, x0, y0;

        Tuval(int[] piksel, int w, int h, int x0, int y0) {
            this.piksel = piksel;
            this.w = w;
            this.h = h;
            this.x0 = x0;
            this.y0 = y0;
        }

        void dortgen(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy, int renk) {
            dortgen(ax, ay, bx, by, cx, cy, dx, dy, renk, null);
        }

        void dortgen(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy, Boyayici f) {
            dortgen(ax, ay, bx, by, cx, cy, dx, dy, 0, f);
        }

        /**
         * Scanline fill of a convex quad: for each row centre it finds the leftmost and rightmost
         * edge crossings and fills between them, clipped to the buffer.
         */
        private void dortgen(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy, int renk, Boyayici f) {
            float[] xs = {ax - x0, bx - x0, cx - x0, dx - x0};
            float[] ys = {ay - y0, by - y0, cy - y0, dy - y0};
            float minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
            float maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
            int r0 = Math.max(0, (int) Math.floor(minY));
            int r1 = Math.min(h - 1, (int) Math.ceil(maxY) - 1);
            for (int r = r0; r <= r1; r++) {
                float yc = r + 0.5f;
                float sol = Float.MAX_VALUE, sag = -Float.MAX_VALUE;
                for (int i = 0, j = 3; i < 4; j = i++) {
                    // Counts an edge only when its ends lie on opposite sides of the row centre,
                    // so horizontal edges, which would divide by zero, are skipped.
                    if ((ys[i] > yc) == (ys[j] > yc)) continue;
                    float x = xs[j] + (yc - ys[j]) * (xs[i] - xs[j]) / (ys[i] - ys[j]);
                    sol = Math.min(sol, x);
                    sag = Math.max(sag, x);
                }
                if (sag < sol) continue;
                int c0 = Math.max(0, Math.round(sol));
                int c1 = Math.min(w, Math.round(sag));
                // A span that rounds to empty but is wider than 0.2 px gets one pixel, so slim
                // faces leave no gaps.
                if (c1 <= c0 && c0 < w && sag - sol > 0.2f) {
                    c1 = c0 + 1;
                }
                int satir = r * w;
                if (f == null) {
                    for (int c = c0; c < c1; c++) piksel[satir + c] = renk;
                } else {
                    for (int c = c0; c < c1; c++) {
                        // Boyayici receives the pixel centre in screen coordinates.
                        piksel[satir + c] = f.renk(c + 0.5f + x0, yc + y0);
                    }
                }
            }
        }

        /**
         * Steps along the longer axis one pixel at a time, with at least one step, plotting both
         * ends and skipping points outside the buffer; (0,0) to (3,1) takes 3 steps and plots 4
         * points.
         */
        void cizgi(float ax, float ay, float bx, float by, int renk) {
            int adim = (int) Math.max(1, Math.ceil(Math.max(Math.abs(bx - ax), Math.abs(by - ay))));
            for (int i = 0; i <= adim; i++) {
                int x = (int) Math.floor(ax + (bx - ax) * i / adim) - x0;
                int y = (int) Math.floor(ay + (by - ay) * i / adim) - y0;
                if (x >= 0 && y >= 0 && x < w && y < h) {
                    piksel[y * w + x] = renk;
                }
            }
        }
    }
}
