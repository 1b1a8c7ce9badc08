/*
 * Shows the drawing store's layers, and the shapes of the current dimension, as a scrolling list
 * of fixed-height rows, and turns clicks, drags and keys into changes in that store. Every
 * operation rebuilds the row list through satirlar, so drawing, hit-testing and box placement
 * agree on row order. ciz records the panel's top, width and bottom, and satir, kutulariYerlestir
 * and the delete menu read those values later, so ciz must run before input is handled. Pressing
 * on a shape row only starts a pending drag: birak then either jumps to and edits the shape or
 * moves it to the layer under the cursor.
 */
package com.brasazo.maymunyamap.cizim;

import com.brasazo.maymunyamap.arayuz.Cizim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import org.lwjgl.glfw.GLFW;

/**
 * Katman paneli: satırları çizer, tıklamayı yorumlar, katman adlandırma kutusunu barındırır.
 * Satır modeli tek yerde üretilir ({@link #satirlar}); çizim, tıklama ve kaydırma aynı listeyi kullanır.
 */
public final class CizimPaneli {
    /**
     * Height of every row in pixels; visible row i is drawn at y0 + i * SATIR, and hit-testing
     * divides by the same value.
     */
    private static final int SATIR = 14;

    /** Daraltılmış katmanların adları; yalnızca bellekte tutulur. */
    private static final Set<String> KAPALI = new HashSet<>();

    private final CizimKipi kip;
    /**
     * Index of the first visible row; kaydir can push it out of range, and the next ciz clamps it
     * back.
     */
    private int kayma;

    /** Katman adlandırma kutusu. */
    private class_342 adKutusu;
    /**
     * Layer being renamed, or null when no rename is in progress.
     */
    private CizimDeposu.Katman adlandirilan;

    /** Panelden sürüklenen şekil. */
    private Sekil tasinan;
    /**
     * Becomes true only after the pointer moves more than 4 pixels from basX, basY while a shape
     * is held.
     */
    private boolean tasiyor;
    private double basX, basY;
    /**
     * Copied from the last ciz call; before the first draw all three are zero, so satir returns
     * null for every y.
     */
    private int y0, gen, alt;

    CizimPaneli(CizimKipi kip) {
        this.kip = kip;
    }

    /**
     * Record equality compares all three fields, which lets kutulariYerlestir find a layer row
     * with indexOf on a freshly built Satir.
     */
    private record Satir(int tur, CizimDeposu.Katman katman, Sekil sekil) {
        static final int KATMAN = 0, NESNE = 1, YENI = 2, YAPISTIR = 3, BOS = 4;
    }

    private static CizimDeposu depo() {
        return CizimKipi.depo();
    }

    /* --- adlandırma kutusu ------------------------------------------------------------- */

    void kur(Consumer<class_342> ekle) {
        // Created at 0,0 with a placeholder width; kutulariYerlestir moves and resizes it before
        // it is ever shown.
        adKutusu = new class_342(Cizim.font(), 0, 0, 100, 13, Cizim.t("cizim.katmanAdi"));
        adKutusu.method_1880(32);
        // Hidden until adBasla starts a rename.
        adKutusu.field_22764 = false;
        ekle.accept(adKutusu);
    }

    /** Kutuyu adlandırılan satırın üstüne oturtur; satır görünmüyorsa gizler. */
    void kutulariYerlestir() {
        if (adKutusu == null) return;
        // Offset of the renamed layer's row from the first visible row; for example, index 5 with
        // kayma 2 gives i = 3 and y = y0 + 42, while no rename gives -1.
        int i = adlandirilan == null ? -1 : satirlar().indexOf(new Satir(Satir.KATMAN, adlandirilan, null)) - kayma;
        int y = y0 + i * SATIR;
        // Shown only when the row is scrolled into view and fits fully above alt.
        adKutusu.field_22764 = adlandirilan != null && i >= 0 && y + SATIR <= alt;
        if (adKutusu.field_22764) {
            adKutusu.method_46421(34);
            adKutusu.method_46419(y);
            adKutusu.method_25358(Math.max(40, gen - 38));
        } else if (adKutusu.method_25370()) {
            adKutusu.method_25365(false);
        }
    }

    /** Adlandırma kutusu görünür ve odakta mı? */
    boolean yaziyor() {
        return adKutusu != null && adKutusu.field_22764 && adKutusu.method_25370();
    }

    /* --- satır modeli -------------------------------------------------------------------- */

    private List<Satir> satirlar() {
        CizimDeposu d = depo();
        String boyut = kip.gorunum().boyut();
        List<Satir> l = new ArrayList<>();
        // Layers come in store order, each followed by its shapes for the current dimension in
        // reverse store order; a collapsed layer contributes only its header row.
        for (CizimDeposu.Katman k : d.katmanlar) {
            l.add(new Satir(Satir.KATMAN, k, null));
            if (KAPALI.contains(k.ad)) continue;
            for (int i = d.sekiller.size() - 1; i >= 0; i--) {
                Sekil s = d.sekiller.get(i);
                if (s.katman.equals(k.ad) && s.boyut.equals(boyut)) l.add(new Satir(Satir.NESNE, k, s));
            }
        }
        // The empty placeholder appears only when the store has no shapes at all, not when just
        // the current dimension is empty.
        if (d.sekiller.isEmpty()) l.add(new Satir(Satir.BOS, null, null));
        l.add(new Satir(Satir.YENI, null, null));
        l.add(new Satir(Satir.YAPISTIR, null, null));
        return l;
    }

    /**
     * Counts this layer's shapes in the current dimension whether or not the layer is collapsed;
     * ciz shows the count at the right of the layer row.
     */
    private int buBoyutta(CizimDeposu.Katman k) {
        String boyut = kip.gorunum().boyut();
        int n = 0;
        for (Sekil s : depo().sekiller) {
            if (s.katman.equals(k.ad) && s.boyut.equals(boyut)) n++;
        }
        return n;
    }

    /** Bir nesnenin satırda görünecek adı: verilmiş ad, metin ya da tür ve ilk ölçü. */
    static String gorunenAd(Sekil s) {
        if (!s.ad.isBlank()) return s.ad;
        // Text shapes without a name show their text in quotes.
        if (s.tur == Sekil.Tur.METIN) return "“" + s.metin + "”";
        String tur = Cizim.t("cizim.tur." + s.tur.name().toLowerCase(Locale.ROOT)).getString();
        List<String> o = CizimKipi.olculer(s);
        // Strips a leading label up to the first ": ", so a first measurement "Length: 12" would
        // be shown as "Type · 12".
        return o.isEmpty() ? tur : tur + " · " + o.get(0).replaceFirst("^[^:]*: ", "");
    }

    /* --- çizim --------------------------------------------------------------------------- */

    public void ciz(class_332 g, int y0, int gen, int alt, int mx, int my) {
        this.y0 = y0;
        this.gen = gen;
        this.alt = alt;
        class_327 f = Cizim.font();
        List<Satir> l = satirlar();
        // Only whole rows are drawn; for example y0 = 20 and alt = 100 give 80 / 14 = 5 rows,
        // leaving 10 pixels unused.
        int gorunur = Math.max(0, (alt - y0) / SATIR);
        // The clamp keeps the list from scrolling past its end; with 12 rows and 5 visible, kayma
        // stays within 0..7.
        kayma = Math.clamp(kayma, 0, Math.max(0, l.size() - gorunur));

        String aktif = CizimKipi.aktifKatman;
        // Falls back to the first layer when none is active or the active one no longer exists;
        // this only affects highlighting and does not change aktifKatman.
        if (aktif == null || depo().katman(aktif) == null) {
            aktif = depo().katmanlar.isEmpty() ? null : depo().katmanlar.get(0).ad;
        }
        Sekil secili = kip.secili();

        for (int i = 0; i < gorunur && i + kayma < l.size(); i++) {
            Satir r = l.get(i + kayma);
            int y = y0 + i * SATIR;
            // Hover highlight is suppressed during a drag, when hedef marks the layer row the
            // shape would drop on.
            boolean ust = Cizim.icinde(mx, my, 0, y, gen, SATIR) && !tasiyor;
            boolean hedef = tasiyor && r.tur() == Satir.KATMAN && Cizim.icinde(mx, my, 0, y, gen, SATIR);
            switch (r.tur()) {
                case Satir.KATMAN -> {
                    CizimDeposu.Katman k = r.katman();
                    boolean etkin = k.ad.equals(aktif);
                    if (hedef) g.method_25294(0, y, gen, y + SATIR, 0xFF4A3A20);
                    else if (etkin || ust) g.method_25294(0, y, gen, y + SATIR, ust ? 0xFF2A2A3A : 0xFF1E1E2A);
                    // Etkin katmanın solunda ince bir şerit
                    if (etkin) g.method_25294(0, y, 2, y + SATIR, Cizim.TURUNCU);
                    g.method_25303(f, KAPALI.contains(k.ad) ? "▸" : "▾", 4, y + 3, Cizim.SOLUK);
                    g.method_25303(f, k.gizli ? "◌" : "◉", 13, y + 3, k.gizli ? 0xFF707080 : Cizim.YAZI);
                    kilit(g, 25, y + 3, k.kilitli);
                    // While this layer is being renamed, its name and count are not drawn because
                    // the text box sits over them.
                    if (k != adlandirilan) {
                        String sayi = String.valueOf(buBoyutta(k));
                        int sw = f.method_1727(sayi);
                        // The name is clipped to the width left after the 36-pixel left offset and
                        // the count.
                        g.method_27535(f, Cizim.kirp(class_2561.method_43470(k.ad), gen - 40 - sw), 36, y + 3,
                                k.gizli ? Cizim.SOLUK : Cizim.YAZI);
                        g.method_25303(f, sayi, gen - 4 - sw, y + 3, Cizim.SOLUK);
                    }
                }
                case Satir.NESNE -> {
                    Sekil s = r.sekil();
                    // The eye icon follows the shape's own gizli flag, while the icon colour and
                    // the name dim according to the store's gorunmez result.
                    boolean gizli = depo().gorunmez(s);
                    if (s == secili) g.method_25294(0, y, gen, y + SATIR, 0xFF3A2E1E);
                    else if (ust) g.method_25294(0, y, gen, y + SATIR, 0xFF2A2A3A);
                    g.method_25303(f, s.gizli ? "◌" : "◉", 13, y + 3, s.gizli ? 0xFF707080 : 0xFFB0B0C0);
                    // s.renk gets alpha 0x80 when the shape is not visible and full alpha
                    // otherwise.
                    g.method_25303(f, s.tur.simge(), 25, y + 3, (gizli ? 0x80000000 : 0xFF000000) | s.renk);
                    int sag = gen - 4;
                    // A locked shape draws a padlock at the right edge and gives up 10 pixels of
                    // name width.
                    if (s.kilitli) {
                        kilit(g, gen - 10, y + 3, true);
                        sag -= 10;
                    }
                    g.method_27535(f, Cizim.kirp(class_2561.method_43470(gorunenAd(s)), sag - 36), 36, y + 3,
                            gizli ? Cizim.SOLUK : 0xFFE0E0E8);
                }
                case Satir.YENI -> g.method_25303(f, "+ " + Cizim.t("cizim.yeniKatman").getString(), 6, y + 3,
                        ust ? Cizim.TURUNCU : Cizim.SOLUK);
                case Satir.YAPISTIR -> g.method_25303(f, "⎘ " + Cizim.t("cizim.yapistir").getString(), 6, y + 3,
                        ust ? Cizim.TURUNCU : Cizim.SOLUK);
                // Remaining case is the BOS placeholder row.
                default -> g.method_27535(f, Cizim.kirp(Cizim.t("cizim.panelBos"), gen - 10), 6, y + 3, Cizim.SOLUK);
            }
        }
    }

    /**
     * Draws a small padlock from rectangles: a body, a shackle top and a left post; the right post
     * is full height when locked and only a stub when open.
     */
    private static void kilit(class_332 g, int x, int y, boolean kapali) {
        int renk = kapali ? Cizim.TURUNCU : 0xFF505060;
        g.method_25294(x, y + 3, x + 7, y + 8, renk);
        g.method_25294(x + 1, y, x + 6, y + 1, renk);
        g.method_25294(x + 1, y, x + 2, y + 3, renk);
        if (kapali) g.method_25294(x + 5, y, x + 6, y + 3, renk);
        else g.method_25294(x + 5, y, x + 6, y + 1, renk);
    }

    /** Sürüklenen şeklin adını imlecin yanında çizer. */
    void surukleCiz(class_332 g, int mx, int my) {
        if (!tasiyor || tasinan == null) return;
        class_327 f = Cizim.font();
        String m = "↳ " + gorunenAd(tasinan);
        // The background is sized to the label's measured width plus padding.
        g.method_25294(mx + 8, my - 2, mx + 14 + f.method_1727(m), my + 10, 0xE0101018);
        g.method_25303(f, m, mx + 11, my, 0xFF000000 | tasinan.renk);
    }

    /* --- girdi --------------------------------------------------------------------------- */

    public void kaydir(double dikey) {
        // Each wheel step moves three rows, and positive dikey scrolls toward the top; the value
        // is clamped only on the next ciz.
        kayma -= (int) Math.signum(dikey) * 3;
    }

    private Satir satir(double my) {
        // Only drawn rows count; the strip below the last whole row is empty.
        if (my < y0 || my >= y0 + (alt - y0) / SATIR * SATIR) return null;
        // Screen row plus kayma gives the index into the full row list.
        int i = (int) Math.floor((my - y0) / SATIR) + kayma;
        List<Satir> l = satirlar();
        return i >= 0 && i < l.size() ? l.get(i) : null;
    }

    public boolean tikla(double mx, double my, int dugme, boolean cift) {
        // Clicks on the visible name box are left to the box itself.
        if (adKutusu.field_22764 && adKutusu.method_25405(mx, my)) return false;
        // Any other click commits a rename in progress before it is handled.
        if (adlandirilan != null) adBitir(true);
        Satir r = satir(my);
        if (r == null) return true; // satır dışı tıklama da panelde tüketilir
        CizimKipi.Gorunum gr = kip.gorunum();
        switch (r.tur()) {
            case Satir.KATMAN -> {
                CizimDeposu.Katman k = r.katman();
                // Button 1, the right button in GLFW numbering, opens the layer's context menu.
                if (dugme == 1) {
                    gr.menuAc(katmanMenusu(k), (int) mx, (int) my);
                } else if (mx < 10) {
                    // remove returns false when the name was absent, so this toggles collapse.
                    if (!KAPALI.remove(k.ad)) KAPALI.add(k.ad);
                } else if (mx < 22) {
                    k.gizli = !k.gizli;
                    depo().yaz();
                } else if (mx < 34) {
                    k.kilitli = !k.kilitli;
                    depo().yaz();
                } else {
                    // A single click makes the layer active; a double click also starts renaming
                    // it.
                    CizimKipi.aktifKatman = k.ad;
                    if (cift) adBasla(k);
                }
            }
            case Satir.NESNE -> {
                Sekil s = r.sekil();
                if (dugme == 1) {
                    gr.menuAc(kip.menu(s), (int) mx, (int) my);
                } else if (mx >= 10 && mx < 22) {
                    depo().degistir(s, x -> x.gizli = !x.gizli, null);
                } else {
                    // Sürükleme mi tıklama mı olduğu bırakınca belli olur
                    tasinan = s;
                    tasiyor = false;
                    basX = mx;
                    basY = my;
                }
            }
            case Satir.YENI -> {
                // A new layer with the default translated name becomes active and opens straight
                // into renaming.
                CizimDeposu.Katman k = depo().katmanEkle(Cizim.t("cizim.katman").getString());
                CizimKipi.aktifKatman = k.ad;
                adBasla(k);
            }
            case Satir.YAPISTIR -> {
                int n = depo().iceAl(class_310.method_1551().field_1774.method_1460());
                // A negative result from iceAl means the clipboard content was rejected; otherwise
                // it is the imported count.
                gr.bildir(n < 0 ? Cizim.t("cizim.panoGecersiz") : Cizim.t("cizim.yapistirildi", n));
            }
            default -> {}
        }
        return true;
    }

    public boolean surukle(double mx, double my) {
        if (tasinan == null) return false;
        // Uses Euclidean distance, so a 3,3 move (about 4.24 pixels) already counts as a drag.
        if (Math.hypot(mx - basX, my - basY) > 4) tasiyor = true; // küçük kaymalar tıklama sayılır
        return true;
    }

    public boolean birak(double mx, double my) {
        Sekil s = tasinan;
        tasinan = null;
        if (s == null) return false;
        // Drag state is cleared before branching, so the next press starts fresh.
        boolean suruklendi = tasiyor;
        tasiyor = false;
        if (!suruklendi) {
            // Tıklama: şeklin sınır kutusunun ortasına git ve düzenlemeye aç
            double[] b = s.sinir();
            // The view centres on the bounds' midpoint, averaging entries 0 and 2 for one axis and
            // 1 and 3 for the other.
            kip.gorunum().git((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
            kip.duzenle(s);
            return true;
        }
        // Releasing to the right of the panel drops nowhere.
        Satir r = mx < gen ? satir(my) : null;
        // Shape rows also carry their layer, so dropping on a shape moves the dragged shape to
        // that shape's layer; same-layer drops and shapes no longer in the store are ignored.
        if (r == null || r.katman() == null || r.katman().ad.equals(s.katman) || !depo().sekiller.contains(s)) return true;
        String hedef = r.katman().ad;
        // A locked shape is not moved; a notice is shown instead.
        if (depo().kilitli(s)) kip.gorunum().bildir(Cizim.t("cizim.kilitliBildirim"));
        else depo().degistir(s, x -> x.katman = hedef, null);
        return true;
    }

    /** Adlandırma sırasında Enter kaydeder, Escape vazgeçer. */
    boolean tus(class_11908 e) {
        // Keys are consumed only while the box is visible and focused; anything else returns false
        // to the caller.
        if (!yaziyor()) return false;
        int k = e.comp_4795();
        if (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER) {
            adBitir(true);
            return true;
        }
        if (k == GLFW.GLFW_KEY_ESCAPE) {
            adBitir(false);
            return true;
        }
        return false;
    }

    /* --- adlandırma ----------------------------------------------------------------------- */

    private void adBasla(CizimDeposu.Katman k) {
        // adlandirilan must be set before kutulariYerlestir, which looks up its row; the layer is
        // also expanded.
        adlandirilan = k;
        adKutusu.method_1852(k.ad);
        KAPALI.remove(k.ad);
        kutulariYerlestir();
        kip.gorunum().odakla(adKutusu);
    }

    private void adBitir(boolean kaydet) {
        CizimDeposu.Katman k = adlandirilan;
        // Rename state is cleared and the box hidden before any saving, so every early return
        // leaves the panel idle.
        adlandirilan = null;
        adKutusu.method_25365(false);
        adKutusu.field_22764 = false;
        // Nothing is saved on cancel, or when the stripped text equals the current name.
        if (!kaydet || k == null || adKutusu.method_1882().strip().equals(k.ad)) return;
        String eski = k.ad;
        // When katmanAdlandir refuses because the name is in use, a notice is shown and the rest
        // is skipped.
        if (!depo().katmanAdlandir(k, adKutusu.method_1882())) {
            kip.gorunum().bildir(Cizim.t("cizim.adKullanimda"));
            return;
        }
        // The active layer and the collapsed set are keyed by name, so both follow the new name.
        if (eski.equals(CizimKipi.aktifKatman)) CizimKipi.aktifKatman = k.ad;
        if (KAPALI.remove(eski)) KAPALI.add(k.ad);
    }

    /**
     * Toggle labels are chosen when the menu is built, and each action captures k.
     */
    private List<MenuOgesi> katmanMenusu(CizimDeposu.Katman k) {
        CizimKipi.Gorunum gr = kip.gorunum();
        List<MenuOgesi> l = new ArrayList<>();
        l.add(new MenuOgesi(Cizim.t("cizim.etkinYap"), () -> CizimKipi.aktifKatman = k.ad));
        l.add(new MenuOgesi(Cizim.t("cizim.adlandir"), () -> adBasla(k)));
        l.add(new MenuOgesi(Cizim.t(k.gizli ? "cizim.goster" : "cizim.gizle"), () -> {
            k.gizli = !k.gizli;
            depo().yaz();
        }));
        l.add(new MenuOgesi(Cizim.t(k.kilitli ? "cizim.kilidiAc" : "cizim.kilitle"), () -> {
            k.kilitli = !k.kilitli;
            depo().yaz();
        }));
        // Counts hidden shapes of this layer in every dimension, not only the current one.
        long gizliler = depo().sekiller.stream().filter(s -> s.katman.equals(k.ad) && s.gizli).count();
        if (gizliler > 0) l.add(new MenuOgesi(Cizim.t("cizim.hepsiniGoster", gizliler), () -> {
            // Tüm değişiklikler tek bir grup olarak kaydedilir
            depo().grupBaslat();
            // Loops over a copy, so the live list is not walked while degistir runs.
            for (Sekil s : new ArrayList<>(depo().sekiller)) {
                if (s.katman.equals(k.ad) && s.gizli) depo().degistir(s, x -> x.gizli = false, null);
            }
            depo().grupBitir();
        }));
        l.add(new MenuOgesi(Cizim.t("cizim.panoyaKopyala"), () -> {
            class_310.method_1551().field_1774.method_1455(depo().katmanJson(k));
            gr.bildir(Cizim.t("cizim.panoyaKopyalandi", depo().sayi(k)));
        }));
        // The shape count is taken when the menu is built, and both the empty check and the
        // confirmation text use that value.
        int sayi = depo().sayi(k);
        l.add(new MenuOgesi(Cizim.t("cizim.katmaniSil"), () -> {
            // Boş katman sormadan silinir, dolu katman için onay menüsü açılır
            if (sayi == 0) {
                depo().katmanSil(k);
                return;
            }
            // The confirmation menu opens at x 4 on the panel's top row, as recorded by the last
            // ciz.
            gr.menuAc(List.of(
                    new MenuOgesi(Cizim.t("cizim.katmaniSilOnay", sayi), () -> {
                        depo().katmanSil(k);
                        gr.bildir(Cizim.t("cizim.katmanSilindi", sayi));
                    }),
                    new MenuOgesi(Cizim.t("cizim.vazgec"), () -> {})), 4, y0);
        }));
        return l;
    }
}
