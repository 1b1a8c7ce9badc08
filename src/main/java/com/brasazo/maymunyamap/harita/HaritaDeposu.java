/*
 * Stores map region data (colour, height and biome-number arrays) for one server, dimension and
 * layer in a folder below the game directory. It also keeps downsampled summary levels for each
 * region with lazily built textures, and a biome name table in biyomlar.txt. Region reads, writes,
 * summary computation and deletions are queued on one shared daemon thread. Their results are
 * posted back through class_310.method_1551().execute, where the region and summary maps are
 * updated. bolge() starts an asynchronous load and returns null until the region is stored, while
 * yaz() snapshots a region, recomputes its summary and writes both files through temporary files.
 * Memory is bounded by sinirla(), which evicts least recently used regions, and by supur(), which
 * releases idle summary textures.
 */
package com.brasazo.maymunyamap.harita;

import com.brasazo.maymunyamap.MaymunyaMap;

import java.awt.Color;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Bir sunucu/boyut/katman icin harita bolgeleri ve ozetleri.
 * Disk islemleri ayri bir is parcaciginda yapilir.
 */
public final class HaritaDeposu {

    /**
     * Written as the first int of every region and summary file and compared on read; a file
     * starting with any other value is ignored.
     */
    private static final int SURUM = 0x4D4D3303; // dosya imzasi ve surumu
    /** En ince ozet seviyesi. */
    public static final int OZET_ILK = 2;
    /** Bu sayinin ustunde uzun suredir kullanilmayan ozet dokulari birakilir. */
    private static final int OZET_DOKU_SINIRI = 768;

    /**
     * One daemon thread shared by every store runs the queued jobs one at a time in submission
     * order, so a deletion from sil() follows writes queued earlier, and the thread does not keep
     * the JVM alive.
     */
    private static final ExecutorService DISK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MaymunyaMap disk");
        t.setDaemon(true);
        return t;
    });

    private final Path klasor;
    /**
     * Loaded regions keyed by anahtar(rx, rz); entries are added by bolge()'s posted task and
     * removed by sinirla, uyut, kapat and sil.
     */
    private final Map<Long, Bolge> bolgeler = new HashMap<>();
    /**
     * Keys whose read is queued: a second bolge() call for the same key returns null without
     * queuing another read, and the key is removed when the result is stored.
     */
    private final Set<Long> yukleniyor = new HashSet<>();
    /** Bolge basina ozet piramidi (L2..L6); dokular tembel hazirlanir. */
    private final Map<Long, Ozet> ozetler = new HashMap<>();
    /**
     * Number of registered summary textures; dokuYap raises it, supur lowers it and
     * ozetDokulariniBirak resets it to zero.
     */
    private int ozetDokuSayisi;
    private long sonSupurme;
    private final List<String> biyomlar = new ArrayList<>();
    private final Map<String, Integer> biyomNo = new HashMap<>();
    /**
     * Colour cache indexed by biome number masked to 15 bits; 0 means not yet computed, so stored
     * entries carry the extra bit 0x1000000.
     */
    private final int[] biyomRenkleri = new int[Short.MAX_VALUE + 1];
    private static int sayac;
    /** Doku isimlerini depolar arasi benzersiz kilar. */
    private final int no = sayac++;
    /**
     * Volatile because ozetleriYukle reads it on the disk thread; once set, pending loads and
     * summary placements are dropped.
     */
    private volatile boolean kapali;

    /** Eski surum dosyalari silindi mi (kullanici mesaji icin bayrak). */
    public static volatile boolean eskiSilindi;
    /**
     * Time of the last disk size measurement and its cached result, both used only by diskBoyutu.
     */
    private long diskBoyutuAn, diskBoyutuDeger;

    /** Ozet dokusunun kimligi ve kenar boyu. */
    public record Doku(class_2960 kimlik, int boy) {}

    /** Bir bolgenin ozet seviyeleri (L2..L6) ve dokulari. */
    private static final class Ozet {
        /**
         * Indexed by level number; slots below OZET_ILK stay null. The other arrays use the same
         * index for the texture, its id and size, a dirty flag and the last use time in
         * milliseconds.
         */
        int[][] piksel;
        final class_1043[] doku = new class_1043[7];
        final Doku[] cizim = new Doku[7];
        final boolean[] kirli = new boolean[7];
        final long[] sonKullanim = new long[7];
        Ozet(int[][] piksel) { this.piksel = piksel; }
    }

    /**
     * Biome names are read synchronously so that biyomNo continues the saved numbering, while
     * reading summary files is queued on the disk thread.
     */
    public HaritaDeposu(String sunucu, String boyut, String katman) {
        this.klasor = kok().resolve(temiz(sunucu)).resolve(temiz(boyut)).resolve(temiz(katman));
        biyomlariOku();
        DISK.execute(this::ozetleriYukle);
    }

    /** Bir boyutta en cok dosyasi olan katman; "yuzey" varsa o. */
    public static String enDoluKatman(String sunucu, String boyut) {
        Path k = kok().resolve(temiz(sunucu)).resolve(temiz(boyut));
        // A yuzey folder wins outright. Otherwise the subfolder with the most entries is chosen,
        // with the first one met keeping a tie, and yuzey is returned when there are no subfolders
        // or listing fails.
        if (Files.isDirectory(k.resolve("yuzey"))) return "yuzey";
        String en = "yuzey";
        long enCok = -1L;
        try (Stream<Path> s = Files.list(k)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!Files.isDirectory(p)) continue;
                try (Stream<Path> t = Files.list(p)) {
                    long n = t.count();
                    if (n > enCok) { enCok = n; en = p.getFileName().toString(); }
                }
            }
        } catch (IOException ignored) {}
        return en;
    }

    /** Oyun klasorundeki maymunyamap klasoru. */
    static Path kok() {
        return FabricLoader.getInstance().getGameDir().resolve("maymunyamap");
    }

    /** Isi disk is parcaciginin sirasina koyar. */
    static void diskte(Runnable is) {
        DISK.execute(is);
    }

    static String temiz(String s) {
        // Lower-cases with the root locale and replaces each run of other characters with one
        // underscore, e.g. "My Server!" becomes "my_server_".
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
    }

    public static long anahtar(int rx, int rz) {
        // Packs rx into the high 32 bits and rz into the low 32; masking rz keeps a negative value
        // from sign-extending over rx, e.g. rx = 1, rz = -1 gives 0x00000001FFFFFFFF.
        return ((long) rx << 32) | (rz & 0xFFFFFFFFL);
    }

    public Path klasor() {
        return klasor;
    }

    private void biyomlariOku() {
        // Line order defines biome numbers: the n-th non-blank line becomes number n, and blank
        // lines take no number.
        Path p = klasor.resolve("biyomlar.txt");
        try {
            if (Files.isRegularFile(p)) {
                for (String s : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    if (s.isBlank()) continue;
                    biyomNo.put(s, biyomlar.size());
                    biyomlar.add(s);
                }
            }
        } catch (IOException ignored) {}
    }

    private void biyomlariYaz() {
        // The list is copied on the calling thread so the disk job writes a fixed set even if more
        // names are added before it runs.
        List<String> kopya = new ArrayList<>(biyomlar);
        DISK.execute(() -> {
            try {
                Files.createDirectories(klasor);
                Files.write(klasor.resolve("biyomlar.txt"), kopya, StandardCharsets.UTF_8);
            } catch (IOException ignored) {}
        });
    }

    int biyomNo(String ad) {
        Integer n = biyomNo.get(ad);
        if (n == null) {
            // Once 32000 names exist, unknown names map to number 0 instead of growing the table;
            // otherwise each new name triggers a full rewrite of biyomlar.txt.
            if (biyomlar.size() >= 32000) return 0; // kayit siniri asildi
            n = biyomlar.size();
            biyomlar.add(ad);
            biyomNo.put(ad, n);
            biyomlariYaz();
        }
        return n;
    }

    public String biyomAdi(int no) {
        return no >= 0 && no < biyomlar.size() ? biyomlar.get(no) : "?";
    }

    /** Biyom adindan turetilen sabit renk (onbellekli). */
    int biyomRengi(int no) {
        int c = biyomRenkleri[no & 0x7FFF];
        if (c == 0) {
            // The name hash is multiplied by a fixed odd constant to spread its bits. Bits 8 to 23
            // choose the hue, and bits 4 to 6 add 0 to 0.28 to a base saturation of 0.45, with
            // brightness fixed at 0.80.
            int h = biyomAdi(no).hashCode() * 0x9E3779B1;
            float ton = (h >>> 8 & 0xFFFF) / 65536f;
            c = Color.HSBtoRGB(ton, 0.45f + (h >>> 4 & 7) * 0.04f, 0.80f) & 0xFFFFFF;
            // The marker bit keeps a computed black, whose RGB is 0, from looking uncached.
            biyomRenkleri[no & 0x7FFF] = c | 0x1000000;
        }
        return c & 0xFFFFFF;
    }

    /** Yoksa arkada yuklenir, null doner. */
    public Bolge bolge(int rx, int rz) {
        // Returns null both while the read is pending and after kapat or sil; the caller gets the
        // region only on a later call, once the posted task has stored it.
        long k = anahtar(rx, rz);
        Bolge b = bolgeler.get(k);
        if (b != null) return b;
        if (kapali || !yukleniyor.add(k)) return null;
        Path dosya = dosya(rx, rz);
        DISK.execute(() -> {
            Bolge okunan = oku(rx, rz, dosya);
            // The file is read on the disk thread; storing the result is posted through
            // class_310.method_1551().execute. That task checks again for closing and for a region
            // stored meanwhile.
            class_310.method_1551().execute(() -> {
                yukleniyor.remove(k);
                if (kapali || bolgeler.containsKey(k)) return;
                // A missing, other-version or unreadable file gives an empty region from
                // Bolge.bos.
                Bolge yeni = okunan != null ? okunan : Bolge.bos(rx, rz);
                bolgeler.put(k, yeni);
                // Komsularin kenarlari yeni bolgeye gore yeniden cizilsin.
                for (int dz = -1; dz <= 1; dz++)
                    for (int dx = -1; dx <= 1; dx++) {
                        Bolge komsu = bolgeler.get(anahtar(rx + dx, rz + dz));
                        if (komsu != null && komsu != yeni) komsu.kenarlariKirlet();
                    }
                // Each insertion can exceed the memory limit, so eviction runs right after it.
                sinirla();
            });
        });
        return null;
    }

    public Bolge mevcut(int rx, int rz) {
        return bolgeler.get(anahtar(rx, rz));
    }

    /** Ozeti ya da dolu bir bolgesi olan bolge "biliniyor" sayilir. */
    public boolean biliniyor(int rx, int rz) {
        long k = anahtar(rx, rz);
        if (ozetler.containsKey(k)) return true;
        Bolge b = bolgeler.get(k);
        return b != null && b.dolu;
    }

    /** Bolge dizilerinin kopyasi. */
    public record Kopya(int[] renk, short[] yuk, short[] biyom) {
        public static final int SU = 0x1000000;
        /** Yukseklik "veri yok" degeri. */
        public static final short YOK = Short.MIN_VALUE;
    }

    /** Bellekteki bolgenin tani metni; yoksa "yok". */
    public String tanila(int rx, int rz) {
        Bolge b = bolgeler.get(anahtar(rx, rz));
        return b == null ? "yok" : b.tanila();
    }

    /** Bolge dizilerini kopyalar, bellekte yoksa diskten; hic yoksa null. */
    public Kopya kopya(int rx, int rz) {
        // Falls back to a synchronous file read on the calling thread when the region is not
        // loaded; the clones keep the caller's arrays independent of later writes to a loaded
        // region.
        Bolge b = diskten(rx, rz);
        if (b == null) return null;
        return new Kopya(b.renk.clone(), b.yuk.clone(), b.biyom.clone());
    }

    /** Bolgeyi bellekten ya da diskten dondurur (null = hic yok). */
    Bolge diskten(int rx, int rz) {
        Bolge b = bolgeler.get(anahtar(rx, rz));
        // A region read here is not added to bolgeler, so repeated calls read the file again.
        return b != null ? b : oku(rx, rz, dosya(rx, rz));
    }

    private Path dosya(int rx, int rz) {
        // File names embed the signed coordinates, e.g. rx = -2, rz = 5 gives r3.-2.5.bin;
        // ozetleriYukle parses the same pattern.
        return klasor.resolve("r3." + rx + "." + rz + ".bin");
    }

    private Path ozetDosyasi(int rx, int rz) {
        return klasor.resolve("t3." + rx + "." + rz + ".bin");
    }

    /** Deflate'li bolge dosyasini okur; dosya yoksa, eskiyse ya da bozuksa null. */
    static Bolge oku(int rx, int rz, Path dosya) {
        if (!Files.isRegularFile(dosya)) return null;
        // The stream does not end an Inflater it was given, so the resource list ends it.
        Inflater acici = new Inflater();
        try (InputStream g = Files.newInputStream(dosya); Closeable bitir = acici::end;
             DataInputStream d = new DataInputStream(new InflaterInputStream(g, acici, 1 << 16))) {
            if (d.readInt() != SURUM) return null; // eski surum dosyasi
            // Arrays are read in the order bolgeYaz writes them: all colours, then all heights,
            // then all biome numbers, each with BOYUT * BOYUT entries; a short stream ends in the
            // IOException path.
            int n = Bolge.BOYUT * Bolge.BOYUT;
            int[] renk = new int[n];
            short[] yuk = new short[n];
            short[] biyom = new short[n];
            for (int i = 0; i < n; i++) renk[i] = d.readInt();
            for (int i = 0; i < n; i++) yuk[i] = d.readShort();
            for (int i = 0; i < n; i++) biyom[i] = d.readShort();
            return new Bolge(rx, rz, renk, yuk, biyom);
        } catch (IOException e) {
            return null; // bozuk dosya
        }
    }

    /** Gunduz gorunumunden L2..L6 ozet seviyelerini hesaplar. */
    static int[][] ozetHesapla(int[] renk, short[] yuk) {
        // Summaries come from the daytime view built by Gosterim.gunduzDizisi, so biome numbers do
        // not affect them.
        int[] gun = Gosterim.gunduzDizisi(renk, yuk);
        // Seven slots let a level number index directly; slots below OZET_ILK stay null.
        int[][] s = new int[7][];
        for (int l = OZET_ILK; l <= Bolge.EN_UST_SEVIYE; l++) s[l] = Gosterim.ozet(gun, l, false);
        return s;
    }

    /** Ozet piramidini gecici dosya uzerinden diske yazar. */
    private static void ozetYaz(Path t, int[][] ozet) throws IOException {
        // Writing a .tmp sibling and moving it atomically over the target means readers see either
        // the old file or the complete new one; a stray .tmp left behind is deleted by
        // ozetleriYukle.
        Path gecici = t.resolveSibling(t.getFileName() + ".tmp");
        try (OutputStream c = Files.newOutputStream(gecici);
             DataOutputStream o = new DataOutputStream(new DeflaterOutputStream(c))) {
            o.writeInt(SURUM);
            // Levels are written back to back with no lengths; the reader derives each size as
            // BOYUT >> l, so both sides must use the same level range.
            for (int l = OZET_ILK; l <= Bolge.EN_UST_SEVIYE; l++) {
                for (int v : ozet[l]) o.writeInt(v);
            }
        }
        Files.move(gecici, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Bolgenin anlik goruntusunu alir; ozeti hesaplayip diske arka planda yazar. */
    private void yaz(Bolge b) {
        // Clearing the flag before queuing means a later call with no new changes does nothing.
        if (!b.kaydedilecek) return;
        b.kaydedilecek = false;
        int[] renk = b.renk.clone(); // anlik goruntu: sonraki degisiklikler diske tutarsiz yazilmasin
        short[] yuk = b.yuk.clone();
        short[] biyom = b.biyom.clone();
        long k = anahtar(b.rx, b.rz);
        Path d = dosya(b.rx, b.rz);
        Path t = ozetDosyasi(b.rx, b.rz);
        DISK.execute(() -> {
            // The summary is computed from the snapshot and posted with yeni = true, so it
            // replaces any summary held for this key and marks its textures dirty, even if the
            // file write below then fails.
            int[][] ozet = ozetHesapla(renk, yuk);
            class_310.method_1551().execute(() -> ozetKoy(k, ozet, true));
            try {
                Files.createDirectories(d.getParent());
                bolgeYaz(d, renk, yuk, biyom);
                ozetYaz(t, ozet);
            } catch (IOException e) {
                b.kaydedilecek = true; // sonraki kaydetme yeniden dener
                MaymunyaMap.gunluk("Bolge kaydedilemedi: " + d, e);
            }
        });
    }

    /** Bolge dosyasini gecici dosya uzerinden yazar. */
    private static void bolgeYaz(Path d, int[] renk, short[] yuk, short[] biyom) throws IOException {
        Path gecici = d.resolveSibling(d.getFileName() + ".tmp");
        // Ended after the stream has finished with it, as the stream does not end a given Deflater.
        Deflater sikistirici = new Deflater(Deflater.BEST_SPEED);
        try (OutputStream c = Files.newOutputStream(gecici); Closeable bitir = sikistirici::end;
             DataOutputStream o = new DataOutputStream(
                     new DeflaterOutputStream(c, sikistirici, 1 << 16))) {
            // Layout: the header int, then each colour as an int, each height as a short and each
            // biome number as a short, matching oku.
            o.writeInt(SURUM);
            for (int v : renk) o.writeInt(v);
            for (short v : yuk) o.writeShort(v);
            for (short v : biyom) o.writeShort(v);
        }
        Files.move(gecici, d, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Bolgeyi ve ozetini verilen katman klasorune yazar (disk is parcaciginda cagrilir). */
    static void bolgeDosyasiYaz(Path katman, int rx, int rz, Bolge b) throws IOException {
        // Uses the region's live arrays without a snapshot, and the same r3./t3. names as dosya
        // and ozetDosyasi, but under the given layer folder.
        bolgeYaz(katman.resolve("r3." + rx + "." + rz + ".bin"), b.renk, b.yuk, b.biyom);
        ozetYaz(katman.resolve("t3." + rx + "." + rz + ".bin"), ozetHesapla(b.renk, b.yuk));
    }

    /** Ana is parcaciginda ozeti koyar; yeni veri gelince var olan dokular kirletilir. */
    private void ozetKoy(long k, int[][] piksel, boolean yeni) {
        // Once the store is closed, summaries posted by jobs queued earlier are dropped here.
        if (kapali) return;
        Ozet o = ozetler.get(k);
        if (o == null) {
            ozetler.put(k, new Ozet(piksel));
        } else if (yeni) {
            o.piksel = piksel;
            Arrays.fill(o.kirli, true);
        }
    }

    /** Acilista ozet dosyalarini okur, gecici ve eski surum dosyalarini siler,
     *  ozeti olmayan bolgelerin ozetini yeniden hesaplayip yazar. */
    private void ozetleriYukle() {
        // Runs on the disk thread, queued by the constructor; a missing folder means nothing is
        // stored yet.
        if (!Files.isDirectory(klasor)) return;
        Map<Long, int[][]> okunan = new HashMap<>();
        List<int[]> bolgeDosyalari = new ArrayList<>();
        try (Stream<Path> s = Files.list(klasor)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                String ad = p.getFileName().toString();
                if (ad.endsWith(".tmp")) { // yarim kalmis yazim
                    Files.deleteIfExists(p);
                    continue;
                }
                // Files with these prefixes are deleted and reported through eskiSilindi.
                if (ad.startsWith("r2.") || ad.startsWith("t2.") || ad.startsWith("r.")) { // eski surum dosyalari
                    Files.deleteIfExists(p);
                    eskiSilindi = true;
                    continue;
                }
                if (!ad.endsWith(".bin") || !(ad.startsWith("t3.") || ad.startsWith("r3."))) continue;
                // Splitting on dots turns t3.-2.5.bin into t3, -2, 5, bin; a name with too few
                // parts or non-numeric coordinates is skipped by the catch.
                String[] a = ad.split("\\.");
                int rx, rz;
                try {
                    rx = Integer.parseInt(a[1]);
                    rz = Integer.parseInt(a[2]);
                } catch (RuntimeException e) {
                    continue;
                }
                // Region files are only noted here; whether they need a rebuilt summary is decided
                // after the listing, once every summary file has been read.
                if (ad.startsWith("r3.")) { bolgeDosyalari.add(new int[]{rx, rz}); continue; }
                try (InputStream g = Files.newInputStream(p);
                     DataInputStream d = new DataInputStream(new InflaterInputStream(g))) {
                    if (d.readInt() != SURUM) continue;
                    int[][] o = new int[7][];
                    for (int l = OZET_ILK; l <= Bolge.EN_UST_SEVIYE; l++) {
                        // Each level halves the side, so level l holds (BOYUT >> l) squared
                        // pixels, matching what ozetYaz wrote.
                        int boy = Bolge.BOYUT >> l;
                        o[l] = new int[boy * boy];
                        for (int i = 0; i < o[l].length; i++) o[l][i] = d.readInt();
                    }
                    okunan.put(anahtar(rx, rz), o);
                } catch (IOException ignored) {}
            }
        } catch (IOException e) {
            return;
        }
        // All summaries read from disk are handed over in one posted task before any rebuild
        // begins.
        class_310.method_1551().execute(() -> okunan.forEach((k, o) -> ozetKoy(k, o, false)));
        // Ozet dosyasi olmayan bolgelerin ozetini onar
        for (int[] r : bolgeDosyalari) {
            long k = anahtar(r[0], r[1]);
            // A region with a readable summary file is skipped, as is every remaining region once
            // the store is closed.
            if (okunan.containsKey(k) || kapali) continue;
            Bolge b = oku(r[0], r[1], dosya(r[0], r[1]));
            if (b == null) continue;
            int[][] o = ozetHesapla(b.renk, b.yuk);
            class_310.method_1551().execute(() -> ozetKoy(k, o, false));
            try {
                // The rebuilt summary is also written so that the next start finds it.
                ozetYaz(ozetDosyasi(r[0], r[1]), o);
            } catch (IOException ignored) {}
        }
    }

    /** Bir blok sutununu yazar. Bolge bellekte degilse (yukleniyorsa) false. */
    boolean yaz(int bx, int bz, int rgb, boolean su, int isik, int gok, int y, String biyom) {
        // bx >> 9 picks the region on a 512-block grid, negatives included, e.g. bx = -1 gives rx
        // = -1. A null region means the read was only queued, so the column is not written and no
        // biome name is registered.
        Bolge b = bolge(bx >> 9, bz >> 9);
        if (b == null) return false;
        b.yaz(bx, bz, rgb, su, isik, gok, y, biyomNo(biyom));
        return true;
    }

    short yukseklik(int bx, int bz) {
        Bolge b = bolgeler.get(anahtar(bx >> 9, bz >> 9));
        // The local index is row-major: (bz & 511) rows of BOYUT plus (bx & 511); e.g. bx = -1, bz
        // = 0 gives column 511 of row 0 in region -1.
        return b == null ? Kopya.YOK : b.yuk[(bz & 511) * Bolge.BOYUT + (bx & 511)];
    }

    /** Yukseklik; veri yoksa 0. */
    public short yukseklikDegeri(int bx, int bz) {
        short y = yukseklik(bx, bz);
        return y == Kopya.YOK ? 0 : y;
    }

    /** Bloktaki biyom adi; bolge bellekte degilse ya da veri yoksa null. */
    public String biyom(int bx, int bz) {
        Bolge b = bolgeler.get(anahtar(bx >> 9, bz >> 9));
        if (b == null) return null;
        int i = (bz & 511) * Bolge.BOYUT + (bx & 511);
        // A column with no height recorded counts as unexplored, so its biome number is not looked
        // up.
        return b.yuk[i] == Kopya.YOK ? null : biyomAdi(b.biyom[i]);
    }

    /** Bellekteki bolgelerde uygun biyoma en yakin noktayi bulur; hic yoksa null. */
    public int[] enYakinBiyom(Predicate<String> uygun, int x, int z) {
        // Each registered name is tested once, so the scan below only indexes a table; when no
        // name matches, the scan is skipped and null is returned.
        boolean[] eslesen = new boolean[biyomlar.size()]; // hangi biyom kaydi uygun
        boolean hic = true;
        for (int i = 0; i < eslesen.length; i++) {
            eslesen[i] = uygun.test(biyomlar.get(i));
            hic &= !eslesen[i];
        }
        if (hic) return null;
        int[] en = null;
        long enUzak = Long.MAX_VALUE;
        for (Bolge b : bolgeler.values()) {
            for (int lz = 0; lz < Bolge.BOYUT; lz += 4) {
                for (int lx = 0; lx < Bolge.BOYUT; lx += 4) { // 4 blokluk adimla taranir
                    int i = lz * Bolge.BOYUT + lx;
                    int no = b.biyom[i];
                    if (b.yuk[i] == Kopya.YOK || no < 0 || no >= eslesen.length || !eslesen[no]) continue;
                    // Distances use longs and squared values, so no square root is taken and large
                    // coordinates do not overflow; with the strict comparison, the first point met
                    // keeps a tie.
                    long dx = b.rx * 512L + lx - x, dz = b.rz * 512L + lz - z;
                    if (dx * dx + dz * dz < enUzak) {
                        enUzak = dx * dx + dz * dz;
                        en = new int[]{b.rx * Bolge.BOYUT + lx, b.rz * Bolge.BOYUT + lz};
                    }
                }
            }
        }
        return en;
    }

    public boolean kesfedilmis(int bx, int bz) {
        return yukseklik(bx, bz) != Kopya.YOK;
    }

    /** Bolgenin istenen seviyedeki ozet dokusu; vakit yoksa hazir olan en yakin seviye. */
    public Doku ozet(int rx, int rz, int seviye) {
        Ozet o = ozetler.get(anahtar(rx, rz));
        if (o == null) return null; // ozet henuz yok
        // Every request first gives supur a chance to release idle textures.
        long simdi = System.currentTimeMillis();
        supur(simdi);
        int l = Math.clamp(seviye, OZET_ILK, Bolge.EN_UST_SEVIYE);
        // A texture is built when missing, or rebuilt when dirty only while Bolge.vaktiVar()
        // allows; otherwise a dirty texture is returned as it is.
        if (o.doku[l] == null || (o.kirli[l] && Bolge.vaktiVar())) {
            if (o.doku[l] == null && !Bolge.vaktiVar()) {
                // Vakit yok: hazir olan en yakin seviyeyi kullan.
                for (int f = 1; f <= 6; f++) {
                    // Searches outward from the requested level, coarser first at each distance;
                    // e.g. for level 3 with only level 5 built, it checks 4, then 2, then 5, and
                    // returns level 5.
                    for (int a : new int[]{l + f, l - f}) {
                        if (a >= OZET_ILK && a <= Bolge.EN_UST_SEVIYE && o.doku[a] != null) {
                            o.sonKullanim[a] = simdi;
                            return o.cizim[a];
                        }
                    }
                }
                l = Bolge.EN_UST_SEVIYE; // hic hazir yoksa en kaba seviye
            }
            dokuYap(o, rx, rz, l); // ilk kez isteniyor ya da yeni veri gelmis
        }
        // This time feeds supur, which releases textures left unused for more than 10 seconds.
        o.sonKullanim[l] = simdi;
        return o.cizim[l];
    }

    /** Ozet seviyesini dokuya yazar; doku kimligine depo numarasi katilir. */
    private void dokuYap(Ozet o, int rx, int rz, int l) {
        // The side length halves per level: BOYUT >> l.
        int boy = Bolge.BOYUT >> l;
        int[] v = o.piksel[l];
        if (o.doku[l] == null) {
            o.doku[l] = new class_1043(() -> "MaymunyaMap ozet", new class_1011(boy, boy, true));
            // The store number keeps ids of different stores apart, and adding 100000 makes each
            // coordinate from -100000 upward non-negative.
            class_2960 id = class_2960.method_60655("maymunyamap",
                    "ozet/" + no + "_" + (rx + 100000) + "_" + (rz + 100000) + "_" + l);
            class_310.method_1551().method_1531().method_4616(id, o.doku[l]);
            o.cizim[l] = new Doku(id, boy);
            ozetDokuSayisi++;
        }
        // Every pixel of the level is copied into the image before method_4524 is called and the
        // dirty flag is cleared, so a rebuild always rewrites the whole texture.
        class_1011 g = o.doku[l].method_4525();
        for (int z = 0; z < boy; z++)
            for (int x = 0; x < boy; x++)
                g.method_61941(x, z, v[z * boy + x]);
        o.doku[l].method_4524();
        o.kirli[l] = false;
    }

    /** Sinir asilinca, 2 sn'de bir, 10 sn'dir kullanilmayan ozet dokularini birakir. */
    private void supur(long simdi) {
        // Nothing is released while at most 768 textures exist, and scans run at least 2 seconds
        // apart.
        if (ozetDokuSayisi <= OZET_DOKU_SINIRI || simdi - sonSupurme < 2_000) return;
        sonSupurme = simdi;
        class_1060 tm = class_310.method_1551().method_1531();
        for (Ozet o : ozetler.values())
            for (int l = OZET_ILK; l <= Bolge.EN_UST_SEVIYE; l++) {
                // Only the texture is released; the pixel arrays stay, so a rebuild needs no disk
                // access.
                if (o.doku[l] != null && simdi - o.sonKullanim[l] > 10_000) {
                    tm.method_4615(o.cizim[l].kimlik());
                    o.doku[l] = null;
                    o.cizim[l] = null; // gerekince yeniden dokulur
                    ozetDokuSayisi--;
                }
            }
    }

    public Set<Long> bilinenBolgeler() {
        Set<Long> s = new HashSet<>(ozetler.keySet());
        // Includes every key with a summary plus loaded regions marked dolu, the same test that
        // biliniyor applies.
        bolgeler.forEach((k, b) -> { if (b.dolu) s.add(k); });
        return s;
    }

    public void hepsiniKirlet() {
        for (Bolge b : bolgeler.values()) b.hepsiniKirlet();
    }

    public void hepsiniKaydet() {
        for (Bolge b : bolgeler.values()) yaz(b);
    }

    /**
     * Unlike supur, this releases every slot regardless of last use and resets the count to zero.
     */
    private void ozetDokulariniBirak() {
        class_1060 tm = class_310.method_1551().method_1531();
        for (Ozet o : ozetler.values())
            for (int l = 0; l < o.doku.length; l++) {
                if (o.doku[l] != null) {
                    tm.method_4615(o.cizim[l].kimlik());
                    o.doku[l] = null;
                    o.cizim[l] = null;
                }
            }
        ozetDokuSayisi = 0;
    }

    /** Bolgeleri kaydedip bellekten birakir; ozetler bellekte kalir. */
    public void uyut() {
        // yaz takes its snapshot before queuing, so the birak call that follows does not change
        // what is written.
        for (Bolge b : bolgeler.values()) {
            yaz(b);
            b.birak();
        }
        bolgeler.clear();
    }

    /** Kaydeder, tum bolgeleri, ozetleri ve dokulari birakir. */
    public void kapat() {
        // Saving happens before kapali is set, so the file writes still run; the summaries those
        // jobs post later are dropped by ozetKoy's closed check.
        for (Bolge b : bolgeler.values()) { yaz(b); b.birak(); }
        kapali = true;
        bolgeler.clear();
        ozetDokulariniBirak();
        ozetler.clear();
    }

    /** Kaydetmeden bellegi bosaltir ve klasordeki dosyalari arka planda siler. */
    public void sil() {
        // Setting kapali first stops pending loads from storing regions, and clearing kaydedilecek
        // keeps every region still in memory from being written.
        kapali = true;
        for (Bolge b : bolgeler.values()) { b.kaydedilecek = false; b.birak(); }
        bolgeler.clear();
        ozetDokulariniBirak();
        ozetler.clear();
        // Because the disk thread runs jobs in order, this deletion follows writes queued earlier;
        // only entries directly in the folder are listed.
        DISK.execute(() -> {
            try (Stream<Path> s = Files.list(klasor)) {
                for (Path p : (Iterable<Path>) s::iterator) Files.deleteIfExists(p);
            } catch (IOException ignored) {}
        });
    }

    /** Bellekteki bolge siniri; yigin %85'ten doluysa yariya iner (en az 12). */
    public static int etkinSinir() {
        // Example: with a limit of 40 and 90% of the maximum heap in use, the result is 20; with a
        // limit of 20, it is max(12, 10) = 12.
        int sinir = MaymunyaMap.durum().ayar.bellekBolge;
        Runtime r = Runtime.getRuntime();
        double dolu = (double) (r.totalMemory() - r.freeMemory()) / r.maxMemory();
        return dolu > 0.85 ? Math.max(12, sinir / 2) : sinir;
    }

    public int bellektekiBolge() {
        return bolgeler.size();
    }

    private void sinirla() {
        int sinir = etkinSinir();
        if (bolgeler.size() <= sinir) return;
        long simdi = System.currentTimeMillis();
        // Sorted by last use, oldest first, so the least recently used regions are saved and
        // released first.
        List<Bolge> sirali = new ArrayList<>(bolgeler.values());
        sirali.sort((a, b) -> Long.compare(a.sonKullanim, b.sonKullanim));
        for (Bolge b : sirali) {
            if (bolgeler.size() <= sinir) break;
            // Eviction stops at the first region used within the last 2 seconds unless the count
            // has reached twice the limit. E.g. with a limit of 20, 25 fresh regions are all kept,
            // but at 40 eviction goes on.
            if (simdi - b.sonKullanim < 2_000
                    && bolgeler.size() < sinir * 2) break; // yeni kullanilan bolgeler hemen birakilmaz
            yaz(b);
            b.birak();
            bolgeler.remove(anahtar(b.rx, b.rz));
        }
    }

    /** Diskte kapladigi yer (bayt); en fazla 5 sn'de bir yeniden hesaplanir. */
    public long diskBoyutu() {
        long simdi = System.currentTimeMillis();
        // The folder walk runs on the calling thread, so the 5-second cache limits how often that
        // cost is paid.
        if (simdi - diskBoyutuAn > 5_000) {
            diskBoyutuAn = simdi;
            diskBoyutuDeger = diskBoyutuHesapla();
        }
        return diskBoyutuDeger;
    }

    private long diskBoyutuHesapla() {
        try (Stream<Path> s = Files.walk(klasor)) {
            // Files in subfolders are included; a file whose size cannot be read adds 0, and a
            // failed walk gives 0 overall.
            return s.filter(Files::isRegularFile).mapToLong(p -> {
                try {
                    return Files.size(p);
                } catch (IOException e) {
                    return 0L;
                }
            }).sum();
        } catch (IOException e) {
            return 0L;
        }
    }
}
