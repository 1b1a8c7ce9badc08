/*
 * Four extra map layers are appended to HaritaCizici.KATMANLAR by kaydet: a block grid, saved
 * points, a live entity radar and teammates. Each layer receives the visible world rectangle
 * x0..x1, z0..z1 and bbp, and draws in block coordinates. Markers are scaled by 1/bbp so they keep
 * a fixed on-screen size at any zoom. State comes from MaymunyaMap.durum() and from HaritaCizici's
 * static flags. The grid and the points need the big map, while the radar and teammates need
 * kendiBoyutu() to be true.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.Bolge;
import com.brasazo.maymunyamap.harita.HaritaCizici;

import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_1421;
import net.minecraft.class_1422;
import net.minecraft.class_1429;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3988;
import net.minecraft.class_746;
import net.minecraft.class_9866;

import org.joml.Matrix3x2fStack;

/**
 * Ekstra katmanlar: koordinat ızgarası, yer imi noktaları, radar ve takım arkadaşları.
 */
public final class Katmanlar
{

    private Katmanlar() {}

    /**
     * Appends the four method references in grid, points, radar, teammates order; the layers are
     * private, so this is their only way onto the map.
     */
    public static void kaydet()
    {
        HaritaCizici.KATMANLAR.add(Katmanlar::izgara);
        HaritaCizici.KATMANLAR.add(Katmanlar::noktalar);
        HaritaCizici.KATMANLAR.add(Katmanlar::radar);
        HaritaCizici.KATMANLAR.add(Katmanlar::takim);
    }

    /** Koordinat ızgarası: 16 blokta bir çizgi, 512 blok sınırlarında belirgin renk. */
    private static void izgara(class_332 g, int x0, int z0, int x1, int z1, float bbp)
    {
        if (!MaymunyaMap.durum().ayar.izgara || !HaritaCizici.buyuk) return;
        if (bbp < 0.5f) return; // çok uzaklaşmışken çizilmez
        // Line thickness is in blocks, so lines stay at least about a pixel wide: bbp 0.5 gives 2
        // blocks, and bbp 1 or more gives 1.
        int kalin = Math.max(1, Math.round(1f / bbp));

        // floorDiv rounds toward negative infinity, so x0=-20 starts at -32 rather than -16 and
        // the left edge is covered.
        for (int x = Math.floorDiv(x0, 16) * 16; x <= x1; x += 16)
        {
            // floorMod keeps negative coordinates aligned, so lines at any multiple of
            // Bolge.BOYUT, including negative ones, get the brighter colour.
            boolean bolge = Math.floorMod(x, Bolge.BOYUT) == 0;
            g.method_25294(x, z0, x + kalin, z1, bolge ? 0xA0FFD060 : 0x30FFFFFF);
        }
        for (int z = Math.floorDiv(z0, 16) * 16; z <= z1; z += 16)
        {
            boolean bolge = Math.floorMod(z, Bolge.BOYUT) == 0;
            g.method_25294(x0, z, x1, z + kalin, bolge ? 0xA0FFD060 : 0x30FFFFFF);
        }
    }

    /** Yer imi noktaları: büyük haritada simge, ad ve seçim çerçevesi. */
    private static void noktalar(class_332 g, int x0, int z0, int x1, int z1, float bbp)
    {
        Durum d = MaymunyaMap.durum();
        if (!d.ayar.noktalar || !HaritaCizici.buyuk) return;
        class_327 font = Cizim.font();
        // Uses the points of the dimension being drawn, or the player's own dimension when
        // cizilenBoyut is null.
        for (Durum.Nokta n : d.gorunenler(HaritaCizici.cizilenBoyut == null
            ? d.boyut : HaritaCizici.cizilenBoyut))
        {
            // Bounds are inclusive and use the block coordinate, not the block centre.
            if (n.x() < x0 || n.x() > x1 || n.z() < z0 || n.z() > z1) continue;
            Matrix3x2fStack poz = g.method_51448();
            poz.pushMatrix();
            poz.translate(n.x() + 0.5f, n.z() + 0.5f);
            // harita ölçeğinden bağımsız boyut; yazı ayarıyla büyür
            float yazi = d.ayar.yaziOlcek / 100.0f;
            // Dividing by bbp cancels the map zoom: with yaziOlcek 100 and bbp 4, one unit becomes
            // 0.25 blocks, so the icon keeps its screen size.
            poz.scale(yazi / bbp, yazi / bbp);
            Simgeler.ciz(g, n, 0, 0, 12, 0xFF000000);

            // A 16x16 frame around the 12-unit icon marks the selected target.
            if (n.equals(d.hedef)) Cizim.cerceve(g, -8, -8, 16, 16, 0xFFFFFFFF);
            // The name is centred under the icon, 8 units down.
            g.method_25300(font, n.ad(), 0, 8, Cizim.YAZI);
            poz.popMatrix();
        }
    }

    /** Takım arkadaşları. */
    private static void takim(class_332 g, int x0, int z0, int x1, int z1, float bbp)
    {
        Durum d = MaymunyaMap.durum();
        if (!d.ayar.takimGoster || !HaritaCizici.kendiBoyutu()) return;
        class_327 font = Cizim.font();
        for (Durum.TakimArkadasi t : d.takimArkadaslari())
        {
            if (t.x() < x0 || t.x() > x1 || t.z() < z0 || t.z() > z1) continue;
            Matrix3x2fStack poz = g.method_51448();
            poz.pushMatrix();
            poz.translate(t.x() + 0.5f, t.z() + 0.5f);
            poz.scale(1f / bbp, 1f / bbp);
            // A black 8x8 square under a 6x6 green one leaves a one-unit outline.
            g.method_25294(-4, -4, 4, 4, 0xFF000000);
            g.method_25294(-3, -3, 3, 3, 0xFF55FF55);
            if (HaritaCizici.buyuk)
            {
                // The label shows the teammate's name followed by their y level in parentheses.
                String s = t.ad() + " (" + t.y() + ")";
                // The backing spans the measured text width plus 2 units on each side, from y 6 to
                // 16.
                g.method_25294(-font.method_1727(s) / 2 - 2, 6, font.method_1727(s) / 2 + 2, 16, 0x90000000);
                g.method_25300(font, s, 0, 7, 0xFF9CFF9C);
            }
            poz.popMatrix();
        }
    }

    /** Oyuncu/düşman/köylü/hayvan radarı: haritada anlık noktalar (renk körlüğü ayarına göre). */
    private static void radar(class_332 g, int x0, int z0, int x1, int z1, float bbp)
    {
        Durum d = MaymunyaMap.durum();
        class_310 mc = class_310.method_1551();
        class_746 ben = mc.field_1724;
        if (mc.field_1687 == null || ben == null || !HaritaCizici.kendiBoyutu()) return;
        Ayarlar a = d.ayar;
        // Each category needs both its setting and a permission from d.izin; villagers are gated
        // by the radar-hayvan key, the same one as animals.
        boolean oyuncu = a.radarOyuncu && d.izin("radar-oyuncu");
        boolean dusman = a.radarDusman && d.izin("radar-dusman");
        boolean hayvan = a.radarHayvan && d.izin("radar-hayvan");
        boolean koylu = a.radarKoylu && d.izin("radar-hayvan");
        // If every category is off, the entity loop is skipped entirely.
        if (!oyuncu && !dusman && !hayvan && !koylu) return;

        // Every entity of mc.field_1687 is checked except the player itself, and each is culled
        // against the visible rectangle.
        for (class_1297 e : mc.field_1687.method_18112())
        {
            if (e == ben) continue;
            if (e.method_23317() < x0 || e.method_23317() > x1 || e.method_23321() < z0 || e.method_23321() > z1) continue;
            int renk;
            int tur; // 0 oyuncu, 1 düşman, 2 köylü, 3 hayvan
            // Branch order matters, because the first match decides the category. A tamed
            // class_1321 is dropped before the animal branch, so it never appears as an animal.
            if (e instanceof class_1657 p)
            {
                // Players for which method_5756(ben) is true are skipped.
                if (!oyuncu || p.method_5756(ben)) continue;
                // Each category has a normal colour and an alternative used when renkKorlugu is
                // on.
                renk = a.renkKorlugu ? 0xFF56B4E9 : 0xFF55FFFF;
                tur = 0;
            }
            else if (e instanceof class_1569)
            {
                if (!dusman) continue;
                renk = a.renkKorlugu ? 0xFFD55E00 : 0xFFFF4040;
                tur = 1;
            }
            else if (e instanceof class_3988)
            {
                if (!koylu) continue;
                renk = a.renkKorlugu ? 0xFFF0E442 : 0xFFFFD040;
                tur = 2;
            }
            else if (e instanceof class_1321 evcil && evcil.method_6181())
                continue; // evcil hayvanlar gösterilmez
            else if (e instanceof class_1429
                || e instanceof class_1421
                || e instanceof class_9866
                || e instanceof class_1422)
            {
                if (!hayvan) continue;
                renk = a.renkKorlugu ? 0xFF009E73 : 0xFF60E060;
                tur = 3;
            }
            else continue;

            double dy = Math.abs(e.method_23318() - ben.method_23318());
            // Entities more than 12 blocks above or below the player are faded: their outline uses
            // alpha 0x70 instead of 0xFF.
            int alfa = dy > 12 ? 0x70000000 : 0xFF000000;
            Matrix3x2fStack poz = g.method_51448();
            poz.pushMatrix();
            // Unlike points, entities are placed at their exact position rather than at a block
            // centre.
            poz.translate((float) e.method_23317(), (float) e.method_23321());
            poz.scale(1f / bbp, 1f / bbp);
            // Renk körlüğü modunda düşman artı, hayvan küçük kare olarak çizilir;
            // renkler ayırt edilemese de şekil fark eder.
            int ic = renk & 0xFFFFFF | (alfa == 0xFF000000 ? 0xFF000000 : 0x90000000);
            // Yüzü çizilebilen canlı, canlının üstüne ortalanmış yüzüyle gösterilir.
            if (CanliSimgeleri.ciz(g, e, -4, -4, 8))
            {
                // The pose is popped before continue, so every push is still matched after a face
                // is drawn.
                poz.popMatrix();
                continue;
            }
            if (a.renkKorlugu && tur == 1)
            {
                // Plus shape: 8x2 and 2x8 bars in the outline colour, then 6x2 and 2x6 bars in the
                // fill.
                g.method_25294(-4, -1, 4, 1, alfa); g.method_25294(-1, -4, 1, 4, alfa);
                g.method_25294(-3, -1, 3, 1, ic); g.method_25294(-1, -3, 1, 3, ic);
            }
            else if (a.renkKorlugu && tur == 3)
            {
                // Animals in this mode get a 4x4 outline with a 2x2 fill, smaller than the default
                // 6x6 and 4x4 square.
                g.method_25294(-2, -2, 2, 2, alfa);
                g.method_25294(-1, -1, 1, 1, ic);
            }
            else
            {
                g.method_25294(-3, -3, 3, 3, alfa);
                g.method_25294(-2, -2, 2, 2, ic);
            }
            poz.popMatrix();
        }
    }

}
