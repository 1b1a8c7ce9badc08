/*
 * Draws the stored shapes over the map. The entry point checks settings, picks which boyut to
 * draw, pushes a scaled pose and maps the clip rectangle back into drawing space as a box. Each
 * shape that matches the boyut and isn't hidden goes to the second ciz, which culls it against
 * that box and hands it to Ressam as text, a filled polygon or a polyline.
 */
package com.brasazo.maymunyamap.cizim;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.HaritaCizici;

import net.minecraft.class_332;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/// Harita üzerine çizilen şekiller. Sadece etkin boyuttaki ve görünür katmanlara
/// ait şekiller çizilir; sınır dışındakiler kırpılır.
public final class CizimKatmani {
    private CizimKatmani() {}

    public static void ciz(class_332 g, int x0, int z0, int x1, int z1, float bbp) {
        Durum durum = MaymunyaMap.durum();
        Ayarlar ayar = durum.ayar;
        // Returns when drawings are off, or when this is the small map and cizimKucukHarita is
        // off.
        if (!ayar.cizimler || !(HaritaCizici.buyuk || ayar.cizimKucukHarita)) return;
        CizimDeposu depo = durum.cizimler;
        if (depo.sekiller.isEmpty()) return;
        // cizilenBoyut takes precedence over the player's boyut when it is set.
        String boyut = HaritaCizici.cizilenBoyut != null ? HaritaCizici.cizilenBoyut : durum.boyut;

        Matrix3x2fStack poz = g.method_51448();
        poz.pushMatrix();
        poz.translate(x0, z0);
        poz.scale(1 / bbp, 1 / bbp);
        // Inverting the full pose maps KIRPMA's screen corners into the same space px and pz
        // produce.
        Matrix3x2f ters = new Matrix3x2f(poz).invert();
        float sol = Float.MAX_VALUE, ust = Float.MAX_VALUE, sag = -Float.MAX_VALUE, alt = -Float.MAX_VALUE;
        // Visits the four corners (0,1), (2,1), (0,3) and (2,3), keeping the min/max so the box
        // covers the clip area even if the pose is rotated.
        for (int i = 0; i < 4; i++) {
            Vector2f v = ters.transformPosition(new Vector2f(HaritaCizici.KIRPMA[i % 2 == 0 ? 0 : 2], HaritaCizici.KIRPMA[i < 2 ? 1 : 3]));
            sol = Math.min(sol, v.x);
            sag = Math.max(sag, v.x);
            ust = Math.min(ust, v.y);
            alt = Math.max(alt, v.y);
        }
        Cerceve cer = new Cerceve(x0, z0, bbp, sol, ust, sag, alt, HaritaCizici.cizilenAci);
        for (Sekil s : depo.sekiller) {
            if (!s.boyut.equals(boyut)) continue;
            if (depo.gorunmez(s)) continue;
            ciz(g, s, cer, HaritaCizici.buyuk, 1);
        }
        poz.popMatrix();
    }

    record Cerceve(double kokenX, double kokenZ, double bbp, float sol, float ust, float sag, float alt, float aci) {
        /**
         * Maps to drawing space by subtracting the origin and scaling: kokenX 100, bbp 2 and x 110
         * give 20.
         */
        float px(double x) {
            return (float) ((x - kokenX) * bbp);
        }

        float pz(double z) {
            return (float) ((z - kokenZ) * bbp);
        }
    }

    /// Şekli çizer; soluk parametresi opaklığı çarpan katsayıdır.
    static void ciz(class_332 g, Sekil s, Cerceve c, boolean buyuk, float soluk) {
        double[] sinir = s.sinir();
        // Cull margin: a fixed 260 for text, otherwise kalinlik*4+12, so kalinlik 2 gives 20 and
        // thick strokes near the edge still draw.
        float pay = s.tur == Sekil.Tur.METIN ? 260 : s.kalinlik * 4 + 12;
        if (c.px(sinir[2]) < c.sol() - pay || c.px(sinir[0]) > c.sag() + pay
                || c.pz(sinir[3]) < c.ust() - pay || c.pz(sinir[1]) > c.alt() + pay) return;
        float ust = c.ust() - 1, alt = c.alt() + 1;
        // opaklik 50 with soluk 1 gives round(127.5) = 128.
        int alfa = Math.round(255 * s.opaklik / 100f * soluk);
        int renk = (alfa << 24) | (s.renk & 0xFFFFFF);

        if (s.tur == Sekil.Tur.METIN) {
            // Text is hidden on the large map below bbp 1/16 and on the small map below yaziBoyu
            // 2.
            if (s.metin.isEmpty() || (buyuk ? c.bbp() < 1 / 16.0 : s.yaziBoyu < 2)) return;
            float[] olcu = Ressam.yaziBoyutu(s.metin, s.yaziBoyu, s.zemin);
            // When rotated, the larger of width and height is used as the vertical extent.
            float yp = c.aci() == 0 ? olcu[1] : Math.max(olcu[0], olcu[1]);
            float y = c.pz(s.z(0));
            if (y + yp < c.ust() || y - yp > c.alt()) return;
            Ressam.yazi(g, s.metin, c.px(s.x(0)), c.pz(s.z(0)), s.yaziBoyu, s.zemin, renk, c.aci());
            return;
        }

        // Segment count comes from the on-screen radius divided by 3, clamped to 24..180; radius
        // 300 at bbp 2 gives 200, so 180 is used.
        int parca = Math.clamp((int) (s.yaricap() * c.bbp() / 3.0), 24, 180);
        double[] kontur = s.kontur(parca);
        int adet = kontur.length / 2;
        float[] noktalar = new float[adet * 2];
        for (int i = 0; i < adet; i++) {
            noktalar[i * 2] = c.px(kontur[i * 2]);
            noktalar[i * 2 + 1] = c.pz(kontur[i * 2 + 1]);
        }
        float kalin = s.kalinlik;
        if (s.tur.kapali()) {
            // The fill, with its own alpha from dolgu, is drawn before the outline so the outline
            // stays on top.
            if (s.dolgu > 0) {
                int da = Math.round(255 * s.dolgu / 100f * soluk);
                Ressam.cokgen(g, noktalar, adet, (da << 24) | (s.renk & 0xFFFFFF), ust, alt);
            }
            Ressam.cizgi(g, noktalar, adet, true, kalin, renk, s.kesikli, 0, ust, alt);
        } else {
            Ressam.cizgi(g, noktalar, adet, false, kalin, renk, s.kesikli, s.ok, ust, alt);
        }
    }
}
