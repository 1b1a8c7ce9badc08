/*
 * Draws clan land claims and square region frames as a map layer, using data fetched over HTTP.
 * tik starts at most one asynchronous request per minute. The request is sent only while etkin
 * holds, and it sends the last ETag so an unchanged response can be skipped. oku parses a response
 * into new lists and a map, then swaps them in by assigning volatile fields, so the drawing and
 * lookup methods read whole snapshots. klanBul, klanBilgisi and klanAdi answer queries from the
 * same data. ciz fills each visible claimed chunk, outlines its edges that face another clan or no
 * claim, and draws the region frames.
 */
package com.brasazo.maymunyamap.harita;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.joml.Matrix3x2fStack;

/**
 * Klan arsaları katmanı (yalnız Survival + Overworld). Arsa verisi sunucudan
 * belirli aralıklarla çekilir; ETag ile değişmemiş veri yeniden indirilmez.
 *
 * Renkler sunucunun verdiği klan renginden gelir. Kendi klanın ve bölge
 * halkaları ayrı vurgulanır.
 */
public final class Arsalar implements HaritaCizici.Katman {
    /**
     * The address can be overridden with the maymunyamap.arsalar system property; it is read once
     * when the class loads.
     */
    private static final URI ADRES = URI.create(System.getProperty("maymunyamap.arsalar", "https://ornek-sunucu.example/api/harita/arsalar"));
    /**
     * Minimum gap between two requests, in milliseconds.
     */
    private static final long ARALIK_MS = 60_000;

    /**
     * n is the chunk count as reported by the server, not counted from the claims map. Member
     * names are stored lower-cased with the root locale to match benimKlanim.
     */
    private static final class Klan {
        final String ad; final int renk; final int n; final java.util.Set<String> uyeler;
        Klan(String ad, int renk, int n, java.util.Set<String> uyeler) {
            this.ad = ad; this.renk = renk; this.n = n; this.uyeler = uyeler;
        }
    }

    /**
     * A region frame centred on chunk (0, 0); yaricap is measured in chunks.
     */
    private static final class Bolge {
        final String ad; final int yaricap;
        Bolge(String ad, int yaricap) { this.ad = ad; this.yaricap = yaricap; }
    }

    private final HttpClient istemci = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
    /** chunk anahtarı (cx,cz) → klan indeksi. Tek referans ataması → iş parçacığı güvenli. */
    private volatile Map<Long, Integer> arsalar = Map.of();
    private volatile List<Klan> klanlar = List.of();
    private volatile List<Bolge> bolgeler = List.of();
    /**
     * ETag of the last response that parsed; it stays unchanged after 304 or failed responses.
     */
    private volatile String etiket;
    /**
     * Set while a request is in flight so tik never starts a second one; it is cleared on the HTTP
     * completion thread.
     */
    private volatile boolean istekte;
    /**
     * Time of the last request start; zero lets the next tik send at once.
     */
    private long sonIstek;
    private volatile boolean onbellekAtla;

    /**
     * The layer is active only when the setting is on, the sub-server is "survival" and the
     * dimension is the overworld. The dimension being drawn wins over the player's own one.
     */
    public boolean etkin() {
        Durum d = MaymunyaMap.durum();
        // çizilen boyut varsa onu, yoksa oyuncunun boyutunu kullan
        String b = HaritaCizici.cizilenBoyut != null ? HaritaCizici.cizilenBoyut : d.boyut;
        return d.ayar.arsalar && "survival".equals(d.altSunucu) && "minecraft:overworld".equals(b);
    }

    /** Bir sonraki tikte beklemeden ve önbelleği atlayarak iste. */
    public void hemenYenile() { sonIstek = 0; onbellekAtla = true; }

    /**
     * sonIstek is set before sending, so a failed request also waits a full interval before the
     * next try.
     */
    public void tik() {
        long simdi = System.currentTimeMillis();
        if (!etkin() || istekte || simdi - sonIstek < ARALIK_MS) return;
        sonIstek = simdi; istekte = true;
        // ?t= adresi benzersiz yaparak aradaki önbellekleri atlatır
        java.net.URI adres = onbellekAtla ? java.net.URI.create(ADRES + "?t=" + simdi) : ADRES;
        onbellekAtla = false;
        var b = HttpRequest.newBuilder(adres).timeout(Duration.ofSeconds(10))
            .header("User-Agent", "MaymunyaMap");
        // Even with the cache-bypass query the ETag is still sent, so an unchanged dataset can
        // still answer 304.
        if (etiket != null) b.header("If-None-Match", etiket);

        // The callback runs off the calling thread, which is why the shared fields it writes are
        // volatile.
        istemci.sendAsync(b.build(), HttpResponse.BodyHandlers.ofString()).whenComplete((yanit, hata) -> {
            istekte = false;
            if (hata != null || yanit == null) return; // sonraki aralıkta yeniden dener
            if (yanit.statusCode() == 304) return;     // değişiklik yok
            if (yanit.statusCode() != 200) return;
            try {
                oku(JsonParser.parseString(yanit.body()).getAsJsonObject());
                // The ETag is stored only after oku succeeds, so a response that fails to parse is
                // fetched again next time.
                etiket = yanit.headers().firstValue("ETag").orElse(null);
            } catch (RuntimeException ignored) { /* bozuk yanıt: eski veri kalsın */ }
        });
    }

    /**
     * A missing "klanlar" or "arsalar" array or field makes this throw, and tik's catch then keeps
     * the previous data. "bolgeler", "renk", "n" and "uyeler" are optional.
     */
    private void oku(JsonObject o) {
        List<Klan> klanListe = new ArrayList<>();
        for (var el : o.getAsJsonArray("klanlar")) {
            JsonObject kl = el.getAsJsonObject();
            java.util.Set<String> uyeler = new java.util.HashSet<>();
            if (kl.has("uyeler"))
                for (var uel : kl.getAsJsonArray("uyeler")) uyeler.add(uel.getAsString().toLowerCase(Locale.ROOT));
            klanListe.add(new Klan(kl.get("ad").getAsString(),
                kl.has("renk") ? kl.get("renk").getAsInt() : 0xF5A04F,
                kl.has("n") ? kl.get("n").getAsInt() : 0, uyeler));
        }
        Map<Long, Integer> map = new HashMap<>();
        for (var el : o.getAsJsonArray("arsalar")) {
            JsonArray dizi = el.getAsJsonArray(); // [cx, cz, klanIndeksi]
            map.put(HaritaDeposu.anahtar(dizi.get(0).getAsInt(), dizi.get(1).getAsInt()), dizi.get(2).getAsInt());
        }
        List<Bolge> bolgeListe = new ArrayList<>();
        if (o.has("bolgeler"))
            for (var el : o.getAsJsonArray("bolgeler")) {
                JsonObject b = el.getAsJsonObject();
                bolgeListe.add(new Bolge(b.get("ad").getAsString(), b.get("yaricap").getAsInt()));
            }
        // New collections are built completely before being published, so readers never see a
        // half-filled map.
        klanlar = klanListe;
        bolgeler = bolgeListe;
        arsalar = map;
    }

    /**
     * Adı sorguyu içeren ilk klanın arsalarının ortalama merkezi (blok koordinatı).
     * Döner: {x, z, klanAdı} ya da null.
     */
    public Object[] klanBul(String sorgu) {
        // Clan name and query are both lower-cased with the Turkish locale, so dotted and dotless
        // i compare as the game's Turkish text expects.
        if (!etkin() || sorgu.isBlank()) return null;
        String ara = sorgu.toLowerCase(Locale.forLanguageTag("tr"));
        List<Klan> klanListe = klanlar;
        for (int i = 0; i < klanListe.size(); i++) {
            if (!klanListe.get(i).ad.toLowerCase(Locale.forLanguageTag("tr")).contains(ara)) continue;
            long tx = 0, tz = 0; int n = 0;
            for (var giris : arsalar.entrySet()) {
                if (giris.getValue() != i) continue;
                long anahtar = giris.getKey();
                // The key is read as cx in the high 32 bits and cz in the low 32 bits.
                tx += (int) (anahtar >> 32); tz += (int) anahtar; n++;
            }
            // A matching clan with no claims is passed over and the search goes on to later clans.
            if (n == 0) continue;
            // The chunk average is turned into the block centre of that chunk. For claims at cx 2
            // and 3, tx=5 and n=2, so x = 5*16/2 + 8 = 48.
            return new Object[]{(int) (tx * 16 / n + 8), (int) (tz * 16 / n + 8), klanListe.get(i).ad};
        }
        return null;
    }

    /** Oyuncunun üyesi olduğu klanın indeksi; yoksa -1. */
    private int benimKlanim() {
        // Finds membership by the player's lower-cased name; if the player is in several lists,
        // the first clan wins.
        class_746 oyuncu = class_310.method_1551().field_1724;
        if (oyuncu == null) return -1;
        String ben = oyuncu.method_5477().getString().toLowerCase(Locale.ROOT);
        List<Klan> klanListe = klanlar;
        for (int i = 0; i < klanListe.size(); i++) {
            if (klanListe.get(i).uyeler.contains(ben)) return i;
        }
        return -1;
    }

    /** Bir chunk klan arsasıysa bilgi satırı: "Ad · 24 chunk". Değilse null. */
    public String klanBilgisi(int bx, int bz) {
        if (!etkin()) return null;
        // Block coordinates are shifted right by 4 to get the chunk, which also floors negatives
        // correctly (-1 becomes chunk -1).
        Integer i = arsalar.get(HaritaDeposu.anahtar(bx >> 4, bz >> 4));
        List<Klan> klanListe = klanlar;
        if (i == null || i >= klanListe.size()) return null;
        Klan kl = klanListe.get(i);
        // benimKlanim scans every clan's member set on each call.
        boolean benim = i == benimKlanim();
        return kl.ad + " · " + kl.n + " chunk" + (benim ? " ★" : "");
    }

    /** Blok konumundaki arsanın klan adı; arsa değilse null. */
    public String klanAdi(int bx, int bz) {
        if (!etkin()) return null;
        Integer i = arsalar.get(HaritaDeposu.anahtar(bx >> 4, bz >> 4));
        List<Klan> klanListe = klanlar;
        return (i == null || i >= klanListe.size()) ? null : klanListe.get(i).ad;
    }

    @Override
    public void ciz(class_332 c, int x0, int z0, int x1, int z1, float blokBasinaPiksel) {
        if (!etkin()) return;
        Map<Long, Integer> harita = arsalar;
        List<Klan> klanListe = klanlar;
        // Chunk bounds of the visible block rectangle; both ends are inclusive.
        int minCx = x0 >> 4, maxCx = x1 >> 4, minCz = z0 >> 4, maxCz = z1 >> 4;
        // Line thickness in blocks, chosen to stay about one pixel wide. At 0.25 pixels per block
        // k=4; at 2 pixels per block round(0.5)=1, and max keeps it at least 1.
        int k = Math.max(1, Math.round(1f / blokBasinaPiksel));
        int benim = benimKlanim();

        // All claims are scanned and filtered by the visible chunk bounds, so the cost grows with
        // the total claim count, not the view size.
        for (var giris : harita.entrySet()) {
            int cx = (int) (giris.getKey() >> 32), cz = (int) (long) giris.getKey();
            if (cx < minCx || cx > maxCx || cz < minCz || cz > maxCz) continue;
            int klanNo = giris.getValue();
            // An index past the clan list still draws, using the fallback colour.
            int renk = klanNo < klanListe.size() ? klanListe.get(klanNo).renk : 0xF5A04F;
            int bx = cx << 4, bz = cz << 4;
            boolean kendi = klanNo == benim;

            // arsa dolgusu: klan renginde; kendi klanın daha opak, diğerleri daha şeffaf
            c.method_25294(bx, bz, bx + 16, bz + 16, (kendi ? 0x80000000 : 0x55000000) | renk);

            // sınır: yalnız aynı klana ait olmayan komşu kenarlarına; kendi klanın beyaz ve iki kat kalın
            int sinir = kendi ? 0xFFFFFFFF : (0xDD000000 | renk);
            // The own clan's border is twice as thick, capped at 16 so it never exceeds a chunk.
            // At k=8 it fills the whole chunk.
            int kal = kendi ? Math.min(16, k * 2) : k;
            // kuzey (−z)
            if (!ayni(harita, cx, cz - 1, klanNo)) c.method_25294(bx, bz, bx + 16, bz + kal, sinir);
            if (!ayni(harita, cx, cz + 1, klanNo)) c.method_25294(bx, bz + 16 - kal, bx + 16, bz + 16, sinir);
            if (!ayni(harita, cx - 1, cz, klanNo)) c.method_25294(bx, bz, bx + kal, bz + 16, sinir);
            if (!ayni(harita, cx + 1, cz, klanNo)) c.method_25294(bx + 16 - kal, bz, bx + 16, bz + 16, sinir);
        }

        // Bölgeler merkez chunk çevresinde kare çerçeve olarak çizilir
        if (MaymunyaMap.durum().ayar.bolgeHalkalari) {
            for (Bolge b : bolgeler) {
                // The frame covers chunks -r..r around the origin. For yaricap 2, ic=-32 and
                // dis=48, which spans blocks -32 to 47.
                int ic = -b.yaricap * 16, dis = (b.yaricap + 1) * 16;
                int cerceve = 0x88FFFFFF;
                c.method_25294(ic, ic, dis, ic + k, cerceve);
                c.method_25294(ic, dis - k, dis, dis, cerceve);
                c.method_25294(ic, ic, ic + k, dis, cerceve);
                c.method_25294(dis - k, ic, dis, dis, cerceve);
                if (HaritaCizici.buyuk) { // ad etiketi yalnız büyük haritada
                    Matrix3x2fStack ps = c.method_51448(); ps.pushMatrix();
                    ps.translate(ic + 2 * k, ic + 2 * k);
                    // Drawing is in block units, so scaling by 1/blokBasinaPiksel brings the label
                    // back to normal text size. Zero or negative scales fall back to 1 to avoid
                    // dividing by zero.
                    ps.scale(blokBasinaPiksel > 0 ? 1 / blokBasinaPiksel : 1, blokBasinaPiksel > 0 ? 1 / blokBasinaPiksel : 1);
                    class_327 yaz = class_310.method_1551().field_1772;
                    c.method_25294(-1, -1, yaz.method_1727(b.ad) + 1, 9, 0x90000000);
                    c.method_25303(yaz, b.ad, 0, 0, 0xFFFFFFFF);
                    ps.popMatrix();
                }
            }
        }
    }

    /**
     * Unboxes both sides before comparing, so equal indexes match even when they are different
     * Integer objects.
     */
    private static boolean ayni(Map<Long, Integer> harita, int cx, int cz, int klan) {
        Integer diger = harita.get(HaritaDeposu.anahtar(cx, cz));
        return diger != null && diger == klan;
    }
}
