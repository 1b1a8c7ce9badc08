/*
 * Full-screen world map that pans, zooms and draws points, players, a measuring line and an area
 * selection over the terrain that HaritaCizici draws from a HaritaDeposu. Each frame the render
 * override first calls hareket to advance the zoom animation, zoom anchoring, keyboard panning and
 * following, and then draws the world and the interface layers in a fixed order. The mouse and key
 * overrides change the view centre, the zoom step and several mode fields (menu, olcum, secim,
 * tasinan), and the next frame reads them. Static fields carry the last centre, the follow flag
 * and the followed remote player from one opening of the screen to the next, and odakla writes
 * them before it opens a new instance.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.Disa;
import com.brasazo.maymunyamap.harita.HaritaCizici;
import com.brasazo.maymunyamap.harita.HaritaDeposu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * Tam ekran dünya haritası: katman paneli, arama, ölçüm, alan seçimi ve sağ tık menüsü.
 */
public final class DunyaHaritasi extends class_437 {

    /** Ekran pikseli başına blok: yakından uzağa. */
    private static final float[] OLCEKLER = {0.25f, 0.5f, 1, 2, 4, 8, 16, 32, 64};
    /**
     * BAR is the top bar height, PANEL_G the side panel width and SATIR the panel row height, all
     * in pixels. Drawing and click handling both compute row positions from these same constants,
     * so changing one keeps hit-testing aligned with what is drawn.
     */
    private static final int BAR = 22, PANEL_G = 150, SATIR = 14;
    /** Oklarla gezinmede saniyede kayma (ölçeğe göre ölçeklenir). */
    private static final double KAYMA_HIZI = 500;

    /**
     * One right-click menu entry: its label and the action run when it is clicked. menuCiz and
     * menuTikla both lay entries out at 16 pixels each.
     */
    private record Oge(class_2561 metin, Runnable is) {}

    /** Üst araç çubuğunun bir düğmesi. */
    private record AracDugme(int x, int w, class_2561 metin, Runnable is, BooleanSupplier secili) {}

    // Ekran yeniden açıldığında kalınan yerden sürsün diye son merkez saklanır;
    // odakla() bunu verilen noktaya alır.
    private static double sonMerkezX = Double.NaN, sonMerkezZ;
    /**
     * When true, hareket re-centres on the local player every frame. git clears it, banaDon sets
     * it, and because it is static it survives closing and reopening the map.
     */
    private static boolean takip = true;
    /** Boyut değişince yeniden oyuncuyu takip etmek için son açılan boyut. */
    private static String sonBoyut;

    /**
     * World coordinates, in the viewed dimension's own scale, shown at the centre of the map area
     * to the right of the panel. They are not the centre of the whole screen.
     */
    private double merkezX, merkezZ;
    /**
     * Target index into OLCEKLER. animOlcek moves towards this value over several frames instead
     * of jumping to it.
     */
    private int olcekNo;
    private class_342 gitKutusu;
    /**
     * Timestamp of the previous hareket call, used to derive the frame time. It is set at
     * construction, so the first frame's delta is small.
     */
    private long sonKare = System.nanoTime();
    /**
     * Index of the first panel list row drawn. Scrolling can push it out of range; the list
     * drawing code clamps it before use.
     */
    private int panelKayma;
    private boolean yardim;
    private String mesaj;
    /**
     * Wall-clock millisecond time after which mesaj stops being drawn.
     */
    private long mesajBitis;
    /**
     * Null while the right-click menu is closed. Clicks, drags, the hover card and Escape all
     * check this before doing anything else.
     */
    private List<Oge> menu;
    private int menuX, menuY;
    // Sağ tık menüsünün açıldığı nokta (yoksa boş).
    private Durum.Nokta menuNokta;
    /**
     * Rebuilt from scratch by dugmeleriKur, because several labels show the current setting value.
     */
    private final List<AracDugme> dugmeler = new ArrayList<>();

    /**
     * Zoom step comes from settings. The centre is the saved centre only when not following and a
     * centre was saved; otherwise it is the player's position. With neither available it stays at
     * 0, 0.
     */
    public DunyaHaritasi() {
        super(class_2561.method_43470("MaymunyaMap"));
        // Son kullanılan yakınlaşma kademesiyle başla.
        Ayarlar ayarlar = MaymunyaMap.durum().ayar;
        // Clamping keeps a saved index that is out of range from indexing past OLCEKLER; for
        // example, 12 becomes 8.
        olcekNo = Math.clamp(ayarlar.haritaOlcekNo, 0, OLCEKLER.length - 1);
        // Boyut değiştiyse yeniden oyuncuyu takip et.
        String boyut = MaymunyaMap.durum().boyut;
        // Objects.equals lets both values be null. The first opening, or one after a dimension
        // change, turns following back on.
        if (!Objects.equals(boyut, sonBoyut)) {
            takip = true;
            sonBoyut = boyut;
        }
        class_746 oyuncu = class_310.method_1551().field_1724;
        if (!takip && !Double.isNaN(sonMerkezX)) {
            merkezX = sonMerkezX;
            merkezZ = sonMerkezZ;
        } else if (oyuncu != null) {
            merkezX = oyuncu.method_23317();
            merkezZ = oyuncu.method_23321();
        }
    }

    /**
     * Clamps any index into the table, so -3 yields 0.25 and 20 yields 64.
     */
    public static float olcekDegeri(int no) {
        return OLCEKLER[Math.clamp(no, 0, OLCEKLER.length - 1)];
    }

    /** Haritayı verilen dünya noktasına odaklanmış olarak açar. */
    public static void odakla(double x, double z) {
        // Writing the statics and clearing takip makes the constructor pick this point, and
        // matching sonBoyut stops it from turning following back on.
        sonMerkezX = x;
        sonMerkezZ = z;
        takip = false;
        sonBoyut = MaymunyaMap.durum().boyut;
        class_310 mc = class_310.method_1551();
        // Opening is queued through execute, so the new screen is set from the client's task queue
        // rather than from inside the caller.
        mc.execute(() -> mc.method_29970(new DunyaHaritasi()));
    }

    /** Ekrandaki yakınlaşma animasyonunun o anki değeri (ölçekler). */
    private float animOlcek = Float.NaN;
    /**
     * Zoom anchor: capaWX/capaWZ is the world point that must stay under screen point
     * capaSX/capaSY while the zoom animates. capa says whether the anchor is active.
     */
    private double capaWX, capaWZ, capaSX, capaSY;
    private boolean capa;
    /** Fareyle sürüklenen nokta. */
    private Durum.Nokta tasinan;
    /**
     * Chooses between the point list and the remote player list in the panel. It only matters when
     * MaymunyaMap.yoneticiOyunculari is not null.
     */
    private boolean oyuncuSekmesi;
    /**
     * Name of the remote player the centre follows. It is static like takip, and git and banaDon
     * both clear it.
     */
    private static String takipOyuncu;
    /** Shift ile sürüklenen alan seçimi: iki köşenin dünya koordinatları. */
    private double[] secim;
    /** Ölçüm çizgisi: ctrl+tık ile başlar; ikinci uç konana dek bitiş fareyi izler. */
    private double[] olcum;
    /** Bakılan başka boyut; boş ise oyuncunun bulunduğu boyut. */
    private String bakilan;
    /**
     * Store opened for the dimension in bakilan. It stays null while viewing the player's own
     * dimension, or when durum.sunucu is null.
     */
    private HaritaDeposu digerDepo;

    /**
     * Cycle order for boyutDegistir. The Tab key and the dimension button both step through it.
     */
    private static final String[] BOYUTLAR = {
            "minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"};

    /**
     * Lazily seeded from the target step, so the first frame draws at the saved zoom with no
     * animation.
     */
    private float olcek() {
        if (Float.isNaN(animOlcek)) animOlcek = OLCEKLER[olcekNo];
        return animOlcek;
    }

    private Ayarlar ayar() {
        return MaymunyaMap.durum().ayar;
    }

    private boolean panelAcik() {
        return ayar().haritaPaneli;
    }

    /** Harita açıkken oyun duraklamaz. */
    @Override
    public boolean method_25421() {
        return false;
    }


    /**
     * Creates the search box at the bottom-right corner, 120 by 16 pixels, limited to 40
     * characters, and registers it as a child widget so the base class draws it and passes it
     * input.
     */
    protected void method_25426() {
        var font = Cizim.font();
        gitKutusu = new class_342(font, field_22789 - 126, field_22790 - 22, 120, 16, Cizim.t("harita.ara"));
        gitKutusu.method_47404(Cizim.t("harita.ara")); // boşken ipucu olarak görünsün
        gitKutusu.method_1880(40);
        method_37063(gitKutusu);
        // Alt ekrandan dönülünce: method_25432 bakılan boyutun deposunu kapatmıştı.
        var durum = MaymunyaMap.durum();
        // This also runs when returning from a sub-screen such as NoktaEkrani. Because bakilan
        // survived, the other dimension's store is reopened so depo() does not return null.
        if (bakilan != null && digerDepo == null && durum.sunucu != null)
            digerDepo = new HaritaDeposu(durum.anahtar(), bakilan, HaritaDeposu.enDoluKatman(durum.anahtar(), bakilan));
        dugmeleriKur(font);
    }

    /** Genişliği yazıya göre değişen düğme. */
    private void dugmeEkle(int[] x, net.minecraft.class_327 font, class_2561 metin, Runnable is, BooleanSupplier secili) {
        // Width is the label's pixel width plus 10. x[0] is a shared cursor that moves right by
        // the width plus a 3-pixel gap, so each button starts where the previous one ended.
        int w = font.method_27525(metin) + 10;
        dugmeler.add(new AracDugme(x[0], w, metin, is, secili));
        x[0] += w + 3;
    }

    /**
     * Rebuilds every top-bar button, left to right from x = 4. The two cycling buttons call this
     * again after changing their setting so the label shows the new value. The + and - buttons
     * zoom around the centre of the map area, and a null secili means the button is never drawn as
     * selected.
     */
    private void dugmeleriKur(net.minecraft.class_327 font) {
        dugmeler.clear();
        Ayarlar ayarlar = ayar();
        int[] x = {4};
        dugmeEkle(x, font, class_2561.method_43470("☰"), this::paneliDegistir, this::panelAcik);
        dugmeEkle(x, font, Cizim.t("ayar.goruntu." + ayarlar.goruntu.name().toLowerCase(Locale.ROOT)), () -> {
            // Steps to the next enum constant and wraps after the last one through the modulo.
            ayarlar.goruntu = Ayarlar.Goruntu.values()[(ayarlar.goruntu.ordinal() + 1) % Ayarlar.Goruntu.values().length];
            MaymunyaMap.ayarDegisti();
            dugmeleriKur(font);
        }, null);
        dugmeEkle(x, font, Cizim.t("boyut." + boyutKisa(bakilanBoyut())), this::boyutDegistir, () -> bakilan != null);
        dugmeEkle(x, font, Cizim.t("ayar.katman." + ayarlar.katman.name().toLowerCase(Locale.ROOT)), () -> {
            ayarlar.katman = Ayarlar.Katman.values()[(ayarlar.katman.ordinal() + 1) % Ayarlar.Katman.values().length];
            MaymunyaMap.ayarDegisti();
            dugmeleriKur(font);
        }, null);
        dugmeEkle(x, font, class_2561.method_43470("+"), () -> yakinlas(-1, ortaX(), field_22790 / 2.0), null);
        dugmeEkle(x, font, class_2561.method_43470("-"), () -> yakinlas(1, ortaX(), field_22790 / 2.0), null);
        dugmeEkle(x, font, Cizim.t("harita.noktalarListe"), () ->
                field_22787.method_29970(new NoktaEkrani(this)), null);
        dugmeEkle(x, font, Cizim.t("harita.ayarlar"), () ->
                field_22787.method_29970(new AyarEkrani(this)), null);
        dugmeEkle(x, font, class_2561.method_43470("?"), () -> yardim = !yardim, () -> yardim);
    }

    /**
     * Can return null when another dimension is viewed but no store was opened for it. Every
     * caller checks this.
     */
    private HaritaDeposu depo() {
        return bakilan != null ? digerDepo : MaymunyaMap.durum().depo;
    }

    /** Haritada gösterilen boyut. */
    private String bakilanBoyut() {
        return bakilan != null ? bakilan : MaymunyaMap.durum().boyut;
    }

    /**
     * Maps a dimension id to the suffix of a translation key by its ending; null counts as
     * overworld and an unknown id gives "diger".
     */
    private static String boyutKisa(String b) {
        return b == null ? "overworld" : b.endsWith("the_nether") ? "nether"
                : b.endsWith("the_end") ? "end" : b.endsWith("overworld") ? "overworld" : "diger";
    }

    /**
     * Bakılan boyutu sıradakine geçirir; oyuncunun kendi boyutu dışındaki boyut
     * için ayrı bir depo açılır.
     */
    private void boyutDegistir() {
        // Finds the current dimension in BOYUTLAR (an id not in the table leaves i at 0) and moves
        // to the next one. For example, from the overworld at centre 800, -400 it goes to the
        // nether with factor 0.125, and the new centre is 100, -50.
        Durum durum = MaymunyaMap.durum();
        String simdiki = bakilanBoyut();
        int i = 0;
        for (int k = 0; k < BOYUTLAR.length; k++) if (BOYUTLAR[k].equals(simdiki)) i = k;
        String yeni = BOYUTLAR[(i + 1) % BOYUTLAR.length];
        // Merkez de yeni boyutun koordinatlarına çevrilir.
        double carpan = koordinatCarpani(simdiki, yeni);
        // The old store is closed before bakilan changes, so each viewed dimension has at most one
        // open store.
        if (digerDepo != null) { digerDepo.kapat(); digerDepo = null; }
        // Reaching the player's own dimension returns to null, and the shared durum.depo is used
        // again.
        bakilan = yeni.equals(durum.boyut) ? null : yeni;
        if (bakilan != null && durum.sunucu != null) {
            digerDepo = new HaritaDeposu(durum.anahtar(), bakilan,
                    HaritaDeposu.enDoluKatman(durum.anahtar(), bakilan));
        }
        // git also turns off following, so the converted centre is not overwritten on the next
        // frame.
        git(merkezX * carpan, merkezZ * carpan);
        // The dimension button's label and selected state depend on bakilan, so the bar is
        // rebuilt.
        dugmeleriKur(Cizim.font());
    }

    /**
     * Boyutlar arasında koordinatın çarpanı: Nether ile Overworld arasında 8 kat,
     * diğerlerinde 1.
     */
    private static double koordinatCarpani(String eski, String yeni) {
        // Only the nether-to-overworld direction gives 8 and only overworld-to-nether gives 0.125.
        // Any pair involving the end, a null id or the same dimension gives 1.
        boolean eskiNether = eski != null && eski.endsWith("the_nether");
        boolean yeniNether = yeni != null && yeni.endsWith("the_nether");
        boolean eskiOverworld = eski != null && eski.endsWith("overworld");
        boolean yeniOverworld = yeni != null && yeni.endsWith("overworld");
        return (eskiNether && yeniOverworld) ? 8 : (eskiOverworld && yeniNether) ? 0.125 : 1;
    }

    private void paneliDegistir() {
        ayar().haritaPaneli = !ayar().haritaPaneli;
        // Flips the panel flag and saves settings at once, so the panel state is kept even if the
        // map is not closed normally.
        MaymunyaMap.durum().ayarYaz();
    }

    /**
     * X position where the map area starts; the panel covers the columns to its left.
     */
    private int solKenar() { return panelAcik() ? PANEL_G : 0; }
    /**
     * Integer division here: with a screen width of 854 and the panel open, the centre is 150 +
     * 704 / 2 = 502.
     */
    private double ortaX() { return solKenar() + (field_22789 - solKenar()) / 2; }
    /**
     * dunyaX/dunyaZ and ekranX/ekranY are inverses around the centre, with olcek() blocks per
     * pixel; at scale 4, a point 10 pixels right of centre is 40 blocks east.
     */
    private double dunyaX(double ekranX) { return merkezX + (ekranX - ortaX()) * olcek(); }
    private double dunyaZ(double ekranY) { return merkezZ + (ekranY - field_22790 / 2) * olcek(); }
    private double ekranX(double dunyaX) { return ortaX() + (dunyaX - merkezX) / olcek(); }
    private double ekranY(double dunyaZ) { return field_22790 / 2 + (dunyaZ - merkezZ) / olcek(); }

    /** Farenin altındaki noktayı sabit tutarak yakınlaşır (1 = uzaklaş). */
    private void yakinlas(int yon, double x, double y) {
        // The world point is captured only when no anchor is active. Several scroll steps in a row
        // during one animation therefore keep the first anchored point fixed instead of one that
        // has already moved.
        if (!capa) {
            capaWX = dunyaX(x);
            capaWZ = dunyaZ(y);
        }
        capaSX = x;
        capaSY = y;
        // While following the player no anchor is set, because hareket re-centres on the player
        // anyway.
        capa = !takip;
        // A negative yon lowers the index and so zooms in. The saved setting is updated straight
        // away, and any open menu is closed.
        olcekNo = Math.clamp(olcekNo + yon, 0, OLCEKLER.length - 1);
        ayar().haritaOlcekNo = olcekNo;
        menu = null;
    }

    /**
     * Every manual move goes through here. It stops following both the local and the remote player
     * and cancels the zoom anchor, so the next hareket call does not move the centre back.
     */
    private void git(double x, double z) {
        takip = false;
        takipOyuncu = null;
        capa = false;
        merkezX = x;
        merkezZ = z;
    }

    /**
     * Stores the message as plain text and shows it for 3000 ms from now.
     */
    private void bildir(class_2561 m) {
        mesaj = m.getString();
        mesajBitis = System.currentTimeMillis() + 3000;
    }


    // Arka plan çizilmez; harita ekranı kendisi kaplar.
    @Override
    public void method_25420(class_332 cizer, int mx, int my, float tick) {
    }

    /**
     * Per-frame update, called at the start of rendering. It runs zoom animation, anchoring,
     * keyboard panning, remote-player following and local following, in that order. Local
     * following comes last, so it wins when takip is set.
     */
    private void hareket() {
        long simdi = System.nanoTime();
        // The frame delta is capped at 0.1 s, so a stall does not cause one huge pan step.
        double dt = Math.min(0.1, (simdi - sonKare) / 1_000_000_000.0);
        sonKare = simdi;
        class_746 oyuncu = field_22787.field_1724;

        // Yakınlaşma logaritmik uzayda yumuşakça hedef ölçeğe yaklaşır.
        float hedef = OLCEKLER[olcekNo];
        float simdiki = olcek();
        if (simdiki != hedef) {
            // Interpolates ln(scale) by a fraction of min(1, dt × 16). At 60 fps that is about
            // 0.27 of the remaining gap per frame, and any frame of 1/16 s or longer finishes at
            // once. Within 0.01 in log space it snaps to the target so the comparison below can
            // become exactly equal.
            double logOlcek = Math.log(simdiki)
                    + (Math.log(hedef) - Math.log(simdiki)) * Math.min(1, dt * 16);
            animOlcek = Math.abs(logOlcek - Math.log(hedef)) < 0.01 ? hedef : (float) Math.exp(logOlcek);
        }
        if (capa) {
            // Çapa noktası ekranda aynı yerde kalsın.
            merkezX = capaWX - (capaSX - ortaX()) * olcek();
            merkezZ = capaWZ - (capaSY - field_22790 / 2) * olcek();
            if (animOlcek == hedef) capa = false;
        }

        // Keyboard panning is skipped while the search box has focus, so typing does not move the
        // map. Each direction checks two key codes; pressing opposite keys gives 0.
        if (gitKutusu != null && !gitKutusu.method_25370()) {
            class_1041 pencere = field_22787.method_22683();
            int dx = (tus(pencere, 68) || tus(pencere, 262) ? 1 : 0)
                    - (tus(pencere, 65) || tus(pencere, 263) ? 1 : 0);
            int dz = (tus(pencere, 83) || tus(pencere, 264) ? 1 : 0)
                    - (tus(pencere, 87) || tus(pencere, 265) ? 1 : 0);
            if (dx != 0 || dz != 0) {
                // The step in blocks is 500 × dt × scale, tripled while key 340 is held. For
                // example, at scale 2 and 60 fps one frame moves about 16.7 blocks, which is 1000
                // blocks per second.
                double hiz = KAYMA_HIZI * dt * olcek() * (class_3675.method_15987(pencere, 340) ? 3 : 1);
                git(merkezX + dx * hiz, merkezZ + dz * hiz);
            }
        }

        // Takip edilen uzak oyuncu bakılan boyuttaysa merkez ona kayar.
        var oyuncular = MaymunyaMap.yoneticiOyunculari;
        // A remote player named in takipOyuncu moves the centre only while buradaMi matches,
        // meaning the same sub-server and viewed world; elsewhere the centre stays put. The + 0.5
        // centres on the block.
        if (takipOyuncu != null && oyuncular != null) {
            for (MaymunyaMap.UzakOyuncu uzak : oyuncular.get()) if (uzak.ad().equals(takipOyuncu) && buradaMi(uzak)) {
                merkezX = uzak.x() + 0.5;
                merkezZ = uzak.z() + 0.5;
                takip = false;
            }
        }
        // Following uses the local player's position, scaled into the viewed dimension's
        // coordinates when another dimension is shown.
        if (takip && oyuncu != null) {
            // Başka boyuta bakarken oyuncu konumu o boyutun koordinatına çevrilir.
            double carpan = bakilan == null ? 1
                    : koordinatCarpani(MaymunyaMap.durum().boyut, bakilan);
            merkezX = oyuncu.method_23317() * carpan;
            merkezZ = oyuncu.method_23321() * carpan;
        }
        // Yeniden açılınca kalınan yerden sürsün.
        sonMerkezX = merkezX;
        sonMerkezZ = merkezZ;
    }

    private static boolean tus(class_1041 pencere, int k) {
        return class_3675.method_15987(pencere, k);
    }

    @Override
    public void method_25394(class_332 cizer, int mx, int my, float tick) {
        hareket();
        Durum durum = MaymunyaMap.durum();
        var font = Cizim.font();

        // 1) Dünya.
        HaritaCizici.cizilenBoyut = bakilan;
        HaritaCizici.ciz(cizer, bakilan != null ? digerDepo : durum.depo, merkezX, merkezZ, olcek(),
                solKenar(), 0, field_22789 - solKenar(), field_22790, 0, 0xFF0C0C10, 255, true);
        HaritaCizici.cizilenBoyut = null;
        class_746 oyuncu = field_22787.field_1724;
        // The player arrow is placed in the viewed dimension's coordinates. When the factor is 1
        // for a different dimension, such as the end, there is no matching position and the arrow
        // is skipped.
        double okCarpani = bakilan == null ? 1 : koordinatCarpani(durum.boyut, bakilan);
        // Başka boyutta ok yalnızca koordinat karşılığı olan (Overworld-Nether) geçişte çizilir.
        boolean okVar = bakilan == null || okCarpani != 1;
        if (oyuncu != null && okVar) {
            OyuncuIsareti.ciz(cizer, (float) ekranX(oyuncu.method_23317() * okCarpani),
                    (float) ekranY(oyuncu.method_23321() * okCarpani),
                    (float) Math.toRadians(oyuncu.method_61415(tick) + 180), 12, oyuncu);
        }

        // 2) Üst çubuk.
        cizer.method_25294(0, 0, field_22789, BAR, 0xC0101018);
        // Hover uses the same rectangle (y 2, height 18) as the click test in method_25402.
        for (AracDugme b : dugmeler) {
            boolean ustunde = Cizim.icinde(mx, my, b.x(), 2, b.w(), 18);
            Cizim.dugme(cizer, b.x(), 2, b.w(), 18, b.metin(), ustunde,
                    b.secili() != null && b.secili().getAsBoolean());
        }
        // Right edge of the last button plus 10, or 4 with no buttons. The scale label starts
        // there unless that would push it past the right edge of the screen.
        int son = dugmeler.isEmpty() ? 4
                : dugmeler.get(dugmeler.size() - 1).x() + dugmeler.get(dugmeler.size() - 1).w() + 10;
        // Ölçek yazısı düğmelerin sağında, ekran kenarını aşmadan.
        String olcekYazi = "1:" + (olcek() >= 1 ? Math.round(olcek()) : "1/" + Math.round(1 / olcek()));
        cizer.method_25303(font, olcekYazi, Math.min(son, field_22789 - font.method_1727(olcekYazi) - 6), 7, Cizim.SOLUK);

        // 3) Katman paneli.
        int solKenar = panelAcik() ? PANEL_G : 0;
        // The panel is drawn after the world, so it covers the terrain beneath it.
        if (panelAcik()) panelCiz(cizer, font, mx, my, durum, oyuncu);

        // 4) Yön işareti ve veri durumu.
        pusula(cizer, font);
        // Optional status text source. When it is set, its text is drawn right-aligned below the
        // compass.
        var yd = MaymunyaMap.yoneticiDurumu;
        if (yd != null) {
            String s = yd.get();
            int genis = font.method_1727(s);
            cizer.method_25294(field_22789 - genis - 10, 56, field_22789 - 2, 68, 0xB0000000);
            cizer.method_25303(font, s, field_22789 - genis - 6, 58, 0xFF55FFFF);
        }

        // 5) Ölçek çubuğu ve imleç bilgisi.
        olcekCubugu(cizer, font);
        imlecBilgisi(cizer, font, mx, my, durum, solKenar);

        // 6) Noktanın bilgi kartı.
        Durum.Nokta ustteki = menu == null ? noktaAt(mx, my) : null;
        if (ustteki != null && mx >= solKenar) kart(cizer, font, mx, my, ustteki, oyuncu);

        // 7) Bilgi mesajı ve tutulan nokta.
        if (mesaj != null && System.currentTimeMillis() < mesajBitis) {
            int genis = font.method_1727(mesaj) + 12, x = field_22789 - genis - 6;
            cizer.method_25294(x, field_22790 - 62, x + genis, field_22790 - 46, 0xD0000000);
            cizer.method_25303(font, mesaj, x + 6, field_22790 - 58, Cizim.YAZI);
        }
        if (tasinan != null) Simgeler.ciz(cizer, tasinan, mx, my, 12, 0xA0000000);
        if (olcum != null) olcumCiz(cizer, font, mx, my);

        // Corners are ordered with min/max so dragging in any direction gives a positive
        // rectangle. The frame is at least 1 pixel in each dimension.
        if (secim != null) {
            int ax = (int) ekranX(Math.min(secim[0], secim[2])), az = (int) ekranY(Math.min(secim[1], secim[3]));
            int bx = (int) ekranX(Math.max(secim[0], secim[2])), bz = (int) ekranY(Math.max(secim[1], secim[3]));
            cizer.method_25294(ax, az, bx, bz, 0x30F5A04F);
            Cizim.cerceve(cizer, ax, az, Math.max(1, bx - ax), Math.max(1, bz - az), Cizim.TURUNCU);
            // Selection size in blocks from the raw corner coordinates, for example 12.4 and 0
            // giving "12 × 0".
            String aralikYazi = Math.round(Math.abs(secim[2] - secim[0])) + " × " + Math.round(Math.abs(secim[3] - secim[1]));
            cizer.method_25303(font, aralikYazi, ax + 3, az + 3, Cizim.YAZI);
        }

        // The help panel, then the menu, then super, which draws the search box, come last so they
        // sit above every map layer.
        if (yardim) yardimCiz(cizer, font);
        if (menu != null) menuCiz(cizer, font, mx, my);
        super.method_25394(cizer, mx, my, tick);
    }

    /**
     * Fixed compass in the top-right corner: a 22-pixel square with a red needle made of six rows
     * that widen downwards, and the north letter under it.
     */
    private void pusula(class_332 cizer, net.minecraft.class_327 font) {
        int cx = field_22789 - 16, cy = 40;
        cizer.method_25294(cx - 11, cy - 11, cx + 11, cy + 11, 0x90000000);
        for (int i = 0; i < 6; i++) {
            // Kuzey iğnesi: kırmızı, yukarı doğru daralır.
            cizer.method_25294(cx - i / 2, cy - 8 + i, cx + i / 2 + 1, cy - 7 + i, 0xFFFF6060);
        }
        cizer.method_27534(font, Cizim.t("yon.k"), cx, cy + 1, Cizim.YAZI);
    }

    /** Çubuğu en az 50 piksel tutan en küçük yuvarlak blok sayısı. */
    private void olcekCubugu(class_332 cizer, net.minecraft.class_327 font) {
        // Picks the first step whose length is at least 50 pixels. At scale 1 that is 50 blocks =
        // 50 px; at 0.25 it is 20 blocks = 80 px, since 10 would give 40; at 64 it is 5000 blocks
        // ≈ 78 px. If no step reaches 50 px the last one, 20000, is used.
        int[] adim = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};
        int blok = adim[adim.length - 1];
        for (int deger : adim) if (deger / olcek() >= 50) {
            blok = deger;
            break;
        }
        int px = Math.round(blok / olcek());
        int x = field_22789 - 10 - px, y = field_22790 - 30;
        cizer.method_25294(x - 4, y - 12, x + px + 4, y + 4, 0x90000000);
        cizer.method_25294(x, y, x + px, y + 1, 0xFFFFFFFF);
        cizer.method_25294(x, y - 3, x + 1, y + 1, 0xFFFFFFFF);
        cizer.method_25294(x + px - 1, y - 3, x + px, y + 1, 0xFFFFFFFF);
        cizer.method_27534(font, Cizim.t("harita.blok", blok), x + px / 2, y - 10, Cizim.YAZI);
    }

    private void imlecBilgisi(class_332 cizer, net.minecraft.class_327 font, int mx, int my, Durum durum, int solKenar) {
        // floor, not a cast, so a cursor at world x -0.5 reports block -1 rather than 0.
        int bx = (int) Math.floor(dunyaX(mx));
        int bz = (int) Math.floor(dunyaZ(my));
        int x0 = solKenar + 2;
        List<String> bilgi = new ArrayList<>();
        // floorDiv gives the chunk for negative blocks correctly: block -1 is chunk -1, where
        // plain division would give 0.
        bilgi.add("X " + bx + "  Z " + bz + "   " + Cizim
                .t("harita.parca", Math.floorDiv(bx, 16), Math.floorDiv(bz, 16)).getString());
        if (depo() != null) {
            // A null biome means the store has nothing for that column, so the unexplored text is
            // shown instead of a height.
            String bi = depo().biyom(bx, bz);
            if (bi != null) bilgi.add(biyomAdi(bi) + " · Y " + depo().yukseklikDegeri(bx, bz));
            else bilgi.add(Cizim.t("harita.kesfedilmemis").getString());
        }
        // İmlecin altındaki arsanın klanı.
        String klan = MaymunyaMap.ARSALAR.klanBilgisi(bx, bz);
        if (klan != null) bilgi.add(Cizim.t("harita.arsa", klan).getString());
        // Mağara ya da Nether dilimi açıksa yükseklik aralığı.
        int[] aralik = durum.dilimAraligi();
        // A non-null range means a cave or nether slice is active; its two ends are shown with a
        // label chosen by netherde().
        if (aralik != null)
            bilgi.add(Cizim.t(durum.netherde() ? "harita.netherKat" : "harita.magara", aralik[0], aralik[1]).getString());
        if (takip) bilgi.add(Cizim.t("harita.takipte").getString());
        // Lines are stacked upwards from the bottom edge at 10 pixels each, and the box width fits
        // the longest line.
        int by = field_22790 - 8 - bilgi.size() * 10, genis = 0;
        for (String s : bilgi) genis = Math.max(genis, font.method_1727(s));
        cizer.method_25294(x0, by - 3, x0 + genis + 8, field_22790 - 2, 0xB0000000);
        for (String s : bilgi) {
            cizer.method_25303(font, s, x0 + 4, by, Cizim.YAZI);
            by += 10;
        }
    }

    /** Biyom kimliğinden çevrilmiş biyom adı. */
    private static String biyomAdi(String id) {
        // Drops the namespace before building the key, so "minecraft:plains" becomes
        // "biome.minecraft.plains". An id without a colon is used whole.
        String ad = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return class_2561.method_43471("biome.minecraft." + ad).getString();
    }

    /** Fareye 7 pikselden yakın, en yakın görünen nokta. */
    private Durum.Nokta noktaAt(double mx, double my) {
        // Returns null when the points layer is off, so hover, drag and the point menu all ignore
        // points then.
        if (!ayar().noktalar) return null;
        Durum.Nokta en = null;
        double enUzak = 7.0 * 7.0;
        for (Durum.Nokta n : MaymunyaMap.durum().gorunenler(bakilanBoyut())) {
            double dx = ekranX(n.x() + 0.5) - mx, dy = ekranY(n.z() + 0.5) - my;
            // Compares squared distances against 7² = 49, so no square root is needed. Each closer
            // hit shrinks the limit; with <= a later point at the same distance replaces an
            // earlier one.
            if (dx * dx + dy * dy <= enUzak) {
                enUzak = dx * dx + dy * dy;
                en = n;
            }
        }
        return en;
    }

    /**
     * Hover card: name, block coordinates, horizontal distance from the player's block centre when
     * a player exists, and a line when the point is the current target.
     */
    private void kart(class_332 cizer, net.minecraft.class_327 font, int mx, int my, Durum.Nokta n, class_746 oyuncu) {
        List<String> satirlar = new ArrayList<>();
        satirlar.add(n.ad());
        satirlar.add(n.x() + ", " + n.y() + ", " + n.z());
        if (oyuncu != null) {
            satirlar.add(Cizim.t("harita.uzaklik",
                    Math.round(Math.hypot(n.x() + 0.5 - oyuncu.method_23317(),
                            n.z() + 0.5 - oyuncu.method_23321()))).getString());
        }
        if (n.equals(MaymunyaMap.durum().hedef)) satirlar.add(Cizim.t("harita.takipEdiliyor").getString());
        int w = 0;
        for (String s : satirlar) w = Math.max(w, font.method_1727(s));
        // Placed 12 pixels below and right of the cursor but clamped to stay on screen, so near
        // the right edge it moves left.
        int x = Math.min(mx + 12, field_22789 - w - 12);
        int y = Math.min(my + 12, field_22790 - satirlar.size() * 10 - 10);
        Cizim.panel(cizer, x, y, w + 10, satirlar.size() * 10 + 6);
        // The point colour is ORed with full alpha, so a 24-bit RGB value is drawn opaque as the
        // card's left strip.
        cizer.method_25294(x, y, x + 2, y + satirlar.size() * 10 + 6, 0xFF000000 | n.renk());
        for (int i = 0; i < satirlar.size(); i++) {
            cizer.method_25303(font, satirlar.get(i), x + 6, y + 4 + i * 10, i == 0 ? Cizim.YAZI : Cizim.SOLUK);
        }
    }

    // ========================================================= katman paneli

    /** Paneldeki aç/kapa satırı; ad bir çeviri anahtarıdır. */
    private record Anahtar(String ad, BooleanSupplier oku, Runnable degistir) {}

    /**
     * A new list is built on each call. The index of each entry is also its row number, which the
     * click handler uses to choose which toggle to run.
     */
    private List<Anahtar> anahtarlar() {
        Ayarlar a = ayar();
        return List.of(
                new Anahtar("harita.arsalar", () -> a.arsalar, () -> a.arsalar = !a.arsalar),
                new Anahtar("harita.noktalar", () -> a.noktalar, () -> a.noktalar = !a.noktalar),
                new Anahtar("harita.izgara", () -> a.izgara, () -> a.izgara = !a.izgara),
                new Anahtar("harita.oyuncular", () -> a.radarOyuncu, () -> a.radarOyuncu = !a.radarOyuncu),
                new Anahtar("harita.dusman", () -> a.radarDusman, () -> a.radarDusman = !a.radarDusman),
                new Anahtar("harita.hayvan", () -> a.radarHayvan, () -> a.radarHayvan = !a.radarHayvan),
                new Anahtar("harita.koylu", () -> a.radarKoylu, () -> a.radarKoylu = !a.radarKoylu),
                new Anahtar("harita.takim", () -> a.takimGoster, () -> a.takimGoster = !a.takimGoster));
    }

    /** Anahtarlardan sonra başlayan listenin y konumu. */
    private int listeY() {
        // With 8 toggles this is 22 + 18 + 8 × 14 + 20 = 172. The list header is drawn 13 pixels
        // above it, and clicks between 15 pixels above it and it count as header clicks.
        return BAR + 18 + anahtarlar().size() * SATIR + 20;
    }

    /**
     * Points of the viewed dimension sorted by horizontal distance from the player, or left in
     * stored order when there is no player. ara searches this same order, so the nearest matching
     * name wins.
     */
    private List<Durum.Nokta> panelNoktalari() {
        class_746 oyuncu = field_22787.field_1724;
        List<Durum.Nokta> l = new ArrayList<>(MaymunyaMap.durum().noktalar.stream()
                .filter(n -> n.boyut().equals(bakilanBoyut())).toList());
        if (oyuncu != null) {
            l.sort(Comparator.comparingDouble(n ->
                    Math.hypot(n.x() - oyuncu.method_23317(), n.z() - oyuncu.method_23321())));
        }
        return l;
    }

    /** Sol panel: katman anahtarları ve nokta ya da oyuncu listesi. */
    private void panelCiz(class_332 cizer, net.minecraft.class_327 font, int mx, int my, Durum durum, class_746 oyuncu) {
        // Draws the toggle rows, then either the tabbed header or the single header, then the
        // point list. With the player tab active it hands over to oyunculariCiz and returns early.
        int y0 = BAR;
        cizer.method_25294(0, y0, PANEL_G, field_22790, 0xFF101018);
        cizer.method_25294(PANEL_G - 1, y0, PANEL_G, field_22790, 0xFF3A3A4A);
        cizer.method_27535(font, Cizim.t("harita.katmanlar"), 6, y0 + 5, Cizim.TURUNCU);
        List<Anahtar> liste = anahtarlar();
        for (int i = 0; i < liste.size(); i++) {
            int y = y0 + 18 + i * SATIR;
            boolean ust = Cizim.icinde(mx, my, 0, y, PANEL_G - 1, SATIR);
            if (ust) cizer.method_25294(0, y, PANEL_G - 1, y + SATIR, 0xFF2A2A3A);
            boolean acik = liste.get(i).oku().getAsBoolean();
            Cizim.cerceve(cizer, 5, y + 3, 8, 8, acik ? Cizim.TURUNCU : 0xFF707080);
            if (acik) cizer.method_25294(7, y + 5, 11, y + 9, Cizim.TURUNCU);
            cizer.method_27535(font, Cizim.t(liste.get(i).ad()), 17, y + 3, acik ? Cizim.YAZI : Cizim.SOLUK);
        }

        int ly = listeY();
        var oyuncular = MaymunyaMap.yoneticiOyunculari;
        if (oyuncular != null) {
            class_2561 baslik = Cizim.t("harita.panelBaslik");
            // The player tab label sits 14 pixels after the point header. Clicks use 10 pixels
            // after it as the border between the two tabs.
            class_2561 oyuncuBaslik = Cizim.t("harita.oyuncuSekmesi", oyuncular.get().size());
            cizer.method_27535(font, baslik, 6, ly - 13, oyuncuSekmesi ? Cizim.SOLUK : Cizim.TURUNCU);
            cizer.method_27535(font, oyuncuBaslik, 14 + font.method_27525(baslik), ly - 13,
                    oyuncuSekmesi ? Cizim.TURUNCU : Cizim.SOLUK);
            if (oyuncuSekmesi) { oyunculariCiz(cizer, font, mx, my, ly, oyuncular.get()); return; }
        } else cizer.method_27535(font, Cizim.t("harita.panelBaslik"), 6, ly - 13, Cizim.TURUNCU);
        List<Durum.Nokta> noktalar = panelNoktalari();
        // Number of whole rows that fit below the list start, never negative. For example, 20
        // points with 10 visible rows allow panelKayma from 0 to 10.
        int gorunur = Math.max(0, (field_22790 - ly - 4) / SATIR);
        panelKayma = Math.clamp(panelKayma, 0, Math.max(0, noktalar.size() - gorunur));
        if (noktalar.isEmpty()) {
            cizer.method_27535(font, Cizim.kirp(Cizim.t("harita.panelBos"), PANEL_G - 10), 6, ly + 3, Cizim.SOLUK);
        }
        for (int i = 0; i < gorunur && i + panelKayma < noktalar.size(); i++) {
            Durum.Nokta n = noktalar.get(i + panelKayma);
            int y = ly + i * SATIR;
            boolean ust = Cizim.icinde(mx, my, 0, y, PANEL_G - 1, SATIR);
            if (ust) cizer.method_25294(0, y, PANEL_G - 1, y + SATIR, 0xFF2A2A3A);
            Simgeler.ciz(cizer, n, 8, y + 7, 8, 0xFF000000);
            String mesafe = oyuncu == null ? "" : Math.round(Math.hypot(
                    n.x() - oyuncu.method_23317(), n.z() - oyuncu.method_23321())) + "m";
            int mesafeGenis = font.method_1727(mesafe);
            // İsim, mesafe yazısına değmesin diye kırpılır.
            cizer.method_27535(font, Cizim.kirp(class_2561.method_43470(n.ad()), PANEL_G - 24 - mesafeGenis), 15, y + 3,
                    n.gizli() ? Cizim.SOLUK : n.equals(durum.hedef) ? Cizim.TURUNCU : Cizim.YAZI);
            cizer.method_25303(font, mesafe, PANEL_G - 6 - mesafeGenis, y + 3, Cizim.SOLUK);
        }
    }

    /** Bu alt sunucu ve boyuttaki oyuncular önce, sonra ada göre sıralı. */
    private List<MaymunyaMap.UzakOyuncu> siraliOyuncular(List<MaymunyaMap.UzakOyuncu> l) {
        Durum durum = MaymunyaMap.durum();
        List<MaymunyaMap.UzakOyuncu> s = new ArrayList<>(l);
        // Booleans sort false first, so players on the same sub-server and in the viewed world
        // come before the others, and each group is sorted by lower-case name. The click handler
        // uses the same order for its row index.
        s.sort(Comparator.comparing((MaymunyaMap.UzakOyuncu oyuncu) -> !oyuncu.sunucu().equals(durum.altSunucu)
                        || !oyuncu.dunya().equals(dunyaAdi(bakilanBoyut())))
                .thenComparing(oyuncu -> oyuncu.ad().toLowerCase(Locale.ROOT)));
        return s;
    }

    /** Boyut kimliğinden sunucudaki dünya adı. */
    static String dunyaAdi(String boyut) { return switch (boyut == null ? "" : boyut) {
        case "minecraft:overworld" -> "world";
        case "minecraft:the_nether" -> "world_nether";
        case "minecraft:the_end" -> "world_the_end";
        default -> boyut;
    };
    }

    /** Oyuncu aynı alt sunucuda ve bakılan boyutta mı. */
    private boolean buradaMi(MaymunyaMap.UzakOyuncu oyuncu) {
        // Both the sub-server and the world name must match. The world name comes from the viewed
        // dimension, not the player's.
        Durum durum = MaymunyaMap.durum();
        return oyuncu.sunucu().equals(durum.altSunucu)
                && oyuncu.dunya().equals(dunyaAdi(bakilanBoyut()));
    }

    private void oyunculariCiz(class_332 cizer, net.minecraft.class_327 font, int mx, int my, int ly,
                               List<MaymunyaMap.UzakOyuncu> l) {
        List<MaymunyaMap.UzakOyuncu> s = siraliOyuncular(l);
        int gorunur = Math.max(0, (field_22790 - ly - 4) / SATIR);
        panelKayma = Math.clamp(panelKayma, 0, Math.max(0, s.size() - gorunur));
        for (int i = 0; i < gorunur && i + panelKayma < s.size(); i++) {
            MaymunyaMap.UzakOyuncu oyuncu = s.get(i + panelKayma);
            int y = ly + i * SATIR;
            if (Cizim.icinde(mx, my, 0, y, PANEL_G - 1, SATIR)) cizer.method_25294(0, y, PANEL_G - 1, y + SATIR, 0xFF2A2A3A);
            boolean burada = buradaMi(oyuncu);
            cizer.method_25294(5, y + 4, 11, y + 10, burada ? 0xFF55FFFF : 0xFF606070);
            // The right column shows the Y height for players here, and the server name for
            // players elsewhere.
            String sag = burada ? oyuncu.y() + "" : oyuncu.sunucu();
            int sw = font.method_1727(sag);
            cizer.method_27535(font, Cizim.kirp(class_2561.method_43470(oyuncu.ad()), PANEL_G - 24 - sw), 15, y + 3,
                    oyuncu.ad().equals(takipOyuncu) ? Cizim.TURUNCU : burada ? Cizim.YAZI : Cizim.SOLUK);
            cizer.method_25303(font, sag, PANEL_G - 6 - sw, y + 3, Cizim.SOLUK);
        }
    }

    private void olcumCiz(class_332 cizer, net.minecraft.class_327 font, int mx, int my) {
        // A NaN end means the line is still open and its end follows the cursor. Once the second
        // ctrl-click fixes it, the stored coordinates are used.
        double x2 = Double.isNaN(olcum[2]) ? dunyaX(mx) : olcum[2];
        double z2 = Double.isNaN(olcum[3]) ? dunyaZ(my) : olcum[3];
        double ax = ekranX(olcum[0]), ay = ekranY(olcum[1]), bx = ekranX(x2), by = ekranY(z2);
        double uzunluk = Math.hypot(bx - ax, by - ay);
        // One dot about every 5 screen pixels and at least one step; a 100-pixel line gets 20
        // steps and 21 dots.
        int adim = (int) Math.max(1, uzunluk / 5);
        for (int i = 0; i <= adim; i++) {
            int x = (int) Math.round(ax + (bx - ax) * i / adim), y = (int) Math.round(ay + (by - ay) * i / adim);
            cizer.method_25294(x - 1, y - 1, x + 1, y + 1, 0xFFFFFFFF);
        }
        cizer.method_25294((int) ax - 3, (int) ay - 3, (int) ax + 3, (int) ay + 3, Cizim.TURUNCU);
        cizer.method_25294((int) bx - 3, (int) by - 3, (int) bx + 3, (int) by + 3, Cizim.TURUNCU);
        double blok = Math.hypot(x2 - olcum[0], z2 - olcum[1]);
        // Block length is measured in world units, so it does not change with zoom. The two times
        // are that length divided by 5.6 and by 30, in seconds.
        String m = Cizim.t("harita.olcum", Math.round(blok), sure(blok / 5.6), sure(blok / 30)).getString();
        int w = font.method_1727(m), tx = (int) ((ax + bx) / 2) - w / 2, ty = (int) ((ay + by) / 2) - 14;
        cizer.method_25294(tx - 3, ty - 2, tx + w + 3, ty + 10, 0xD0000000);
        cizer.method_25303(font, m, tx, ty, Cizim.YAZI);
    }

    private static String sure(double saniye) {
        // Rounds first: 42 gives "42 sn", 75 gives "1 dk 15 sn" and 3725 gives "1 sa 2 dk", where
        // seconds are dropped once hours appear.
        long s = Math.round(saniye);
        return s < 60 ? s + " sn" : s < 3600 ? (s / 60) + " dk " + (s % 60) + " sn" : (s / 3600) + " sa " + (s % 3600 / 60) + " dk";
    }

    private void yardimCiz(class_332 cizer, net.minecraft.class_327 font) {
        // The translated help text is split on newlines; the first line is drawn as a highlighted
        // title and the box is centred on screen.
        String[] satir = Cizim.t("harita.yardim").getString().split("\n");
        int w = 0;
        for (String s : satir) w = Math.max(w, font.method_1727(s));
        int h = satir.length * 11 + 10, x = (field_22789 - w) / 2 - 8, y = (field_22790 - h) / 2;
        Cizim.panel(cizer, x, y, w + 16, h);
        for (int i = 0; i < satir.length; i++) {
            cizer.method_25303(font, satir[i], x + 8, y + 6 + i * 11, i == 0 ? Cizim.TURUNCU : Cizim.YAZI);
        }
    }

    // ================================================================= arama

    /**
     * Sıra: koordinat → nokta adı → arsa → biyom. Biyomda merkeze en yakın
     * eşleşmeye gidilir.
     */
    private void ara(String metin) {
        // Blank input does nothing. Commas become spaces, so "100, -200" splits into two numbers.
        // With three numbers, as in "100 64 -200", the first and last are taken as x and z. Any
        // parse failure falls through to the name searches.
        String s = metin.strip();
        if (s.isEmpty()) return;
        String[] parcalar = s.replace(",", " ").split("\\s+");
        try {
            if (parcalar.length >= 2) {
                git(Double.parseDouble(parcalar[0]), Double.parseDouble(parcalar[parcalar.length - 1]));
                return;
            }
        } catch (NumberFormatException ignored) {
        }

        // Turkish lower-casing is used for both the query and the names, so the two sides are
        // lowered with the same rules for dotted and dotless I.
        Locale tr = Locale.forLanguageTag("tr");
        String aranan = s.toLowerCase(tr);

        for (Durum.Nokta n : panelNoktalari()) {
            if (n.ad().toLowerCase(tr).contains(aranan)) {
                git(n.x() + 0.5, n.z() + 0.5);
                bildir(Cizim.t("harita.bulundu", n.ad()));
                return;
            }
        }

        // The result is read as x, z and a name at indexes 0, 1 and 2, and the first two are cast
        // to int.
        Object[] klan = MaymunyaMap.ARSALAR.klanBul(s);
        if (klan != null) {
            git((int) klan[0], (int) klan[1]);
            bildir(Cizim.t("harita.bulundu", Cizim.t("harita.arsa", klan[2]).getString()));
            return;
        }

        if (depo() != null) {
            // A biome matches on its translated name or on its raw id. The search is centred on
            // the truncated map centre.
            int[] konum = depo().enYakinBiyom(id -> biyomAdi(id).toLowerCase(tr).contains(aranan)
                            || id.contains(aranan), (int) merkezX, (int) merkezZ);
            if (konum != null) {
                git(konum[0], konum[1]);
                bildir(Cizim.t("harita.bulundu", biyomAdi(depo().biyom(konum[0], konum[1]))));
                return;
            }
        }
        // Reached only when coordinates, point names, plots and biomes all gave no result.
        bildir(Cizim.t("harita.bulunamadi", s));
    }

    // ================================================================= menü

    private void menuAc(int mx, int my) {
        // Builds the menu for the clicked spot. The Y used is the stored height of an explored
        // column, otherwise the player's block Y, otherwise 64.
        Durum durum = MaymunyaMap.durum();
        int bx = (int) Math.floor(dunyaX(mx));
        int bz = (int) Math.floor(dunyaZ(my));
        class_746 oyuncu = field_22787.field_1724;
        int y = depo() != null && depo().kesfedilmis(bx, bz)
                ? depo().yukseklikDegeri(bx, bz) : oyuncu == null ? 64 : oyuncu.method_31478();

        menuNokta = noktaAt(mx, my);
        menu = new ArrayList<>();
        if (menuNokta != null) {
            Durum.Nokta n = menuNokta;
            // Sunucudan gelen ya da paylaşılan noktalar düzenlenip silinemez.
            boolean sunucunun = durum.sunucuNoktalari.contains(n) || durum.paylasilanlar.contains(n);
            String paylasimId = durum.paylasimKimligi.get(n);
            if (paylasimId != null) menu.add(new Oge(Cizim.t("menu.pusulada"), () ->
                    komut("konum izle " + paylasimId)));
            if (!sunucunun) menu.add(new Oge(Cizim.t("nokta.duzenle"), () ->
                    field_22787.method_29970(new NoktaEkrani(this))));
            // The same entry sets or clears the target, and its label shows which one a click will
            // do.
            menu.add(new Oge(Cizim.t(n.equals(durum.hedef) ? "menu.takipBirak" : "nokta.takip"),
                    () -> durum.hedef = n.equals(durum.hedef) ? null : n));
            menu.add(new Oge(Cizim.t("nokta.paylas"), () -> paylas(n.ad(), n.x(), n.y(), n.z())));
            if (!sunucunun) menu.add(new Oge(Cizim.t("nokta.sil"), () -> {
                durum.noktalar.remove(n);
                if (n.equals(durum.hedef)) durum.hedef = null;
                durum.noktalariYaz();
            }));
        } else {
            // Menu for empty ground: add a point, set a temporary target, copy coordinates, share,
            // return to the player, and share commands that appear only on a sub-server.
            menu.add(new Oge(Cizim.t("menu.noktaEkle"), () -> noktaEkle(bx, y, bz)));
            menu.add(new Oge(Cizim.t("menu.buraya"), () -> durum.hedef = new Durum.Nokta(
                    Cizim.t("menu.hedef").getString(), bx, y, bz, 0xFFFFFF, bakilanBoyut(), false, false)));
            menu.add(new Oge(Cizim.t("menu.kopyala"), () ->
                    field_22787.field_1774.method_1455(bx + " " + y + " " + bz)));
            menu.add(new Oge(Cizim.t("nokta.paylas"), () -> paylas("Konum", bx, y, bz)));
            menu.add(new Oge(Cizim.t("menu.bana"), this::banaDon));
            if (durum.altSunucu != null) {
                List<Durum.TakimArkadasi> takim = durum.takimArkadaslari();
                if (!takim.isEmpty()) {
                    // Team members' names are joined with commas into one command argument. The
                    // label depends on whether the team type is "arena".
                    String adlar = String.join(",", takim.stream()
                            .map(Durum.TakimArkadasi::ad).toList());
                    menu.add(new Oge(Cizim.t("arena".equals(durum.takimTuru)
                            ? "menu.takimlaPaylas" : "menu.klanlaPaylas"), () ->
                            komut("konum paylas " + adlar + " canli")));
                }
                menu.add(new Oge(Cizim.t("menu.herkesePaylas"), () ->
                        komut("konum paylas @a")));
            }
        }
        menuX = mx;
        menuY = my;
    }

    private void noktaEkle(int bx, int by, int bz) {
        Durum durum = MaymunyaMap.durum();
        // The default name is numbered by list size plus one, and the colour cycles through
        // RENKLER by the same size, so the fifth point gets RENKLER[4 % length]. It is saved at
        // once.
        durum.noktalar.add(new Durum.Nokta(
                Cizim.t("nokta.varsayilanAd", durum.noktalar.size() + 1).getString(), bx, by, bz,
                MaymunyaMap.RENKLER[durum.noktalar.size() % MaymunyaMap.RENKLER.length],
                bakilanBoyut(), false, false));
        durum.noktalariYaz();
    }

    private void komut(String k) {
        // Sends a command only when a player exists; otherwise it does nothing.
        if (field_22787.field_1724 != null) field_22787.field_1724.field_3944.method_45730(k);
    }

    private void banaDon() {
        // Turns following back on and re-centres at once, without waiting for the next frame. It
        // also stops following any remote player.
        takip = true;
        takipOyuncu = null;
        class_746 oyuncu = field_22787.field_1724;
        if (oyuncu != null) {
            merkezX = oyuncu.method_23317();
            merkezZ = oyuncu.method_23321();
        }
    }

    private void paylas(String ad, int x, int y, int z) {
        if (field_22787.field_1724 != null) {
            // Shares the position as a prefixed chat message rather than a command.
            field_22787.field_1724.field_3944.method_45729(
                    "[MaymunyaMap] " + ad + ": " + x + ", " + y + ", " + z);
        }
    }

    /**
     * The widest label plus 14 pixels of padding; menuCiz and menuTikla both use this width.
     */
    private int menuGenislik(net.minecraft.class_327 font) {
        int w = 0;
        for (Oge o : menu) w = Math.max(w, font.method_27525(o.metin()));
        return w + 14;
    }

    private void menuCiz(class_332 cizer, net.minecraft.class_327 font, int mx, int my) {
        int w = menuGenislik(font), h = menu.size() * 16 + 4;
        // The menu opens at the click point but moves left or up so it stays 2 pixels inside the
        // screen.
        int x = Math.min(menuX, field_22789 - w - 2), y = Math.min(menuY, field_22790 - h - 2);
        Cizim.panel(cizer, x, y, w, h);
        int yy = y + 2;
        for (Oge o : menu) {
            boolean ust = Cizim.icinde(mx, my, x + 1, yy, w - 2, 16);
            if (ust) cizer.method_25294(x + 1, yy, x + w - 1, yy + 16, 0xFF3A3A4E);
            cizer.method_27535(font, o.metin(), x + 7, yy + 4, ust ? Cizim.YAZI : 0xFFD0D0DC);
            yy += 16;
        }
    }

    /**
     * Recomputes exactly the layout menuCiz draws so the hit rows match. The menu is cleared
     * before the action runs, so an action can open a new screen without a leftover menu.
     * Returning true means a click outside every entry only closes the menu.
     */
    private boolean menuTikla(double mx, double my) {
        var font = Cizim.font();
        int w = menuGenislik(font), h = menu.size() * 16 + 4;
        int x = Math.min(menuX, field_22789 - w - 2), y = Math.min(menuY, field_22790 - h - 2);
        int yy = y + 2;
        List<Oge> liste = menu;
        menu = null;
        for (Oge o : liste) {
            if (Cizim.icinde(mx, my, x + 1, yy, w - 2, 16)) {
                o.is().run();
                break;
            }
            yy += 16;
        }
        return true;
    }

    private boolean paneldeMi(double mx, double my) {
        // Only true when the panel is open, and only below the top bar, so the bar keeps its own
        // clicks.
        return panelAcik() && mx < PANEL_G && my >= BAR;
    }

    // ================================================================= fare

    // --- sürükleyerek gezinme ---

    @Override
    public boolean method_25403(class_11909 olay, double dx, double dy) {
        // While a point is being dragged the drag is consumed without moving the map; the point
        // follows the cursor in rendering and moves on release.
        if (tasinan != null && olay.method_74245() == 0) return true;
        if (secim != null && olay.method_74245() == 0) {
            secim[2] = dunyaX(olay.comp_4798());
            secim[3] = dunyaZ(olay.comp_4799());
            return true;
        }
        if (olay.method_74245() == 0 && menu == null && olay.comp_4799() > BAR
                && !paneldeMi(olay.comp_4798(), olay.comp_4799())) {
            // Dragging moves the view against the mouse: 10 pixels to the right at scale 4 lowers
            // the centre X by 40. Going through git stops following.
            git(merkezX - dx * olcek(), merkezZ - dy * olcek());
            return true;
        }
        return super.method_25403(olay, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 olay) {
        // On release the selection is cleared and the region from its floored min to max corner is
        // exported. A null path from Disa.alan shows the too-small message.
        if (secim != null && olay.method_74245() == 0) {
            double[] s = secim;
            secim = null;
            HaritaDeposu depo = depo();
            if (depo != null) {
                String yol = Disa.alan(depo,
                        (int) Math.floor(Math.min(s[0], s[2])), (int) Math.floor(Math.min(s[1], s[3])),
                        (int) Math.floor(Math.max(s[0], s[2])), (int) Math.floor(Math.max(s[1], s[3])));
                bildir(yol == null ? Cizim.t("harita.secimKucuk") : Cizim.t("veri.disaAktarildi", yol));
            }
            return true;
        }
        // tasinan is cleared on any button release so a drag cannot stick. The point is replaced
        // only if it lands on a different block and is still in the list; its Y comes from the
        // stored height there, or stays the same if the column is unexplored.
        Durum.Nokta n = tasinan;
        tasinan = null;
        if (n != null && olay.method_74245() == 0) {
            int bx = (int) Math.floor(dunyaX(olay.comp_4798()));
            int bz = (int) Math.floor(dunyaZ(olay.comp_4799()));
            if (bx != n.x() || bz != n.z()) {
                Durum durum = MaymunyaMap.durum();
                int i = durum.noktalar.indexOf(n);
                if (i >= 0) {
                    int by = depo() != null && depo().kesfedilmis(bx, bz)
                            ? depo().yukseklikDegeri(bx, bz) : n.y();
                    Durum.Nokta yeni = n.konumla(bx, by, bz);
                    durum.noktalar.set(i, yeni);
                    // The target holds the old value, so it is moved to the replacement as well,
                    // or it would point at a point no longer in the list.
                    if (n.equals(durum.hedef)) durum.hedef = yeni;
                    durum.noktalariYaz();
                }
            }
            return true;
        }
        return super.method_25406(olay);
    }

    // --- tekerlekle yakın/uzak ---

    @Override
    public boolean method_25401(double x, double y, double yatay, double dikey) {
        // Over the panel each notch scrolls 3 rows, wheel up going towards the start; the clamp
        // happens at the next draw. Elsewhere, wheel up zooms in around the cursor.
        if (paneldeMi(x, y)) {
            panelKayma -= (int) Math.signum(dikey) * 3;
            return true;
        }
        yakinlas(dikey > 0 ? -1 : 1, x, y);
        return true;
    }

    // --- tıklamalar ---

    @Override
    public boolean method_25402(class_11909 olay, boolean cift) {
        double mx = olay.comp_4798(), my = olay.comp_4799();

        // Order of checks: open menu, top bar, panel, right-click menu, child widgets, ctrl
        // measure, shift select, point drag, double-click add. The first match consumes the click.
        if (menu != null) return menuTikla(mx, my);

        // Clicks on the bar are always consumed, even between buttons. The handler returns right
        // after the action, which matters because some actions rebuild dugmeler.
        if (my < BAR) {
            for (AracDugme b : dugmeler) {
                if (Cizim.icinde(mx, my, b.x(), 2, b.w(), 18)) {
                    b.is().run();
                    return true;
                }
            }
            return true;
        }

        if (paneldeMi(mx, my)) {
            List<Anahtar> liste = anahtarlar();
            // Row index from the same formula panelCiz uses: a click at y = 22 + 18 + 2 × 14 lands
            // on row 2.
            int k = (int) Math.floor((my - BAR - 18) / SATIR);
            if (k >= 0 && k < liste.size()) {
                liste.get(k).degistir().run();
                MaymunyaMap.ayarDegisti();
                return true;
            }

            int ly = listeY();
            // Başlığa basınca sekme değişir ve liste başa sarar.
            var oyuncular = MaymunyaMap.yoneticiOyunculari;
            // A header click picks the tab by its x position and resets scrolling to the top of
            // the list.
            if (oyuncular != null && my >= ly - 15 && my < ly) {
                oyuncuSekmesi = mx >= 10 + Cizim.font().method_27525(Cizim.t("harita.panelBaslik"));
                panelKayma = 0;
                return true;
            }
            if (oyuncular != null && oyuncuSekmesi) {
                List<MaymunyaMap.UzakOyuncu> s = siraliOyuncular(oyuncular.get());
                // The index uses the same sort order and offset the list was drawn with. A right
                // click toggles following a player who is here; a player elsewhere only produces a
                // message.
                int j = (int) Math.floor((my - ly) / SATIR) + panelKayma;
                if (my >= ly && j >= 0 && j < s.size()) {
                    MaymunyaMap.UzakOyuncu oyuncu = s.get(j);
                    if (!buradaMi(oyuncu)) bildir(Cizim.t("harita.baskaYerde",
                            oyuncu.ad(), oyuncu.sunucu(), oyuncu.dunya()));
                    else if (olay.method_74245() == 1) takipOyuncu = oyuncu.ad().equals(takipOyuncu) ? null : oyuncu.ad();
                    else git(oyuncu.x() + 0.5, oyuncu.z() + 0.5);
                }
                return true;
            }
            int i = (int) Math.floor((my - ly) / SATIR) + panelKayma;
            List<Durum.Nokta> noktalar = panelNoktalari();
            // A left click centres on the point and a right click toggles it as the target.
            if (my >= ly && i >= 0 && i < noktalar.size()) {
                Durum.Nokta n = noktalar.get(i);
                if (olay.method_74245() == 1) {
                    Durum durum = MaymunyaMap.durum();
                    durum.hedef = n.equals(durum.hedef) ? null : n;
                } else {
                    git(n.x() + 0.5, n.z() + 0.5);
                }
            }
            return true;
        }

        // A right click anywhere else on the map opens the context menu at the cursor.
        if (olay.method_74245() == 1) {
            menuAc((int) mx, (int) my);
            return true;
        }
        // Child widgets such as the search box get the click before the map's own modifier and
        // point handling.
        if (super.method_25402(olay, cift)) return true;

        class_1041 pencere = field_22787.method_22683();
        // Shift and ctrl are read from the event modifiers or from the window state of either
        // side's key.
        boolean shift = olay.method_74239()
                || class_3675.method_15987(pencere, 340) || class_3675.method_15987(pencere, 344);
        boolean ctrl = olay.method_74240()
                || class_3675.method_15987(pencere, 341) || class_3675.method_15987(pencere, 345);
        if (olay.method_74245() == 0 && ctrl) {
            // İkinci ctrl+tık bitiş ucunu sabitler; aksi halde yeni ölçüm başlar.
            if (olcum != null && Double.isNaN(olcum[2])) {
                olcum[2] = dunyaX(mx);
                olcum[3] = dunyaZ(my);
            } else olcum = new double[]{dunyaX(mx), dunyaZ(my), Double.NaN, Double.NaN};
            return true;
        }
        if (olay.method_74245() == 0 && !cift && shift) {
            // Both corners start at the click point; dragging then moves the second corner.
            secim = new double[]{dunyaX(mx), dunyaZ(my), dunyaX(mx), dunyaZ(my)};
            return true;
        }

        // A single left click on an editable point starts dragging it, the same ownership rule the
        // menu uses.
        Durum.Nokta ustteki = olay.method_74245() == 0 && !cift ? noktaAt(mx, my) : null;
        if (ustteki != null && !MaymunyaMap.durum().sunucuNoktalari.contains(ustteki)
                && !MaymunyaMap.durum().paylasilanlar.contains(ustteki)) {
            tasinan = ustteki;
            return true;
        }
        // A double click on empty ground adds a point at the same height the menu would use.
        if (cift && olay.method_74245() == 0 && noktaAt(mx, my) == null) {
            int bx = (int) Math.floor(dunyaX(mx));
            int bz = (int) Math.floor(dunyaZ(my));
            class_746 oyuncu = field_22787.field_1724;
            noktaEkle(bx, depo() != null && depo().kesfedilmis(bx, bz)
                    ? depo().yukseklikDegeri(bx, bz) : oyuncu == null ? 64 : oyuncu.method_31478(), bz);
            return true;
        }

        // A click outside a focused search box removes its focus, so keyboard panning and
        // shortcuts work again.
        if (gitKutusu.method_25370() && !gitKutusu.method_25405(mx, my)) gitKutusu.method_25365(false);
        return false;
    }

    // ================================================================= klavye

    @Override
    public boolean method_25404(class_11908 olay) {
        int kod = olay.comp_4795();
        // While the box has focus, Enter searches and then clears and unfocuses it, Escape only
        // unfocuses, and every other key goes to the box.
        if (gitKutusu.method_25370()) {
            if (kod == GLFW.GLFW_KEY_ENTER || kod == GLFW.GLFW_KEY_KP_ENTER) {
                ara(gitKutusu.method_1882());
                gitKutusu.method_1852("");
                gitKutusu.method_25365(false);
                return true;
            }
            // Escape yalnızca arama kutusunu kapatsın, haritayı değil.
            if (kod == GLFW.GLFW_KEY_ESCAPE) {
                gitKutusu.method_25365(false);
                return true;
            }
            return super.method_25404(olay);
        }
        switch (kod) {
            case GLFW.GLFW_KEY_ESCAPE -> {
                // Escape closes one layer at a time: the measurement first, then the menu, then
                // help, and only then the screen.
                if (olcum != null) olcum = null;
                else if (menu != null) menu = null;
                else if (yardim) yardim = false;
                else method_25419();
                return true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                // Enter focuses the search box.
                method_25395(gitKutusu);
                gitKutusu.method_25365(true);
                return true;
            }
            case GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT, GLFW.GLFW_KEY_PAGE_DOWN -> {
                yakinlas(1, ortaX(), field_22790 / 2.0);
                return true;
            }
            case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD, GLFW.GLFW_KEY_PAGE_UP -> {
                yakinlas(-1, ortaX(), field_22790 / 2.0);
                return true;
            }
            case GLFW.GLFW_KEY_G -> {
                ayar().izgara = !ayar().izgara;
                MaymunyaMap.ayarDegisti();
                return true;
            }
            case GLFW.GLFW_KEY_L -> {
                paneliDegistir();
                return true;
            }
            case GLFW.GLFW_KEY_F -> {
                Durum.Nokta h = MaymunyaMap.durum().hedef;
                if (h != null) git(h.x() + 0.5, h.z() + 0.5);
                return true;
            }
            case GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_SLASH -> {
                yardim = !yardim;
                return true;
            }
            case GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_SPACE -> {
                banaDon();
                return true;
            }
            case GLFW.GLFW_KEY_TAB -> {
                boyutDegistir();
                return true;
            }
            default -> {
                // The map's own key binding closes the screen; other keys are passed to the base
                // class.
                if (MaymunyaMap.HARITA_TUSU.method_1417(olay)) {
                    method_25419();
                    return true;
                }
                return super.method_25404(olay);
            }
        }
    }

    @Override
    public void method_25432() {
        // The extra store is closed when the screen is removed. method_25426 reopens it if this
        // instance is shown again, and settings are saved.
        if (digerDepo != null) {
            digerDepo.kapat();
            digerDepo = null;
        }
        // Çıkışta ayarları kaydet.
        MaymunyaMap.durum().ayarYaz();
        super.method_25432();
    }
}
