/*
 * Turns coordinates seen in incoming game and chat messages into a clickable line that adds a map
 * point or focuses the world map. Each message goes through incele, which asks bul for the first
 * location, cleans the name and prints a line with two buttons. Each button runs one of the two
 * client commands registered in kaydet. The add command calls ekle, which appends a point to the
 * shared Durum and writes the points. The show command hands a block centre to DunyaHaritasi.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * Sohbette geçen koordinatları algılar: "[MaymunyaMap] Ad: x, y, z" satırları,
 * Xaero'nun / Journey Map'in / düz metin koordinatları — hepsi bir tıkla
 * haritaya noktaya çevrilir.
 */
public final class SohbetKoordinati {
    // MaymunyaMap'in kendi sohbet satırı
    private static final Pattern BIZIM = Pattern.compile("\\[MaymunyaMap] (.{1,40}?): (-?\\d{1,8}), (-?\\d{1,4}), (-?\\d{1,8})");
    // Xaero's Minimap / World Map paylaşım formatı
    private static final Pattern XAERO = Pattern.compile(
        "xaero-waypoint:([^:]{1,40}):[^:]*:(-?\\d{1,8}):(~|-?\\d{1,4}):(-?\\d{1,8})");
    // Journey Map waypoint komutu
    private static final Pattern JOURNEY = Pattern.compile(
        "name:\"([^\"]{1,40})\",\\s*x:(-?\\d{1,8}),\\s*y:(-?\\d{1,4}),\\s*z:(-?\\d{1,8})");
    // Düz koordinat — bunu yanlış pozitifleri (sürüm no, IP, saat) eleyerek algılıyoruz
    private static final Pattern DUZ = Pattern.compile(
        "(?<![\\w.:/-])(-?\\d{1,8})\\s*[, ]\\s*(-?\\d{1,3})\\s*[, ]\\s*(-?\\d{1,8})(?![\\w.:/])");

    /**
     * One parsed location: the name taken from the message (or the default name for plain
     * coordinates) and integer block coordinates.
     */
    private record Konum(String ad, int x, int y, int z) {}

    private SohbetKoordinati() {}

    /**
     * Must be called once at start-up: registering again would add a second set of listeners and a
     * second command tree.
     */
    public static void kaydet() {
        // Overlay game messages are skipped; only normal game messages and player chat are
        // inspected.
        ClientReceiveMessageEvents.GAME.register((mesaj, ustYazi) -> { if (!ustYazi) incele(mesaj); });
        ClientReceiveMessageEvents.CHAT.register((mesaj, imzali, profil, tur, an) -> incele(mesaj));
        // Butonların komutu — istemci tarafı komut
        ClientCommandRegistrationCallback.EVENT.register((dagitici, baglam) -> dagitici.register(
            ClientCommandManager.literal("maymunyamap")
                .then(ClientCommandManager.literal("nokta")
                .then(ClientCommandManager.argument("x", IntegerArgumentType.integer())
                .then(ClientCommandManager.argument("y", IntegerArgumentType.integer())
                .then(ClientCommandManager.argument("z", IntegerArgumentType.integer())
                .then(ClientCommandManager.argument("ad", StringArgumentType.greedyString())
                    .executes(c -> { ekle(StringArgumentType.getString(c, "ad"),
                        IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"),
                        IntegerArgumentType.getInteger(c, "z")); return 1; }))))))
                .then(ClientCommandManager.literal("goster")
                .then(ClientCommandManager.argument("x", IntegerArgumentType.integer())
                .then(ClientCommandManager.argument("z", IntegerArgumentType.integer())
                    .executes(c -> { DunyaHaritasi.odakla(
                        IntegerArgumentType.getInteger(c, "x") + 0.5, IntegerArgumentType.getInteger(c, "z") + 0.5); return 1; })))))
        );
    }

    /**
     * Patterns are tried in a fixed order and the first match wins, so a line holding both a
     * MaymunyaMap tag and bare numbers yields the tagged name and coordinates. Only the first
     * match of each named format is used; plain coordinates may be tried several times.
     */
    private static Konum bul(String metin) {
        Matcher m = BIZIM.matcher(metin);
        if (m.find()) return new Konum(m.group(1).strip(), sayi(m.group(2)), sayi(m.group(3)), sayi(m.group(4)));
        m = XAERO.matcher(metin);
        // A Xaero waypoint with "~" as its height has no number, so 64 is used as the y value.
        if (m.find()) return new Konum(m.group(1).strip(), sayi(m.group(2)), m.group(3).equals("~") ? 64 : sayi(m.group(3)), sayi(m.group(4)));
        m = JOURNEY.matcher(metin);
        if (m.find()) return new Konum(m.group(1).strip(), sayi(m.group(2)), sayi(m.group(3)), sayi(m.group(4)));
        m = DUZ.matcher(metin);
        // Each plain triple is checked in turn until one is in range. For "ev 100, 70, -200" the
        // result is x=100, y=70, z=-200. For "5 400 5" y=400 is above 320, so it is skipped and
        // the search goes on.
        while (m.find()) {
            int x = sayi(m.group(1)), y = sayi(m.group(2)), z = sayi(m.group(3));
            // Geçerli yükseklik ve dünya sınırı dışındaki üçlüleri atla
            if (y < -64 || y > 320 || Math.abs(x) > 30000000 || Math.abs(z) > 30000000) continue;
            return new Konum(Cizim.t("sohbet.varsayilanAd").getString(), x, y, z);
        }
        return null;
    }

    /**
     * The patterns allow at most 8 digits and a sign, so every captured number fits in an int and
     * parseInt cannot overflow.
     */
    private static int sayi(String s) { return Integer.parseInt(s); }

    /**
     * Runs for every received message, so it does nothing unless a location is found and a player
     * exists.
     */
    private static void incele(class_2561 mesaj) {
        String metin = mesaj.getString();
        // Kendi eklediğimiz mesajı tekrar incelemeyelim
        if (metin.startsWith("◆ ")) return;
        Konum k = bul(metin);
        class_310 mc = class_310.method_1551();
        if (k == null || mc.field_1724 == null) return;
        // Only letters, digits, space, underscore, dot, apostrophe and hyphen are kept, because
        // the name goes straight into a command string. For example "Ev/Üs!" becomes "EvÜs". A
        // name with none of these characters falls back to the default name.
        String ad = k.ad().replaceAll("[^\\p{L}\\p{N} _.'-]", "").strip();
        if (ad.isEmpty()) ad = Cizim.t("sohbet.varsayilanAd").getString();
        class_5250 satir = class_2561.method_43470("◆ ").method_27696(class_2583.field_24360.method_36139(0xF5A04F));
        // The add button's command ends with the name, matching the greedy "ad" argument, so names
        // with spaces reach ekle whole.
        satir.method_10852(dugme(Cizim.t("sohbet.ekle"), "/maymunyamap nokta " + k.x() + " " + k.y() + " " + k.z() + " " + ad,
            Cizim.t("sohbet.ekleIpucu", ad, k.x() + ", " + k.y() + ", " + k.z())));
        satir.method_10852(class_2561.method_43470(" "));
        // The show command carries only x and z; the command adds 0.5 to each to focus on the
        // block centre.
        satir.method_10852(dugme(Cizim.t("sohbet.goster"), "/maymunyamap goster " + k.x() + " " + k.z(),
            Cizim.t("sohbet.gosterIpucu")));
        // Satırı ana iş parçacığında sohbete yaz
        mc.execute(() -> { if (mc.field_1724 != null) mc.field_1724.method_7353(satir, false); });
    }

    /**
     * Builds a bracketed label "[yazi]" with a fixed colour, a click action built from komut and a
     * hover that shows ipucu.
     */
    private static class_5250 dugme(class_2561 yazi, String komut, class_2561 ipucu) {
        return class_2561.method_43470("[").method_10852(yazi).method_27693("]")
            .method_27696(class_2583.field_24360.method_36139(0x55FFFF).method_30938(true)
                .method_10958(new class_2558.class_10609(komut))
                .method_10949(new class_2568.class_10613(ipucu)));
    }

    /**
     * Nothing is added while d.boyut is null, because each point stores the dimension it was added
     * in.
     */
    private static void ekle(String ad, int x, int y, int z) {
        Durum d = MaymunyaMap.durum();
        if (d.boyut == null) return;
        // Colours cycle through RENKLER by the current point count: with N colours the (N+1)th
        // point reuses the first. Points from chat all go into the translated chat group.
        d.noktalar.add(new Durum.Nokta(ad, x, y, z, MaymunyaMap.RENKLER[d.noktalar.size() % MaymunyaMap.RENKLER.length], d.boyut, false, false, Cizim.t("sohbet.grup").getString(), ""));
        d.noktalariYaz();
        // The confirmation is skipped when there is no player, but the point has already been
        // added and written by then.
        if (class_310.method_1551().field_1724 != null)
            class_310.method_1551().field_1724.method_7353(Cizim.t("nokta.eklendi", ad), true);
    }
}
