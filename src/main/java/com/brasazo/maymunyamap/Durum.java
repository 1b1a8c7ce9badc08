package com.brasazo.maymunyamap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brasazo.maymunyamap.harita.HaritaDeposu;
import com.brasazo.maymunyamap.harita.Tarayici;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_642;

/**
 * Oturum boyunca yaşayan durum: ayarlar, harita deposu ve noktalar.
 *
 * <p>Bağlantı nesnesinin <b>kimliği</b> her tikte denetlenir; değişmişse önceki
 * sunucudan çıkılmış sayılır ve sunucuya bağlı durum temizlenir.
 */
public final class Durum {

    public static final Gson GSON =
        new GsonBuilder().setPrettyPrinting().create();

    public Ayarlar ayar = new Ayarlar();

    public final Tarayici tarayici = new Tarayici();

    public HaritaDeposu depo;

    /** Sunucu adresi ya da tek oyunculu dünya adı — dosya adına girer. */
    public String sunucu;

    /** Sunucunun bildirdiği alt sunucu; yoksa null. */
    public String altSunucu;

    public String boyut;

    /** Dilim anahtarı; {@link Integer#MIN_VALUE} = yüzey. */
    public int dilim = Integer.MIN_VALUE;

    public final List<Nokta> noktalar = new ArrayList<>();

    public Nokta hedef;

    private class_638 sonSeviye;
    private Object sonBaglanti;
    private Path noktaYolu;
    /**
     * MIN_VALUE + 1 is neither the surface marker nor any slice a block Y can give, so the first
     * comparison always counts as a change.
     */
    private int sonDilim = Integer.MIN_VALUE + 1;
    private Ayarlar.Katman sonKatman;
    private long katilmaAn;
    /** Dilim adım zamanlayıcısı: aday değer ve onun yinelenme sayısı. */
    private int aday = Integer.MIN_VALUE + 1;
    private int adaySure;

    /**
     * Sunucunun gönderdiği izin bayrakları. Bildirilmeyen izinler açık sayılır.
     */
    private final Map<String, Boolean> izinler = new HashMap<>();

    /**
     * Ölüm noktalarının oluşma anları — kalıcı değildir.
     */
    public final Map<Nokta, Long> olumAnlari = new HashMap<>();

    /**
     * Ölüm noktasının kalan süresi (5 dakikadan geri sayım) "d:ss" biçiminde;
     * süre yoksa ya da bittiyse null.
     */
    public String olumKalan(Nokta n) {
        Long an = n.olum() ? olumAnlari.get(n) : null;
        if (an == null) return null;
        // Counts down 5 minutes from the recorded moment. 90,500 ms after it, 209,500 ms remain
        // and this returns "3:29". Only points with olum() set and a recorded moment get a time.
        long kalan = 300000L - (System.currentTimeMillis() - an);
        if (kalan <= 0) return null;
        return String.format("%d:%02d", kalan / 60000, (kalan / 1000) % 60);
    }

    /** Sunucunun gönderdiği noktalar. */
    public final List<Nokta> sunucuNoktalari = new ArrayList<>();

    /** Uykudaki dilim depoları, katman adına göre; en eskisi önce. */
    private final LinkedHashMap<String, HaritaDeposu> uyuyanlar = new LinkedHashMap<>();

    Durum() {
        ayarOku();
    }

    private static Path kok() {
        return FabricLoader.getInstance().getGameDir().resolve("maymunyamap");
    }

    /** Bir sunucuya katılındı; bağlamı kur. */
    void katildi(class_310 mc) {
        class_642 s = mc.method_1558();
        if (mc.method_1576() != null) {
            sunucu = "tek-" + mc.method_1576().method_27728().method_150();
        } else {
            sunucu = s == null ? "bilinmeyen" : s.field_3761;
        }
        altSunucu = null;
        // Clearing sonSeviye makes the next tik treat the level as a new dimension and open a
        // depot under the new key.
        sonSeviye = null;
        katilmaAn = System.currentTimeMillis();
    }

    void ayrildi() {
        sunucudanCik();
        sunucu = null;
        sonBaglanti = null;
    }

    private void sunucudanCik() {
        takim = List.of();
        paylasilanlar.clear();
        paylasimKimligi.clear();
        izinler.clear();
        sunucuNoktalari.clear();
        // kapat writes the points to noktaYolu, so it must run before the list is cleared and the
        // path dropped. In the other order an empty list would be saved.
        kapat();
        noktalar.clear();
        noktaYolu = null;
        hedef = null;
        altSunucu = null;
        sonSeviye = null;
    }

    /** Bağlantı nesnesi değiştiyse önceki sunucunun durumunu bırakır. */
    private void baglantiyiDenetle(Object baglanti) {
        // Compared by identity, so a new connection object means a new server even at the same
        // address. The first connection seen clears nothing.
        if (baglanti == sonBaglanti) return;
        if (sonBaglanti != null) {
            sunucudanCik();
            // Resetting the join time also restarts the 8-second wait for the sub-server name.
            katilmaAn = System.currentTimeMillis();
        }
        sonBaglanti = baglanti;
    }

    /** Sunucunun bildirdiği alt sunucu adı; boşsa yok sayılır. */
    void baglam(String alt) {
        if (alt == null || alt.isBlank()) return;
        // Checked first, so a name sent on a new connection clears the previous server's state
        // before it is stored.
        baglantiyiDenetle(class_310.method_1551().method_1562());
        if (alt.equals(altSunucu)) return;
        altSunucu = alt;
        sonSeviye = null;
    }

    public boolean izin(String ad) {
        // Permissions the server never listed count as granted, including before any settings
        // arrive.
        return izinler.getOrDefault(ad, true);
    }

    /** Sunucunun izinleri ve noktaları. */
    public void sunucuAyarlari(JsonObject o) {
        // Each message replaces both collections, and a missing key leaves that one empty. A
        // missing or mistyped field throws, and entries added before it stay.
        izinler.clear();
        if (o.has("izin")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("izin").entrySet()) {
                izinler.put(e.getKey(), e.getValue().getAsBoolean());
            }
        }
        sunucuNoktalari.clear();
        if (o.has("noktalar")) {
            for (var e : o.getAsJsonArray("noktalar")) {
                var n = e.getAsJsonObject();
                // Server points without "simge" get "yildiz". Their world names go through
                // boyutAdi.
                sunucuNoktalari.add(new Nokta(
                    n.get("ad").getAsString(),
                    n.get("x").getAsInt(), n.get("y").getAsInt(), n.get("z").getAsInt(),
                    n.get("renk").getAsInt(),
                    boyutAdi(n.get("dunya").getAsString()),
                    false, false, SUNUCU_GRUBU,
                    n.has("simge") ? n.get("simge").getAsString() : "yildiz"));
            }
        }
    }

    public record TakimArkadasi(String ad, int x, int y, int z) {}

    /** Eklentinin son takım yayını. Boş ise takım yok. */
    public volatile List<TakimArkadasi> takim = List.of();
    /** Takım türü etiketi. */
    public volatile String takimTuru = "";
    /** Son takım paketinin zamanı; 5 saniyeden eski veri yok sayılır. */
    public volatile long takimAn;

    /** Eklentiden gelen paylaşılan konumlar; kendi noktalardan ayrı tutulur. */
    public final List<Nokta> paylasilanlar = new ArrayList<>();
    /** Paylaşılan nokta → eklentideki paylaşım kimliği. */
    public final Map<Nokta, String> paylasimKimligi = new HashMap<>();
    public static final String PAYLASIM_GRUBU = "Paylaşılan";
    public static final String SUNUCU_GRUBU = "Sunucu";

    public List<TakimArkadasi> takimArkadaslari() {
        // Team data older than 5000 ms reads as no team.
        return System.currentTimeMillis() - takimAn > 5000 ? List.of() : takim;
    }

    /** Eklentiden gelen takım ya da paylaşım olayı. */
    public void takimOlayi(com.google.gson.JsonObject o) {
        String olay = o.get("olay").getAsString();
        if (olay.equals("takim")) {
            List<TakimArkadasi> l = new ArrayList<>();
            for (var e : o.getAsJsonArray("oyuncular")) {
                var j = e.getAsJsonObject();
                l.add(new TakimArkadasi(j.get("ad").getAsString(), j.get("x").getAsInt(), j.get("y").getAsInt(), j.get("z").getAsInt()));
            }
            // A whole new list is assigned and never modified afterwards, so readers of the
            // volatile field see either the old list or the new one, complete.
            takim = l;
            takimTuru = o.has("tur") ? o.get("tur").getAsString() : "";
            takimAn = System.currentTimeMillis();
        } else if (olay.equals("paylasimlar")) {
            paylasilanlar.clear();
            paylasimKimligi.clear();
            for (var e : o.getAsJsonArray("konumlar")) {
                var j = e.getAsJsonObject();
                // Canlı paylaşımlar işaretli ve yeşil, diğerleri bayraklı gösterilir.
                boolean canli = j.get("canli").getAsBoolean();
                Nokta n = new Nokta(
                    j.get("ad").getAsString() + (canli ? " ●" : ""),
                    j.get("x").getAsInt(), j.get("y").getAsInt(), j.get("z").getAsInt(),
                    canli ? 0x55FF55 : 0x55FFFF,
                    boyutAdi(j.get("dunya").getAsString()),
                    false, false, PAYLASIM_GRUBU, canli ? "" : "bayrak");
                paylasilanlar.add(n);
                // Records compare by value, so two shares with identical fields use one key and
                // the later id wins.
                paylasimKimligi.put(n, j.get("id").getAsString());
            }
            // Hedefteki paylaşım güncellenmiş olabilir; yeni kopyasını al.
            if (hedef != null && PAYLASIM_GRUBU.equals(hedef.grup())) {
                // Matched by name, which carries the " ●" suffix. A share that switches between
                // live and not live no longer matches, and the target is dropped.
                hedef = paylasilanlar.stream().filter(n -> n.ad().equals(hedef.ad()))
                    .findFirst().orElse(null);
            }
        }
    }

    /** Eklenti dünya adı → Minecraft boyut tanımlayıcısı. */
    static String boyutAdi(String dunya) {
        return switch (dunya) {
            case "world" -> "minecraft:overworld";
            case "world_nether" -> "minecraft:the_nether";
            case "world_the_end" -> "minecraft:the_end";
            // "world_nether" gives "minecraft:the_nether" and "foo" gives "minecraft:foo". A name
            // already containing ":" is kept as it is.
            default -> dunya.contains(":") ? dunya : "minecraft:" + dunya;
        };
    }

    /**
     * Harita ve nokta dosyalarının anahtarı: alt sunucu varsa o, yoksa sunucu.
     */
    public String anahtar() {
        // Point files are stored under this key, so changing the prefix moves them to another
        // folder.
        return altSunucu != null ? "maymunya-" + altSunucu : sunucu;
    }

    // ---------- bağlam ----------

    public boolean netherde() {
        class_638 s = class_310.method_1551().field_1687;
        return s != null && s.method_8597().comp_643();
    }

    public boolean magaradaMi() {
        // In the Nether hamDilim always gives a slice, yet this still returns false there.
        return dilim != Integer.MIN_VALUE && !netherde();
    }

    /**
     * Dilimin dünyadaki Y aralığı; yüzeyde null.
     */
    public int[] dilimAraligi() {
        if (dilim == Integer.MIN_VALUE) return null;
        int boy = netherde() ? 32 : 16;
        // Slices are 16 blocks tall, 32 in the Nether. Overworld slice -3 spans -48..-33, and
        // Nether slice 2 spans 64..95.
        return new int[]{ dilim * boy, dilim * boy + boy - 1 };
    }

    /**
     * Bulunulan yüksekliğin gecikmesiz dilimi; yüzeyde {@link Integer#MIN_VALUE}.
     */
    private int hamDilim(class_310 mc) {
        class_638 seviye = mc.field_1687;
        int y = mc.field_1724.method_31478();
        // The Nether is always sliced, ignoring both the katman setting and the "magara"
        // permission.
        if (seviye.method_8597().comp_643())
            return Math.floorDiv(y, 32);
        if (!izin("magara"))
            return Integer.MIN_VALUE;
        return switch (ayar.katman) {
            case YUZEY -> Integer.MIN_VALUE;
            case MAGARA -> Math.floorDiv(y, 16);
            case OTOMATIK -> {
                class_2338 p = mc.field_1724.method_24515();
                int yuzey = seviye.method_8624(
                    class_2902.class_2903.field_13197,
                    p.method_10263(),
                    p.method_10260());
                // With the surface at 70, Y 65 gives a cave slice, while Y 66 and above count as
                // surface.
                yield y < yuzey - 4 ? Math.floorDiv(y, 16) : Integer.MIN_VALUE;
            }
        };
    }

    /**
     * Şu anki dilimi döndürür; değişim ancak 20 tik tutarlıysa gerçekleşir.
     *
     * <p>Oyuncu mevcut dilimin 2 blok yakınındayken dilim değiştirilmez.
     */
    private int dilimBul(class_310 mc, boolean hemen) {
        int ham = hamDilim(mc);
        if (hemen || ham == dilim) { adaySure = 0; return ham; }
        int[] aralik = dilimAraligi();
        int y = mc.field_1724.method_31478();
        // While on overworld slice 3 (48..63), the slice is kept for any Y from 46 to 65. A move
        // to the surface is not held back by this band.
        if (aralik != null && ham != Integer.MIN_VALUE && y >= aralik[0] - 2 && y <= aralik[1] + 2)
            { adaySure = 0; return dilim; }
        if (ham != aday) { aday = ham; adaySure = 0; }
        // A change needs the same candidate on 20 consecutive calls. Any other value restarts the
        // count.
        return ++adaySure >= 20 ? ham : dilim;
    }

    private String katmanAdi(int d) {
        // Returns "yuzey", "m-3" or "n2". The letter keeps overworld and Nether slice names apart.
        return d == Integer.MIN_VALUE ? "yuzey" : (netherde() ? "n" : "m") + d;
    }

    // ---------- her tik ----------

    void tik(class_310 mc) {
        class_638 seviye = mc.field_1687;
        if (seviye == null || mc.field_1724 == null || sunucu == null) return;

        baglantiyiDenetle(mc.method_1562());

        // Alt sunucu bildirilene kadar katılıştan sonra 8 saniye beklenir.
        if (altSunucu == null && sunucu.toLowerCase(Locale.ROOT).contains("maymunya")
            && System.currentTimeMillis() - katilmaAn < 8000) return;

        // A new level object counts as a new dimension, even if it is the same dimension as
        // before.
        boolean yeniBoyut = seviye != sonSeviye;
        // A changed katman setting switches slice at once, skipping the 20-tik delay.
        int yeniDilim = dilimBul(mc, yeniBoyut || ayar.katman != sonKatman);
        sonKatman = ayar.katman;

        if (!yeniBoyut && yeniDilim == sonDilim) {
            return;
        }

        if (yeniBoyut) {
            // Changing dimension closes the active depot and all sleeping ones, and saves the
            // points.
            kapat();
            boyut = seviye.method_27983().method_29177().toString();
        } else {
            // Aynı boyut, başka dilim: mevcut depo uyutulur.
            if (depo != null) {
                depo.uyut();
                // Stored under the old slice name, so returning to that slice reuses this depot.
                uyuyanlar.put(katmanAdi(sonDilim), depo);
                depo = null;
                tarayici.temizle();
            }
        }
        sonSeviye = seviye;
        sonDilim = yeniDilim;
        dilim = yeniDilim;

        // İstenen dilimi uyuyanlardan al, yoksa aç
        depo = uyuyanlar.remove(katmanAdi(yeniDilim));
        if (depo == null)
            depo = new HaritaDeposu(anahtar(), boyut, katmanAdi(yeniDilim));
        // At most 4 sleeping depots stay open. Each one is freshly inserted, so the one put to
        // sleep earliest is closed first.
        while (uyuyanlar.size() > 4) {
            var it = uyuyanlar.entrySet().iterator();
            it.next().getValue().kapat();
            it.remove();
        }

        // Points are reread only on a dimension change, not when switching slices.
        if (yeniBoyut) noktalariOku();

        // Görüş mesafesindeki chunkları taramaya koy.
        class_1923 p = mc.field_1724.method_31476();
        int r = mc.field_1690.method_38521();
        // Queues a (2r+1)×(2r+1) square around the player's chunk, so r = 12 gives 625 chunks.
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                tarayici.ekle(new class_1923(p.field_9181 + dx, p.field_9180 + dz));
    }

    /**
     * "Yeniden tara": mevcut depoyu siler ve taramayı baştan başlatır.
     */
    public void yenidenAc() {
        if (depo != null) { depo.sil(); depo = null; }
        tarayici.temizle();
        sonSeviye = null; // bir sonraki tikte depo yeniden açılır
    }

    void kapat() {
        // Points are saved only when a depot is open.
        if (depo != null) { depo.kapat(); noktalariYaz(); depo = null; }
        // Uyuyan dilim depolarını da kapat.
        for (var eski : uyuyanlar.values()) eski.kapat();
        uyuyanlar.clear();
        tarayici.temizle();
    }

    // ---------- ayarlar ----------

    private void ayarOku() {
        Path p = kok().resolve("ayarlar.json");
        try {
            if (Files.isRegularFile(p)) {
                Ayarlar okunan = GSON.fromJson(
                    Files.readString(p, StandardCharsets.UTF_8), Ayarlar.class);
                // Gson returns null for an empty file, and the defaults then stay.
                if (okunan != null) ayar = okunan;
            }
        } catch (IOException | RuntimeException e) {
            // Okunamayan dosyada varsayılanlar kalır.
        }
    }

    public void ayarYaz() {
        try {
            Files.createDirectories(kok());
            // Write failures are dropped, and the settings in memory stay unchanged.
            Files.writeString(kok().resolve("ayarlar.json"),
                GSON.toJson(ayar), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    // ---------- noktalar ----------

    private Path noktaDosyasi() {
        // Anahtardan dosya sistemine uygun klasör adı.
        return kok().resolve(anahtar().toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9._-]+", "_")).resolve("noktalar.json");
    }

    private void noktalariOku() {
        noktalar.clear();
        // The path is set before reading. A file that could not be read is moved aside first
        // (or, failing that, the path is dropped), so a later save never overwrites it.
        noktaYolu = noktaDosyasi();
        try {
            Path p = noktaYolu;
            if (Files.isRegularFile(p)) {
                Nokta[] dizi = GSON.fromJson(
                    Files.readString(p, StandardCharsets.UTF_8), Nokta[].class);
                // A null element makes List.of throw, and the catch then leaves the list empty.
                if (dizi != null) noktalar.addAll(List.of(dizi));
            }
        } catch (IOException | RuntimeException e) {
            // Bozuk liste olsun, oyunu düşürmesin; okunamayan dosya kenara alınır, üstüne yazılmaz.
            try {
                Files.move(noktaYolu, noktaYolu.resolveSibling("noktalar.json.bozuk"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException tasinamadi) {
                noktaYolu = null;
            }
        }
    }

    public void noktalariYaz() {
        Path p = noktaYolu;
        // Nothing is saved before a dimension's points have been read, or after leaving a server.
        if (p == null) return;
        try {
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(noktalar), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /** Yalnızca bulunulan boyuttaki noktalar. */
    public List<Nokta> buBoyuttakiler() {
        return noktalar.stream().filter(n -> n.boyut().equals(boyut)).toList();
    }

    /** Gösterilecek görünür yer noktaları — verilen boyutta, gizli/gizli-gruplar hariç. */
    public List<Nokta> gorunenler(String b) {
        // Merges own, server and shared points. Points with an empty group are never hidden by
        // gizliGruplar.
        return Stream.of(noktalar, sunucuNoktalari, paylasilanlar)
            .flatMap(List::stream)
            .filter(n -> n.boyut().equals(b) && !n.gizli()
                && (n.grup().isEmpty() || !ayar.gizliGruplar.contains(n.grup())))
            .toList();
    }

    /** Gösterilecek görünür yer noktaları — yalnız bulunulan boyuttaki, gizli/gizli-gruplar hariç. */
    public List<Nokta> gorunenler() {
        return Stream.of(noktalar, sunucuNoktalari, paylasilanlar)
            .flatMap(List::stream)
            .filter(n -> n.boyut().equals(boyut) && !n.gizli()
                && (n.grup().isEmpty() || !ayar.gizliGruplar.contains(n.grup())))
            .toList();
    }

    /** Bulunulan boyuttaki grup adları, sıralı. */
    public List<String> gruplar() {
        // Lists only the player's own points. Server and shared groups are not included.
        return noktalar.stream()
            .filter(n -> n.boyut().equals(boyut))
            .map(Nokta::grup).filter(g -> !g.isEmpty())
            .distinct().sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    /**
     * Bir yer noktası.
     *
     * @param simge nokta simgesi adı; boş olabilir
     */
    public record Nokta(String ad, int x, int y, int z, int renk, String boyut, boolean olum, boolean gizli, String grup, String simge) {
        public Nokta {
            // An absent group or icon becomes "". An empty group counts as ungrouped, and
            // gizliGruplar never hides it.
            grup = grup == null ? "" : grup; // eksik grup boş sayılır
            simge = simge == null ? "" : simge; // eksik simge boş sayılır
        }
        /** Grupsuz, simgesiz nokta kurucusu. */
        public Nokta(String ad, int x, int y, int z, int renk, String boyut, boolean olum, boolean gizli) {
            this(ad, x, y, z, renk, boyut, olum, gizli, "", "");
        }
        public Nokta ile(String yeniAd, int yeniRenk, boolean yeniGizli) {
            return new Nokta(yeniAd, x, y, z, yeniRenk, boyut, olum, yeniGizli, grup, simge);
        }
        public Nokta konumla(int nx, int ny, int nz) {
            return new Nokta(ad, nx, ny, nz, renk, boyut, olum, gizli, grup, simge);
        }
    }
}
