/*
 * Shows the saved points of the current dimension as a scrollable, filterable list, and switches
 * in place to an edit form whenever `duzenlenen` is non-null. Drawing and click handling each
 * recompute the same layout (sort and new buttons, group chips, rows, row buttons, palette and
 * icon slots) from the panel bounds set in method_25426, so any change to coordinates in one must
 * be mirrored in the other. Every change to `Durum.noktalar` is followed by `noktalariYaz`, and
 * hiding a group is followed by `ayarYaz`. The last deleted point lives in static fields, so its
 * 10-second undo still works after the screen is reopened.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * Listeleme, arama, grup süzgeci, grup gizleme, düzenleme, sohbette paylaşım,
 * takip ve nether koordinat hesabı için birleşik nokta yöneticisi.
 */
public final class NoktaEkrani extends class_437 {

    /**
     * Row height in pixels, shared by row drawing, row hit testing and the scroll limit in
     * method_25401.
     */
    private static final int SATIR = 24;

    /**
     * Screen shown again by method_25419 when this one closes.
     */
    private final class_437 onceki;
    private class_342 ara;
    private class_342 adKutu;
    private class_342 xKutu;
    private class_342 yKutu;
    private class_342 zKutu;
    private class_342 renkKutu;
    private class_342 grupKutu;

    /** null ise tüm gruplar gösterilir; aksi halde yalnız bu gruba ait noktalar. */
    private String grupSuzgeci;

    /**
     * Icon key picked in the edit form. Slots are matched against the keys of Simgeler.HEPSI, and
     * kaydet stores it in the new point.
     */
    private String duzenleSimge = "";
    /**
     * Single undo slot. A second delete overwrites the first, and geriAlinabilir reads the
     * deletion time.
     */
    private static Durum.Nokta sonSilinen;
    private static int sonSilinenYer;
    private static long sonSilinenAn;
    /**
     * True sorts rows by distance to the player and false sorts them by name. Distance order also
     * falls back to name order when there is no player.
     */
    private boolean mesafeSirasi = true;
    /**
     * Scroll offset in pixels, kept between 0 and the list overflow by method_25401 and reset to 0
     * when the group filter changes.
     */
    private int kaydirma;

    /**
     * Non-null means the edit form is shown. `yeni` decides whether kaydet appends or replaces,
     * and `duzenleRenk` holds RGB without alpha.
     */
    private Durum.Nokta duzenlenen;
    private boolean yeni;
    private int duzenleRenk;

    /**
     * Panel bounds are set in method_25426. Every hit test uses them, so they must match what was
     * last drawn.
     */
    private int px, py, pw, ph;

    public NoktaEkrani(class_437 onceki) {
        super(Cizim.t("nokta.baslik"));
        this.onceki = onceki;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_25426() {
        // Caps the panel at 480x300, keeps a 10px margin on smaller windows and centres it.
        // Example: a 400px wide window gives pw = 380 and px = 10.
        pw = Math.min(480, this.field_22789 - 20);
        ph = Math.min(300, this.field_22790 - 20);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;
        class_327 f = Cizim.font();

        ara = new class_342(f, px + 8, py + 26, 150, 16, Cizim.t("nokta.ara"));
        ara.method_47404(Cizim.t("nokta.ara"));
        ara.method_1880(32);
        method_37063(ara);

        // Edit fields are created on every call, even in list mode. duzenleGorunumu then decides
        // which group is visible, so re-running this method keeps the current mode.
        adKutu = kutu(f, 150, 60, 200, Cizim.t("nokta.ad"));
        adKutu.method_1880(32);
        xKutu = kutu(f, 150, 90, 60, class_2561.method_43470("X"));
        yKutu = kutu(f, 220, 90, 60, class_2561.method_43470("Y"));
        zKutu = kutu(f, 290, 90, 60, class_2561.method_43470("Z"));
        renkKutu = kutu(f, 150, 120, 70, Cizim.t("nokta.renk"));
        renkKutu.method_1880(7);
        grupKutu = kutu(f, 150, 176, 140, Cizim.t("nokta.grup"));
        grupKutu.method_1880(24);
        grupKutu.method_47404(Cizim.t("nokta.grupIpucu"));

        duzenleGorunumu();
    }

    /**
     * Builds a 16px high text field at an offset from the panel corner and registers it as a child
     * so it receives input and is drawn by super.method_25394.
     */
    private class_342 kutu(class_327 f, int dx, int dy, int w, class_2561 ad) {
        class_342 k = new class_342(f, px + dx, py + dy, w, 16, ad);
        method_37063(k);
        return k;
    }

    /**
     * Sets both widget flags together. The search box is used only in list mode and the six edit
     * fields only in edit mode.
     */
    private void duzenleGorunumu() {
        boolean duzen = duzenlenen != null;
        ara.field_22764 = !duzen;
        ara.field_22763 = !duzen;
        for (class_342 k : new class_342[]{adKutu, xKutu, yKutu, zKutu, renkKutu, grupKutu}) {
            k.field_22764 = duzen;
            k.field_22763 = duzen;
        }
    }

    /**
     * Copies the points of the current dimension, so Durum's own list is untouched by the
     * filtering. Drops points whose name and group both lack the query, then those outside the
     * group filter, then sorts. Example: the query " EV " becomes "ev" and keeps a point named
     * "Evim" or one grouped "Ev".
     */
    private List<Durum.Nokta> liste() {
        Durum d = MaymunyaMap.durum();
        class_746 o = field_22787.field_1724;
        // `ara` is null until method_25426 runs, and the query is then treated as empty, which
        // keeps every point.
        String q = ara == null ? "" : ara.method_1882().toLowerCase(Locale.ROOT).strip();
        List<Durum.Nokta> l = new ArrayList<>(d.buBoyuttakiler());
        l.removeIf(n -> !q.isEmpty()
                && !n.ad().toLowerCase(Locale.ROOT).contains(q)
                && !n.grup().toLowerCase(Locale.ROOT).contains(q));
        if (grupSuzgeci != null) {
            l.removeIf(n -> !n.grup().equals(grupSuzgeci));
        }
        if (mesafeSirasi && o != null) {
            l.sort(Comparator.comparingDouble(n -> mesafe(n, o)));
        } else {
            l.sort(Comparator.comparing(n -> n.ad().toLowerCase(Locale.ROOT)));
        }
        return l;
    }

    /**
     * Measures from the block's horizontal centre (+0.5 on x and z) and its bottom on y to the
     * player position. Example: point (0, 64, 0) and player (3.5, 64, 4.5) give dx = 3, dz = 4 and
     * a distance of 5.
     */
    private static double mesafe(Durum.Nokta n, class_746 o) {
        return Math.sqrt(Math.pow(n.x() + 0.5 - o.method_23317(), 2)
                + Math.pow(n.y() - o.method_23318(), 2)
                + Math.pow(n.z() + 0.5 - o.method_23321(), 2));
    }

    /**
     * The list starts below the title, the search row and the chip row at py + 48.
     */
    private int listeY() {
        return py + 70;
    }

    /** Liste yüksekliği; üstteki başlık ve sekmeler ile alt çubuk düşülür. */
    private int listeH() {
        // Example: ph = 300 gives 204 px, room for eight and a half rows.
        return ph - 70 - 26;
    }

    /**
     * One group chip: its left edge, its width and its group, where null means the all-groups
     * chip.
     */
    private record Cip(int x, int w, String grup) {
    }

    /** Grup süzgeç sekmeleri; panele sığmayanlar atlanır. */
    private List<Cip> cipler(class_327 f) {
        // Lays chips out left to right with a width of text + 10 and a gap of 3, stopping at the
        // first chip that would pass 8px short of the panel's right edge. Later groups get no
        // chip, so they can neither be filtered nor hidden from here.
        List<Cip> l = new ArrayList<>();
        int x = px + 8;
        List<String> gruplar = new ArrayList<>();
        gruplar.add(null);
        gruplar.addAll(MaymunyaMap.durum().gruplar());
        for (String g : gruplar) {
            String m = g == null ? Cizim.t("nokta.hepsi").getString() : g;
            int w = f.method_1727(m) + 10;
            if (x + w > px + pw - 8) {
                break;
            }
            l.add(new Cip(x, w, g));
            x += w + 3;
        }
        return l;
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float t) {
        // Dims the whole window behind the panel with translucent black.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x90000000);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float t) {
        class_327 f = Cizim.font();
        Cizim.panel(g, px, py, pw, ph);
        g.method_25303(f, "MaymunyaMap", px + 8, py + 8, Cizim.TURUNCU);
        g.method_27535(f, Cizim.t("nokta.baslik"), px + 8 + f.method_1727("MaymunyaMap") + 8, py + 8, Cizim.SOLUK);

        // The edit form replaces the list entirely, and super still draws the visible edit fields.
        if (duzenlenen != null) {
            duzenCiz(g, mx, my);
            super.method_25394(g, mx, my, t);
            return;
        }

        // The label shows the current order, and its width sets the button size that method_25402
        // recomputes for its hit test.
        class_2561 sira = Cizim.t(mesafeSirasi ? "nokta.siraMesafe" : "nokta.siraAd");
        int sw = f.method_27525(sira) + 10;
        Cizim.dugme(g, px + 166, py + 24, sw, 20, sira, Cizim.icinde(mx, my, px + 166, py + 24, sw, 20), false);

        class_2561 yeniMetin = Cizim.t("nokta.yeni");
        int yw = f.method_27525(yeniMetin) + 10;
        Cizim.dugme(g, px + pw - yw - 8, py + 24, yw, 20, yeniMetin,
                Cizim.icinde(mx, my, px + pw - yw - 8, py + 24, yw, 20), false);

        for (Cip c : cipler(f)) {
            // A hidden group's chip gets a red underline, and the chip equal to the filter is
            // highlighted. Objects.equals lets the null all-groups chip match a null filter.
            boolean gizli = c.grup() != null && MaymunyaMap.durum().ayar.gizliGruplar.contains(c.grup());
            String m = c.grup() == null ? Cizim.t("nokta.hepsi").getString() : c.grup();
            class_2561 etiket = class_2561.method_43470(m);
            Cizim.dugme(g, c.x(), py + 48, c.w(), 16, etiket,
                    Cizim.icinde(mx, my, c.x(), py + 48, c.w(), 16),
                    Objects.equals(c.grup(), grupSuzgeci));
            if (gizli) {
                g.method_25294(c.x() + 3, py + 56, c.x() + c.w() - 3, py + 57, 0xFFFF6060);
            }
        }

        List<Durum.Nokta> l = liste();
        int ly = listeY();
        int lh = listeH();
        g.method_44379(px + 4, ly, px + pw - 4, ly + lh);
        // Rows begin above the list top by the scroll offset.
        int y = ly - kaydirma;
        class_746 o = field_22787.field_1724;
        if (l.isEmpty()) {
            g.method_27535(f, Cizim.t("nokta.bos"), px + 12, ly + 8, Cizim.SOLUK);
        }
        for (Durum.Nokta n : l) {
            // Only rows overlapping the list area are drawn, but `y` advances for every row so
            // positions match the click handler. Example: kaydirma = 30 puts the first row at ly -
            // 30, ending at ly - 6, so it is skipped.
            if (y + SATIR > ly && y < ly + lh) {
                satirCiz(g, f, n, y, mx, my, o);
            }
            y += SATIR;
        }
        g.method_44380();

        // Counts the filtered rows, not every stored point.
        g.method_27535(f, Cizim.t("nokta.sayi", l.size()), px + 8, py + ph - 16, Cizim.SOLUK);
        class_2561 ipucu = Cizim.t("nokta.grupGizleIpucu");
        g.method_27535(f, ipucu, px + pw - 8 - f.method_27525(ipucu), py + ph - 16, Cizim.SOLUK);

        // The undo button sits centred on the bottom bar for 10 seconds after a delete, over the
        // hint texts.
        if (geriAlinabilir()) {
            class_2561 m = Cizim.t("nokta.geriAl", sonSilinen.ad());
            int gw = f.method_27525(m) + 10;
            int gx = px + (pw - gw) / 2;
            Cizim.dugme(g, gx, py + ph - 21, gw, 16, m, Cizim.icinde(mx, my, gx, py + ph - 21, gw, 16), true);
        }
        super.method_25394(g, mx, my, t);
    }

    /**
     * A row action: its left edge, width, label and the action it runs.
     */
    private record Dugme(int x, int w, class_2561 metin, Runnable is) {
    }

    /**
     * Places buttons right to left from px + pw - 10, subtracting each width before placing it and
     * leaving 3px between them, so delete ends up rightmost and edit leftmost. The list is rebuilt
     * for each row and each click, and the lambdas capture that row's point.
     */
    private List<Dugme> dugmeler(Durum.Nokta n, class_327 f) {
        List<Dugme> l = new ArrayList<>();
        int sag = px + pw - 10;
        Object[][] ham = {
                {"nokta.sil", (Runnable) () -> sil(n)},
                {"nokta.paylas", (Runnable) () -> paylas(n)},
                {"nokta.takip", (Runnable) () -> takip(n)},
                {"nokta.duzenle", (Runnable) () -> duzenle(n, false)}
        };
        for (Object[] h : ham) {
            class_2561 m = Cizim.t((String) h[0]);
            int w = f.method_27525(m) + 10;
            sag -= w;
            l.add(new Dugme(sag, w, m, (Runnable) h[1]));
            sag -= 3;
        }
        return l;
    }

    private void satirCiz(class_332 g, class_327 f, Durum.Nokta n, int y, int mx, int my, class_746 o) {
        boolean ustunde = Cizim.icinde(mx, my, px + 4, y, pw - 8, SATIR);
        if (ustunde) {
            g.method_25294(px + 4, y, px + pw - 4, y + SATIR, 0x28FFFFFF);
        }
        // The box doubles as the visibility toggle: it is filled when the point is not hidden, and
        // a click inside it flips `gizli`.
        Cizim.cerceve(g, px + 10, y + 6, 12, 12, 0xFF808090);
        if (!n.gizli()) {
            g.method_25294(px + 12, y + 8, px + 20, y + 16, Cizim.TURUNCU);
        }
        Simgeler.ciz(g, n, px + 32, y + 12, 12, 0xFF000000);

        Durum d = MaymunyaMap.durum();
        boolean hedef = d.hedef != null && d.hedef.equals(n);
        // The name is clipped to end 6px before the leftmost button so it never runs under the
        // buttons.
        int kalan = px + pw - 10;
        List<Dugme> dl = dugmeler(n, f);
        for (Dugme b : dl) {
            kalan = Math.min(kalan, b.x());
        }
        String ustMetin = n.ad() + (hedef ? "  ►" : "");
        g.method_27535(f, Cizim.kirp(class_2561.method_43470(ustMetin), kalan - (px + 44) - 6), px + 44, y + 3,
                n.gizli() ? 0xFF808090 : Cizim.YAZI);

        // Second line: coordinates, then the rounded distance when a player exists, then the group
        // when it is non-empty.
        String alt = n.x() + ", " + n.y() + ", " + n.z()
                + (o == null ? "" : "  ·  " + Math.round(mesafe(n, o)) + " m")
                + (n.grup().isEmpty() ? "" : "  ·  " + n.grup());
        g.method_25303(f, alt, px + 44, y + 13, Cizim.SOLUK);

        for (Dugme b : dl) {
            Cizim.dugme(g, b.x(), y + 2, b.w(), 20, b.metin(),
                    Cizim.icinde(mx, my, b.x(), y + 2, b.w(), 20), false);
        }
    }

    /**
     * Slot pitch is 22px for both the colour palette at py + 146 and the icon row at py + 206. The
     * click handler uses the same numbers.
     */
    private void duzenCiz(class_332 g, int mx, int my) {
        class_327 f = Cizim.font();
        g.method_27535(f, Cizim.t("nokta.ad"), px + 12, py + 64, Cizim.SOLUK);
        g.method_27535(f, Cizim.t("nokta.konum"), px + 12, py + 94, Cizim.SOLUK);
        g.method_27535(f, Cizim.t("nokta.renk"), px + 12, py + 124, Cizim.SOLUK);
        g.method_27535(f, Cizim.t("nokta.grup"), px + 12, py + 180, Cizim.SOLUK);
        g.method_27535(f, Cizim.t("nokta.simge"), px + 12, py + 210, Cizim.SOLUK);

        int si = 0;
        // The map keeps insertion order, and the click handler walks keySet in that same order, so
        // slot `si` maps to the same key in both places.
        for (Map.Entry<String, String> e : Simgeler.HEPSI.entrySet()) {
            int sx = px + 150 + si * 22;
            int sy = py + 206;
            boolean secili = e.getKey().equals(duzenleSimge);
            g.method_25294(sx, sy, sx + 18, sy + 18, secili ? 0xFF6B4620 : 0xFF232330);
            Cizim.cerceve(g, sx, sy, 18, 18, secili ? Cizim.TURUNCU : Cizim.icinde(mx, my, sx, sy, 18, 18) ? 0xFFFFFFFF : 0xFF3A3A4A);
            // ORing in 0xFF000000 makes the colour opaque because `duzenleRenk` carries no alpha.
            g.method_25300(f, e.getValue(), sx + 9, sy + 5, 0xFF000000 | duzenleRenk);
            si++;
        }

        g.method_25294(px + 226, py + 120, px + 242, py + 136, 0xFF000000 | duzenleRenk);
        for (int i = 0; i < MaymunyaMap.RENKLER.length; i++) {
            int sx = px + 150 + i * 22;
            int sy = py + 146;
            g.method_25294(sx, sy, sx + 18, sy + 18, 0xFF000000 | MaymunyaMap.RENKLER[i]);
            if (Cizim.icinde(mx, my, sx, sy, 18, 18)) {
                Cizim.cerceve(g, sx, sy, 18, 18, 0xFFFFFFFF);
            }
        }

        Durum d = MaymunyaMap.durum();
        String b = d.boyut == null ? "" : d.boyut;
        // The conversion line appears only while X and Z both parse as integers, and only in the
        // overworld or the nether. Any other dimension shows nothing.
        try {
            int x = Integer.parseInt(xKutu.method_1882().strip());
            int z = Integer.parseInt(zKutu.method_1882().strip());
            if (b.equals("minecraft:overworld")) {
                // Floored like the game's mapping: x = -15 gives -2, and x = 100 gives 12.
                g.method_27535(f, Cizim.t("nokta.nether", Math.floorDiv(x, 8), Math.floorDiv(z, 8)), px + 12, py + 236, Cizim.SOLUK);
            } else if (b.equals("minecraft:the_nether")) {
                // Nether to overworld is a plain multiply by 8. Example: x = -3 gives -24.
                g.method_27535(f, Cizim.t("nokta.dunya", x * 8, z * 8), px + 12, py + 236, Cizim.SOLUK);
            }
        } catch (NumberFormatException ignored) {
            // henüz geçerli değil
        }

        // Widths are text + 16, the same formula method_25402 uses to find these buttons.
        class_2561 kaydet = Cizim.t("nokta.kaydet");
        int kw = f.method_27525(kaydet) + 16;
        class_2561 iptal = Cizim.t("nokta.iptal");
        int iw = f.method_27525(iptal) + 16;
        Cizim.dugme(g, px + 12, py + ph - 30, kw, 20, kaydet,
                Cizim.icinde(mx, my, px + 12, py + ph - 30, kw, 20), true);
        Cizim.dugme(g, px + 18 + kw, py + ph - 30, iw, 20, iptal,
                Cizim.icinde(mx, my, px + 18 + kw, py + ph - 30, iw, 20), false);
    }

    /**
     * Loads the point into the fields and remembers whether it is new. Registers a callback that
     * passes renkKutu's text to Cizim.hexOku with the current colour as fallback, so unparsable
     * text leaves `duzenleRenk` unchanged. Then switches to edit mode and focuses the name field.
     */
    private void duzenle(Durum.Nokta n, boolean yeniMi) {
        duzenlenen = n;
        yeni = yeniMi;
        adKutu.method_1852(n.ad());
        xKutu.method_1852(String.valueOf(n.x()));
        yKutu.method_1852(String.valueOf(n.y()));
        zKutu.method_1852(String.valueOf(n.z()));
        duzenleRenk = n.renk();
        renkKutu.method_1852(Cizim.hex(n.renk()));
        renkKutu.method_1863(s -> duzenleRenk = Cizim.hexOku(s, duzenleRenk));
        grupKutu.method_1852(n.grup());
        duzenleSimge = n.simge();
        duzenleGorunumu();
        method_25395(adKutu);
    }

    /**
     * Any coordinate that is not an integer returns early, leaving the form open with its text
     * intact. A blank name keeps the old one. Dimension, `olum` and `gizli` are carried over from
     * the original point.
     */
    private void kaydet() {
        Durum d = MaymunyaMap.durum();
        try {
            int x = Integer.parseInt(xKutu.method_1882().strip());
            int y = Integer.parseInt(yKutu.method_1882().strip());
            int z = Integer.parseInt(zKutu.method_1882().strip());
            String isim = adKutu.method_1882().isBlank() ? duzenlenen.ad() : adKutu.method_1882().strip();
            Durum.Nokta yeniNokta = new Durum.Nokta(isim, x, y, z, duzenleRenk, duzenlenen.boyut(),
                    duzenlenen.olum(), duzenlenen.gizli(), grupKutu.method_1882().strip(), duzenleSimge);
            int i = d.noktalar.indexOf(duzenlenen);
            // An existing point is replaced at its own index, which keeps its place in the stored
            // order, and the tracked target follows it. A new point, or one no longer in the list,
            // is appended.
            if (!yeni && i >= 0) {
                d.noktalar.set(i, yeniNokta);
                if (duzenlenen.equals(d.hedef)) {
                    d.hedef = yeniNokta;
                }
            } else {
                d.noktalar.add(yeniNokta);
            }
            d.noktalariYaz();
        } catch (NumberFormatException ignored) {
            return;
        }
        duzenlenen = null;
        duzenleGorunumu();
    }

    /**
     * Index, point and time are recorded before removal so undo can put the point back where it
     * was. If the deleted point was the tracked target, tracking is cleared.
     */
    private void sil(Durum.Nokta n) {
        Durum d = MaymunyaMap.durum();
        sonSilinenYer = d.noktalar.indexOf(n);
        sonSilinen = n;
        sonSilinenAn = System.currentTimeMillis();
        d.noktalar.remove(n);
        if (n.equals(d.hedef)) {
            d.hedef = null;
        }
        d.noktalariYaz();
    }

    private static boolean geriAlinabilir() {
        return sonSilinen != null && System.currentTimeMillis() - sonSilinenAn < 10_000;
    }

    private void takip(Durum.Nokta n) {
        Durum d = MaymunyaMap.durum();
        // Tracking the current target again clears it.
        d.hedef = n.equals(d.hedef) ? null : n;
    }

    /**
     * Posts "[MaymunyaMap] name: x, y, z" to chat and closes the screen. With no player, nothing
     * happens.
     */
    private void paylas(Durum.Nokta n) {
        if (this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.field_3944.method_45729(
                    "[MaymunyaMap] " + n.ad() + ": " + n.x() + ", " + n.y() + ", " + n.z());
            method_25419();
        }
    }

    @Override
    public boolean method_25402(class_11909 e, boolean cift) {
        double mx = e.comp_4798();
        double my = e.comp_4799();
        class_327 f = Cizim.font();
        Durum d = MaymunyaMap.durum();

        // Edit mode consumes the click before any list control is tested, because those controls
        // share screen space with the form.
        if (duzenlenen != null) {
            for (int i = 0; i < MaymunyaMap.RENKLER.length; i++) {
                if (Cizim.icinde(mx, my, px + 150 + i * 22, py + 146, 18, 18)) {
                    duzenleRenk = MaymunyaMap.RENKLER[i];
                    // Keeps the hex field in step with the picked swatch.
                    renkKutu.method_1852(Cizim.hex(duzenleRenk));
                    return true;
                }
            }
            int si = 0;
            for (String anahtar : Simgeler.HEPSI.keySet()) {
                if (Cizim.icinde(mx, my, px + 150 + si * 22, py + 206, 18, 18)) {
                    duzenleSimge = anahtar;
                    return true;
                }
                si++;
            }
            int kw = f.method_27525(Cizim.t("nokta.kaydet")) + 16;
            int iw = f.method_27525(Cizim.t("nokta.iptal")) + 16;
            if (Cizim.icinde(mx, my, px + 12, py + ph - 30, kw, 20)) {
                kaydet();
                return true;
            }
            if (Cizim.icinde(mx, my, px + 18 + kw, py + ph - 30, iw, 20)) {
                duzenlenen = null;
                duzenleGorunumu();
                return true;
            }
            // Clicks outside the palette, icons and buttons fall through to the text fields.
            return super.method_25402(e, cift);
        }

        if (geriAlinabilir()) {
            class_2561 m = Cizim.t("nokta.geriAl", sonSilinen.ad());
            int gw = f.method_27525(m) + 10;
            if (Cizim.icinde(mx, my, px + (pw - gw) / 2, py + ph - 21, gw, 16)) {
                // Clamps the saved index to the current size because the list may have shrunk
                // since the delete. Example: deleted at 5 with 3 points left puts it at index 3,
                // the end.
                d.noktalar.add(Math.clamp(sonSilinenYer, 0, d.noktalar.size()), sonSilinen);
                d.noktalariYaz();
                sonSilinen = null;
                return true;
            }
        }

        for (Cip c : cipler(f)) {
            if (Cizim.icinde(mx, my, c.x(), py + 48, c.w(), 16)) {
                // Button 1 on a named group toggles it in `gizliGruplar`: a failed remove means it
                // was absent, so it is added. Any other click, including one on the all-groups
                // chip, sets the filter and scrolls back to the top.
                if (e.method_74245() == 1 && c.grup() != null) {
                    List<String> gg = d.ayar.gizliGruplar;
                    if (!gg.remove(c.grup())) {
                        gg.add(c.grup());
                    }
                    d.ayarYaz();
                } else {
                    grupSuzgeci = c.grup();
                    kaydirma = 0;
                }
                return true;
            }
        }

        class_2561 sira = Cizim.t(mesafeSirasi ? "nokta.siraMesafe" : "nokta.siraAd");
        if (Cizim.icinde(mx, my, px + 166, py + 24, f.method_27525(sira) + 10, 20)) {
            mesafeSirasi = !mesafeSirasi;
            return true;
        }
        int yw = f.method_27525(Cizim.t("nokta.yeni")) + 10;
        if (Cizim.icinde(mx, my, px + pw - yw - 8, py + 24, yw, 20)) {
            class_746 o = field_22787.field_1724;
            // A new point needs a player and a known dimension. Its default name is numbered by
            // count + 1, and its colour cycles through RENKLER by count. Example: 7 points and 5
            // colours give colour index 2. The click is consumed even when nothing is created.
            if (o != null && d.boyut != null) {
                Durum.Nokta yeniNokta = new Durum.Nokta(Cizim.t("nokta.varsayilanAd", d.noktalar.size() + 1).getString(),
                        o.method_31477(), o.method_31478(), o.method_31479(),
                        MaymunyaMap.RENKLER[d.noktalar.size() % MaymunyaMap.RENKLER.length], d.boyut, false, false);
                duzenle(yeniNokta, true);
            }
            return true;
        }

        int ly = listeY();
        // Walks the same filtered, sorted list at the same offsets as drawing. A click inside a
        // row but on no control is still consumed.
        if (my >= ly && my < ly + listeH()) {
            int y = ly - kaydirma;
            for (Durum.Nokta n : liste()) {
                if (my >= y && my < y + SATIR) {
                    if (Cizim.icinde(mx, my, px + 10, y + 6, 12, 12)) {
                        int i = d.noktalar.indexOf(n);
                        // The toggled copy replaces the stored point by index, so its order is
                        // unchanged.
                        d.noktalar.set(i, n.ile(n.ad(), n.renk(), !n.gizli()));
                        d.noktalariYaz();
                        return true;
                    }
                    for (Dugme b : dugmeler(n, f)) {
                        if (Cizim.icinde(mx, my, b.x(), y + 2, b.w(), 20)) {
                            b.is().run();
                            return true;
                        }
                    }
                    return true;
                }
                y += SATIR;
            }
        }
        return super.method_25402(e, cift);
    }

    @Override
    public boolean method_25401(double x, double y, double yatay, double dikey) {
        // Overflow is the list's total height beyond the visible area. Example: 12 rows is 288 px,
        // minus 204 gives 84. Each wheel step moves one row, and a positive value scrolls up.
        int fazla = Math.max(0, liste().size() * SATIR - listeH());
        kaydirma = Math.clamp(kaydirma - (int) (dikey * SATIR), 0, fazla);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 e) {
        // Escape leaves the edit form first and closes the screen only from list mode. Enter saves
        // only while editing.
        if (e.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            if (duzenlenen != null) {
                duzenlenen = null;
                duzenleGorunumu();
            } else {
                method_25419();
            }
            return true;
        }
        if (duzenlenen != null && (e.comp_4795() == GLFW.GLFW_KEY_ENTER || e.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
            kaydet();
            return true;
        }
        return super.method_25404(e);
    }

    @Override
    public void method_25419() {
        // Closing returns to the screen that opened this one, not to the game.
        this.field_22787.method_29970(onceki);
    }
}
