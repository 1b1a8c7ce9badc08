/*
 * Builds a settings panel with a category column on the left and a scrolling list of rows on the
 * right, and writes every change straight into the shared Ayarlar object. The constructor fills
 * each category with rows made by small factory methods; each row is an anonymous Satir that knows
 * its height, how to draw itself and how to answer a click, a drag or a hint request. Drawing,
 * clicking and dragging all walk the selected category's rows from the top, adding up heights from
 * listeY() minus the scroll offset, so each handler finds the same row positions. Edits call
 * MaymunyaMap.ayarDegisti() at once, and the settings are saved only when the screen closes.
 */
package com.brasazo.maymunyamap.arayuz;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.Disa;
import com.brasazo.maymunyamap.harita.HaritaDeposu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Tek ekran, kategorili ayar arayüzü: solda kategori listesi, sağda kaydırılan
 * satır listesi. Satırların çoğu bir etikete ve yanında bir kontrole sahip:
 * geçiş butonu, sayı kaydırıcısı veya sabit listeden seçim. Yaptığın her
 * değişiklik anında uygulanır.
 */
public final class AyarEkrani extends class_437 {
    /**
     * Height in pixels of a standard row; action rows add 2, and the mouse wheel scrolls by this
     * amount per notch.
     */
    private static final int SATIR = 22;

    /** Ayar listesindeki bir satır. */
    private interface Satir {
        int yukseklik();

        void ciz(class_332 g, int x, int y, int w, int mx, int my);

        /**
         * The default reports the click as not handled, so rows that keep it, such as info rows,
         * let the click pass on to the next row.
         */
        default boolean tikla(int x, int y, int w, double mx, double my, int dugme) {
            return false;
        }

        /**
         * Only rows that set themselves as the dragged row get this call; the mouse x alone is
         * enough because only horizontal position matters.
         */
        default boolean surukle(int x, int y, int w, double mx) {
            return false;
        }

        default void birak() {
        }

        /** Üzerindeyken alt satırda gösterilen açıklamanın çeviri anahtarı. */
        default String ipucu() {
            // Null means no hint, and the footer then falls back to the help line.
            return null;
        }
    }

    private record Kategori(String ad, List<Satir> satirlar) {
    }

    /**
     * The screen to return to on close, and the one passed on when a settings reset builds a
     * replacement screen.
     */
    private final class_437 onceki;
    private final List<Kategori> kategoriler = new ArrayList<>();
    /**
     * Index into kategoriler of the shown category; picking a category also sets kaydirma back to
     * 0.
     */
    private int secili;
    /**
     * Pixel offset of the row list, kept between 0 and the total row height minus the visible list
     * height.
     */
    private int kaydirma;
    /**
     * The slider that got the last press, so drag events keep reaching it after the mouse leaves
     * its row; cleared on release.
     */
    private Satir suruklenen;
    /**
     * Panel rectangle, set by method_25426 and zero before it runs; all list geometry is derived
     * from it.
     */
    private int px, py, pw, ph;
    /**
     * Hint key of the row under the mouse, recomputed on every draw.
     */
    private String ipucu;
    private String bildirim;
    /**
     * Time the notice was set; the footer shows it for 5000 ms after this.
     */
    private long bildirimAn;

    public AyarEkrani(class_437 onceki) {
        super(Cizim.t("ayar.baslik"));
        this.onceki = onceki;
        // Every row lambda below captures this instance, not d.ayar, which is why a settings reset
        // must build a new screen.
        Ayarlar a = MaymunyaMap.durum().ayar;

        List<Satir> harita = new ArrayList<>();
        harita.add(sec("goruntu", Ayarlar.Goruntu.values(), () -> a.goruntu, v -> a.goruntu = v, "goruntu."));
        harita.add(sec("katman", Ayarlar.Katman.values(), () -> a.katman, v -> a.katman = v, "katman."));
        harita.add(kaydirici("golge", 0, 200, 10, "%", () -> a.golge, v -> a.golge = v));
        harita.add(ac("renkKorlugu", () -> a.renkKorlugu, v -> a.renkKorlugu = v));
        harita.add(kaydirici("konturAraligi", 2, 32, 2, "", () -> a.konturAraligi, v -> a.konturAraligi = v));
        harita.add(kaydirici("taramaHizi", 1, 16, 1, "", () -> a.taramaHizi, v -> a.taramaHizi = v));
        harita.add(kaydirici("bellekBolge", 16, 96, 8, "", () -> a.bellekBolge, v -> a.bellekBolge = v));
        // The three presets differ only in scan speed and region memory, for example Dengeli sets
        // 6 and 40.
        harita.add(islem("profilPerformans", () -> profil(a, 3, 24)));
        harita.add(islem("profilDengeli", () -> profil(a, 6, 40)));
        harita.add(islem("profilKalite", () -> profil(a, 10, 64)));
        kategoriler.add(new Kategori("harita", harita));

        List<Satir> kucuk = new ArrayList<>();
        kucuk.add(ac("kucukHarita", () -> a.kucukHarita, v -> a.kucukHarita = v));
        kucuk.add(sec("kose", Ayarlar.Kose.values(), () -> a.kose, v -> a.kose = v, "kose."));
        kucuk.add(kaydirici("kucukBoyut", 64, 240, 8, " px", () -> a.kucukBoyut, v -> a.kucukBoyut = v));
        // The slider works in powers of two: a stored scale of 0.25 gives log2 = -2, so the slider
        // reads -2, and moving it to 3 stores 2^3 = 8.0.
        kucuk.add(kaydirici("kucukOlcek", -3, 3, 1, "",
                () -> Math.round((float) (Math.log(a.kucukOlcek) / Math.log(2.0))),
                v -> a.kucukOlcek = (float) Math.pow(2.0, v)));
        kucuk.add(ac("kucukDon", () -> a.kucukDon, v -> a.kucukDon = v));
        kucuk.add(ac("kucukYuvarlak", () -> a.kucukYuvarlak, v -> a.kucukYuvarlak = v));
        kucuk.add(ac("kucukHizYakinlik", () -> a.kucukHizYakinlik, v -> a.kucukHizYakinlik = v));
        kucuk.add(kaydirici("kucukOpaklik", 20, 100, 5, "%", () -> a.kucukOpaklik, v -> a.kucukOpaklik = v));
        kucuk.add(kaydirici("katmanOpaklik", 20, 100, 5, "%", () -> a.katmanOpaklik, v -> a.katmanOpaklik = v));
        kucuk.add(ac("cerceve", () -> a.cerceve, v -> a.cerceve = v));
        kucuk.add(ac("yonHarfleri", () -> a.yonHarfleri, v -> a.yonHarfleri = v));
        kucuk.add(kaydirici("kenarBosluk", 0, 24, 2, " px", () -> a.kenarBosluk, v -> a.kenarBosluk = v));
        kategoriler.add(new Kategori("kucuk", kucuk));

        List<Satir> bilgi = new ArrayList<>();
        bilgi.add(ac("bilgiKoordinat", () -> a.bilgiKoordinat, v -> a.bilgiKoordinat = v));
        bilgi.add(ac("bilgiBiyom", () -> a.bilgiBiyom, v -> a.bilgiBiyom = v));
        bilgi.add(ac("bilgiZaman", () -> a.bilgiZaman, v -> a.bilgiZaman = v));
        bilgi.add(ac("bilgiIsik", () -> a.bilgiIsik, v -> a.bilgiIsik = v));
        bilgi.add(ac("bilgiFps", () -> a.bilgiFps, v -> a.bilgiFps = v));
        bilgi.add(ac("bilgiYon", () -> a.bilgiYon, v -> a.bilgiYon = v));
        bilgi.add(ac("bilgiGun", () -> a.bilgiGun, v -> a.bilgiGun = v));
        bilgi.add(ac("bilgiHava", () -> a.bilgiHava, v -> a.bilgiHava = v));
        bilgi.add(ac("bilgiChunk", () -> a.bilgiChunk, v -> a.bilgiChunk = v));
        kategoriler.add(new Kategori("bilgi", bilgi));

        List<Satir> katman = new ArrayList<>();
        katman.add(ac("arsalar", () -> a.arsalar, v -> a.arsalar = v));
        katman.add(ac("bolgeHalkalari", () -> a.bolgeHalkalari, v -> a.bolgeHalkalari = v));
        katman.add(ac("noktalar", () -> a.noktalar, v -> a.noktalar = v));
        katman.add(ac("noktalarDunyada", () -> a.noktalarDunyada, v -> a.noktalarDunyada = v));
        katman.add(ac("izgara", () -> a.izgara, v -> a.izgara = v));
        katman.add(ac("radarOyuncu", () -> a.radarOyuncu, v -> a.radarOyuncu = v));
        katman.add(ac("radarDusman", () -> a.radarDusman, v -> a.radarDusman = v));
        katman.add(ac("radarHayvan", () -> a.radarHayvan, v -> a.radarHayvan = v));
        katman.add(ac("radarKoylu", () -> a.radarKoylu, v -> a.radarKoylu = v));
        kategoriler.add(new Kategori("katmanlar", katman));

        List<Satir> nokta = new ArrayList<>();
        nokta.add(kaydirici("olumNoktasiSayisi", 0, 10, 1, "", () -> a.olumNoktasiSayisi, v -> a.olumNoktasiSayisi = v));
        nokta.add(ac("olumTakip", () -> a.olumTakip, v -> a.olumTakip = v));
        nokta.add(kaydirici("yaziOlcek", 50, 200, 10, "%", () -> a.yaziOlcek, v -> a.yaziOlcek = v));
        nokta.add(ac("yatakNoktasi", () -> a.yatakNoktasi, v -> a.yatakNoktasi = v));
        nokta.add(islem("noktalariDisaAktar", () -> {
            String yol = NoktaAktarim.disaAktar(MaymunyaMap.durum());
            bildir(yol == null ? Cizim.t("veri.hata").getString()
                    : Cizim.t("veri.disaAktarildi", yol).getString());
        }));
        nokta.add(islem("noktalariIceAktar", () -> {
            // A negative count is taken as a failed import and shows the folder message; 0 or more
            // shows how many were imported.
            int n = NoktaAktarim.iceAktar(MaymunyaMap.durum());
            bildir(n < 0 ? Cizim.t("nokta.iceAktarKlasor").getString()
                    : Cizim.t("nokta.iceAktarildi", n).getString());
        }));
        nokta.add(kaydirici("noktaEtiketMesafe", 0, 2000, 100, " m",
                () -> a.noktaEtiketMesafe, v -> a.noktaEtiketMesafe = v));
        // Opens the point screen with this one as its previous screen, so closing it comes back
        // here.
        nokta.add(islem("noktaYonet", () -> field_22787.method_29970(new NoktaEkrani(this))));
        kategoriler.add(new Kategori("noktalar", nokta));

        List<Satir> veri = new ArrayList<>();
        veri.add(islem("gunlukKopyala", () -> {
            String s = MaymunyaMap.gunlukSonu(100);
            // The copied text starts with the mod version, or "?" when the container lookup finds
            // nothing, then a placeholder line if the log tail is empty.
            field_22787.field_1774.method_1455(
                    "MaymunyaMap " + FabricLoader.getInstance()
                            .getModContainer("maymunyamap")
                            .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?")
                            + "\n" + (s.isEmpty() ? "(gunluk bos)" : s));
            bildir(Cizim.t("veri.gunlukKopyalandi").getString());
        }));
        veri.add(islem("disaAktar", () -> {
            Durum d = MaymunyaMap.durum();
            // With no map store there is nothing to export, and no notice is shown.
            if (d.depo != null) {
                String dosya = Disa.png(d.depo);
                // A null file name from the PNG export means there was nothing to write, shown as
                // the empty notice.
                bildir(dosya == null ? Cizim.t("veri.bos").getString()
                        : Cizim.t("veri.disaAktarildi", dosya).getString());
            }
        }));
        veri.add(onayliIslem("ayarlariSifirla", () -> {
            Durum d = MaymunyaMap.durum();
            // Everything goes back to defaults except the intro flag, which stays set, and the
            // hidden group set, which is carried over from the old settings.
            var yeni = new Ayarlar();
            yeni.tanitildi = true;
            yeni.gizliGruplar = d.ayar.gizliGruplar;
            d.ayar = yeni;
            MaymunyaMap.ayarDegisti();
            // The row lambdas captured the old Ayarlar instance, so after d.ayar is replaced this
            // screen would still edit the old object. Opening a fresh screen binds the rows to the
            // new one, and the notice goes on that screen.
            AyarEkrani yeniEkran = new AyarEkrani(onceki);
            yeniEkran.bildir(Cizim.t("veri.sifirlandi").getString());
            field_22787.method_29970(yeniEkran);
        }));
        veri.add(onayliIslem("haritayiSil", () -> {
            Durum d = MaymunyaMap.durum();
            if (d.depo != null) {
                // Deleting needs a store; with none the click does nothing and no notice appears.
                Disa.sil(d);
                bildir(Cizim.t("veri.silindi").getString());
            }
        }));
        veri.add(bilgiSatiri(() -> {
            Durum d = MaymunyaMap.durum();
            long b = d.depo == null ? 0 : d.depo.diskBoyutu();
            // Bytes become megabytes with one decimal, for example 5,242,880 bytes shows as 5.0
            // MB.
            return Cizim.t("veri.disk", String.format("%.1f MB", b / (1024.0 * 1024.0))).getString();
        }));
        veri.add(bilgiSatiri(() -> {
            Durum d = MaymunyaMap.durum();
            Runtime r = Runtime.getRuntime();
            // The shifts by 20 turn bytes into whole mebibytes; used memory is total minus free.
            return Cizim.t("veri.bellek", (r.totalMemory() - r.freeMemory()) >> 20, r.maxMemory() >> 20,
                    d.depo == null ? 0 : d.depo.bellektekiBolge(), HaritaDeposu.etkinSinir()).getString();
        }));
        kategoriler.add(new Kategori("veri", veri));
    }

    /**
     * Shares the footer line with the hint; a fresh notice wins over the hint for its 5 seconds.
     */
    private void bildir(String m) {
        bildirim = m;
        bildirimAn = System.currentTimeMillis();
    }

    private void degisti() {
        MaymunyaMap.ayarDegisti();
    }

    // ===== satır türleri ===============================================

    /** Açık/kapalı geçiş satırı. */
    private Satir ac(String ad, BooleanSupplier oku, Consumer<Boolean> yaz) {
        return new Satir() {
            public int yukseklik() {
                return SATIR;
            }

            public void ciz(class_332 g, int x, int y, int w, int mx, int my) {
                class_327 f = Cizim.font();
                g.method_27535(f, Cizim.t("ayar." + ad), x + 4, y + 7, Cizim.YAZI);
                boolean acik = oku.getAsBoolean();
                boolean ustunde = Cizim.icinde(mx, my, x + w - 60, y + 2, 56, 18);
                Cizim.dugme(g, x + w - 60, y + 2, 56, 18,
                        Cizim.t(acik ? "ayar.acik" : "ayar.kapali"), ustunde, acik);
            }

            public boolean tikla(int x, int y, int w, double mx, double my, int dugme) {
                // The whole row width counts as a hit, not only the button drawn on the right.
                if (Cizim.icinde(mx, my, x, y, w, SATIR)) {
                    yaz.accept(!oku.getAsBoolean());
                    degisti();
                    return true;
                }
                return false;
            }

            public String ipucu() {
                return "ayar." + ad + ".ipucu";
            }
        };
    }

    /** Seçenek seç: sağdaki tuşa tıklayınca sıradaki değere geçer, sağ tık bir öncekine döner. */
    private <E extends Enum<E>> Satir sec(String ad, E[] degerler, Supplier<E> oku, Consumer<E> yaz, String onek) {
        return new Satir() {
            public int yukseklik() {
                return SATIR;
            }

            public void ciz(class_332 g, int x, int y, int w, int mx, int my) {
                g.method_27535(Cizim.font(), Cizim.t("ayar." + ad), x + 4, y + 7, Cizim.YAZI);
                boolean ustunde = Cizim.icinde(mx, my, x + w - 130, y + 2, 126, 18);
                Cizim.dugme(g, x + w - 130, y + 2, 126, 18,
                        Cizim.t("ayar." + onek + oku.get().name().toLowerCase(Locale.ROOT)), ustunde, false);
            }

            public boolean tikla(int x, int y, int w, double mx, double my, int dugme) {
                if (Cizim.icinde(mx, my, x, y, w, SATIR)) {
                    // Mouse button 1 steps back and any other button steps forward; floorMod
                    // wraps, so stepping back from ordinal 0 of three values lands on index 2.
                    int i = oku.get().ordinal() + (dugme == 1 ? -1 : 1);
                    yaz.accept(degerler[Math.floorMod(i, degerler.length)]);
                    degisti();
                    return true;
                }
                return false;
            }

            public String ipucu() {
                return "ayar." + ad + ".ipucu";
            }
        };
    }

    /** Sayı kaydırıcısı: çubuğa tıkla ya da sürükle. */
    private Satir kaydirici(String ad, int en, int cok, int adim, String birim,
                            IntSupplier oku, IntConsumer yaz) {
        return new Satir() {
            public int yukseklik() {
                return SATIR;
            }

            public void ciz(class_332 g, int x, int y, int w, int mx, int my) {
                class_327 f = Cizim.font();
                g.method_27535(f, Cizim.t("ayar." + ad), x + 4, y + 7, Cizim.YAZI);
                // The bar starts 170 px from the right edge and is 130 px wide; the value text
                // sits in the last 34 px.
                int kx = x + w - 170, kw = 130;
                g.method_25294(kx, y + 10, kx + kw, y + 12, 0xFF3A3A4A);
                // Maps the value to 0..1 along the bar, for example 50 in 0..200 gives 0.25, so
                // the knob sits 33 px in.
                float oran = (float) (oku.getAsInt() - en) / (cok - en);
                int ux = kx + Math.round(oran * kw);
                g.method_25294(kx, y + 10, ux, y + 12, Cizim.TURUNCU);
                g.method_25294(ux - 2, y + 5, ux + 2, y + 17, 0xFFFFFFFF);
                // The scale slider shows a ratio instead of a number: 2 reads "1:4" and -2 reads
                // "1:1/4".
                String deger = ad.equals("kucukOlcek")
                        ? "1:" + (oku.getAsInt() >= 0 ? (int) Math.pow(2, oku.getAsInt())
                        : "1/" + (int) Math.pow(2, -oku.getAsInt()))
                        : oku.getAsInt() + birim;
                g.method_25303(f, deger, x + w - 34, y + 7, Cizim.SOLUK);
            }

            private void ayarla(int x, int w, double mx) {
                int kx = x + w - 170;
                // Clamping lets a drag past either end of the bar still set the minimum or
                // maximum.
                double oran = Math.clamp((mx - kx) / 130.0, 0, 1);
                int v = (int) Math.round(en + oran * (cok - en));
                // Snaps to the step counted from the minimum: with 0..200 step 10, a mouse 50 px
                // in gives 0.385, then 77, then 7.7 steps rounded to 8, so 80.
                v = en + Math.round((float) (v - en) / adim) * adim;
                yaz.accept(Math.clamp(v, en, cok));
                degisti();
            }

            public boolean tikla(int x, int y, int w, double mx, double my, int dugme) {
                // The hit area is a little wider than the bar, 6 px to its left and 12 px past it,
                // so clicks at the ends still count.
                if (Cizim.icinde(mx, my, x + w - 176, y, 142, SATIR)) {
                    ayarla(x, w, mx);
                    // Remembering this row lets method_25403 keep sending drags to it until the
                    // button is released.
                    suruklenen = this;
                    return true;
                }
                return false;
            }

            public boolean surukle(int x, int y, int w, double mx) {
                ayarla(x, w, mx);
                return true;
            }

            public String ipucu() {
                return "ayar." + ad + ".ipucu";
            }
        };
    }

    /**
     * Writes straight into the given settings and reports both values in the notice.
     */
    private void profil(Ayarlar a, int hiz, int bellek) {
        a.taramaHizi = hiz;
        a.bellekBolge = bellek;
        degisti();
        bildir(Cizim.t("ayar.profilUygulandi", hiz, bellek).getString());
    }

    private Satir islem(String ad, Runnable is) {
        return new Satir() {
            public int yukseklik() {
                return SATIR + 2;
            }

            public void ciz(class_332 g, int x, int y, int w, int mx, int my) {
                Cizim.dugme(g, x + 4, y + 1, w - 8, SATIR, Cizim.t("ayar." + ad),
                        Cizim.icinde(mx, my, x + 4, y + 1, w - 8, SATIR), false);
            }

            public boolean tikla(int x, int y, int w, double mx, double my, int dugme) {
                // Only the drawn button area is clickable, 4 px in from each side and 1 px down.
                if (Cizim.icinde(mx, my, x + 4, y + 1, w - 8, SATIR)) {
                    is.run();
                    return true;
                }
                return false;
            }
        };
    }

    /** İki tıklamalı tehlikeli eylem (silme/sıfırlama). */
    private Satir onayliIslem(String ad, Runnable is) {
        return new Satir() {
            // Time of the arming click, kept per row, so each dangerous action needs its own
            // confirmation.
            private long onayAn;

            public int yukseklik() {
                return SATIR + 2;
            }

            public void ciz(class_332 g, int x, int y, int w, int mx, int my) {
                // onayAn starts at 0, so the row is not armed until the first click. A second
                // click within 4000 ms runs the action.
                boolean onay = System.currentTimeMillis() - onayAn < 4000;
                Cizim.dugme(g, x + 4, y + 1, w - 8, SATIR,
                        Cizim.t(onay ? "ayar.eminMisin" : "ayar." + ad),
                        Cizim.icinde(mx, my, x + 4, y + 1, w - 8, SATIR), onay);
            }

            public boolean tikla(int x, int y, int w, double mx, double my, int dugme) {
                if (Cizim.icinde(mx, my, x + 4, y + 1, w - 8, SATIR)) {
                    // The second click inside the window clears the arming before running, so the
                    // next click has to arm again.
                    if (System.currentTimeMillis() - onayAn < 4000) {
                        onayAn = 0;
                        is.run();
                    } else {
                        onayAn = System.currentTimeMillis();
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /** Tıklanabilir olmayan salt-bilgi satırı (ör. disk boyutu). */
    private Satir bilgiSatiri(Supplier<String> metin) {
        return new Satir() {
            public int yukseklik() {
                return SATIR;
            }

            public void ciz(class_332 g, int x, int y, int w, int mx, int my) {
                // The text is fetched on each draw, so values like disk size and memory stay
                // current while the screen is open.
                g.method_25303(Cizim.font(), metin.get(), x + 4, y + 7, Cizim.SOLUK);
            }
        };
    }

    // ===== çerçeve =====================================================

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 460 by 280 and keeps a 10 px margin on each side on smaller
        // windows, for example a width of 300 gives pw 280 and px 10.
        pw = Math.min(460, field_22789 - 20);
        ph = Math.min(280, field_22790 - 20);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
    }

    private int listeX() {
        // The left 112 px of the panel hold the category buttons.
        return px + 112;
    }

    private int listeW() {
        return pw - 112 - 8;
    }

    private int listeY() {
        return py + 30;
    }

    private int listeH() {
        // 30 px go to the title and 22 px to the footer line, so a 280 px panel leaves 228 px for
        // rows.
        return ph - 30 - 22;
    }

    private int toplamYukseklik() {
        int t = 0;
        // Counts every row of the selected category, including those scrolled out of view;
        // scrolling and the scrollbar rely on this sum.
        for (Satir s : kategoriler.get(secili).satirlar()) t += s.yukseklik();
        return t;
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float t) {
        if (field_22787.field_1687 != null) {
            // When that field is set, a translucent dark fill (alpha 0x90) is drawn instead of the
            // default background.
            g.method_25294(0, 0, field_22789, field_22790, 0x90000000);
        } else {
            super.method_25420(g, mx, my, t);
        }
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float t) {
        class_327 f = Cizim.font();
        Cizim.panel(g, px, py, pw, ph);
        g.method_25303(f, "MaymunyaMap", px + 8, py + 8, Cizim.TURUNCU);
        g.method_27535(f, Cizim.t("ayar.baslik"), px + 8 + f.method_1727("MaymunyaMap") + 8, py + 8, Cizim.SOLUK);

        // kategori listesi
        for (int i = 0; i < kategoriler.size(); i++) {
            // Category buttons sit 24 px apart, the same spacing method_25402 uses to hit-test
            // them.
            int ky = py + 30 + i * 24;
            Cizim.dugme(g, px + 6, ky, 98, 20, Cizim.t("kategori." + kategoriler.get(i).ad()),
                    Cizim.icinde(mx, my, px + 6, ky, 98, 20), i == secili);
        }

        // satır listesi (kırpmalı + kaydırılabilir)
        int lx = listeX(), ly = listeY(), lw = listeW(), lh = listeH();
        g.method_44379(lx, ly, lx + lw, ly + lh);
        int y = ly - kaydirma;
        ipucu = null;
        for (Satir s : kategoriler.get(secili).satirlar()) {
            // Rows wholly above or below the visible list are skipped, but y still moves on so
            // later rows stay placed right.
            if (y + s.yukseklik() > ly && y < ly + lh) {
                // The extra check on my stops a row clipped at the list edge from lighting up or
                // giving a hint while the mouse is outside the list.
                if (Cizim.icinde(mx, my, lx, y, lw, s.yukseklik()) && my >= ly && my < ly + lh) {
                    g.method_25294(lx, y, lx + lw, y + s.yukseklik(), 0x30FFFFFF);
                    ipucu = s.ipucu();
                }
                s.ciz(g, lx, y, lw, mx, my);
            }
            y += s.yukseklik();
        }
        g.method_44380();
        int tam = toplamYukseklik();
        if (tam > lh) {
            // The thumb shrinks in proportion to the visible part and is at least 16 px: with lh
            // 228 and a total of 456 it is 114 px, and at kaydirma 114 it sits 57 px down.
            int kh = Math.max(16, lh * lh / tam);
            int ky = ly + (lh - kh) * kaydirma / (tam - lh);
            g.method_25294(lx + lw + 2, ky, lx + lw + 5, ky + kh, 0xFF808090);
        }

        // bildirim, ipucu, yoksa yardım satırı
        String alt = bildirim != null && System.currentTimeMillis() - bildirimAn < 5000 ? bildirim : null;
        if (alt != null) {
            g.method_25303(f, alt, px + 8, py + ph - 14, 0xFF7CFC7C);
        } else if (ipucu != null && class_2477.method_10517().method_4678("maymunyamap." + ipucu)) {
            g.method_27535(f, Cizim.kirp(Cizim.t(ipucu), pw - 16), px + 8, py + ph - 14, Cizim.SOLUK);
        } else {
            g.method_27535(f, Cizim.t("ayar.altBilgi"), px + 8, py + ph - 14, 0xFF707080);
        }
    }

    @Override
    public boolean method_25402(class_11909 e, boolean cift) {
        double mx = e.comp_4798(), my = e.comp_4799();
        for (int i = 0; i < kategoriler.size(); i++) {
            // Categories are tested before rows, and switching category resets the scroll so the
            // new list starts at its top.
            if (Cizim.icinde(mx, my, px + 6, py + 30 + i * 24, 98, 20)) {
                secili = i;
                kaydirma = 0;
                return true;
            }
        }
        int lx = listeX(), ly = listeY(), lw = listeW(), lh = listeH();
        // Clicks above or below the visible list are ignored for rows, so rows scrolled out of
        // view can't be triggered.
        if (my >= ly && my < ly + lh) {
            int y = ly - kaydirma;
            for (Satir s : kategoriler.get(secili).satirlar()) {
                // The first row that handles the click stops the loop; it gets the event's button
                // so selector rows can step backward.
                if (s.tikla(lx, y, lw, mx, my, e.method_74245())) return true;
                y += s.yukseklik();
            }
        }
        return super.method_25402(e, cift);
    }

    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) {
        // Without a dragged slider the drag goes to the base class.
        if (suruklenen != null) {
            int y = listeY() - kaydirma;
            for (Satir s : kategoriler.get(secili).satirlar()) {
                // The row's current y is rebuilt the same way as in drawing, so a scroll during
                // the drag still lines the bar up.
                if (s == suruklenen) return s.surukle(listeX(), y, listeW(), e.comp_4798());
                y += s.yukseklik();
            }
        }
        return super.method_25403(e, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 e) {
        // Clearing the dragged row on every release means a later drag moves nothing until a
        // slider is pressed again.
        suruklenen = null;
        return super.method_25406(e);
    }

    @Override
    public boolean method_25401(double x, double y, double yatay, double dikey) {
        // When all rows fit, fazla is 0 and the list can't scroll.
        int fazla = Math.max(0, toplamYukseklik() - listeH());
        // A positive vertical delta scrolls up; each notch moves by one row height, for example
        // 1.0 takes 22 px off the offset.
        kaydirma = Math.clamp(kaydirma - (int) (dikey * SATIR), 0, fazla);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 e) {
        if (e.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            // Escape goes through the same close path so the settings are saved before leaving.
            method_25419();
            return true;
        }
        return super.method_25404(e);
    }

    @Override
    public void method_25419() {
        // Settings are written once here, not on each change; leaving by a route that skips this
        // method doesn't save them.
        MaymunyaMap.durum().ayarYaz();
        field_22787.method_29970(onceki);
    }

    private static class_2561 bos() {
        return class_2561.method_43473();
    }
}
