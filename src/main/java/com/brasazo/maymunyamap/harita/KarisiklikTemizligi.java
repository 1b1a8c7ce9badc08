/*
 * Reconciles the region files of a small `maymunya-` map folder with the matching dimension folder
 * of `maymunya-survival`. `gerekirse` checks the border and the `temizlendi` marker, turns the
 * border into an integer rectangle, and queues `temizle` on `HaritaDeposu.diskte`. `temizle` walks
 * each layer subfolder and each `r3.<x>.<z>.bin` region, compares cells index by index with the
 * survival region of the same name, and writes back only the regions that changed. Biome numbers
 * are indices into each folder's own `biyomlar.txt`, so moved cells are remapped through `cevir`,
 * and the survival list is rewritten when it grew.
 */
package com.brasazo.maymunyamap.harita;

import com.google.gson.JsonObject;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Kucuk ({@code maymunya-} ailesinden) haritalara karismis verileri ayiklayan arka plan temizligi.
 *
 * <p>Kucuk haritanin sinirina bir pay eklenerek guvenli bir alan hesaplanir. Her bolge icin:
 * <ol>
 *   <li>Alanin disindaki hucreler kucuk haritadan silinir; survival haritasinda o hucre bossa
 *       oraya tasinir (yuk+renk+biyom).</li>
 *   <li>Alanin icindeki hucrelerden survival haritasinda ayni yuk ve renge sahip olanlar
 *       survival haritasindan silinir.</li>
 * </ol>
 * Islenen klasore "temizlendi" dosyasi birakilir ve tekrar islenmez. Boyutu 2048 blogu asan
 * haritalar atlanir.
 */
public final class KarisiklikTemizligi {

    private KarisiklikTemizligi() {}

    private static final String BUYUK = "maymunya-survival";
    /** Guvenli alanin kenarlarina eklenen pay (blok). */
    private static final int PAY = 96;

    /** Gerekiyorsa kucuk haritanin temizligini arka planda baslatir. */
    public static void gerekirse(String anahtar, String boyut, JsonObject sinir) {
        // The survival key itself is excluded because its small and survival folders would be the
        // same folder.
        if (sinir == null || !anahtar.startsWith("maymunya-") || anahtar.equals(BUYUK)) return;
        if (sinir.get("boyut").getAsDouble() > 2048.0) return;
        var kucuk = HaritaDeposu.kok().resolve(HaritaDeposu.temiz(anahtar)).resolve(HaritaDeposu.temiz(boyut));
        var buyuk = HaritaDeposu.kok().resolve(BUYUK).resolve(HaritaDeposu.temiz(boyut));
        if (!Files.isDirectory(kucuk) || Files.exists(kucuk.resolve("temizlendi"))) return;
        double cx = sinir.get("x").getAsDouble(), cz = sinir.get("z").getAsDouble();
        // Worked example: x=100 and boyut=512 give yari=256+96=352, so X runs from
        // floor(-252)=-252 to ceil(452)=452; floor and ceil widen the rectangle when the center is
        // fractional.
        double yari = sinir.get("boyut").getAsDouble() / 2 + PAY;
        int[] alan = {(int) Math.floor(cx - yari), (int) Math.floor(cz - yari),
                      (int) Math.ceil(cx + yari), (int) Math.ceil(cz + yari)}; // minX,minZ,maxX,maxZ
        // The marker is written only after `temizle` returns normally, so a run that throws leaves
        // no marker and is attempted again on a later call.
        HaritaDeposu.diskte(() -> {
            try {
                temizle(kucuk, buyuk, alan);
                Files.writeString(kucuk.resolve("temizlendi"), BUYUK, StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                MaymunyaMap.gunluk("Karisiklik temizligi yapilamadi: " + kucuk, e);
            }
        });
    }

    /** Alanin disindakileri survival'a tasir, alanin icinde survival'daki kopyalari siler. */
    public static int[] temizle(Path kucuk, Path buyuk, int[] alan) throws IOException {
        int tasinan = 0, kucuktenSilinen = 0, buyuktenSilinen = 0;
        List<Path> katmanlar;
        // Each direct subdirectory is a layer; plain files in the folder, such as the marker, are
        // filtered out.
        try (var akis = Files.list(kucuk)) {
            katmanlar = akis.filter(Files::isDirectory).toList();
        }
        for (var katman : katmanlar) {
            // The survival layer may not exist yet; `biyomlar` then returns an empty list and
            // `oku` on its regions is expected to give null.
            var buyukKatman = buyuk.resolve(katman.getFileName().toString());
            var kBiyom = biyomlar(katman);
            var bBiyom = biyomlar(buyukKatman);
            // The starting length lets the code detect after the loop whether `cevir` appended any
            // names.
            int bBiyomIlk = bBiyom.size();
            var bNo = new HashMap<String, Integer>();
            for (int i = 0; i < bBiyom.size(); i++) bNo.put(bBiyom.get(i), i);
            List<Path> dosyalar;
            try (var akis = Files.list(katman)) {
                dosyalar = akis.filter(d -> d.getFileName().toString().matches("r3\\.-?\\d+\\.-?\\d+\\.bin")).toList();
            }
            for (var kucukDosya : dosyalar) {
                // Splitting `r3.-2.5.bin` on dots gives `r3`, `-2`, `5`, `bin`, so parts 1 and 2
                // are the region coordinates.
                var parcalar = kucukDosya.getFileName().toString().split("\\.");
                int rx = Integer.parseInt(parcalar[1]), rz = Integer.parseInt(parcalar[2]);
                var kucukBolge = HaritaDeposu.oku(rx, rz, kucukDosya);
                if (kucukBolge == null) continue;
                var buyukDosya = buyukKatman.resolve(kucukDosya.getFileName());
                var buyukBolge = HaritaDeposu.oku(rx, rz, buyukDosya); // yoksa null
                boolean kDegisti = false, bDegisti = false;
                for (int i = 0; i < 262144; i++) {
                    if (kucukBolge.yuk[i] == Bolge.YOK) continue;
                    // The column is `i % BOYUT` and the row is `i / BOYUT`, offset by the region's
                    // origin in blocks.
                    int x = rx * Bolge.BOYUT + i % Bolge.BOYUT, z = rz * Bolge.BOYUT + i / Bolge.BOYUT;
                    // Both rectangle edges are inclusive.
                    boolean icinde = x >= alan[0] && x <= alan[2] && z >= alan[1] && z <= alan[3];
                    if (!icinde) {
                        // kural 1: kucukten sil, survival'da bos ise oraya tasi
                        if (buyukBolge == null) buyukBolge = bos(rx, rz);
                        // An occupied survival cell is kept as it is; the small-map cell is
                        // cleared whether or not it was moved.
                        if (buyukBolge.yuk[i] == Bolge.YOK) {
                            buyukBolge.renk[i] = kucukBolge.renk[i];
                            buyukBolge.yuk[i] = kucukBolge.yuk[i];
                            buyukBolge.biyom[i] = cevir(kucukBolge.biyom[i], kBiyom, bBiyom, bNo);
                            bDegisti = true; tasinan++;
                        }
                        kucukBolge.yuk[i] = Bolge.YOK; kucukBolge.renk[i] = 0; kucukBolge.biyom[i] = 0;
                        kDegisti = true; kucuktenSilinen++;
                    } else if (buyukBolge != null && buyukBolge.yuk[i] == kucukBolge.yuk[i]
                            && buyukBolge.renk[i] == kucukBolge.renk[i]) {
                        // kural 2: alanin icindeki ayni deger survival'dan silinir
                        buyukBolge.yuk[i] = Bolge.YOK; buyukBolge.renk[i] = 0; buyukBolge.biyom[i] = 0;
                        bDegisti = true; buyuktenSilinen++;
                    }
                }
                // Only changed regions are written; the survival layer directory is created first
                // because it may not have existed.
                if (kDegisti) HaritaDeposu.bolgeDosyasiYaz(katman, rx, rz, kucukBolge);
                if (bDegisti) {
                    Files.createDirectories(buyukKatman);
                    HaritaDeposu.bolgeDosyasiYaz(buyukKatman, rx, rz, buyukBolge);
                }
            }
            if (bBiyom.size() > bBiyomIlk) { // yeni biyom adlari eklendiyse sozlugu yaz
                Files.createDirectories(buyukKatman);
                Files.write(buyukKatman.resolve("biyomlar.txt"), bBiyom, StandardCharsets.UTF_8);
            }
        }
        MaymunyaMap.gunluk("Karisiklik temizligi " + kucuk.getParent().getFileName()
                + ": survival'a tasinan " + tasinan + ", kucuk haritadan silinen " + kucuktenSilinen
                + ", survival'dan silinen " + buyuktenSilinen, null);
        // The counts are returned in the order moved, removed from the small map, removed from
        // survival.
        return new int[]{tasinan, kucuktenSilinen, buyuktenSilinen};
    }

    /**
     * Every `yuk` entry is set to YOK, so all cells count as empty, and color and biome arrays
     * stay zero.
     */
    private static Bolge bos(int rx, int rz) {
        short[] yuk = new short[262144];
        Arrays.fill(yuk, Bolge.YOK);
        return new Bolge(rx, rz, new int[262144], yuk, new short[262144]);
    }

    private static List<String> biyomlar(Path klasor) throws IOException {
        var p = klasor.resolve("biyomlar.txt");
        var l = new ArrayList<String>();
        if (Files.isRegularFile(p)) {
            // Blank lines are skipped, so a biome's number is its position among the non-blank
            // lines.
            for (String s : Files.readAllLines(p, StandardCharsets.UTF_8)) if (!s.isBlank()) l.add(s);
        }
        return l;
    }

    /**
     * Maps a biome number by name from the source list to the target list. An out-of-range number
     * yields 0. An unknown name is appended to both `hedef` and `hedefNo`, so later cells reuse
     * the new number. Example: kaynak=[a,b], hedef=[b], no=0 gives "a", which is appended at index
     * 1, so the call returns 1.
     */
    private static short cevir(short no, List<String> kaynak, List<String> hedef, Map<String, Integer> hedefNo) {
        if (no < 0 || no >= kaynak.size()) return 0;
        var ad = kaynak.get(no);
        var h = hedefNo.get(ad);
        if (h == null) { h = hedef.size(); hedef.add(ad); hedefNo.put(ad, h); }
        return (short) (int) h;
    }
}
