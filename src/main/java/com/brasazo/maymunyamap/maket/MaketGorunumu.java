/*
 * Draws a scrollable, rotatable, zoomable height-aware map of stored map data. The world is split
 * into square tiles, projected with a camera built from static view settings, and each tile is
 * drawn as a registered texture. Each frame, ciz works out which tiles are on screen and calls
 * iste to bake missing or outdated ones on a single background thread; yukle then turns finished
 * bakes into textures on the calling thread. Only BITENLER is shared with the worker, while
 * KAROLAR and ISTEKTE stay on the drawing path. A generation counter drops bakes that started
 * before temizle, and sinirla evicts the least recently drawn tiles.
 */
package com.brasazo.maymunyamap.maket;

import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.HaritaDeposu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * MaymunyaMap maket gorunumu: kaydirilabilir, donen, yakinlasan harita.
 * Karolar arka plan thread'inde pisirilir; ana iz karede en cok 8 doku ekler.
 * Toplam piksel siniri asilinca en eski kullanilan karolar birakilir.
 */
public final class MaketGorunumu {

    /**
     * Zoom steps indexed by olcekNo; all are at least 1, so olcekMetni always produces a label.
     */
    private static final float[] OLCEKLER = {1f, 1.5f, 2f, 3f, 4f, 6f, 8f, 12f};

    /**
     * Upper bound on the summed width×height of live tile textures; sinirla trims down to three
     * quarters of it.
     */
    private static final long PIKSEL_SINIRI = 32_000_000;
    /**
     * At most this many tiles may be waiting on the worker at once (the size of ISTEKTE).
     */
    private static final int ES_ZAMANLI = 12;
    private static final int KARE_BASINA_YUKLEME = 8;

    /**
     * One daemon worker at minimum priority, so bakes run one at a time and never keep the JVM
     * alive.
     */
    private static final ExecutorService ISCI = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MaymunyaMap maket");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    /**
     * Rotation in quarter turns, kept in 0..3 by dondur.
     */
    public static int yon = 0;
    public static boolean yuksek = false;
    public static int olcekNo = 3;

    /**
     * A cached tile: kamera is the camera it was baked with, degisim is the data stamp it was
     * baked from, and bos marks a failed bake that has no texture.
     */
    private static final class Karo {
        class_2960 kimlik;
        class_1043 doku;
        int gen, yuk, x0, y0;
        MaketPisirici.Kamera kamera;
        long degisim;
        long sonKullanim;
        long sonDenetim;
        boolean bos;
    }

    /**
     * A finished bake handed from the worker back to the drawing thread; nesil is the generation
     * the bake was requested in.
     */
    private record Is(long anahtar, MaketPisirici.Sonuc sonuc, MaketPisirici.Kamera kamera, long degisim, int nesil) {
    }

    /**
     * Tiles keyed by anahtar(tx, tz); read and written only from the drawing path.
     */
    private static final Map<Long, Karo> KAROLAR = new HashMap<>();
    private static final Set<Long> ISTEKTE = new HashSet<>();
    private static final ConcurrentLinkedQueue<Is> BITENLER = new ConcurrentLinkedQueue<>();

    private static HaritaDeposu sonDepo;
    private static boolean sonDoku;
    private static long pikselToplam;
    private static int sayac;
    /** temizle'de artar; onceki nesilden gelen pisirme sonuclari atilir. */
    private static int nesil;
    /** merkezdeki zemin yuksekligi, yumusak takip edilir */
    private static double merkezH = Double.NaN;

    private MaketGorunumu() {
    }

    /**
     * Builds the camera from the current zoom, rotation and height mode; for example, with yuksek
     * set and maketAbarti at 100, the tilt is 0.72 and the height factor is 0.95.
     */
    public static MaketPisirici.Kamera kamera() {
        float abarti = MaymunyaMap.durum().ayar.maketAbarti / 100f;
        return new MaketPisirici.Kamera(yon, OLCEKLER[olcekNo],
                yuksek ? 0.72f : 0.50f, (yuksek ? 0.95f : 1.22f) * abarti);
    }

    public static void yakinlas(int adim) {
        // Clamped rather than wrapped: at index 7, zooming in by 2 stays at 7.
        olcekNo = Math.clamp(olcekNo + adim, 0, OLCEKLER.length - 1);
    }

    public static void dondur(int adim) {
        // floorMod keeps negative steps in range, so 0 turned by -1 becomes 3.
        yon = Math.floorMod(yon + adim, 4);
    }

    public static String olcekMetni() {
        float s = OLCEKLER[olcekNo];
        return s >= 1f ? "\u00d7" + (s == Math.floor(s) ? String.valueOf((int) s) : String.valueOf(s)) : "";
    }

    /** Dunya konumunu ekran piksel koordinatina cevirir. */
    public static double[] ekran(double x, double y, double z, double merkezX, double merkezZ,
            int cx, int cy) {
        // Projects both the centre (at the smoothed ground height) and the point, then shifts the
        // difference onto the screen centre cx, cy.
        MaketPisirici.Kamera k = kamera();
        double[] m = k.piksel(merkezX, merkezZ, merkezH());
        double[] p = k.piksel(x, z, y);
        return new double[]{p[0] - m[0] + cx, p[1] - m[1] + cy};
    }

    private static double merkezH() {
        // Falls back to height 64 until ciz has seen explored ground at the centre.
        return Double.isNaN(merkezH) ? 64 : merkezH;
    }

    /**
     * Ekran piksellerini dunya XZ koordinatina cevirir. Once merkez yuksekligiyle
     * tahmin edilir, sonra bulunan blogun yuksekligiyle en cok 4 kez yeniden hesaplanir.
     */
    public static double[] dunya(double sx, double sy, double merkezX, double merkezZ,
            int cx, int cy, HaritaDeposu depo) {
        MaketPisirici.Kamera k = kamera();
        double[] m = k.piksel(merkezX, merkezZ, merkezH());
        double gx = sx - cx + m[0];
        double gy = sy - cy + m[1];
        double h = merkezH();
        double[] w = {merkezX, merkezZ};
        for (int i = 0; i < 4; i++) {
            // Undoes the projection for a guessed height h: the height term is added back to the
            // vertical offset, and a and b are combined into the two arguments passed to geri.
            double a = gx / k.s();
            double b = (gy + h * k.s() * k.dk()) / (k.s() * k.t());
            w = k.geri((a + b) / 2.0, (b - a) / 2.0);
            int bx = (int) Math.floor(w[0]);
            int bz = (int) Math.floor(w[1]);
            // Stops refining at unexplored ground or without a store, keeping the last estimate.
            if (depo == null || !depo.kesfedilmis(bx, bz)) break;
            // The next pass uses the top of the block just hit, so raised terrain under the cursor
            // maps to the right column.
            h = depo.yukseklikDegeri(bx, bz) + 1;
        }
        return w;
    }

    /** Ekrandaki kaymayi sabit yukseklik varsayimiyla dunya XZ kaymasina cevirir. */
    public static double[] kayma(double dx, double dy) {
        MaketPisirici.Kamera k = kamera();
        // Same inverse without any height term, with the drag negated.
        double a = -dx / k.s();
        double b = -dy / (k.s() * k.t());
        return k.geri((a + b) / 2.0, (b - a) / 2.0);
    }

    private static long anahtar(int tx, int tz) {
        // Masking tz keeps its sign bits out of the high half; for tx=1, tz=-1 the key is
        // 0x1_FFFFFFFF.
        return (long) tx << 32 | (tz & 0xFFFFFFFFL);
    }

    public static void temizle() {
        for (Karo k : KAROLAR.values()) birak(k);
        KAROLAR.clear();
        ISTEKTE.clear();
        BITENLER.clear();
        pikselToplam = 0;
        // Bumping the generation makes yukle drop any bake still running for the old cache.
        nesil++;
    }

    private static void birak(Karo k) {
        if (k.kimlik != null) class_310.method_1551().method_1531().method_4615(k.kimlik);
        // Bos tiles have zero size, so releasing them leaves the pixel total unchanged.
        pikselToplam -= (long) k.gen * k.yuk;
        k.kimlik = null;
        k.doku = null;
    }

    /**
     * Gorunen karolari cizer, eksik ya da eskimis olanlari arka planda
     * pisirilmek uzere ister.
     */
    public static void ciz(class_332 g, HaritaDeposu depo, double merkezX, double merkezZ,
            int sx, int sy, int gen, int yuk) {
        boolean dokular = MaymunyaMap.durum().ayar.maketDokular;
        // Switching store or the texture setting invalidates every baked tile; MaketDokulari is
        // reset only when the texture setting flips.
        if (depo != sonDepo || dokular != sonDoku) {
            temizle();
            if (dokular != sonDoku) MaketDokulari.sifirla();
            sonDepo = depo;
            sonDoku = dokular;
        }
        // The panel background is filled even when there is no store to draw.
        g.method_25294(sx, sy, sx + gen, sy + yuk, 0xFF0C0C10);
        if (depo == null) return;
        int bx = (int) Math.floor(merkezX), bz = (int) Math.floor(merkezZ);
        if (depo.kesfedilmis(bx, bz)) {
            double hedef = depo.yukseklikDegeri(bx, bz) + 1;
            // Eases toward the ground height by 8% per frame; from 64 toward 74 the next value is
            // 64.8.
            merkezH = Double.isNaN(merkezH) ? hedef : merkezH + (hedef - merkezH) * 0.08;
        }
        // Finished bakes are installed before the view is computed, so new tiles appear in this
        // frame.
        yukle();

        MaketPisirici.Kamera k = kamera();
        int cx = sx + gen / 2, cy = sy + yuk / 2;
        double[] m = k.piksel(merkezX, merkezZ, merkezH());
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int[] kose : new int[][]{{sx, sy}, {sx + gen, sy}, {sx, sy + yuk}, {sx + gen, sy + yuk}}) {
            // Each screen corner is unprojected at heights -64 and 330, so the world box covers
            // any visible terrain in that range.
            for (double h : new double[]{-64, 330}) {
                double gx = kose[0] - cx + m[0], gy = kose[1] - cy + m[1];
                double a = gx / k.s(), b = (gy + h * k.s() * k.dk()) / (k.s() * k.t());
                double[] w = k.geri((a + b) / 2.0, (b - a) / 2.0);
                minX = Math.min(minX, w[0]);
                maxX = Math.max(maxX, w[0]);
                minZ = Math.min(minZ, w[1]);
                maxZ = Math.max(maxZ, w[1]);
            }
        }

        int tx0 = Math.floorDiv((int) Math.floor(minX), MaketPisirici.KARO);
        int tx1 = Math.floorDiv((int) Math.ceil(maxX), MaketPisirici.KARO);
        int tz0 = Math.floorDiv((int) Math.floor(minZ), MaketPisirici.KARO);
        int tz1 = Math.floorDiv((int) Math.ceil(maxZ), MaketPisirici.KARO);
        List<int[]> gorunen = new ArrayList<>();
        for (int tx = tx0; tx <= tx1; tx++) {
            for (int tz = tz0; tz <= tz1; tz++) {
                double[] p = k.piksel(tx * MaketPisirici.KARO + 16, tz * MaketPisirici.KARO + 16, merkezH());
                double ex = p[0] - m[0] + cx, ey = p[1] - m[1] + cy;
                // Tiles are culled by their centre with a margin, and the extra room above and
                // below allows for terrain drawn higher or lower than the centre height.
                double pay = 48f * k.s();
                if (ex < sx - pay || ex > sx + gen + pay
                        || ey < sy - pay - 400f * k.s() * k.dk()
                        || ey > sy + yuk + pay + 200f * k.s() * k.dk()) continue;
                int[] pq = k.hucre(tx * MaketPisirici.KARO + 16, tz * MaketPisirici.KARO + 16);
                // Each entry holds tx, tz, a draw-order key from hucre and the on-screen distance
                // from the centre.
                gorunen.add(new int[]{tx, tz, pq[0] + pq[1], (int) Math.hypot(ex - cx, ey - cy)});
            }
        }
        List<int[]> istek = new ArrayList<>(gorunen);
        // Requests go nearest first, limited to 6 new ones per frame and ES_ZAMANLI in flight.
        istek.sort(Comparator.comparingInt(t -> t[3]));
        long simdi = System.currentTimeMillis();
        int anlik = 0;
        for (int[] t : istek) {
            if (ISTEKTE.size() >= ES_ZAMANLI || anlik >= 6) break;
            if (iste(depo, t[0], t[1], k, simdi)) anlik++;
        }
        // Drawn in ascending order of summed hucre coordinates, so later tiles overlap earlier
        // ones.
        gorunen.sort(Comparator.comparingInt(t -> t[2]));
        g.method_44379(sx, sy, sx + gen, sy + yuk);
        Matrix3x2fStack poz = g.method_51448();
        for (int[] t : gorunen) {
            Karo kr = KAROLAR.get(anahtar(t[0], t[1]));
            // Tiles still baking, or bos tiles, are skipped and leave the background visible.
            if (kr == null || kr.kimlik == null) continue;
            kr.sonKullanim = simdi;
            // A tile baked at another zoom is rescaled; baked at 2 and shown at 3, f is 1.5 and
            // its origin x0, y0 is scaled the same way.
            float f = k.s() / kr.kamera.s();
            poz.pushMatrix();
            poz.translate((float) (kr.x0 * f - m[0] + cx), (float) (kr.y0 * f - m[1] + cy));
            poz.scale(f, f);
            g.method_25290(class_10799.field_56883, kr.kimlik, 0, 0, 0f, 0f, kr.gen, kr.yuk,
                    kr.gen, kr.yuk);
            poz.popMatrix();
        }
        g.method_44380();
        // Eviction runs after drawing, so sonKullanim already reflects this frame.
        sinirla();
    }

    /** Bir karoyu arka planda pisirilmek uzere ister. Istek kuyruga girince true doner. */
    private static boolean iste(HaritaDeposu depo, int tx, int tz, MaketPisirici.Kamera k, long simdi) {
        long a = anahtar(tx, tz);
        if (ISTEKTE.contains(a)) return false;
        Karo kr = KAROLAR.get(a);
        boolean ayniKamera = kr != null && kr.kamera.yon() == k.yon() && kr.kamera.t() == k.t()
                && kr.kamera.dk() == k.dk() && kr.kamera.s() == k.s();
        // Tiles that already match the camera are rechecked against the store at most every 1.5
        // seconds.
        if (ayniKamera && simdi - kr.sonDenetim < 1500) return false;
        int g = 34;
        short[] y = new short[g * g];
        int[] renk = new int[g * g];
        int[] yan = new int[g * g];
        short[] zemin = new short[g * g];
        int[] blok = new int[g * g];
        // Reads a 34×34 column window starting one block before the tile origin on both axes; a
        // negative stamp gives up without marking the tile as in flight.
        long degisim = depo.sutunlar(tx * MaketPisirici.KARO - 1, tz * MaketPisirici.KARO - 1, g, g,
                y, renk, yan, zemin, blok);
        if (degisim < 0) return false;
        if (ayniKamera) {
            kr.sonDenetim = simdi;
            // veri degismediyse yeniden pisirmeye gerek yok
            if (kr.degisim == degisim) return false;
        }
        if (kr != null && !ayniKamera && (kr.kamera.yon() != k.yon()
                || kr.kamera.t() != k.t() || kr.kamera.dk() != k.dk())) {
            // Yon ya da perspektif degisti: eski karo birakilir. Yalniz olcek
            // degistiyse eski karo yenisi gelene dek olceklenerek cizilir.
            birak(kr);
            KAROLAR.remove(a);
        }
        // Marked before submission so later frames do not queue the same tile again; yukle clears
        // the mark.
        ISTEKTE.add(a);
        MaketDokulari.Doku[] dokular = sonDoku && k.s() >= MaketPisirici.DOKU_OLCEGI
                ? MaketDokulari.hazirla(depo, blok) : null;
        MaketPisirici.Veri veri = new MaketPisirici.Veri(y, renk, yan, zemin, blok, dokular);
        // Captured here because the worker must report the generation that was current at request
        // time.
        int n = nesil;
        ISCI.execute(() -> {
            MaketPisirici.Sonuc s;
            try {
                s = MaketPisirici.pisir(tx, tz, veri, k);
            } catch (RuntimeException e) {
                MaymunyaMap.gunluk("Maket karosu pisirilemedi", e);
                s = null;
            }
            BITENLER.add(new Is(a, s, k, degisim, n));
        });
        return true;
    }

    /** Biten karolarin dokusunu karede en fazla KARE_BASINA_YUKLEME tane ekler. */
    private static void yukle() {
        long simdi = System.currentTimeMillis();
        // Limits texture uploads to KARE_BASINA_YUKLEME per frame; the rest wait in BITENLER for
        // later frames.
        for (int n = 0; n < KARE_BASINA_YUKLEME; n++) {
            Is is = BITENLER.poll();
            if (is == null) return;
            // Baked before the cache was cleared: its key is no longer in ISTEKTE.
            if (is.nesil() != nesil) continue;
            ISTEKTE.remove(is.anahtar());
            MaketPisirici.Kamera k = kamera();
            // Bakes whose rotation or perspective no longer match are dropped, but a scale-only
            // difference is accepted and rescaled in ciz.
            if (is.kamera().yon() != k.yon() || is.kamera().t() != k.t()
                    || is.kamera().dk() != k.dk()) continue;
            Karo eski = KAROLAR.get(is.anahtar());
            // The previous texture for this key is released before it is replaced, keeping
            // pikselToplam accurate.
            if (eski != null) birak(eski);
            Karo kr = new Karo();
            kr.kamera = is.kamera();
            kr.degisim = is.degisim();
            kr.sonKullanim = simdi;
            kr.sonDenetim = simdi;
            MaketPisirici.Sonuc s = is.sonuc();
            if (s == null) {
                // A bos tile records degisim, so it is retried only once the store reports
                // different data.
                kr.bos = true;
            } else {
                class_1011 img = new class_1011(s.gen(), s.yuk(), true);
                int[] p = s.piksel();
                for (int yy = 0; yy < s.yuk(); yy++) {
                    int satir = yy * s.gen();
                    for (int xx = 0; xx < s.gen(); xx++) img.method_61941(xx, yy, p[satir + xx]);
                }
                kr.gen = s.gen();
                kr.yuk = s.yuk();
                kr.x0 = s.x0();
                kr.y0 = s.y0();
                // The counter gives each texture a unique id, which birak later uses to release
                // it.
                kr.kimlik = class_2960.method_60655("maymunyamap", "maket/" + (sayac++));
                kr.doku = new class_1043(() -> "MaymunyaMap maket", img);
                class_310.method_1551().method_1531().method_4616(kr.kimlik, kr.doku);
                pikselToplam += (long) kr.gen * kr.yuk;
            }
            KAROLAR.put(is.anahtar(), kr);
        }
    }

    private static void sinirla() {
        // Triggers above PIKSEL_SINIRI or at 6000 tiles, then evicts least recently drawn tiles
        // until pixels are at most 24,000,000 and there are at most 4500 tiles.
        if (pikselToplam <= PIKSEL_SINIRI && KAROLAR.size() < 6000) return;
        List<Map.Entry<Long, Karo>> l = new ArrayList<>(KAROLAR.entrySet());
        l.sort(Comparator.comparingLong(e -> e.getValue().sonKullanim));
        for (Iterator<Map.Entry<Long, Karo>> it = l.iterator();
             (pikselToplam > PIKSEL_SINIRI * 3 / 4 || KAROLAR.size() > 4500) && it.hasNext(); ) {
            Map.Entry<Long, Karo> e = it.next();
            birak(e.getValue());
            KAROLAR.remove(e.getKey());
        }
    }
}
