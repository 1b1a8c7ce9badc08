package com.brasazo.maymunyamap.harita;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1922;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2506;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/// Blok renkleri, biyom renklendirmesi ve üç kademeli parlaklık gölgesi.
/// Kurallar sunucudan (`/harita/renkler`) çekilir; gelene dek yerleşik yedek
/// kurallar kullanılır. Kuralda rengi olmayan bloklar saf Minecraft'ın
/// `MapColor` değerine düşer.
public final class Renk {

    // Kademe çarpanları; saf MC'deki üç kademeyle aynı oranlar (180/255, 220/255, 255/255).
    private static final float[] KADEME = { 0.7058824f, 0.8627451f, 1f };

    private static final URI ADRES = URI.create(System.getProperty("maymunyamap.renkler", "https://harita-sunucu.example/api/harita/renkler"));
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .build();

    /**
     * Özel renk verilen blokların yedek listesi: blok adı (ad alanı olmadan) ve
     * onaltılık RGB değeri.
     */
    private static final String[][] OZEL_HAM = {
            { "pink_petals", "FFB4DB" }, { "attached_melon_stem", "E0C71C" },
            { "terracotta", "9E6246" }, { "mycelium", "6F6265" }, { "wither_rose", "211A16" },
            { "orange_tulip", "BD6A22" }, { "lily_pad", "208030" }, { "dandelion", "FFEC4F" },
            { "cornflower", "466AEB" }, { "rose_bush", "9B221A" }, { "pink_tulip", "EBC5FD" },
            { "glass", "FFFFFF" }, { "blue_orchid", "2ABFFD" }, { "sunflower", "FFEC4F" },
            { "red_tulip", "9B221A" }, { "poppy", "ED302C" }, { "lilac", "B66BB2" },
            { "pale_oak_leaves", "626760" }, { "lava", "EA5C0F" }, { "peony", "EBC5FD" },
            { "attached_pumpkin_stem", "E0C71C" }, { "oxeye_daisy", "D6E8E8" },
            { "lily_of_the_valley", "FFFFFF" }, { "spruce_leaves", "619961" },
            { "birch_leaves", "80A755" }, { "white_tulip", "D6E8E8" },
            { "azure_bluet", "F7F7F7" }, { "allium", "B878ED" }
    };

    /**
     * Renk kuralları: blok renkleri, biyom başına çimen/yaprak/su renkleri, görünmez
     * bloklar ve karışım değeri. Sunucudan gelir ve ETag ile güncellenir; kuralda
     * rengi olmayan bloklar saf Minecraft'ın `MapColor`'ına düşer.
     */
    public record Kurallar(Map<class_2248, Integer> bloklar, Map<String, Integer> cimen,
                           Map<String, Integer> yaprak, Map<String, Integer> su,
                           Set<class_2248> gorunmez, int karisim) {}
    private static volatile Kurallar kurallar;
    private static volatile String etiket;
    private static volatile boolean istekte;
    private static long sonIstek;
    /** Sunucudan yeniden çekme için en kısa aralık (ms). */
    private static final long YENILEME_ARALIGI_MS = 600_000L;

    private Renk() {}

    // İlk kullanımda `hazirla` tarafından kurulur.
    private static Set<class_2248> cimenBloklari;
    private static Set<class_2248> yaprakBloklari;

    private static void hazirla() {
        // Once any rules exist, whether fallback or from the server, setup is skipped.
        if (kurallar != null) return;
        Map<class_2248, Integer> m = new HashMap<>();
        for (String[] s : OZEL_HAM) {
            class_2248 b = blok("minecraft:" + s[0]);
            // Fallback entries whose block is not registered in this version are dropped.
            if (b != null) m.put(b, Integer.parseInt(s[1], 16));
        }
        cimenBloklari = Set.of(class_2246.field_10219, class_2246.field_10479, class_2246.field_10214,
                class_2246.field_10112, class_2246.field_10313, class_2246.field_10128, class_2246.field_10424);
        yaprakBloklari = Set.of(class_2246.field_10597, class_2246.field_10503, class_2246.field_10335,
                class_2246.field_10098, class_2246.field_10035, class_2246.field_37551);
        // Sunucudan veri gelene dek kullanılan yedek kurallar.
        kurallar = new Kurallar(m, Map.of(), Map.of("minecraft:sparse_jungle", 0x1F8907,
                "minecraft:bamboo_jungle", 0x1F8907, "minecraft:dark_forest", 0x1C7B07,
                "minecraft:jungle", 0x1F8907, "minecraft:mangrove_swamp", 0x6F9623),
                Map.of(), Set.of(class_2246.field_10214, class_2246.field_10112, class_2246.field_10479,
                class_2246.field_10313), 3);
    }

    /**
     * Adı kayıtlı bloğa çözer. Geçersiz ya da kayıtsız adlarda ve havada `null`.
     */
    private static class_2248 blok(String ad) {
        class_2960 id = class_2960.method_12829(ad);
        if (id == null) return null;
        class_2248 b = class_7923.field_41175.method_63535(id);
        // Air is treated as unresolved, so it can never get a rule color or be put in the hidden
        // set.
        return b == null || b == class_2246.field_10124 ? null : b;
    }

    public static Kurallar kurallar() {
        hazirla();
        return kurallar;
    }

    // Biyom adları her seferinde kayıttan aranmasın diye önbelleğe alınır.
    private static final Map<class_1959, String> BIYOM_ADI = new IdentityHashMap<>();

    public static synchronized void sifirla() {
        BIYOM_ADI.clear();
    }

    static synchronized String biyomAdi(class_6880<class_1959> h) {
        // Entries are keyed by biome object identity and kept until sifirla. An unregistered biome
        // is cached as "?".
        return BIYOM_ADI.computeIfAbsent(h.comp_349(),
                b -> h.method_40230().map(k -> k.method_29177().toString()).orElse("?"));
    }

    /** Sunucudan renk kurallarını çeker; ETag varsa `If-None-Match` ile gönderilir. */
    public static void sunucudanYenile() {
        long simdi = System.currentTimeMillis();
        // Önceki istek bitmeden ya da aralık dolmadan yeniden istek atılmaz.
        if (istekte || simdi - sonIstek < YENILEME_ARALIGI_MS) return;
        sonIstek = simdi;
        istekte = true;
        HttpRequest.Builder b = HttpRequest.newBuilder(ADRES)
                .timeout(Duration.ofSeconds(10))
                .header("User-Agent", "HaritaIstemcisi");
        if (etiket != null) b.header("If-None-Match", etiket);
        // istekte is cleared on every outcome, success or failure, so only the interval limits the
        // next request.
        HTTP.sendAsync(b.build(), HttpResponse.BodyHandlers.ofString()).whenComplete((yanit, hata) -> {
            istekte = false;
            // A 304 reply to If-None-Match lands here and keeps the current rules and ETag.
            if (hata != null || yanit == null || yanit.statusCode() != 200) return;
            try {
                // A missing "bloklar" or "gorunmez" field, or a non-numeric value, throws here.
                // The catch then keeps both the old rules and the old ETag.
                kurallar = oku(JsonParser.parseString(yanit.body()).getAsJsonObject());
                etiket = yanit.headers().firstValue("ETag").orElse(null);
            } catch (RuntimeException ignored) {}
        });
    }

    private static Kurallar oku(JsonObject o) {
        // Server rules replace the fallback block map as a whole; OZEL_HAM colors are not merged
        // in. hazirla still runs so that the grass and leaf sets exist.
        hazirla();
        Map<class_2248, Integer> bloklar = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("bloklar").entrySet()) {
            class_2248 b = blok(e.getKey());
            if (b != null) bloklar.put(b, e.getValue().getAsInt());
        }
        JsonObject biyom = o.getAsJsonObject("biyom");
        // Yalnız bu sürümde kayıtlı bloklar kümeye girer.
        Set<class_2248> gorunmez = new HashSet<>();
        for (JsonElement e : o.getAsJsonArray("gorunmez")) {
            class_2248 b = blok(e.getAsString());
            if (b != null) gorunmez.add(b);
        }
        // The blend value is clamped to 0..7 and defaults to 3; for example, 12 becomes 7.
        int karisim = o.has("karisim") ? Math.clamp(o.get("karisim").getAsInt(), 0, 7) : 3;
        return new Kurallar(bloklar, harita(biyom, "cimen"), harita(biyom, "yaprak"), harita(biyom, "su"), gorunmez, karisim);
    }

    private static Map<String, Integer> harita(JsonObject o, String ad) {
        Map<String, Integer> m = new HashMap<>();
        // A missing "biyom" section or key gives an empty map rather than an error.
        if (o != null && o.has(ad)) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(ad).entrySet()) {
            m.put(e.getKey(), e.getValue().getAsInt());
        }
        return m;
    }

    /** Atlanacak bloklar: rengi 0 olanlar ve kuralların `gorunmez` listesindekiler. */
    public static boolean atlanir(class_2680 s, class_1922 seviye, class_2338 p) {
        hazirla();
        // A rule color of 0 also hides a block, just like listing it in gorunmez.
        return harita(s, seviye, p) == 0 || kurallar.gorunmez().contains(s.method_26204());
    }

    /** Bloğun ham düz rengi: kurallarda varsa o, yoksa saf MC. 0 → şeffaf/görünmez. */
    public static int harita(class_2680 s, class_1922 seviye, class_2338 p) {
        hazirla();
        // A rule color always overrides the block's MapColor.
        Integer o = kurallar.bloklar().get(s.method_26204());
        if (o != null) return o;
        return s.method_26205(seviye, p).field_16011;
    }

    /** Blok cam ya da `class_2506` türünden mi. */
    public static boolean cam(class_2680 s) {
        return s.method_26204() == class_2246.field_10033 || s.method_26204() instanceof class_2506;
    }

    /**
     * Çimen ve yaprak bloklarında ızgaradaki biyom rengini döndürür; su renkli
     * bloklarda biyomun su rengini ham renkle karıştırır. Diğer bloklarda renk aynen kalır.
     */
    static int biyomla(int renk, class_2680 s, BiyomIzgarasi iz, int lx, int lz) {
        hazirla();
        class_2248 b = s.method_26204();
        if (cimenBloklari.contains(b)) return iz.cimen(lx, lz);
        if (yaprakBloklari.contains(b)) return iz.yaprak(lx, lz);
        // With t = 0.80 the result is 20% biome water and 80% raw color. For example, water
        // 0x0000FF with raw 0xFFFFFF gives 0xCCCCFF.
        if (b.method_26403() == class_3620.field_16019) return karis(iz.su(lx, lz), renk, 0.80f);
        return renk;
    }

    /** Düz renge kademe gölgesi uygular. */
    public static int kademe(int rgb, int k) {
        // k must be 0, 1 or 2, or the array index throws. For example, 0xFF8040 at step 0 gives
        // 0xB45A2D.
        return golgele(rgb, KADEME[k]);
    }

    /** Düz renge katsayı uygular. */
    public static int golgele(int rgb, float k) {
        int r = (int) (((rgb >> 16) & 0xFF) * k);
        int g = (int) (((rgb >> 8) & 0xFF) * k);
        int b = (int) ((rgb & 0xFF) * k);
        // Math.min caps each channel when k is above 1; for k up to 1 the channels already stay
        // within 255.
        return (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /** İki düz rengi harmanlar; `t` 0 → `a`, 1 → `b`. */
    public static int karis(int a, int b, float t) {
        // Out-of-range t returns the nearer endpoint, masked to 24 bits.
        if (t >= 1f) return b & 0xFFFFFF;
        if (t <= 0f) return a & 0xFFFFFF;
        float u = 1f - t;
        int r = (int) (((a >> 16) & 0xFF) * u + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * u + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * u + (b & 0xFF) * t);
        // For t strictly between 0 and 1 each channel stays within 0..255, so no masking is
        // needed.
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Derinlik ve `tek` değerinden kademe seçer: küçük toplamda açık,
     * büyük toplamda koyu gölge.
     */
    public static int satranc(int derinlik, int rgb, int tek) {
        // Worked values: depth 3, tek 0 gives 0.3, so step 2 (full brightness). Depth 5, tek 1
        // gives 0.7, so step 1. Depth 8, tek 1 gives 1.0, so step 0 (darkest).
        double d = derinlik * 0.1 + tek * 0.2;
        return kademe(rgb, d < 0.5 ? 2 : (d > 0.9 ? 0 : 1));
    }
}
