package com.brasazo.maymunyamap.arayuz;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Nokta dışa/içe aktarımı: JSON ve Xaero waypoint satırları
 * ({@code waypoint:ad:simge:x:y:z:renk:...}).
 */
public final class NoktaAktarim {

    private NoktaAktarim() {}

    private static Path kok() {
        return FabricLoader.getInstance().getGameDir().resolve("maymunyamap");
    }

    /** Noktaları timestamp'li JSON'a dışa aktarır; dönüş dosyanın oyun dizinine göre göreli yolu. */
    public static String disaAktar(Durum d) {
        // Returns null with no server, and also when writing fails.
        if (d.sunucu == null) return null;
        try {
            Path k = kok().resolve("disa-aktarim");
            Files.createDirectories(k);
            // Each run of characters outside the allowed set becomes one "_", so "a:b/c" becomes
            // "a_b_c".
            String ad = "noktalar-" + d.anahtar().replaceAll("[^A-Za-z0-9._-]+", "_") + "-"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".json";
            Files.writeString(k.resolve(ad), Durum.GSON.toJson(d.noktalar), StandardCharsets.UTF_8);
            return "maymunyamap/disa-aktarim/" + ad;
        } catch (IOException e) {
            MaymunyaMap.gunluk("Noktalar disa aktarilamadi", e);
            return null;
        }
    }

    /**
     * maymunyamap/ice-aktar/ içindeki JSON ve Xaero dosyalarını okur; adı, konumu
     * ve boyutu mevcut bir noktayla tutmayanları ekler; biten dosya alindi/ altına taşınır.
     * Dönüş: eklenen sayı.
     */
    public static int iceAktar(Durum d) {
        Path k = kok().resolve("ice-aktar");
        if (!Files.isDirectory(k)) {
            // İlk kullanımda kullanıcı ne yapacağını bilsin diye klasörü biz açalım.
            try { Files.createDirectories(k); } catch (IOException ignored) {}
            // The caller must tell -1 apart from 0, which means nothing was added.
            return -1; // özel anlamlı sayı: klasör yok, aktarılacak dosya da yok
        }
        int eklenen = 0;
        List<Path> dosyalar;
        try (Stream<Path> s = Files.list(k)) {
            // Only regular files are read, so the alindi folder inside is never imported.
            dosyalar = s.filter(Files::isRegularFile).toList();
        } catch (IOException e) {
            return 0;
        }
        for (Path p : dosyalar) {
            List<Durum.Nokta> l = new ArrayList<>();
            try {
                String metin = Files.readString(p, StandardCharsets.UTF_8);
                String ad = p.getFileName().toString().toLowerCase(Locale.ROOT);
                if (ad.endsWith(".json")) json(JsonParser.parseString(metin), d, l);
                else xaero(metin, ad, d, l);
            } catch (IOException | RuntimeException e) {
                MaymunyaMap.gunluk("Ice aktarilamadi: " + p.getFileName(), e);
                // A file that fails to parse is not moved, so it is retried on the next import.
                continue;
            }
            for (Durum.Nokta n : l) {
                // Matching ignores colour, group and icon. Points already added from the same file
                // count too, so repeats within one file are dropped.
                boolean var = d.noktalar.stream().anyMatch(x ->
                    x.x() == n.x() && x.y() == n.y() && x.z() == n.z()
                        && x.boyut().equals(n.boyut()) && x.ad().equals(n.ad()));
                if (!var) { d.noktalar.add(n); eklenen++; }
            }
            try { // aynı dosya tekrar alınmasın
                Path alindi = k.resolve("alindi");
                Files.createDirectories(alindi);
                // A same-named earlier file in alindi is replaced. If the move fails, a re-import
                // adds nothing new because of the duplicate check.
                Files.move(p, alindi.resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {}
        }
        // Saved only when something was actually added.
        if (eklenen > 0) d.noktalariYaz();
        return eklenen;
    }

    /**
     * Düz diziyi, {"waypoints":[...]} sarmalını veya tek nesneyi okur. Nesne,
     * adı ("ad" ya da "name") ve x/z koordinatı varsa nokta olarak eklenir.
     */
    private static void json(JsonElement e, Durum d, List<Durum.Nokta> l) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) json(x, d, l);
            return;
        }
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        // A "waypoints" key wins, and the other fields of that object are ignored.
        if (o.has("waypoints")) { json(o.get("waypoints"), d, l); return; }
        String ad = o.has("ad") ? o.get("ad").getAsString() : o.has("name") ? o.get("name").getAsString() : null;
        // Adı ya da x/z'si olmayan nesne nokta sayılmaz.
        if (ad == null || !o.has("x") || !o.has("z")) return;
        String boyut = o.has("boyut") ? o.get("boyut").getAsString() : d.boyut;
        // Precedence: first entry of a non-empty "dimensions", else "dimension", else "boyut",
        // else the current dimension, else overworld. An empty "dimensions" array skips
        // "dimension".
        if (o.has("dimensions") && o.get("dimensions").isJsonArray()) {
            JsonArray a = o.getAsJsonArray("dimensions");
            if (!a.isEmpty()) boyut = a.get(0).getAsString();
        } else if (o.has("dimension")) {
            boyut = o.get("dimension").getAsString();
        }
        // The palette fallback cycles by the number of points gathered so far from this file.
        int renk = o.has("renk") ? o.get("renk").getAsInt()
            : o.has("color") ? o.get("color").getAsInt() & 0xFFFFFF // üst byte (alfa) atılır
            : MaymunyaMap.RENKLER[l.size() % MaymunyaMap.RENKLER.length];
        // A field of the wrong JSON type throws, and the whole file is skipped by the caller. y
        // defaults to 64.
        l.add(new Durum.Nokta(ad, o.get("x").getAsInt(),
            o.has("y") ? o.get("y").getAsInt() : 64, o.get("z").getAsInt(),
            renk, boyut == null ? "minecraft:overworld" : boyut, false, false,
            o.has("grup") ? o.get("grup").getAsString() : "",
            o.has("simge") ? o.get("simge").getAsString() : ""));
    }

    // Xaero satırı: waypoint:ad:simge:x:y:z:renk:... ; boyut dosya adından çıkarılır
    private static void xaero(String metin, String dosya, Durum d, List<Durum.Nokta> l) {
        // The file name is already lower-cased. "dim%-1" is checked before "dim%1"; "end" counts
        // only as a word of its own, so "legend" stays in the overworld.
        String boyut = dosya.contains("dim%-1") || dosya.contains("nether") ? "minecraft:the_nether"
            : dosya.contains("dim%1") || dosya.matches("(?s)(.*[^a-z])?end([^a-z].*)?") ? "minecraft:the_end"
            : d.boyut == null ? "minecraft:overworld" : d.boyut;
        int[] renkler = {0, 170, 43520, 43690, 11141120, 11141290, 16755200, 11184810,
            5592405, 5592575, 5635925, 5636095, 16733525, 16733695, 16777045, 16777215};
        // Any line-break style is accepted. A bad number drops only its own line, not the file.
        for (String satir : metin.split("\\R")) {
            if (!satir.startsWith("waypoint:")) continue;
            String[] p = satir.split(":");
            if (p.length < 7) continue;
            try {
                // A "~" height becomes 64.
                int y = p[4].equals("~") ? 64 : Integer.parseInt(p[4]);
                int r = Integer.parseInt(p[6]);
                // ":" is the field separator, so "§§" in the name is turned back into ":".
                // floorMod maps any index into 0..15, e.g. -1 gives 15 and 17 gives 1.
                l.add(new Durum.Nokta(p[1].replace("§§", ":"), Integer.parseInt(p[3]), y,
                    Integer.parseInt(p[5]), renkler[Math.floorMod(r, 16)], boyut,
                    false, false, "Xaero", ""));
            } catch (NumberFormatException ignored) {} // tanınmayan biçim — sessizce atla
        }
    }
}
