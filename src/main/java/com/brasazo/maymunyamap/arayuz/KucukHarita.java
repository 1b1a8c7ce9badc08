/*
 * Draws the corner minimap on the HUD each frame from the shared state returned by
 * `MaymunyaMap.durum()`. `render` interpolates the player position and picks the box position from
 * the chosen corner. It gets the zoom from a speed stage and has `HaritaCizici` paint the map
 * texture, in 2-pixel bands when the map is round. It then draws points clipped to the frame, the
 * player arrow, direction letters and the text lines under the box. The static `hizKademesi`
 * carries the speed stage from one frame to the next, so the zoom has hysteresis.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.HaritaCizici;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_1944;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;


/**
 * Ekranın köşesindeki küçük harita: harita dokusu, merkezde oyuncu oku,
 * etrafında yön harfleri ve altında bilgi satırları.
 */
public final class KucukHarita implements HudElement {

    public static final class_2960 OK = class_2960.method_60655("maymunyamap", "textures/gui/ok.png");
    public static final class_2960 NOKTA = class_2960.method_60655("maymunyamap", "textures/gui/nokta.png");

    /** Hıza bağlı yakınlık kademesi: 0, 1, 2 (çarpan x1, x2, x4). */
    private static int hizKademesi = 0;

    @Override
    public void render(class_332 g, class_9779 zaman) {
        class_310 mc = class_310.method_1551();
        Durum d = MaymunyaMap.durum();
        class_746 o = mc.field_1724;
        Ayarlar a = d.ayar;
        // Nothing is drawn while the minimap is off, before a player or map store exists, or while
        // the world-map screen or `BuyukKatman` is showing.
        if (!a.kucukHarita || o == null || d.depo == null
                || mc.field_1755 instanceof DunyaHaritasi || BuyukKatman.acik) {
            return;
        }
        class_327 f = mc.field_1772;
        float t = zaman.method_60637(false);
        // Interpolates between the previous tick and current position by the partial tick, e.g.
        // previous x 10, current 11, t 0.25 gives 10.25, so the map scrolls smoothly between
        // ticks.
        double px = o.field_6014 + (o.method_23317() - o.field_6014) * t;
        double pz = o.field_5969 + (o.method_23321() - o.field_5969) * t;

        int b = a.kucukBoyut;
        // Alt kısma bilgi satırları eklendiği için kutu ve bilgi birlikte sığmalı.
        List<String> bilgi = bilgiSatirlari(mc, d, o);
        // Each info line takes 10 px, so in a bottom corner the box is lifted by this height to
        // keep the lines on screen.
        int bilgiYuk = bilgi.size() * 10;
        boolean ust = a.kose == Ayarlar.Kose.SAG_UST || a.kose == Ayarlar.Kose.SOL_UST;
        boolean sag = a.kose == Ayarlar.Kose.SAG_UST || a.kose == Ayarlar.Kose.SAG_ALT;
        int kenar = a.kenarBosluk; // boşluk: kenardan içeri
        // The extra 2 px leave room for the frame drawn outside the box, e.g. width 400, b 100,
        // kenar 4 gives sx 294, so the frame ends at 396 with 4 px to the edge.
        int sx = sag ? g.method_51421() - b - kenar - 2 : kenar + 2;
        int sy = ust ? kenar + 2 : g.method_51443() - b - kenar - 2 - bilgiYuk;

        float olcek = a.kucukOlcek * hizCarpani(o, a);
        // With a rotating map the view is turned by 180 minus the interpolated yaw; otherwise no
        // rotation.
        float aci = a.kucukDon ? 180f - o.method_61415(t) : 0f;
        // Zemin rengi, opaklık ayarına göre yarı saydam.
        int alfa = Math.round(255 * a.kucukOpaklik / 100f);
        // Background alpha is opacity scaled into 0..144, e.g. opacity 100 gives 144 (0x90) in the
        // top byte, and 50 gives 128*144/255 = 72.
        int zemin = ((alfa * 144 / 255) << 24) | 0x101014;
        boolean yuvarlak = a.kucukYuvarlak;
        if (yuvarlak) {
            if (a.cerceve) { // ince bir çerçeve halkası
                // Both rings are filled disks: dark at r+2, orange at r+1, and the map disk of
                // radius r covers their middle, leaving two 1-px rings.
                halka(g, sx + b / 2d, sy + b / 2d, b / 2d + 2, 0xFF2A2A30);
                halka(g, sx + b / 2d, sy + b / 2d, b / 2d + 1, Cizim.TURUNCU);
            }
            // Yuvarlak maske: her bantta yalnızca dairenin kapsadığı genişlik
            // aynı kesiciyle çizilir (bant başına bir çizim).
            double r = b / 2d;
            boolean ilk = true;
            for (int y = 0; y < b; y += 2) { // 2 px yükseklik yeter, fena belli olmaz
                // Half-width is measured at the band's middle row, e.g. b 100, r 50, y 0: dy -49,
                // w = round(sqrt(99)) = 10, a 20-px strip centred in the box.
                double dy = y + 1 - r;
                int w = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
                if (w > 0) {
                    HaritaCizici.ciz(g, d.depo, px, pz, olcek, sx, sy, b, b, aci,
                            zemin, alfa, false, sx + b / 2 - w, sy + y, 2 * w, 2, ilk);
                    // `ilk` is true only for the first band actually drawn.
                    ilk = false;
                }
            }
        } else {
            if (a.cerceve) {
                g.method_25294(sx - 2, sy - 2, sx + b + 2, sy + b + 2, 0xFF2A2A30);
                g.method_25294(sx - 1, sy - 1, sx + b + 1, sy + b + 1, Cizim.TURUNCU);
            }
            HaritaCizici.ciz(g, d.depo, px, pz, olcek, sx, sy, b, b, aci, zemin, alfa, false);
        }
        int cx = sx + b / 2, cy = sy + b / 2;

        // Noktalar kenardan taşmasın: sınırın dışındakiler haritanın kenarına sıkıştırılır.
        g.method_44379(sx - 2, sy - 2, sx + b + 2, sy + b + 2);
        if (a.noktalar) {
            noktalar(g, d, px, pz, olcek, aci, cx, cy, b, yuvarlak, o);
        }
        g.method_44380();

        // Oyuncu oku: dönen haritada sabit, değilse bakış yönüne göre döner.
        // With a rotating map the arrow always points up, the way the map turns the view.
        // Otherwise it turns with the yaw, offset by 180°.
        OyuncuIsareti.ciz(g, cx, cy, (float) Math.toRadians(a.kucukDon ? 0.0 : o.method_61415(t) + 180), 10, o);

        if (a.yonHarfleri) {
            yonHarfleri(g, f, cx, cy, b, aci);
        }
        // Lines start 4 px under the box, centred on the map's x.
        int y = sy + b + 4;
        for (String s : bilgi) {
            g.method_25300(f, s, cx, y, Cizim.YAZI);
            y += 10;
        }
    }

    /**
     * Hıza göre ölçek çarpanı: hızlandıkça x2, x4 uzaklaşır, yavaşlayınca geri döner.
     * Eşikler histerezislidir; sınırda gidip gelmesin diye.
     */
    private static float hizCarpani(class_746 o, Ayarlar a) {
        // Turning the feature off also resets the stage, so it restarts at x1 when re-enabled.
        if (!a.kucukHizYakinlik) { hizKademesi = 0; return 1f; }
        // While riding, the vehicle's velocity is used instead of the player's.
        class_243 v = o.method_5854() != null ? o.method_5854().method_18798() : o.method_18798();
        double hiz = Math.hypot(v.field_1352, v.field_1350);
        // Horizontal speed in blocks per tick drives the stage. It goes up above 0.45 and 1.2, and
        // down only below 0.3 and 0.9. At speed 1.0 stage 2 stays 2 while stage 0 rises to 1. From
        // stage 0, a speed of 1.5 jumps straight to 2.
        if (hizKademesi < 2 && hiz > 1.2) hizKademesi = 2;
        else if (hizKademesi < 1 && hiz > 0.45) hizKademesi = 1;
        else if (hizKademesi == 2 && hiz < 0.9) hizKademesi = 1;
        else if (hizKademesi == 1 && hiz < 0.3) hizKademesi = 0;
        // Stage 0, 1, 2 gives multiplier 1, 2, 4.
        return 1 << hizKademesi;
    }

    /** Yuvarlak harita için çerçeve halkası (satır başına bir dolgu). */
    private static void halka(class_332 g, double cx, double cy, double r, int renk) {
        for (int y = (int) Math.floor(cy - r); y < Math.ceil(cy + r); y++) {
            // Each pixel row is sized at its vertical centre.
            double dy = y + 0.5 - cy;
            int w = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
            g.method_25294((int) Math.round(cx - w), y, (int) Math.round(cx + w), y + 1, renk);
        }
    }

    /** Görünen noktaları çizer; sınırın dışındakiler kenara sıkıştırılır. */
    private static void noktalar(class_332 g, Durum d, double px, double pz, float olcek,
            float aci, int cx, int cy, int b, boolean yuvarlak, class_746 o) {
        double r = Math.toRadians(aci);
        double cos = Math.cos(r), sin = Math.sin(r);
        class_327 f = class_310.method_1551().field_1772;
        for (Durum.Nokta n : d.gorunenler()) {
            // Offset from the player to the block centre, in map pixels, then rotated by the map
            // angle.
            double dx = (n.x() + 0.5 - px) / olcek, dz = (n.z() + 0.5 - pz) / olcek;
            double rx = dx * cos - dz * sin, rz = dx * sin + dz * cos;
            // Normalised distance to a limit 5 px inside the edge. It is Euclidean for a round map
            // and the larger axis for a square one. E.g. b 100 gives a limit of 45, so rx 90, rz 0
            // gives s 2 and the point is pulled to rx 45.
            double s = (yuvarlak ? Math.hypot(rx, rz) : Math.max(Math.abs(rx), Math.abs(rz))) / (b / 2.0 - 5);
            boolean disarda = s > 1;
            if (disarda) { rx /= s; rz /= s; }
            // Kenara sıkıştırılan nokta yarı saydam çizilir.
            int alfa = disarda ? 0xB0000000 : 0xFF000000;
            int nx = (int) Math.round(cx + rx), nz = (int) Math.round(cy + rz);
            Simgeler.ciz(g, n, nx, nz, 8, alfa);
            if (n.equals(d.hedef)) {
                Cizim.cerceve(g, nx - 5, nz - 5, 10, 10, 0xFFFFFFFF);
                // Seçili nokta kenara sıkıştırıldığında uzaklığı, merkeze bakan
                // tarafa etiket olarak yazılır.
                if (disarda) {
                    // Distance uses the current, not interpolated, position.
                    String m = Math.round(Math.hypot(n.x() + 0.5 - o.method_23317(), n.z() + 0.5 - o.method_23321())) + "m";
                    // The label moves back toward the centre on each axis; a zero component leaves
                    // that axis unchanged.
                    int tx = nx - (int) Math.signum(rx) * (f.method_1727(m) / 2 + 7);
                    int ty = nz - (int) Math.signum(rz) * 9 - 4;
                    g.method_25294(tx - f.method_1727(m) / 2 - 1, ty - 1, tx + f.method_1727(m) / 2 + 1, ty + 9, 0x90000000);
                    g.method_25300(f, m, tx, ty, Cizim.YAZI);
                }
            }
        }
    }

    /** Dört ana yön harfi, dönüşe göre haritanın kenarına yakın. */
    private static void yonHarfleri(class_332 g, class_327 f, int cx, int cy, int b, float aci) {
        String[] harf = {"K", "D", "G", "B"}; // Minecraft: +x doğu, +z güney
        for (int i = 0; i < 4; i++) {
            // Letter i sits at aci + 90i − 90 degrees; with aci 0, north lands at −90, straight
            // up, and is drawn red.
            double r = Math.toRadians(aci + 90 * i - 90);
            int hx = (int) Math.round(cx + Math.cos(r) * (b / 2.0 - 7));
            int hy = (int) Math.round(cy + Math.sin(r) * (b / 2.0 - 7));
            g.method_25300(f, harf[i], hx, hy - 4, i == 0 ? 0xFFFF6060 : Cizim.YAZI);
        }
    }

    /** Harita altında etkin bilgi satırları. */
    private static List<String> bilgiSatirlari(class_310 mc, Durum d, class_746 o) {
        Ayarlar a = d.ayar;
        List<String> l = new ArrayList<>();
        if (a.bilgiKoordinat) l.add(o.method_31477() + ", " + o.method_31478() + ", " + o.method_31479());
        if (a.bilgiBiyom && mc.field_1687 != null) {
            // The biome key's path becomes translation key `biome.minecraft.<path>`; a biome
            // without a key shows "?".
            String bi = o.method_73183().method_23753(o.method_24515()).method_40230()
                .map(k -> k.method_29177().method_12832()).orElse("?");
            l.add(class_2561.method_43471("biome.minecraft." + bi).getString());
        }
        if (a.bilgiYon) l.add(yonAdi(o.method_36454()));
        if (a.bilgiIsik && mc.field_1687 != null) {
            l.add(Cizim.t("bilgi.isik", mc.field_1687.method_8314(class_1944.field_9282, o.method_24515()),
                mc.field_1687.method_8314(class_1944.field_9284, o.method_24515())).getString());
        }
        if (a.bilgiZaman && mc.field_1687 != null) {
            long tk = mc.field_1687.method_8532() % 24000;
            // Day tick 0 maps to 06:00, e.g. tk 1500 gives 07:30 and tk 18000 gives 00:00.
            int saat = (int) ((tk / 1000 + 6) % 24), dk = (int) (tk % 1000 * 60 / 1000);
            l.add(String.format("%02d:%02d", saat, dk));
        }
        if (a.bilgiFps) l.add(mc.method_47599() + " FPS");
        if (a.bilgiGun && mc.field_1687 != null) {
            // Day count starts at 1 from the world time.
            l.add(Cizim.t("bilgi.gun", mc.field_1687.method_8532() / 24000 + 1).getString());
        }
        if (a.bilgiHava && mc.field_1687 != null) {
            l.add(Cizim.t(mc.field_1687.method_8546() ? "bilgi.firtina" :
                mc.field_1687.method_8419() ? "bilgi.yagmur" : "bilgi.acik").getString());
        }
        if (a.bilgiChunk) {
            // Chunk index by shift and position inside the chunk by mask, e.g. x −1 gives chunk
            // −1, offset 15.
            l.add(Cizim.t("bilgi.chunk", o.method_31477() >> 4, o.method_31479() >> 4,
                o.method_31477() & 15, o.method_31479() & 15).getString());
        }
        if (d.hedef != null) {
            double dx = d.hedef.x() + 0.5 - o.method_23317(), dz = d.hedef.z() + 0.5 - o.method_23321();
            // The height arrow appears only when the target is at least 3 blocks above or below,
            // e.g. dy −5 gives " ▼5".
            int dy = (int) Math.round(d.hedef.y() - o.method_23318());
            l.add("► " + d.hedef.ad() + " · " + Math.round(Math.hypot(dx, dz)) + " m"
                + (Math.abs(dy) >= 3 ? (dy > 0 ? " ▲" + dy : " ▼" + -dy) : ""));
        }
        return l;
    }

    /** Bakış açısını sekiz pusula yönünden birine indirger. */
    static String yonAdi(float yaw) {
        String[] adlar = {"G", "GB", "B", "KB", "K", "KD", "D", "GD"};
        // Yaw 0 faces south; dividing by 45 and wrapping mod 8 picks the sector, e.g. yaw 100
        // gives 2, "B", and yaw −90 gives 6, "D".
        return adlar[Math.floorMod(Math.round(yaw / 45f), 8)];
    }
}
