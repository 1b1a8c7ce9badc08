/*
 * Mutable record of one map shape: its kind, grouping strings, a flat array n of x,z pairs and its
 * style settings. The geometry methods build on that array: a circle is a centre plus one rim
 * point, and a rectangle is two opposite corners. kontur expands both into outlines, and uzunluk
 * walks that outline. duzelt trims strings, coordinates and style values into range and reports
 * whether the shape still has enough valid points. kopya and ayni copy and compare field by field.
 */
package com.brasazo.maymunyamap.cizim;

import java.util.Arrays;

public final class Sekil {

    public enum Tur {
        METIN, CIZGI, ALAN, DAIRE, DIKDORTGEN;

        /**
         * Closed kinds link the last point back to the first when measured.
         */
        public boolean kapali() {
            return this == ALAN || this == DAIRE || this == DIKDORTGEN;
        }

        public String simge() {
            return switch (this) {
                case METIN -> "T";
                case CIZGI -> "╱";
                case ALAN -> "⬠";
                case DAIRE -> "○";
                case DIKDORTGEN -> "▭";
            };
        }
    }

    public String id = "";
    public Tur tur = Tur.CIZGI;
    public String boyut = "";
    public String katman = "";
    public String ad = "";
    /**
     * Flat x,z pairs; for DAIRE the first pair is the centre and the second a rim point, for
     * DIKDORTGEN two opposite corners.
     */
    public double[] n = new double[0];
    public String metin = "";
    /**
     * 24-bit RGB; duzelt masks off any higher byte.
     */
    public int renk = 0xF5A04F;
    public int kalinlik = 2;
    public int opaklik = 100;
    public int dolgu = 25;
    public boolean kesikli;
    /** 0 yok, 1 sonda, 2 iki uçta; yalnız açık çizgilerde çizilir. */
    public int ok;
    /** 0 küçük, 1 orta, 2 büyük (bkz. Ressam.YAZI_OLCEK). */
    public int yaziBoyu = 1;
    /** 0 yok, 1 saydam kara, 2 çerçeveli kutu. */
    public int zemin = 1;
    public boolean gizli;
    public boolean kilitli;
    /**
     * kopya copies an, but ayni does not compare it.
     */
    public long an;

    public Sekil kopya() {
        var s = new Sekil();
        s.id = id; s.tur = tur; s.boyut = boyut; s.katman = katman; s.ad = ad;
        // n is cloned, so moving the copy with tasi leaves the original unchanged.
        s.n = n.clone(); s.metin = metin; s.renk = renk; s.kalinlik = kalinlik;
        s.opaklik = opaklik; s.dolgu = dolgu; s.kesikli = kesikli; s.ok = ok;
        s.yaziBoyu = yaziBoyu; s.zemin = zemin;
        s.gizli = gizli; s.kilitli = kilitli; s.an = an;
        return s;
    }

    public boolean ayni(Sekil o) {
        // Compares every field except an; n is compared by content.
        return o != null && id.equals(o.id) && tur == o.tur && boyut.equals(o.boyut)
                && katman.equals(o.katman) && ad.equals(o.ad) && Arrays.equals(n, o.n)
                && metin.equals(o.metin) && renk == o.renk && kalinlik == o.kalinlik
                && opaklik == o.opaklik && dolgu == o.dolgu && kesikli == o.kesikli
                && ok == o.ok && yaziBoyu == o.yaziBoyu && zemin == o.zemin
                && gizli == o.gizli && kilitli == o.kilitli;
    }

    /**
     * Alanları sınırlar içine çeker: çift uzunluk, sonlu koordinat, makul nokta sayısı.
     * Geçersiz koordinat ya da eksik nokta varsa false döner.
     */
    public boolean duzelt() {
        // A null kind or array fails; null strings become empty, and ad and metin are cut to 48
        // and 64 characters.
        if (tur == null || n == null) {
            return false;
        }
        id = id == null ? "" : id;
        boyut = boyut == null ? "" : boyut;
        katman = katman == null ? "" : katman;
        ad = ad == null ? "" : ad.length() > 48 ? ad.substring(0, 48) : ad;
        metin = metin == null ? "" : metin.length() > 64
                ? metin.substring(0, 64) : metin;
        // An odd trailing value is dropped, and at most 512 values (256 points) are kept.
        if (n.length % 2 != 0) {
            n = Arrays.copyOf(n, n.length - 1);
        }
        if (n.length > 512) {
            n = Arrays.copyOf(n, 512);
        }
        // A single NaN, infinite value or magnitude above 3e7 rejects the whole shape.
        for (double v : n) {
            if (!Double.isFinite(v) || Math.abs(v) > 3e7) {
                return false;
            }
        }
        renk &= 0xFFFFFF;
        kalinlik = Math.clamp(kalinlik, 1, 6);
        opaklik = Math.clamp(opaklik, 10, 100);
        dolgu = Math.clamp(dolgu, 0, 60);
        ok = Math.clamp(ok, 0, 2);
        yaziBoyu = Math.clamp(yaziBoyu, 0, 2);
        zemin = Math.clamp(zemin, 0, 2);
        // E.g. an ALAN with 5 values is trimmed to 4, which is 2 points, below the minimum of 3,
        // so it returns false.
        return noktaSayisi() >= enAzNokta();
    }

    public int enAzNokta() {
        return switch (tur) {
            case METIN -> 1;
            case CIZGI, DAIRE, DIKDORTGEN -> 2;
            case ALAN -> 3;
        };
    }

    public int noktaSayisi() {
        return n.length / 2;
    }

    public double x(int i) {
        return n[i * 2];
    }

    public double z(int i) {
        return n[i * 2 + 1];
    }

    public double yaricap() {
        // Distance from the centre to the rim point; fewer than two points gives 0.
        return n.length < 4 ? 0 : Math.hypot(n[2] - n[0], n[3] - n[1]);
    }

    /** Dış çevre; daire burada {@code daireParca} parçaya açılır. */
    public double[] kontur(int daireParca) {
        // Circle points are spaced evenly from angle 0; other kinds return n itself, not a copy.
        if (tur == Tur.DAIRE) {
            double r = yaricap();
            var d = new double[daireParca * 2];
            for (int i = 0; i < daireParca; i++) {
                double a = 2 * Math.PI * i / daireParca;
                d[i * 2] = n[0] + Math.cos(a) * r;
                d[i * 2 + 1] = n[1] + Math.sin(a) * r;
            }
            return d;
        }
        if (tur == Tur.DIKDORTGEN) {
            return new double[]{n[0], n[1], n[2], n[1], n[2], n[3], n[0], n[3]};
        }
        return n;
    }

    /** {min x, min z, max x, max z} */
    public double[] sinir() {
        // Other kinds bound their points; with no points the start values MAX and -MAX are
        // returned.
        if (tur == Tur.DAIRE) {
            double r = yaricap();
            return new double[]{n[0] - r, n[1] - r, n[0] + r, n[1] + r};
        }
        double ax = Double.MAX_VALUE, az = Double.MAX_VALUE, bx = -Double.MAX_VALUE, bz = -Double.MAX_VALUE;
        for (int i = 0; i < noktaSayisi(); i++) {
            ax = Math.min(ax, x(i));
            az = Math.min(az, z(i));
            bx = Math.max(bx, x(i));
            bz = Math.max(bz, z(i));
        }
        return new double[]{ax, az, bx, bz};
    }

    public double uzunluk() {
        if (tur == Tur.DAIRE) {
            return 2 * Math.PI * yaricap();
        }
        if (tur == Tur.METIN) {
            return 0;
        }
        // Passing 0 is harmless because DAIRE returned above; e.g. a 3 by 4 rectangle sums 3+4+3
        // and adds the closing 4, giving 14.
        double[] k = kontur(0);
        int adet = k.length / 2;
        double t = 0;
        for (int i = 1; i < adet; i++) {
            t += Math.hypot(k[i * 2] - k[i * 2 - 2], k[i * 2 + 1] - k[i * 2 - 1]);
        }
        if (tur.kapali() && adet > 2) {
            t += Math.hypot(k[0] - k[adet * 2 - 2], k[1] - k[adet * 2 - 1]);
        }
        return t;
    }

    public double alan() {
        return switch (tur) {
            case ALAN -> {
                double t = 0;
                int adet = noktaSayisi();
                for (int i = 0, j = adet - 1; i < adet; j = i++) {
                    // Shoelace sum; e.g. (0,0), (4,0), (4,3) gives 12, and half of it is 6.
                    t += x(j) * z(i) - x(i) * z(j);
                }
                yield Math.abs(t) / 2;
            }
            case DAIRE -> Math.PI * yaricap() * yaricap();
            case DIKDORTGEN -> Math.abs(n[2] - n[0]) * Math.abs(n[3] - n[1]);
            default -> 0;
        };
    }

    public void tasi(double dx, double dz) {
        for (int i = 0; i < n.length; i += 2) {
            n[i] += dx;
            n[i + 1] += dz;
        }
    }
}
