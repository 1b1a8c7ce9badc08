/*
 * Each frame this projects saved points, distant teammates and the selected target from world
 * space onto the HUD. It uses a camera basis built from the player's smoothed eye position, yaw,
 * pitch and field of view. render computes that basis once and passes it to noktaCiz for every
 * marker. noktaCiz filters by distance and projects the point. Markers that fall off-screen or
 * behind the camera are pushed to the screen border, and the icon and label are drawn under a
 * scaled pose. Teammates become temporary Nokta records, so they follow the same path.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Noktaları dünyadaymış gibi ekrana yansıtarak çizer: görüş alanındaysa
 * altında isim + mesafe etiketi, dışındaysa ekran kenarında yön işareti.
 */
public final class Dunyada implements HudElement
{

    @Override
    public void render(class_332 g, class_9779 zaman)
    {
        class_310 mc = class_310.method_1551();
        Durum d = MaymunyaMap.durum();
        class_746 o = mc.field_1724;
        if (o == null || !d.ayar.noktalarDunyada) return;
        // Sohbet dışında bir ekran açıkken gizlenir.
        if (mc.field_1755 != null && !(mc.field_1755 instanceof class_408))
            return;

        float t = zaman.method_60637(false);
        double ex = o.field_6014 + (o.method_23317() - o.field_6014) * t;
        // ey is raised by method_5751() above the smoothed y, so projection starts above the feet.
        double ey = o.field_6036 + (o.method_23318() - o.field_6036) * t + o.method_5751();
        double ez = o.field_5969 + (o.method_23321() - o.field_5969) * t;

        // bakış yönü
        double yaw = Math.toRadians(o.method_61415(t));
        double pitch = Math.toRadians(o.method_61414(t));
        // Forward unit vector: yaw 0 and pitch 0 give (0,0,1), and positive pitch makes fy
        // negative.
        double fx = -Math.sin(yaw) * Math.cos(pitch);
        double fy = -Math.sin(pitch);
        double fz = Math.cos(yaw) * Math.cos(pitch);
        // sağ ve yukarı vektörleri
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw), ry = 0;
        // Up is right crossed with forward; at yaw 0 and pitch 0, right is (-1,0,0) and up comes
        // out as (0,1,0).
        double ux = ry * fz - rz * fy, uy = rz * fx - rx * fz, uz = rx * fy - ry * fx;
        // Tangent of half the angle read from mc.field_1690, converted from degrees; en then
        // widens it horizontally by the aspect ratio.
        double tanYari = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2);

        int w = g.method_51421();
        int h = g.method_51443();
        double en = (double) w / h;

        class_327 f = mc.field_1772;
        for (Durum.Nokta n : d.gorunenler())
        {
            noktaCiz(g, f, d, n, ex, ey, ez, fx, fy, fz, rx, rz, ux, uy, uz, tanYari, en, w, h, n.equals(d.hedef));
        }

        if (d.ayar.takimGoster)
        {
            for (Durum.TakimArkadasi ta : d.takimArkadaslari())
            {
                // Yakındaki takım arkadaşları işaretlenmez.
                if (Math.hypot(ta.x() + 0.5 - ex, ta.z() + 0.5 - ez) < 20) continue;
                // The marker is placed one block above the teammate's block, in plain green, and
                // tagged with the current dimension; it is never drawn as the target.
                Durum.Nokta n = new Durum.Nokta(ta.ad(), ta.x(), ta.y() + 1, ta.z(),
                    0x55FF55, d.boyut, false, false, "", "");
                noktaCiz(g, f, d, n, ex, ey, ez, fx, fy, fz, rx, rz, ux, uy, uz,
                    tanYari, en, w, h, false);
            }
        }

        // Seçili hedef başka boyuttaysa çizilmez; görünenler arasında yoksa ayrıca çizilir.
        if (d.hedef == null || d.hedef.boyut().equals(d.boyut))
        {
            // A target already among gorunenler was drawn by the first loop with hedef=true;
            // noneMatch stops it from being drawn a second time.
            if (d.hedef != null && d.gorunenler().stream().noneMatch(n -> n.equals(d.hedef)))
            {
                noktaCiz(g, f, d, d.hedef, ex, ey, ez, fx, fy, fz, rx, rz, ux, uy, uz,
                    tanYari, en, w, h, true);
            }
        }
    }

    private void noktaCiz(class_332 g, class_327 f, Durum d, Durum.Nokta n,
        double ex, double ey, double ez, double fx, double fy, double fz,
        double rx, double rz, double ux, double uy, double uz,
        double tanYari, double en, int w, int h, boolean hedef)
    {
        // Aims at the block centre horizontally and at one block above the point's y.
        double vx = n.x() + 0.5 - ex, vy = n.y() + 1 - ey, vz = n.z() + 0.5 - ez;
        double mesafe = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // 3 bloktan yakın noktalar ve (hedef değilse) etiket mesafesinden
        // uzak noktalar çizilmez.
        int sinir = d.ayar.noktaEtiketMesafe;
        if (mesafe < 3.0) return;
        // A sinir of 0 or less turns off the far limit; the target ignores the limit but still
        // obeys the 3-block minimum.
        if (!hedef && sinir > 0 && mesafe > sinir) return;

        // Camera-space coordinates: xc runs across the view, yc up, and zc is the depth along the
        // view.
        double xc = vx * rx + vz * rz;
        double yc = vx * ux + vy * uy + vz * uz;
        double zc = vx * fx + vy * fy + vz * fz;

        int renk = 0xFF000000 | n.renk();
        double sx, sy;
        boolean kenarda = false;
        if (zc > 0.05)
        {
            // Perspective divide: a point straight ahead (xc=0, yc=0) lands at the screen centre,
            // and xc equal to zc*tanYari*en lands on the right edge.
            sx = w / 2.0 * (1 + xc / (zc * tanYari * en));
            sy = h / 2.0 * (1 - yc / (zc * tanYari));
            // Markers within 12 pixels of any edge count as off-screen, as do points at or behind
            // zc=0.05 in the else branch.
            kenarda = sx < 12 || sx > w - 12 || sy < 12 || sy > h - 12;
        }
        else
        {
            sx = 0;
            sy = 0;
            kenarda = true;
        }
        if (kenarda)
        {
            // Ekran dışı/arkada: yön açısına göre ekran kenarına kırpılır;
            // 1e-6 sıfıra bölmeyi önler.
            double a = Math.atan2(-yc, xc == 0 && zc <= 0.05 ? 1e-6 : xc);
            double kx = Math.cos(a), ky = Math.sin(a);
            // The direction is stretched until it meets a rectangle inset 18 pixels. On an 800x600
            // screen, a point due right gives a=0 and lands at (782, 300).
            double olcek = Math.min((w / 2.0 - 18) / Math.max(1e-6, Math.abs(kx)),
                (h / 2.0 - 18) / Math.max(1e-6, Math.abs(ky)));
            sx = w / 2.0 + kx * olcek;
            sy = h / 2.0 + ky * olcek;
        }

        // yazı boyutu: işaret + etiket birlikte, merkezine göre büyür
        float yazi = d.ayar.yaziOlcek / 100.0f;
        Matrix3x2fStack poz = g.method_51448();
        poz.pushMatrix();
        poz.translate((float) sx, (float) sy);
        poz.scale(yazi, yazi);
        // Translate, scale, then translate back scales about the marker itself; yaziOlcek 150
        // draws it at 1.5x.
        poz.translate((float) -sx, (float) -sy);

        // nokta işareti; kenardaysa zemini yarı saydam
        int ix = (int) Math.round(sx), iy = (int) Math.round(sy);
        // The icon is size 10, and off-screen markers get a see-through backing.
        Simgeler.ciz(g, n, ix, iy, 10, kenarda ? 0xC0000000 : 0xFF000000);
        if (hedef) Cizim.cerceve(g, ix - 7, iy - 7, 14, 14, 0xFFFFFFFF);

        // etiket: isim · mesafe [· ölüm noktası için kalan süre]
        String kalan = d.olumKalan(n);
        // olumKalan returns null for points with no time left to show, which drops the last part,
        // giving a label such as "Ev · 42 m".
        String etiket = n.ad() + " · " + Math.round(mesafe) + " m"
            + (kalan == null ? "" : " · ⌛" + kalan);
        // Edge markers show only their icon unless they are the target.
        if (!kenarda || hedef)
        {
            // Etiket kutusu ekran içinde kalacak şekilde sıkıştırılır.
            int tw = f.method_1727(etiket);
            int tx = Math.clamp(ix - tw / 2, 2, w - tw - 2);
            // İşaretin altında, yarı saydam zemin üstünde.
            g.method_25294(tx - 2, iy + 8, tx + tw + 2, iy + 19, 0x80000000);
            g.method_25303(f, etiket, tx, iy + 10, Cizim.YAZI);
        }
        // Restores the pose so that the scaling does not reach the next marker.
        poz.popMatrix();
    }

}
