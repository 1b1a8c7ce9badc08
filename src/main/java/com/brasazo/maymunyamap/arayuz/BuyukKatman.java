/*
 * Each frame, while the static flag acik is set, this paints a see-through map over the middle
 * seven tenths of the screen. The map is centred on the player's smoothed position, and the
 * drawing itself is handed to HaritaCizici.ciz with a scale taken from DunyaHaritasi. It then adds
 * a frame and the player's arrow at the centre. Nothing is drawn without a player or a depo, or
 * while any screen is open.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.HaritaCizici;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;


/** Büyük harita açıkken ekranın ortasına yarı saydam harita bindiren katman. */
public final class BuyukKatman implements HudElement
{

    /**
     * Public static switch that render reads on every call; while it is false the overlay is
     * skipped.
     */
    public static boolean acik;

    @Override
    public void render(class_332 g, class_9779 zaman)
    {
        class_310 mc = class_310.method_1551();
        Durum d = MaymunyaMap.durum();
        class_746 o = mc.field_1724;
        if (!acik || o == null || d.depo == null || mc.field_1755 != null) return;

        Ayarlar a = d.ayar;
        float t = zaman.method_60637(false);
        // The position moves between the previous and current coordinates by the partial tick t,
        // so the map follows the player smoothly between ticks.
        double px = o.field_6014 + (o.method_23317() - o.field_6014) * t;
        double pz = o.field_5969 + (o.method_23321() - o.field_5969) * t;

        // Example: a 480x270 scaled screen gives w=336, h=189, sx=72, sy=40 (integer division
        // rounds 40.5 down).
        int w = g.method_51421() * 7 / 10;
        int h = g.method_51443() * 7 / 10;
        int sx = (g.method_51421() - w) / 2;
        int sy = (g.method_51443() - h) / 2;

        float olcek = DunyaHaritasi.olcekDegeri(a.haritaOlcekNo);
        // The opacity setting of 0..100 maps to 0..255; 60 gives 153, so the background gets a
        // third of that (51) and the frame gets 153.
        int alfa = Math.round(255 * a.katmanOpaklik / 100f);
        HaritaCizici.ciz(g, d.depo, px, pz, olcek, sx, sy, w, h, 0f,
            ((alfa / 3) << 24) | 0x101014, alfa, true);

        // The frame sits one pixel outside the map area and uses the same RGB as TURUNCU, with the
        // overlay's alpha.
        Cizim.cerceve(g, sx - 1, sy - 1, w + 2, h + 2, (alfa << 24) | 0xF5A04F);

        // oyuncu oku
        OyuncuIsareti.ciz(g, sx + w / 2, sy + h / 2, (float) Math.toRadians(o.method_61415(t) + 180), 12, o);
    }

}
