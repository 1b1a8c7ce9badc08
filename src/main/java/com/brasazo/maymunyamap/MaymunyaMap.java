/*
 * Client entry point that registers key bindings, three HUD elements, a server-to-client payload
 * receiver, and connection, chunk and tick listeners, all of which share the single static Durum
 * created at start. Payloads with an "olay" field either refresh ARSALAR at once (for "arsa") or
 * go to Durum as team events. Other payloads set the sub-server context and then the server
 * settings. Each tick advances Durum, feeds the chunk scanner, re-queues nearby chunks, saves the
 * store periodically, drops death and bed waypoints when those states begin, and acts on key
 * presses.
 */
package com.brasazo.maymunyamap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasazo.maymunyamap.arayuz.AyarEkrani;
import com.brasazo.maymunyamap.arayuz.BuyukKatman;
import com.brasazo.maymunyamap.arayuz.Cizim;
import com.brasazo.maymunyamap.arayuz.DunyaHaritasi;
import com.brasazo.maymunyamap.arayuz.Dunyada;
import com.brasazo.maymunyamap.arayuz.Katmanlar;
import com.brasazo.maymunyamap.arayuz.KucukHarita;
import com.brasazo.maymunyamap.arayuz.SohbetKoordinati;
import com.brasazo.maymunyamap.harita.Arsalar;
import com.brasazo.maymunyamap.harita.HaritaCizici;
import com.brasazo.maymunyamap.harita.HaritaDeposu;
import com.brasazo.maymunyamap.harita.Renk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1923;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Istemci ucu: tarayici, minimap HUD'u, tuslar, gezgincin noktalari. */
public final class MaymunyaMap implements ClientModInitializer {

    /**
     * Serves both as the namespace of every identifier registered here and as the folder name
     * under the game directory that holds gunluk.txt.
     */
    public static final String KIMLIK = "maymunyamap";
    public static final Logger LOG = LoggerFactory.getLogger("MaymunyaMap");
    /** Yonetici haritasi yuklendiyse onun durum metnini verir. */
    public static volatile Supplier<String> yoneticiDurumu;

    /** Uzak oyuncu ozeti. */
    public record UzakOyuncu(String ad, String sunucu, String dunya, int x, int y, int z) {}

    /**
     * Volatile so that a supplier assigned from another thread is visible to readers; it stays
     * null until something assigns it.
     */
    public static volatile Supplier<List<UzakOyuncu>> yoneticiOyunculari;

    /** Yeni noktalara sirayla verilen renkler. */
    public static final int[] RENKLER = {
            0xF5A04F, 0x55FFFF, 0x55FF55, 0xFF5555, 0xFFFF55, 0xFF55FF, 0x5555FF, 0xFFFFFF };

    /**
     * All seven keys share this category, whose identifier is "maymunyamap:genel".
     */
    private static final class_304.class_11900 KATEGORI =
            class_304.class_11900.method_74698(class_2960.method_60655(KIMLIK, "genel"));
    public static final class_304 HARITA_TUSU =
            new class_304("key.maymunyamap.harita", GLFW.GLFW_KEY_M, KATEGORI);
    public static final class_304 KUCUK_TUSU =
            new class_304("key.maymunyamap.kucuk", GLFW.GLFW_KEY_N, KATEGORI);
    public static final class_304 NOKTA_TUSU =
            new class_304("key.maymunyamap.nokta", GLFW.GLFW_KEY_B, KATEGORI);
    public static final class_304 KATMAN_TUSU =
            new class_304("key.maymunyamap.katman", GLFW.GLFW_KEY_J, KATEGORI);
    public static final class_304 AYAR_TUSU =
            new class_304("key.maymunyamap.ayar", GLFW.GLFW_KEY_O, KATEGORI);
    public static final class_304 YAKIN_TUSU =
            new class_304("key.maymunyamap.yakin", GLFW.GLFW_KEY_EQUAL, KATEGORI);
    public static final class_304 UZAK_TUSU =
            new class_304("key.maymunyamap.uzak", GLFW.GLFW_KEY_MINUS, KATEGORI);

    /**
     * The same instance is added to HaritaCizici.KATMANLAR during init, ticked every client tick,
     * and refreshed directly by "arsa" payloads.
     */
    public static final Arsalar ARSALAR = new Arsalar();
    /**
     * Null until onInitializeClient runs, so durum() and ayarDegisti must not be used before then.
     */
    private static Durum durum;

    /** Uyari gunlugu; dosya 1 MiB'i gecince silinip yeniden baslar. */
    public static synchronized void gunluk(String mesaj, Throwable hata) {
        LOG.warn(mesaj, hata);
        try {
            var p = FabricLoader.getInstance().getGameDir().resolve(KIMLIK).resolve("gunluk.txt");
            Files.createDirectories(p.getParent());
            // The size is checked before appending, so the file can grow one line past 1,048,576
            // bytes before the next call deletes it.
            if (Files.isRegularFile(p) && Files.size(p) > 1024 * 1024) Files.delete(p);
            // Each line holds the local time with nanoseconds cleared, the message, and " :: "
            // plus the throwable's toString when one is given; IOExceptions are swallowed, so
            // logging never throws into the caller.
            String satir = LocalDateTime.now().withNano(0) + " " + mesaj
                    + (hata == null ? "" : " :: " + hata) + System.lineSeparator();
            Files.writeString(p, satir, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {}
    }

    /**
     * Returns the last satir lines joined with "\n". For example, a 500-line file with satir 20
     * gives subList(480, 500), and satir larger than the file gives the whole file; a missing or
     * unreadable file gives "".
     */
    public static String gunlukSonu(int satir) {
        try {
            var p = FabricLoader.getInstance().getGameDir().resolve(KIMLIK).resolve("gunluk.txt");
            if (!Files.isRegularFile(p)) return "";
            var satirlar = Files.readAllLines(p, StandardCharsets.UTF_8);
            return String.join("\n", satirlar.subList(Math.max(0, satirlar.size() - satir),
                    satirlar.size()));
        } catch (IOException e) { return ""; }
    }

    public static Durum durum() {
        return durum;
    }

    @Override
    public void onInitializeClient() {
        // Created first because every listener registered below dereferences durum.
        durum = new Durum();
        for (class_304 tus : new class_304[] {HARITA_TUSU, KUCUK_TUSU, NOKTA_TUSU,
                AYAR_TUSU, YAKIN_TUSU, UZAK_TUSU, KATMAN_TUSU})
            KeyBindingHelper.registerKeyBinding(tus);

        // Attached before the vanilla chat element, so chat is drawn after these three overlays.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                class_2960.method_60655(KIMLIK, "kucuk_harita"), new KucukHarita());
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                class_2960.method_60655(KIMLIK, "dunyada"), new Dunyada());
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                class_2960.method_60655(KIMLIK, "buyuk_katman"), new BuyukKatman());
        Katmanlar.kaydet();
        SohbetKoordinati.kaydet();

        // The payload type must be registered before a receiver for it can be attached.
        PayloadTypeRegistry.playS2C().register(HaritaYuku.TUR, HaritaYuku.KOD);
        // Malformed JSON or a non-object root throws a RuntimeException, and the payload is then
        // dropped silently; Durum updates are deferred through client().execute.
        ClientPlayNetworking.registerGlobalReceiver(HaritaYuku.TUR, (yuk, baglam) -> {
            try {
                JsonObject nesne = JsonParser.parseString(yuk.json()).getAsJsonObject();
                if (nesne.has("olay")) {
                    String olay = nesne.get("olay").getAsString();
                    if ("arsa".equals(olay)) { ARSALAR.hemenYenile(); return; }
                    baglam.client().execute(() -> durum.takimOlayi(nesne));
                    return;
                }
                // Read before the lambda so the queued task captures a fixed value, which is null
                // when the field is absent.
                String alt = nesne.has("sunucu") ? nesne.get("sunucu").getAsString() : null;
                baglam.client().execute(() -> {
                    // Both calls run in one queued task, so the context is set before the settings
                    // are applied.
                    durum.baglam(alt);
                    durum.sunucuAyarlari(nesne);
                });
            } catch (RuntimeException ignored) {}
        });
        ClientPlayConnectionEvents.JOIN.register((dinleyici, gonderici, mc)
                -> mc.execute(() -> {
                    Renk.sifirla();
                    durum.katildi(mc);
                    SurumBildirimi.denetle();
                }));
        ClientPlayConnectionEvents.DISCONNECT.register((dinleyici, mc)
                -> mc.execute(durum::ayrildi));
        // Every chunk that loads is queued for scanning; the tick handler adds the area around the
        // player on top of this.
        ClientChunkEvents.CHUNK_LOAD.register((seviye, chunk)
                -> durum.tarayici.ekle(chunk.method_12004()));
        ClientTickEvents.END_CLIENT_TICK.register(this::tik);
        HaritaCizici.KATMANLAR.add(ARSALAR);
        // Starts the optional admin map by reflection; a missing class is ignored, but any other
        // reflective failure escapes init as an IllegalStateException.
        Yonetici.yukle();
    }

    private int tik;
    /**
     * The previous tick's dead and sleeping states, so waypoints are created only on the tick a
     * state begins.
     */
    private boolean olu, uyudu;
    /**
     * Static, so the old-data notice appears at most once per game session.
     */
    private static boolean eskiBildirildi;

    private void tik(class_310 mc) {
        // Runs even with no player or world; everything after the guard needs a player, a world
        // and a store.
        durum.tik(mc);
        class_746 oy = mc.field_1724;
        if (oy == null || mc.field_1687 == null || durum.depo == null) return;

        // Only runs when a sub-server name has arrived from a payload.
        if (durum.altSunucu != null) Renk.sunucudanYenile();
        durum.tarayici.isle(mc.field_1687, durum.depo, oy.method_31478(), durum.dilim);
        ARSALAR.tik();
        // The flag is cleared every time it is seen, even after the notice has already been shown.
        if (HaritaDeposu.eskiSilindi) {
            HaritaDeposu.eskiSilindi = false;
            if (!eskiBildirildi) {                         // oyun boyunca bir kez
                eskiBildirildi = true;
                oy.method_7353(Cizim.t("eskiVeri"), false);
            }
        }
        // Incremented after the guard, so the 10- and 1200-tick periods count only ticks spent in
        // a world.
        tik++;

        // Her 10 tikte oyuncunun cevresindeki 3x3 chunk'i yeniden taramaya ekle.
        if (tik % 10 == 0) {
            // For example, a player in chunk (5, -3) queues x 4..6 by z -4..-2, nine positions in
            // total.
            class_1923 kok = oy.method_31476();
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    durum.tarayici.ekle(new class_1923(kok.field_9181 + dx, kok.field_9180 + dz));
        }
        if (tik % 1200 == 0) durum.depo.hepsiniKaydet();   // ~60sn'de bir diske

        olumNoktasi(oy);

        // Ilk baslayista kisa tanitim.
        if (!durum.ayar.tanitildi) {
            // Saved right away so the three intro messages appear only once across sessions.
            durum.ayar.tanitildi = true;
            durum.ayarYaz();
            oy.method_7353(Cizim.t("ilk"), false);
            oy.method_7353(Cizim.t("ilk2"), false);
            oy.method_7353(Cizim.t("ilk3"), false);
        }

        while (HARITA_TUSU.method_1436()) mc.method_29970(new DunyaHaritasi());
        while (KATMAN_TUSU.method_1436()) BuyukKatman.acik = !BuyukKatman.acik;
        // Each while loop repeats its action for as long as method_1436 returns true.
        while (KUCUK_TUSU.method_1436()) {
            durum.ayar.kucukHarita = !durum.ayar.kucukHarita;
            durum.ayarYaz();
        }
        while (YAKIN_TUSU.method_1436()) {
            // Halving and doubling clamp the scale to 0.125..8; from 1, three presses each way
            // reach 0.125 and 8, and further presses leave it unchanged.
            durum.ayar.kucukOlcek = Math.max(0.125f, durum.ayar.kucukOlcek / 2f);
            durum.ayarYaz();
        }
        while (UZAK_TUSU.method_1436()) {
            durum.ayar.kucukOlcek = Math.min(8f, durum.ayar.kucukOlcek * 2f);
            durum.ayarYaz();
        }
        while (AYAR_TUSU.method_1436()) mc.method_29970(new AyarEkrani(null));
        while (NOKTA_TUSU.method_1436()) {
            // The size is read before add runs, so with 8 existing waypoints the name uses 9 and
            // the colour wraps to RENKLER[0]. Death and bed waypoints count toward this total too.
            String ad = Cizim.t("nokta.varsayilanAd", durum.noktalar.size() + 1).getString();
            durum.noktalar.add(new Durum.Nokta(ad, oy.method_31477(), oy.method_31478(), oy.method_31479(),
                    RENKLER[durum.noktalar.size() % RENKLER.length], durum.boyut, false, false));
            durum.noktalariYaz();
            oy.method_7353(Cizim.t("nokta.eklendi", ad), true);
        }
    }

    /** Ayarlari yazar ve haritayi yeni ayarlarla yeniden boyatir. */
    public static void ayarDegisti() {
        // Marking every tile dirty is skipped when no store is loaded, though the settings are
        // still written.
        durum.ayarYaz();
        // Gorunen kareler yeni ayarla yeniden boyansin.
        if (durum.depo != null) durum.depo.hepsiniKirlet();
    }

    private void olumNoktasi(class_746 oy) {
        boolean simdi = oy.method_29504();
        int sayi = durum.ayar.olumNoktasiSayisi;
        // A limit of 0 disables death waypoints; otherwise a waypoint is created only on the tick
        // the player becomes dead.
        if (simdi && !olu && sayi > 0) {
            var olumler = new ArrayList<>(durum.noktalar.stream()
                    .filter(Durum.Nokta::olum).toList());
            // With a limit of 3 and three existing death waypoints, the first one in list order is
            // removed, and adding the new one brings the count back to 3.
            while (olumler.size() >= sayi)            // sinir asilmasin; en eskiler gider
                durum.noktalar.remove(olumler.remove(0));
            Durum.Nokta nk = new Durum.Nokta(
                    Cizim.t("nokta.olum", LocalTime.now()
                            .format(DateTimeFormatter.ofPattern("HH:mm"))).getString(),
                    oy.method_31477(), oy.method_31478(), oy.method_31479(), 0xFF5555, durum.boyut, true, false,
                    "", "tehlike");
            durum.noktalar.add(nk);
            // Records the death time keyed by the new Nokta record.
            durum.olumAnlari.put(nk, System.currentTimeMillis());
            if (durum.ayar.olumTakip) durum.hedef = nk;   // son olum noktasi hedef olur
            durum.noktalariYaz();
        }
        // Updated on every call, so respawning re-arms the check for the next death.
        olu = simdi;

        // Yatakta uyunca nokta birakilir; ayni boyuttaki eski yatak noktasi atilir.
        boolean uyuyor = oy.method_6113();
        if (uyuyor && !uyudu && durum.ayar.yatakNoktasi) {
            String ad = Cizim.t("nokta.yatak").getString();
            // Only a waypoint with the "yatak" icon, the current localized bed name and the same
            // dimension is replaced, so a renamed bed waypoint is kept.
            durum.noktalar.removeIf(x -> x.simge().equals("yatak") && x.ad().equals(ad)
                    && x.boyut().equals(durum.boyut));
            durum.noktalar.add(new Durum.Nokta(ad, oy.method_31477(), oy.method_31478(), oy.method_31479(),
                    0xC080FF, durum.boyut, false, false, "", "yatak"));
            durum.noktalariYaz();
            oy.method_7353(Cizim.t("nokta.eklendi", ad), true);
        }
        uyudu = uyuyor;
    }
}
