/*
 * Provides the editor for map drawings: it holds the active tool, the shape being drawn (taslak),
 * a pending text shape (yeniMetin) and the selection (secili), and turns the host screen's mouse,
 * wheel and key events into changes on the shared drawing store. A mouse action runs across three
 * calls: tikla starts it, surukle updates it and birak commits it. Handle drags keep a copy of the
 * shape from before the drag and pass it to the store on release. Each frame, ciz drops a stale
 * selection or draft, then draws the hover highlight, the handles, the preview, the toolbar, the
 * property panel and the color panel, and finally repositions the text boxes. Toolbar buttons are
 * rebuilt from the current state by dugmeler on every call, so drawing and hit testing always
 * share one layout.
 */
package com.brasazo.maymunyamap.cizim;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.arayuz.Cizim;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Çizim aracının UI <em>durumu</em> ve etkileşimi.
 *
 * <p>
 * Çizilecek içerik {@link Sekil} modeli ve {@link CizimDeposu}'nda, katmana
 * göre boyanması {@link CizimKatmani}'nda yaşar; bu sınıf yalnızca
 * <em>düzenleyiciyi</em> sağlar: araç çubuğu, özellik paneli, katman paneli,
 * renk paleti ve araçların fare/klavye yönetimi.
 */
public final class CizimKipi {

	/**
	 * Kipin ihtiyaç duyduğu görünüm durumu.
	 */
	public interface Gorunum {
		/**
		 * The conversion pairs dunyaX/ekranX and dunyaZ/ekranY are used as inverses. For example,
		 * yapis turns mouse coordinates into world points, tutamaclar turns stored world points
		 * back into screen positions, and tutamacBul compares those with raw mouse coordinates.
		 */
		double dunyaX(double ekranX);

		double dunyaZ(double ekranY);

		double ekranX(double dunyaX);

		double ekranY(double dunyaZ);

		/**
		 * Treated as world units per screen pixel. ciz passes 1 / olcek() as the frame scale,
		 * cogalt multiplies 12 by it to offset copies, and ekranKontur divides a world radius by
		 * it to get pixels.
		 */
		float olcek();

		/** Şekillerin bağlı olduğu boyut. */
		String boyut();

		/** Haritanın içinde çizilebilen alanın sol/üst/boyutları. */
		int solKenar();

		/**
		 * Top edge of the map area: clicks above it, or left of solKenar, are not treated as map
		 * clicks by tikla or isabet.
		 */
		int ust();

		/**
		 * Also used as a right-hand screen limit when placing the property panel, the tool hint
		 * and the measurement label.
		 */
		int genislik();

		int yukseklik();

		/**
		 * Used for user notices such as the object or vertex limit, too few points, locked shapes
		 * and coordinates copied.
		 */
		void bildir(class_2561 mesaj);

		void git(double dx, double dz);

		/** Verilen açılır listeyi ekrana bağlar. */
		void menuAc(List<MenuOgesi> ogeler, int x, int y);

		/** Metin alanına klavye odağı verir. */
		void odakla(class_342 kutu);
	}

	/**
	 * Each tool carries its toolbar glyph, the GLFW key that selects it in tus, and the shape type
	 * it creates. SEC and SILGI have a null type. aracSec uses that null to decide whether to keep
	 * the selection, and stilTuru uses it so that no style row is shown when nothing is selected.
	 */
	public enum Arac {
		SEC("\u2196", GLFW.GLFW_KEY_V, null), METIN("T", GLFW.GLFW_KEY_T, Sekil.Tur.METIN), CIZGI("\u2571", GLFW.GLFW_KEY_L, Sekil.Tur.CIZGI), ALAN("\u2b20", GLFW.GLFW_KEY_P, Sekil.Tur.ALAN), DAIRE("\u25cb", GLFW.GLFW_KEY_C, Sekil.Tur.DAIRE), DIKDORTGEN("\u25ad", GLFW.GLFW_KEY_R, Sekil.Tur.DIKDORTGEN), SILGI("\u232b", GLFW.GLFW_KEY_E, null);

		final String simge;
		/**
		 * Also printed as the shortcut letter in the tooltip via (char) tus, since GLFW letter key
		 * codes equal their uppercase ASCII codes (GLFW_KEY_V is 86, which prints as 'V').
		 */
		final int tus;
		final Sekil.Tur tur;

		Arac(String simge, int tus, Sekil.Tur tur) {
			this.simge = simge;
			this.tus = tus;
			this.tur = tur;
		}

		/**
		 * Lower-cases with Locale.ROOT so keys such as "cizim.arac.metin" stay stable. Under a
		 * Turkish default locale, "METIN" would otherwise lower-case with a dotless ı and miss the
		 * translation key.
		 */
		String anahtar() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Renk panelindeki hazır renkler.
	 */
	static final int[] PALET = {0xf5a04f, 0xff5555, 0xffaa00, 0xffff55, 0x55ff55, 0x00aa00, 0x55ffff, 0x00aaaa, 0x5555ff, 0x1e2a9a, 0xff55ff, 0xaa00aa, 0xffffff, 0xaaaaaa, 0x555555, 0x000000};

	/**
	 * Thickness steps in pixels, cycled by sonraki. A value not in the list jumps to the second
	 * entry on increase, because sonraki treats it as index 0.
	 */
	private static final int[] KALINLIKLAR = {1, 2, 3, 4, 5, 6};
	/**
	 * Listed in descending order, so the wheel-up/left-click action opaklik(1) lowers opacity: 100
	 * goes to 75, and 25 wraps to 100.
	 */
	private static final int[] OPAKLIKLAR = {100, 75, 50, 25};
	/**
	 * Fill percentages. 0 means unfilled, and ustunde counts a click inside a closed shape as a
	 * hit only when dolgu > 0.
	 */
	private static final int[] DOLGULAR = {0, 15, 25, 40, 60};

	/** İpucu görünmeden önce imlecin düğme üstünde beklemesi gereken süre (ms). */
	private static final long IPUCU_MS = 300;
	/**
	 * Static, so the chosen tool is shared by every instance and survives the creation of a new
	 * CizimKipi.
	 */
	private static Arac arac = Arac.SEC;
	/**
	 * Package-visible and static. It is written by sec and by layer changes in ozellikTikla, and
	 * read by aktifKatmanAdi, which falls back to the first layer when this name no longer exists.
	 */
	static String aktifKatman;
	private final Gorunum gr;
	private final CizimPaneli panel;
	// ── durum ────────────────────────────────────────────────────────

	private boolean acik;
	/**
	 * The shape being drawn. It is not in the store until bitir hands it to ekle, and vazgec
	 * discards it without a trace.
	 */
	private Sekil taslak;
	/** Dikdörtgen/daire için ikinci köşe/yarıçapı bekleniyor mu. */
	private boolean ikinciTikBekleniyor;
	/**
	 * Text shape placed by a METIN click and waiting for metinKutusu. metniBitir adds it to the
	 * store only if the stripped text is non-empty.
	 */
	private Sekil yeniMetin;
	/**
	 * A live object from depo().sekiller: handle drags and moves mutate it directly, and birak
	 * then records the change through depo().kaydet.
	 */
	private Sekil secili;
	/** -1 yok, -2 bütün şekil taşınıyor, >=0 köşe indeksi, >=1000 kenar orta noktası. */
	private int tutamac = -1;
	/** Kenar orta noktası tutamaçlarının indeks kaydırması. */
	private static final int ARA = 1000;
	/**
	 * Copy taken at the start of a handle drag or move. birak passes it with the changed shape to
	 * depo().kaydet, then clears it.
	 */
	private Sekil suruklemeOnce;
	/**
	 * For whole-shape moves: the shape's coordinates at press time and the snapped world point
	 * where it was grabbed.
	 */
	private double[] basN, basNokta;
	/**
	 * Screen position of the last left press on the map. surukle sets kipirdadi once the mouse is
	 * more than 3 px from it.
	 */
	private double basEX, basEY;
	/**
	 * True once the current press has moved past the 3 px threshold. It decides whether a release
	 * ends a drag-drawn shape and whether a pending vertex is dropped.
	 */
	private boolean kipirdadi;
	/** Köşe fare bırakılınca eklenir; arada sürükleme olursa eklenmez. */
	private boolean bekleyenKose;
	/** Sil aracıyla geçilen her şekil aynı geri-al adımına yazılır. */
	private boolean siliyor;
	/**
	 * Whether the color panel is open. While it is open, tikla routes clicks to renkTikla first
	 * and ipucuCiz shows no tooltip.
	 */
	private boolean renkAcik;
	// ── widget'lar ───────────────────────────────────────────────────

	private class_342 metinKutusu, adKutusu, icerikKutusu, hexKutusu;
	/** Kutuları programla doldurduğumuzda onların değişikliği undo'ya dönüşmesin. */
	private boolean kutuGuncelleniyor;
	/**
	 * Identity of the toolbar button under the mouse (an Integer built from its position) or null.
	 * ipucuAn is when it last changed, and ipucu holds that button's tooltip lines.
	 */
	private Object ipucuHedef;
	private long ipucuAn;
	private List<class_2561> ipucu;

	/**
	 * The layer panel is created here with a reference back to this editor, so the two share its
	 * selection and store access.
	 */
	public CizimKipi(Gorunum gr) {
		this.gr = gr;
		this.panel = new CizimPaneli(this);
	}

	public boolean acik() {
		return acik;
	}

	/**
	 * Katman paneli.
	 */
	public CizimPaneli panel() {
		return panel;
	}

	/**
	 * Package-visible so that CizimPaneli can reach the view callbacks.
	 */
	Gorunum gorunum() {
		return gr;
	}

	/**
	 * Looked up from the global state on every call rather than cached, so a replaced store is
	 * picked up at once.
	 */
	static CizimDeposu depo() {
		return MaymunyaMap.durum().cizimler;
	}

	private static Ayarlar ayar() {
		return MaymunyaMap.durum().ayar;
	}

	/**
	 * Closing discards any draft or pending text without adding it, clears the selection and
	 * closes the color panel. Reopening later starts from an idle state, except that the tool is
	 * kept.
	 */
	public void ac(boolean acilsin) {
		acik = acilsin;
		if (!acilsin) {
			vazgec();
			sec(null);
			renkAcik = false;
		} else if (!ayar().cizimler) {
			// Çizimler gizliyken kip açılırsa görünür yapılır.
			ayar().cizimler = true;
		}
	}

	// ── kurulum & yerleşim ──────────────────────────────────────────

	public void kur(Consumer<class_342> ekle) {
		// Must run before the text boxes are used: every method that touches them either checks
		// for null or runs after this. The final sec(secili) refills the new boxes with the
		// current selection's name and text.
		class_327 f = Cizim.font();
		metinKutusu = new class_342(f, 0, 0, 140, 16, Cizim.t("cizim.tur.metin"));
		metinKutusu.method_1880(64);
		metinKutusu.method_47404(Cizim.t("cizim.metinIpucu"));
		adKutusu = new class_342(f, 0, 0, 154, 14, Cizim.t("cizim.adIpucu"));
		adKutusu.method_1880(48);
		adKutusu.method_47404(Cizim.t("cizim.adIpucu"));
		// The kutuGuncelleniyor guard stops sec's programmatic fills from becoming store changes.
		// Every keystroke on one shape uses the same key "ad:" + id, so successive edits share one
		// key.
		adKutusu.method_1863(v -> {
			if (!kutuGuncelleniyor && secili != null && !depo().kilitli(secili) && !v.equals(secili.ad)) {
				depo().degistir(secili, s -> s.ad = v, "ad:" + secili.id);
			}
		});
		icerikKutusu = new class_342(f, 0, 0, 154, 14, Cizim.t("cizim.tur.metin"));
		icerikKutusu.method_1880(64);
		icerikKutusu.method_47404(Cizim.t("cizim.metinIpucu"));
		icerikKutusu.method_1863(v -> {
			// Only text shapes take content from this box. A blank value is ignored, so the box
			// cannot empty a text shape.
			if (!kutuGuncelleniyor && secili != null && !depo().kilitli(secili) && secili.tur == Sekil.Tur.METIN && !v.isBlank() && !v.equals(secili.metin)) {
				depo().degistir(secili, s -> s.metin = v, "metin:" + secili.id);
			}
		});
		hexKutusu = new class_342(f, 0, 0, 64, 14, Cizim.t("cizim.hex"));
		hexKutusu.method_1880(7);
		// All boxes start hidden, and kutulariYerlestir shows each one according to the state on
		// every frame.
		for (class_342 k : kutular()) {
			k.field_22764 = false;
			ekle.accept(k);
		}
		panel.kur(ekle);
		sec(secili);
	}

	/**
	 * Yaşayan çizim widget'ları.
	 */
	private List<class_342> kutular() {
		// Empty before kur runs, so every loop over the boxes does nothing until then.
		return metinKutusu == null ? List.of() : List.of(metinKutusu, adKutusu, icerikKutusu, hexKutusu);
	}

	/**
	 * Kutuları duruma göre gösterip yerleştirir; gizlenen kutu odağını bırakır.
	 */
	private void kutulariYerlestir() {
		if (metinKutusu == null)
			return;
		// The new-text box is centered on the clicked anchor: it is 140 wide and 16 high, hence
		// the offsets of -70 and -8.
		boolean yazi = acik && yeniMetin != null;
		metinKutusu.field_22764 = yazi;
		if (yazi) {
			metinKutusu.method_46421((int) gr.ekranX(yeniMetin.x(0)) - 70);
			metinKutusu.method_46419((int) gr.ekranY(yeniMetin.z(0)) - 8);
		}
		boolean ozellik = acik && secili != null;
		// The name and content boxes sit on the rows that ozellikKutusu reserves: the title takes
		// 16 px, so the name row is at +16 and the content row 17 px lower at +33.
		int[] k = ozellikKutusu();
		adKutusu.field_22764 = ozellik;
		adKutusu.method_46421(k[0] + 5);
		adKutusu.method_46419(k[1] + 16);
		// secili is not null here whenever ozellik is true; when ozellik is false, && stops before
		// secili.tur is read.
		icerikKutusu.field_22764 = ozellik && secili.tur == Sekil.Tur.METIN;
		icerikKutusu.method_46421(k[0] + 5);
		icerikKutusu.method_46419(k[1] + 33);
		hexKutusu.field_22764 = acik && renkAcik;
		int[] r = renkKutusu();
		hexKutusu.method_46421(r[0] + 5);
		// Placed on the bottom row of the color panel, 19 px above its lower edge, where renkCiz
		// also draws the hex preview swatch and the ↵ glyph.
		hexKutusu.method_46419(r[1] + r[3] - 19);
		// A hidden box gives up focus, so keys are not swallowed by a box the user cannot see.
		for (class_342 b : kutular())
			if (!b.field_22764 && b.method_25370())
				b.method_25365(false);
		panel.kutulariYerlestir();
	}

	private void odakBirak() {
		for (class_342 k : kutular())
			k.method_25365(false);
	}

	/**
	 * True while any visible box here, or any input in the layer panel, has focus. Callers can use
	 * it to tell whether keys are being typed.
	 */
	public boolean yaziyor() {
		for (class_342 k : kutular())
			if (k.field_22764 && k.method_25370())
				return true;
		return panel.yaziyor();
	}

	// ── seçim & araçlar ─────────────────────────────────────────────

	/**
	 * Seçimi değiştirir ve kutuları seçili şekle göre doldurur.
	 */
	void sec(Sekil s) {
		// kutuGuncelleniyor is raised around the text fills so the change listeners set in kur do
		// not record them as edits.
		secili = s;
		if (adKutusu != null) {
			kutuGuncelleniyor = true;
			adKutusu.method_1852(s == null ? "" : s.ad);
			icerikKutusu.method_1852(s == null ? "" : s.metin);
			kutuGuncelleniyor = false;
		}
		// Selecting a shape makes its layer the active one, so the next new shape goes into the
		// same layer.
		if (s != null)
			aktifKatman = s.katman;
	}

	Sekil secili() {
		return secili;
	}

	/**
	 * Seçili şekli düzenleyicide açar (panelden düzenleme için).
	 */
	void duzenle(Sekil s) {
		// Called from the layer panel. It opens the editor if it is closed, switches to the
		// selection tool, drops any draft and then selects the shape.
		ac(true);
		arac = Arac.SEC;
		vazgec();
		sec(s);
	}

	/**
	 * Switching to a different tool first runs bitir, so a polyline in progress is kept if it has
	 * enough points. Pressing the current tool's key again only runs vazgec, which discards the
	 * draft.
	 */
	private void aracSec(Arac yeni) {
		if (taslak != null && yeni != arac)
			bitir();
		vazgec();
		arac = yeni;
		// Çizim aracına geçince seçim bırakılır.
		if (yeni.tur != null)
			sec(null);
	}

	/**
	 * Clears drawing state only: the selection, the color panel and the focus of metinKutusu are
	 * left as they are.
	 */
	private void vazgec() {
		taslak = null;
		ikinciTikBekleniyor = false;
		yeniMetin = null;
		bekleyenKose = false;
	}

	// ── yeni şekil & bitirme ────────────────────────────────────────

	private Sekil yeniSekil(Sekil.Tur t) {
		// Copies every style field from the saved defaults, so a new shape inherits the last used
		// style. The layer is not set here; ekle sets it.
		Ayarlar ayarlar = ayar();
		Sekil s = new Sekil();
		s.tur = t;
		s.boyut = gr.boyut();
		s.renk = ayarlar.cizimRenk;
		s.kalinlik = ayarlar.cizimKalinlik;
		s.opaklik = ayarlar.cizimOpaklik;
		s.dolgu = ayarlar.cizimDolgu;
		s.kesikli = ayarlar.cizimKesikli;
		s.ok = ayarlar.cizimOk;
		s.yaziBoyu = ayarlar.cizimYaziBoyu;
		s.zemin = ayarlar.cizimZemin;
		return s;
	}

	/**
	 * Yeni çizimin gireceği katman: etkin katman, yoksa ilk katman. Katman
	 * görünür yapılır.
	 */
	String aktifKatmanAdi() {
		// ilkKatman is used without a null check, so the store is expected to always have at least
		// one layer.
		CizimDeposu.Katman k = aktifKatman == null ? null : depo().katman(aktifKatman);
		if (k == null)
			k = depo().ilkKatman();
		k.gizli = false;
		return k.ad;
	}

	/**
	 * katmaniKoru keeps the shape's own layer (used by cogalt) unless that layer no longer exists.
	 * When the store refuses the shape at its EN_COK_NESNE limit, the user is notified and the
	 * shape is not selected.
	 */
	private void ekle(Sekil s, boolean katmaniKoru) {
		if (!katmaniKoru || depo().katman(s.katman) == null)
			s.katman = aktifKatmanAdi();
		if (s.boyut.isEmpty())
			s.boyut = gr.boyut();
		if (!depo().ekle(s)) {
			gr.bildir(Cizim.t("cizim.sinir", CizimDeposu.EN_COK_NESNE));
			return;
		}
		sec(s);
	}

	/**
	 * The draft is cleared before any check, so a rejected shape is dropped rather than left
	 * pending. The size test reads as (circle and radius < 0.5) or (rectangle and area < 0.25).
	 * For example, a second click on the same block snaps both corners to the same block center,
	 * giving area 0, so the shape is silently dropped.
	 */
	private void bitir() {
		Sekil t = taslak;
		taslak = null;
		ikinciTikBekleniyor = false;
		if (t == null)
			return;
		if (t.noktaSayisi() < t.enAzNokta()) {
			gr.bildir(Cizim.t("cizim.azNokta", t.enAzNokta()));
			return;
		}
		if (t.tur == Sekil.Tur.DAIRE && t.yaricap() < 0.5 || t.tur == Sekil.Tur.DIKDORTGEN && t.alan() < 0.25)
			return;
		ekle(t, false);
	}

	/**
	 * The box loses focus whether or not a shape was pending. Text made only of whitespace strips
	 * to an empty string and adds nothing.
	 */
	private void metniBitir() {
		Sekil m = yeniMetin;
		yeniMetin = null;
		metinKutusu.method_25365(false);
		if (m == null)
			return;
		String v = metinKutusu.method_1882().strip();
		if (!v.isEmpty()) {
			m.metin = v;
			ekle(m, false);
		}
	}

	// ── işlemler ────────────────────────────────────────────────────

	private void cogalt(Sekil s) {
		// The copy gets an empty id, a zero an and an unlocked state, so the source's identity and
		// lock do not carry over. The offset is about 12 screen pixels in world units: olcek 0.5
		// gives round(6) = 6, while olcek 0.02 rounds to 0 and is raised to 1.
		Sekil k = s.kopya();
		k.id = "";
		k.an = 0;
		k.kilitli = false;
		double d = Math.max(1, Math.round(12 * gr.olcek()));
		k.tasi(d, d);
		ekle(k, true);
	}

	private boolean kilitliyse(Sekil s) {
		if (depo().kilitli(s)) {
			gr.bildir(Cizim.t("cizim.kilitliBildirim"));
			return true;
		}
		return false;
	}

	/**
	 * The store returns the shape the step touched. It is reselected only if it is still stored
	 * and in the current dimension. For example, undoing an add removes the shape, so the
	 * selection clears.
	 */
	private void geriAl(boolean ileri) {
		vazgec();
		Sekil s = ileri ? depo().yinele() : depo().geriAl();
		// Geri alınan/yinelenen şekil hâlâ depodaysa ve bu boyuttaysa seçilir.
		sec(s == null || !depo().sekiller.contains(s) || !s.boyut.equals(gr.boyut()) ? null : s);
	}

	// ── klavye ──────────────────────────────────────────────────────

	private static boolean tusBasili(int... tuslar) {
		// Reads the live key state from the game window instead of event modifiers, so yapis sees
		// Shift, Ctrl and Alt changing in the middle of a drag.
		class_1041 w = class_310.method_1551().method_22683();
		for (int t : tuslar)
			if (class_3675.method_15987(w, t))
				return true;
		return false;
	}

	private static boolean ctrl() {
		return tusBasili(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL);
	}

	private static boolean shift() {
		return tusBasili(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	private static boolean alt() {
		return tusBasili(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT);
	}

	// ── geometri yardımcıları ───────────────────────────────────────

	private double[] yapis(double ex, double ey, double[] onceki) {
		// Snapping rules. Alt keeps the raw world point. Ctrl snaps to the nearest multiple of 16,
		// so 23 becomes 16 and 25 becomes 32. Otherwise the point goes to the block center, so
		// 10.7 becomes 10.5 and -0.3 becomes -0.5. Shift, given a previous point, constrains the
		// direction first.
		double wx = gr.dunyaX(ex), wz = gr.dunyaZ(ey);
		boolean serbest = alt(), parca = ctrl();
		if (shift() && onceki != null) {
			double dx = wx - onceki[0], dz = wz - onceki[1];
			// The angle is rounded to a multiple of 45°, and the rounded cos/sin give an axis step
			// u of -1, 0 or 1. t is the projection divided by |u|², so it counts steps per axis.
			// From (0,0), a cursor at (7,5) has angle 0.62 rad, which rounds to 45° with u=(1,1),
			// so t=12/2=6 and the point is (6,6). A cursor at (10,3) rounds to 0°, giving (10,0).
			double aci = Math.round(Math.atan2(dz, dx) / (Math.PI / 4)) * (Math.PI / 4);
			double ux = Math.round(Math.cos(aci)), uz = Math.round(Math.sin(aci));
			double t = (dx * ux + dz * uz) / (ux * ux + uz * uz);
			if (!serbest) {
				// Without Alt the step count is rounded to whole blocks, or to 16 with Ctrl (t=20
				// becomes 16), so points stay on the grid relative to the previous point.
				double adim = parca ? 16 : 1;
				t = Math.round(t / adim) * adim;
			}
			return new double[]{onceki[0] + ux * t, onceki[1] + uz * t};
		}
		if (serbest)
			return new double[]{wx, wz};
		if (parca)
			return new double[]{Math.round(wx / 16) * 16, Math.round(wz / 16) * 16};
		return new double[]{Math.floor(wx) + 0.5, Math.floor(wz) + 0.5};
	}

	private double[] sonNokta(Sekil s) {
		// World coordinates of the shape's last vertex, or null when there is no shape or no
		// vertex yet. yapis then treats Shift as absent.
		return s == null || s.noktaSayisi() == 0 ? null : new double[]{s.x(s.noktaSayisi() - 1), s.z(s.noktaSayisi() - 1)};
	}

	/**
	 * Returns a new array with the pair appended and leaves the input untouched. onizleme relies
	 * on this when it appends the cursor point to a preview copy without changing the draft.
	 */
	private static double[] ekle(double[] n, double[] p) {
		double[] y = Arrays.copyOf(n, n.length + 2);
		y[n.length] = p[0];
		y[n.length + 1] = p[1];
		return y;
	}

	// ── isabet testi ────────────────────────────────────────────────

	/**
	 * İmlecin altındaki en üstteki görünür şekil.
	 */
	public Sekil isabet(double mx, double my) {
		// Walks the list from the end, treating later entries as drawn on top. Shapes from other
		// dimensions and shapes the store reports invisible are skipped. When drawings are turned
		// off in the settings nothing is hit.
		if (!ayar().cizimler || mx < gr.solKenar() || my < gr.ust())
			return null;
		List<Sekil> l = depo().sekiller;
		for (int i = l.size() - 1; i >= 0; i--) {
			Sekil s = l.get(i);
			if (s.boyut.equals(gr.boyut()) && !depo().gorunmez(s) && ustunde(s, mx, my))
				return s;
		}
		return null;
	}

	private float[] ekranKontur(Sekil s) {
		// Circle outlines get a segment count from their on-screen radius divided by 3, clamped to
		// 24..180. For example, a 300-block radius at olcek 1 is 100 px and gives 100 segments,
		// while any small circle gets 24. Other types pass 0 to kontur.
		int parca = s.tur == Sekil.Tur.DAIRE ? Math.clamp((int) (s.yaricap() / gr.olcek() / 3), 24, 180) : 0;
		double[] k = s.kontur(parca);
		float[] p = new float[k.length];
		for (int i = 0; i < k.length; i += 2) {
			p[i] = (float) gr.ekranX(k[i]);
			p[i + 1] = (float) gr.ekranY(k[i + 1]);
		}
		return p;
	}

	/**
	 * Text is hit inside the rectangle of half-size b around its anchor (vurgu draws it as 2·b).
	 * Other shapes are hit within max(5, kalinlik/2 + 3) px of any outline segment; thickness 6
	 * gives 6 px. Closed types also test the closing segment through j = (i+1) % n.
	 */
	private boolean ustunde(Sekil s, double mx, double my) {
		if (s.tur == Sekil.Tur.METIN) {
			float[] b = Ressam.yaziBoyutu(s.metin, s.yaziBoyu, s.zemin);
			return Math.abs(mx - gr.ekranX(s.x(0))) <= b[0] && Math.abs(my - gr.ekranY(s.z(0))) <= b[1];
		}
		float[] p = ekranKontur(s);
		int n = p.length / 2;
		double esik = Math.max(5, s.kalinlik / 2.0 + 3);
		int parca = s.tur.kapali() ? n : n - 1;
		for (int i = 0; i < parca; i++) {
			int j = (i + 1) % n;
			if (uzaklik(mx, my, p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1]) <= esik)
				return true;
		}
		return s.tur.kapali() && s.dolgu > 0 && icinde(p, n, mx, my);
	}

	/**
	 * Distance from p to segment ab: p is projected onto the line, the projection is clamped to
	 * the segment ends, and the distance to that closest point is measured. For p(5,5), a(0,0),
	 * b(10,0): t=0.5, the closest point is (5,0) and the distance is 5. A zero-length segment
	 * measures to a.
	 */
	static double uzaklik(double px, double py, double ax, double ay, double bx, double by) {
		double dx = bx - ax, dy = by - ay;
		double l = dx * dx + dy * dy;
		double t = l == 0 ? 0 : Math.clamp(((px - ax) * dx + (py - ay) * dy) / l, 0, 1);
		return Math.hypot(px - (ax + dx * t), py - (ay + dy * t));
	}

	/**
	 * Even-odd ray test: a horizontal ray to the right flips ic at each crossed edge. The division
	 * only runs for edges whose ends lie on opposite sides of y, so their y values differ and the
	 * denominator is never zero.
	 */
	private static boolean icinde(float[] p, int n, double x, double y) {
		boolean ic = false;
		for (int i = 0, j = n - 1; i < n; j = i++)
			if (p[i * 2 + 1] > y != p[j * 2 + 1] > y && x < (p[j * 2] - p[i * 2]) * (y - p[i * 2 + 1]) / (p[j * 2 + 1] - p[i * 2 + 1]) + p[i * 2])
				ic = !ic;
		return ic;
	}

	/**
	 * Each entry is {screenX, screenY, id}, with ids encoded as for tutamac. Midpoint handles
	 * appear only while the vertex count is below EN_COK_KOSE, because dragging one inserts a
	 * vertex. A circle has its center (0) and a rim point (1). A rectangle stores opposite corners
	 * x0,z0,x1,z1 and lists its handles as (x0,z0), (x1,z0), (x1,z1), (x0,z1).
	 */
	private List<double[]> tutamaclar(Sekil s) {
		List<double[]> l = new ArrayList<>();
		switch (s.tur) {
			case CIZGI, ALAN -> {
				int n = s.noktaSayisi();
				for (int i = 0; i < n; i++)
					l.add(new double[]{gr.ekranX(s.x(i)), gr.ekranY(s.z(i)), i});
				// Kenar orta noktaları yalnızca ekranda yeterince uzun
				// kenarlarda gösterilir.
				int parca = s.tur == Sekil.Tur.ALAN ? n : n - 1;
				if (n < CizimDeposu.EN_COK_KOSE)
					for (int i = 0; i < parca; i++) {
						int j = (i + 1) % n;
						double ax = gr.ekranX(s.x(i)), ay = gr.ekranY(s.z(i));
						double bx = gr.ekranX(s.x(j)), by = gr.ekranY(s.z(j));
						if (Math.hypot(bx - ax, by - ay) > 18)
							l.add(new double[]{(ax + bx) / 2, (ay + by) / 2, ARA + i});
					}
			}
			case DAIRE -> {
				l.add(new double[]{gr.ekranX(s.x(0)), gr.ekranY(s.z(0)), 0});
				l.add(new double[]{gr.ekranX(s.x(1)), gr.ekranY(s.z(1)), 1});
			}
			case DIKDORTGEN -> {
				double[][] k = {{s.n[0], s.n[1]}, {s.n[2], s.n[1]}, {s.n[2], s.n[3]}, {s.n[0], s.n[3]}};
				for (int i = 0; i < 4; i++)
					l.add(new double[]{gr.ekranX(k[i][0]), gr.ekranY(k[i][1]), i});
			}
			case METIN -> {
			}
		}
		return l;
	}

	/**
	 * Köşe tutamaçları kenar orta noktalarından önceliklidir.
	 */
	private int tutamacBul(Sekil s, double mx, double my) {
		// Matches within a 5 px square. A vertex handle is returned as soon as it matches; for
		// midpoints the last match wins, so a vertex under the mouse is preferred over an
		// overlapping midpoint.
		int bulunan = -1;
		for (double[] t : tutamaclar(s))
			if (Math.abs(mx - t[0]) <= 5 && Math.abs(my - t[1]) <= 5) {
				bulunan = (int) t[2];
				if (bulunan < ARA)
					return bulunan;
			}
		return bulunan;
	}

	/**
	 * For polylines h is the vertex index. For rectangles, handles 0 and 3 move x0 while 1 and 2
	 * move x1, and handles 0 and 1 move z0 while 2 and 3 move z1, matching the order in
	 * tutamaclar. Dragging the circle center shifts both points, so the radius is kept.
	 */
	private void tutamacTasi(Sekil s, int h, double[] p) {
		switch (s.tur) {
			case CIZGI, ALAN -> {
				s.n[h * 2] = p[0];
				s.n[h * 2 + 1] = p[1];
			}
			case DAIRE -> {
				if (h == 0) {
					// Merkez tutamacı bütün daireyi taşır.
					double dx = p[0] - s.n[0], dz = p[1] - s.n[1];
					s.tasi(dx, dz);
				} else {
					s.n[2] = p[0];
					s.n[3] = p[1];
				}
			}
			case DIKDORTGEN -> {
				if (h == 0 || h == 3)
					s.n[0] = p[0];
				else
					s.n[2] = p[0];
				if (h == 0 || h == 1)
					s.n[1] = p[1];
				else
					s.n[3] = p[1];
			}
			case METIN -> {
			}
		}
	}

	/**
	 * Tutamaç Shift ile sürüklenirken yapışmada dayanak alınan nokta.
	 */
	private double[] dayanak(Sekil s, int h) {
		// A vertex anchors on the vertex before it, and the first vertex on the second. The circle
		// rim anchors on the center, so Shift locks the radius to 45° steps. The circle center
		// gets null and moves without the Shift constraint.
		return switch (s.tur) {
			case CIZGI, ALAN -> h > 0 ? new double[]{s.x(h - 1), s.z(h - 1)} : s.noktaSayisi() > 1 ? new double[]{s.x(1), s.z(1)} : null;
			case DAIRE -> h == 1 ? new double[]{s.n[0], s.n[1]} : null;
			case DIKDORTGEN ->
				// Karşı köşe dayanak alınır.
				new double[]{h == 0 || h == 3 ? s.n[2] : s.n[0], h == 0 || h == 1 ? s.n[3] : s.n[1]};
			default -> null;
		};
	}

	// ── tıklama / sürükleme / bırakma ───────────────────────────────

	public boolean tikla(double mx, double my, int dugme, boolean cift) {
		// Checks run in priority order: visible text boxes (false is returned so the host delivers
		// the click to them), the color panel, toolbar buttons, the palette background, the
		// property panel, and only then the map area. Returning true means the click was consumed.
		if (!acik)
			return false;
		for (class_342 k : kutular())
			if (k.field_22764 && k.method_25405(mx, my))
				return false;
		odakBirak();
		boolean renkKapandi = false;
		// A click outside the open color panel closes it and carries on, so the same click still
		// acts on the map or another button.
		if (renkAcik) {
			if (renkTikla(mx, my))
				return true;
			renkAcik = false;
			renkKapandi = true;
		}
		// Renk paneli bu tıklamayla kapandıysa renk düğmesi onu yeniden açmaz.
		for (Dugme d : dugmeler()) {
			if (Cizim.icinde(mx, my, d.x(), d.y(), d.w(), 18)) {
				if (d.renk() >= 0 && renkKapandi)
					return true;
				// Button 1 (right) runs the button's sag action, the decrease, when there is one;
				// otherwise the sol action runs.
				Runnable r = dugme == 1 && d.sag() != null ? d.sag() : d.sol();
				if (r != null)
					r.run();
				return true;
			}
		}
		// Palet arka planına yapılan tıklama haritaya geçmez.
		int[] pb = paletSiniri();
		if (Cizim.icinde(mx, my, pb[0], pb[1], pb[2], pb[3]))
			return true;
		if (secili != null) {
			int[] k = ozellikKutusu();
			if (Cizim.icinde(mx, my, k[0], k[1], k[2], k[3])) {
				ozellikTikla(mx, my, dugme);
				return true;
			}
		}
		if (my < gr.ust() || mx < gr.solKenar())
			return false;
		// While text is pending, any click on the map commits it instead of starting a tool
		// action.
		if (yeniMetin != null) {
			metniBitir();
			return true;
		}
		if (dugme == 1)
			return sagTik(mx, my);
		if (dugme != 0)
			return false;
		// The press position and the movement flag are reset only for left clicks that reach the
		// tools.
		basEX = mx;
		basEY = my;
		kipirdadi = false;
		switch (arac) {
			case SEC -> {
				return secTikla(mx, my, cift);
			}
			case METIN -> {
				Sekil s = isabet(mx, my);
				if (s != null && s.tur == Sekil.Tur.METIN) {
					sec(s);
					kutulariYerlestir();
					gr.odakla(icerikKutusu);
				} else {
					sec(null);
					yeniMetin = yeniSekil(Sekil.Tur.METIN);
					yeniMetin.n = yapis(mx, my, null);
					metinKutusu.method_1852("");
					kutulariYerlestir();
					gr.odakla(metinKutusu);
				}
				return true;
			}
			// A double click within 6 px of the last vertex finishes the line or area. Otherwise
			// the vertex is added on release through bekleyenKose, so a press that turns into a
			// drag adds nothing and the drag goes back to the caller.
			case CIZGI, ALAN -> {
				double[] son = sonNokta(taslak);
				if (cift && son != null && Math.hypot(mx - gr.ekranX(son[0]), my - gr.ekranY(son[1])) <= 6) {
					bekleyenKose = false;
					bitir();
					return true;
				}
				// Köşe fare bırakılınca eklenir.
				bekleyenKose = true;
			}
			case DAIRE, DIKDORTGEN -> {
				// Second click of the two-click mode: the other corner, or the rim point snapped
				// around the center, is set and the shape is finished.
				if (ikinciTikBekleniyor && taslak != null) {
					double[] p = yapis(mx, my, arac == Arac.DAIRE ? new double[]{taslak.n[0], taslak.n[1]} : null);
					taslak.n[2] = p[0];
					taslak.n[3] = p[1];
					bitir();
					return true;
				}
				// First press: a zero-size shape with both points at the snapped spot. surukle or
				// a second click fills in the second point.
				taslak = yeniSekil(arac.tur);
				sec(null);
				double[] p = yapis(mx, my, null);
				taslak.n = new double[]{p[0], p[1], p[0], p[1]};
			}
			// Starts a store group so that every shape erased during this press becomes one undo
			// step. birak ends the group.
			case SILGI -> {
				// Sürükleyerek silme tek geri alma adımıdır.
				depo().grupBaslat();
				siliyor = true;
				silAt(mx, my);
			}
		}
		return true;
	}

	/**
	 * On an unlocked selection a handle press takes priority. Pressing a midpoint inserts a new
	 * vertex after vertex i at the edge's midpoint and then drags it as vertex i+1. For example,
	 * A,B,C pressed on edge 1 becomes A,B,mid,C with h=2. On an area's closing edge (i = n-1, j =
	 * 0) the vertex is appended at the end.
	 */
	private boolean secTikla(double mx, double my, boolean cift) {
		if (secili != null && !depo().kilitli(secili)) {
			int h = tutamacBul(secili, mx, my);
			if (h >= 0) {
				// The copy is taken before the vertex is inserted, so undoing the drag also
				// removes the inserted vertex.
				suruklemeOnce = secili.kopya();
				if (h >= ARA) {
					int i = h - ARA, j = (i + 1) % secili.noktaSayisi();
					double[] n = new double[secili.n.length + 2];
					System.arraycopy(secili.n, 0, n, 0, (i + 1) * 2);
					n[(i + 1) * 2] = (secili.x(i) + secili.x(j)) / 2;
					n[(i + 1) * 2 + 1] = (secili.z(i) + secili.z(j)) / 2;
					System.arraycopy(secili.n, (i + 1) * 2, n, (i + 2) * 2, secili.n.length - (i + 1) * 2);
					secili.n = n;
					h = i + 1;
				}
				tutamac = h;
				return true;
			}
		}
		// A click on empty map clears the selection and returns false, leaving the click to the
		// caller.
		Sekil s = isabet(mx, my);
		if (s == null) {
			sec(null);
			return false;
		}
		sec(s);
		if (cift && s.tur == Sekil.Tur.METIN) {
			// Çift tık metnin içeriğini düzenlemeye açar.
			kutulariYerlestir();
			gr.odakla(icerikKutusu);
			return true;
		}
		// A locked shape can still be selected but does not start a move.
		if (!depo().kilitli(s)) {
			tutamac = -2;
			suruklemeOnce = s.kopya();
			basN = s.n.clone();
			basNokta = yapis(mx, my, null);
		}
		return true;
	}

	/**
	 * A right click finishes a line or area draft, or cancels a circle or rectangle draft. On an
	 * unlocked selected line or area it removes the vertex under the mouse while at least 2
	 * vertices (lines) or 3 (areas) remain. In every other case it returns false.
	 */
	private boolean sagTik(double mx, double my) {
		if (taslak != null && (arac == Arac.CIZGI || arac == Arac.ALAN)) {
			bitir();
			return true;
		}
		if (taslak != null) {
			vazgec();
			return true;
		}
		if (secili != null && !depo().kilitli(secili)) {
			int h = tutamacBul(secili, mx, my);
			int enAz = secili.tur == Sekil.Tur.ALAN ? 3 : 2;
			if (h >= 0 && h < ARA && (secili.tur == Sekil.Tur.CIZGI || secili.tur == Sekil.Tur.ALAN) && secili.noktaSayisi() > enAz) {
				// Copies the coordinates before and after pair h. For h=1 the array
				// [x0,z0,x1,z1,x2,z2] becomes [x0,z0,x2,z2].
				depo().degistir(secili, s -> {
					double[] n = new double[s.n.length - 2];
					System.arraycopy(s.n, 0, n, 0, h * 2);
					System.arraycopy(s.n, h * 2 + 2, n, h * 2, s.n.length - h * 2 - 2);
					s.n = n;
				}, null);
				return true;
			}
		}
		return false;
	}

	/**
	 * Locked shapes under the eraser are skipped without a notice, unlike the Delete key.
	 */
	private void silAt(double mx, double my) {
		Sekil s = isabet(mx, my);
		if (s != null && !depo().kilitli(s)) {
			depo().sil(s);
			if (s == secili)
				sec(null);
		}
	}

	/**
	 * Only left-button drags are handled. The eraser keeps deleting whatever it passes over for as
	 * long as the press that started it lasts.
	 */
	public boolean surukle(double mx, double my, int dugme) {
		if (!acik || dugme != 0)
			return false;
		if (siliyor) {
			silAt(mx, my);
			return true;
		}
		if (Math.hypot(mx - basEX, my - basEY) > 3)
			kipirdadi = true;
		// Until the 3 px threshold is passed, a handle or move changes nothing, so a simple click
		// on the selection does not nudge it by snapping.
		if (tutamac != -1 && secili != null) {
			if (!kipirdadi)
				return true;
			if (tutamac == -2) {
				double[] p = yapis(mx, my, null);
				// The shape is restored from basN each frame and shifted by the snapped offset
				// from the grab point, so errors never accumulate. Grabbed at (10.5, 4.5) and now
				// at (13.5, 4.5), it moves by exactly 3 blocks and stays aligned.
				secili.n = basN.clone();
				secili.tasi(p[0] - basNokta[0], p[1] - basNokta[1]);
			} else {
				// Shift ile yapışma tutamacın dayanak noktasına göre yapılır.
				tutamacTasi(secili, tutamac, yapis(mx, my, dayanak(secili, tutamac)));
			}
			return true;
		}
		// Drag-drawing a circle or rectangle updates the second point live, but only before the
		// two-click mode begins.
		if (taslak != null && (arac == Arac.DAIRE || arac == Arac.DIKDORTGEN) && !ikinciTikBekleniyor) {
			double[] p = yapis(mx, my, arac == Arac.DAIRE ? new double[]{taslak.n[0], taslak.n[1]} : null);
			taslak.n[2] = p[0];
			taslak.n[3] = p[1];
			return true;
		}
		if (bekleyenKose) {
			// Sürükleme bekleyen köşeyi iptal eder ve olayı bırakır.
			if (kipirdadi) {
				bekleyenKose = false;
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Ends whatever the left press started: an erase group, a handle drag (recorded through
	 * kaydet), a pending vertex, or a circle/rectangle press.
	 */
	public boolean birak(double mx, double my, int dugme) {
		if (!acik || dugme != 0)
			return false;
		if (siliyor) {
			siliyor = false;
			depo().grupBitir();
			return true;
		}
		if (tutamac != -1) {
			tutamac = -1;
			if (secili != null && suruklemeOnce != null)
				depo().kaydet(suruklemeOnce, secili, null);
			suruklemeOnce = null;
			return true;
		}
		if (bekleyenKose) {
			bekleyenKose = false;
			koseEkle(mx, my);
			return true;
		}
		// A press released without moving switches to two-click mode; after movement the shape is
		// finished at once.
		if (taslak != null && (arac == Arac.DAIRE || arac == Arac.DIKDORTGEN) && !ikinciTikBekleniyor) {
			// Sürüklenerek çizildiyse biter; yoksa ikinci tık beklenir.
			if (kipirdadi)
				bitir();
			else
				ikinciTikBekleniyor = true;
			return true;
		}
		return false;
	}

	/**
	 * Creates the draft on the first vertex. An area with at least 3 vertices is closed by
	 * clicking within 7 px of its first vertex, and no vertex is added then. A vertex that snaps
	 * onto the last one is ignored. Reaching EN_COK_KOSE notifies the user and finishes the shape.
	 */
	private void koseEkle(double mx, double my) {
		if (taslak == null) {
			taslak = yeniSekil(arac.tur);
			sec(null);
		}
		if (taslak.tur == Sekil.Tur.ALAN && taslak.noktaSayisi() >= 3 && Math.hypot(mx - gr.ekranX(taslak.x(0)), my - gr.ekranY(taslak.z(0))) <= 7) {
			bitir();
			return;
		}
		double[] p = yapis(mx, my, sonNokta(taslak));
		// Son köşeyle aynı noktaya yeni köşe eklenmez.
		double[] son = sonNokta(taslak);
		if (son != null && son[0] == p[0] && son[1] == p[1])
			return;
		taslak.n = ekle(taslak.n, p);
		if (taslak.noktaSayisi() >= CizimDeposu.EN_COK_KOSE) {
			gr.bildir(Cizim.t("cizim.koseSiniri", CizimDeposu.EN_COK_KOSE));
			bitir();
		}
	}

	// ── tekerlek ────────────────────────────────────────────────────

	public boolean tekerlek(double mx, double my, double dikey) {
		if (!acik)
			return false;
		for (Dugme d : dugmeler()) {
			if (Cizim.icinde(mx, my, d.x(), d.y(), d.w(), 18) && (d.sol() != null || d.sag() != null)) {
				Runnable r = dikey > 0 ? d.sol() : d.sag();
				if (r != null && d.tekerlek())
					r.run();
				return true;
			}
		}
		int[] pb = paletSiniri();
		return Cizim.icinde(mx, my, pb[0], pb[1], pb[2], pb[3]);
	}

	// ── KLAVYE ──────────────────────────────────────────────────────

	public boolean tus(class_11908 e) {
		// The layer panel gets each key first, even while the editor is closed. A focused box then
		// takes its own Enter/Esc, and any other key returns false so the focused box receives it.
		int k = e.comp_4795();
		if (panel.tus(e))
			return true;
		if (!acik)
			return false;
		boolean enter = k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER, esc = k == GLFW.GLFW_KEY_ESCAPE;
		if (metinKutusu.method_25370()) {
			if (enter) {
				metniBitir();
				return true;
			}
			if (esc) {
				yeniMetin = null;
				metinKutusu.method_25365(false);
				return true;
			}
			return false;
		}
		// Enter applies the typed hex color only if hexOku parses it (-1 means invalid), but the
		// panel closes either way.
		if (hexKutusu.method_25370()) {
			if (enter) {
				int r = Cizim.hexOku(hexKutusu.method_1882(), -1);
				if (r >= 0)
					renkUygula(r);
				renkAcik = false;
				return true;
			}
			if (esc) {
				renkAcik = false;
				return true;
			}
			return false;
		}
		if (adKutusu.method_25370() || icerikKutusu.method_25370()) {
			if (enter || esc) {
				odakBirak();
				return true;
			}
			return false;
		}
		// When e.method_74240() holds, Z undoes, or redoes if e.method_74239() also holds; Y
		// redoes and D duplicates the selection. Any other key then returns false.
		if (e.method_74240()) {
			return switch (k) {
				case GLFW.GLFW_KEY_Z -> {
					geriAl(e.method_74239());
					yield true;
				}
				case GLFW.GLFW_KEY_Y -> {
					geriAl(true);
					yield true;
				}
				case GLFW.GLFW_KEY_D -> {
					if (secili != null)
						cogalt(secili);
					yield true;
				}
				default -> false;
			};
		}
		if (enter && taslak != null) {
			bitir();
			return true;
		}
		// Each Esc press backs out one level: color panel, then draft or pending text, then
		// selection, and finally the editor itself.
		if (esc) {
			if (renkAcik)
				renkAcik = false;
			else if (taslak != null || yeniMetin != null)
				vazgec();
			else if (secili != null)
				sec(null);
			else
				ac(false);
			return true;
		}
		// Geri tuşu çizilmekte olan şeklin son köşesini siler.
		if (k == GLFW.GLFW_KEY_BACKSPACE && taslak != null && (arac == Arac.CIZGI || arac == Arac.ALAN)) {
			if (taslak.noktaSayisi() <= 1)
				taslak = null;
			else
				taslak.n = Arrays.copyOf(taslak.n, taslak.n.length - 2);
			return true;
		}
		// Delete respects the lock, showing a notice instead of deleting.
		if (k == GLFW.GLFW_KEY_DELETE && secili != null) {
			if (!kilitliyse(secili)) {
				depo().sil(secili);
				sec(null);
			}
			return true;
		}
		// Reached only when no box has focus, so typing letters into a name never switches tools.
		for (Arac a : Arac.values())
			if (k == a.tus) {
				aracSec(a);
				return true;
			}
		return false;
	}

	/**
	 * One toolbar button. A renk of 0 or more draws a color swatch instead of text; soluk dims the
	 * label. sol and sag are the left- and right-click actions, and with tekerlek set they are
	 * also the wheel-up and wheel-down actions.
	 */
	private record Dugme(int x, int y, int w, String metin, boolean secili, boolean soluk, int renk, Runnable sol, Runnable sag, boolean tekerlek, List<class_2561> ipucu) {
	}

	// ── araç çubuğu & özellikler & katmanlar & renkler ──────────────

	private int paletX() {
		return gr.solKenar() + 6;
	}

	private int paletY() {
		return gr.ust() + 6;
	}

	/**
	 * Type whose style buttons are shown: the selected shape's type, otherwise the current tool's
	 * type, which is null for SEC and SILGI.
	 */
	private Sekil.Tur stilTuru() {
		return secili != null ? secili.tur : arac.tur;
	}

	/**
	 * The first row holds 7 tools at a 20 px pitch, a 6 px gap, then undo and redo. A second row
	 * 22 px lower shows the style buttons that fit stilTuru, reading values from the selection or
	 * else from the defaults. Both drawing and hit testing call this, so they always agree.
	 */
	private List<Dugme> dugmeler() {
		List<Dugme> l = new ArrayList<>();
		int x = paletX(), y = paletY();
		for (Arac a : Arac.values()) {
			l.add(new Dugme(x, y, 18, a.simge, arac == a, false, -1, () -> aracSec(a), null, false, List.of(Cizim.t("cizim.arac." + a.anahtar()), Cizim.t("cizim.kisayol", String.valueOf((char) a.tus)))));
			x += 20;
		}
		x += 6;
		l.add(new Dugme(x, y, 18, "\u21b6", false, !depo().geriAlinabilir(), -1, () -> geriAl(false), null, false, List.of(Cizim.t("cizim.geriAl"), Cizim.t("cizim.kisayol", "Ctrl+Z"))));
		x += 20;
		l.add(new Dugme(x, y, 18, "\u21b7", false, !depo().yinelenebilir(), -1, () -> geriAl(true), null, false, List.of(Cizim.t("cizim.yinele"), Cizim.t("cizim.kisayol", "Ctrl+Y"))));
		Sekil.Tur t = stilTuru();
		if (t == null)
			return l;
		boolean secimli = secili != null;
		x = paletX();
		y += 22;
		int renk = secimli ? secili.renk : ayar().cizimRenk;
		// Toggles the color panel and loads the hex box with the current color, so the box starts
		// from the color being edited.
		l.add(new Dugme(x, y, 18, "", renkAcik, false, renk, () -> {
			renkAcik = !renkAcik;
			hexKutusu.method_1852(Cizim.hex(stilRenk()));
		}, null, false, List.of(Cizim.t("cizim.renk"), class_2561.method_43470(Cizim.hex(renk)))));
		x += 20;
		if (t != Sekil.Tur.METIN) {
			int k = secimli ? secili.kalinlik : ayar().cizimKalinlik;
			l.add(new Dugme(x, y, 26, k + "px", false, false, -1, () -> kalinlik(1), () -> kalinlik(-1), true, List.of(Cizim.t("cizim.kalinlik"), Cizim.t("cizim.pikselDeger", k), Cizim.t("cizim.degerIpucu"))));
			x += 28;
		}
		int o = secimli ? secili.opaklik : ayar().cizimOpaklik;
		l.add(new Dugme(x, y, 30, o + "%", false, false, -1, () -> opaklik(1), () -> opaklik(-1), true, List.of(Cizim.t("cizim.opaklik"), class_2561.method_43470("%" + o), Cizim.t("cizim.degerIpucu"))));
		x += 32;
		if (t.kapali()) {
			int d = secimli ? secili.dolgu : ayar().cizimDolgu;
			l.add(new Dugme(x, y, 34, "\u25a0" + d + "%", false, false, -1, () -> dolgu(1), () -> dolgu(-1), true, List.of(Cizim.t("cizim.dolgu"), class_2561.method_43470("%" + d), Cizim.t("cizim.degerIpucu"))));
			x += 36;
		}
		if (t != Sekil.Tur.METIN) {
			boolean kes = secimli ? secili.kesikli : ayar().cizimKesikli;
			l.add(new Dugme(x, y, 18, "\u2504", kes, false, -1, this::kesikli, null, false, List.of(Cizim.t("cizim.kesikli"), Cizim.t(kes ? "cizim.acik" : "cizim.kapali"))));
			x += 20;
		}
		if (t == Sekil.Tur.CIZGI) {
			int ok = secimli ? secili.ok : ayar().cizimOk;
			// ok is always 0..2 when set here, because ok(±1) wraps it with floorMod; it picks a
			// plain, one-arrow or two-arrow glyph.
			l.add(new Dugme(x, y, 18, new String[]{"\u2014", "\u2192", "\u2194"}[ok], ok > 0, false, -1, () -> ok(1), () -> ok(-1), true, List.of(Cizim.t("cizim.ok"), Cizim.t("cizim.ok." + ok))));
			x += 20;
		}
		if (t == Sekil.Tur.METIN) {
			int b = secimli ? secili.yaziBoyu : ayar().cizimYaziBoyu;
			l.add(new Dugme(x, y, 18, Cizim.t("cizim.boy.kisa." + b).getString(), false, false, -1, () -> yaziBoyu(1), () -> yaziBoyu(-1), true, List.of(Cizim.t("cizim.boy"), Cizim.t("cizim.boy." + b))));
			x += 20;
			int z = secimli ? secili.zemin : ayar().cizimZemin;
			l.add(new Dugme(x, y, 18, new String[]{"\u25a1", "\u25a4", "\u25a0"}[z], false, false, -1, () -> zemin(1), () -> zemin(-1), true, List.of(Cizim.t("cizim.zemin"), Cizim.t("cizim.zemin." + z))));
		}
		return l;
	}

	/**
	 * Bounding box of every button plus a 3 px margin. With the first row only, the buttons span
	 * 0..184 px from paletX (7 tools, a 6 px gap, undo at 146, redo at 166), so the width is 190.
	 */
	private int[] paletSiniri() {
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = 0, y1 = 0;
		for (Dugme d : dugmeler()) {
			x0 = Math.min(x0, d.x());
			y0 = Math.min(y0, d.y());
			x1 = Math.max(x1, d.x() + d.w());
			y1 = Math.max(y1, d.y() + 18);
		}
		return new int[]{x0 - 3, y0 - 3, x1 - x0 + 6, y1 - y0 + 6};
	}

	/**
	 * Seçili şeklin rengi, seçim yoksa yeni şekillerin rengi.
	 */
	private int stilRenk() {
		return secili != null ? secili.renk : ayar().cizimRenk;
	}

	/**
	 * Finds the current value's index and steps by yon with wrap-around: thickness 6 and +1 gives
	 * 1, opacity 25 and +1 gives 100. A value not in the list leaves i at 0, so thickness 10 and
	 * +1 gives 2.
	 */
	private static int sonraki(int[] dizi, int simdiki, int yon) {
		int i = 0;
		for (int k = 0; k < dizi.length; k++)
			if (dizi[k] == simdiki)
				i = k;
		return dizi[Math.floorMod(i + yon, dizi.length)];
	}

	/**
	 * Değer varsayılana da yazılır; bir sonraki çizime miras kalır.
	 */
	private void stil(Consumer<Sekil> is, Consumer<Ayarlar> varsayilan, String anahtar) {
		// The default is written first and always, even when the selected shape is locked. The
		// draft is updated directly, and the selection goes through the store with the key anahtar
		// + ":" + id, so repeated edits of one style on one shape share a key.
		varsayilan.accept(ayar());
		if (taslak != null)
			is.accept(taslak);
		if (secili != null && !kilitliyse(secili))
			depo().degistir(secili, is, anahtar + ":" + secili.id);
	}

	/**
	 * The next value steps from the selected shape's value when there is one, otherwise from the
	 * saved default.
	 */
	private void kalinlik(int yon) {
		int k = sonraki(KALINLIKLAR, secili != null ? secili.kalinlik : ayar().cizimKalinlik, yon);
		stil(s -> s.kalinlik = k, ay -> ay.cizimKalinlik = k, "kalinlik");
	}

	private void opaklik(int yon) {
		int o = sonraki(OPAKLIKLAR, secili != null ? secili.opaklik : ayar().cizimOpaklik, yon);
		stil(s -> s.opaklik = o, ay -> ay.cizimOpaklik = o, "opaklik");
	}

	private void dolgu(int yon) {
		int d = sonraki(DOLGULAR, secili != null ? secili.dolgu : ayar().cizimDolgu, yon);
		stil(s -> s.dolgu = d, ay -> ay.cizimDolgu = d, "dolgu");
	}

	private void kesikli() {
		boolean k = secili != null ? !secili.kesikli : !ayar().cizimKesikli;
		stil(s -> s.kesikli = k, ay -> ay.cizimKesikli = k, "kesikli");
	}

	private void ok(int yon) {
		// Line ends cycle through three states with wrap-around; text size and background below
		// cycle the same way.
		int o = Math.floorMod((secili != null ? secili.ok : ayar().cizimOk) + yon, 3);
		stil(s -> s.ok = o, ay -> ay.cizimOk = o, "ok");
	}

	private void yaziBoyu(int yon) {
		int b = Math.floorMod((secili != null ? secili.yaziBoyu : ayar().cizimYaziBoyu) + yon, 3);
		stil(s -> s.yaziBoyu = b, ay -> ay.cizimYaziBoyu = b, "boy");
	}

	private void zemin(int yon) {
		int z = Math.floorMod((secili != null ? secili.zemin : ayar().cizimZemin) + yon, 3);
		stil(s -> s.zemin = z, ay -> ay.cizimZemin = z, "zemin");
	}
	// ── renk paleti ─────────────────────────────────────────────────

	private int[] renkKutusu() {
		// Sits below both button rows (2 × 22 px). Its width is 8 swatches at a 17 px pitch plus 9
		// px of margin (145), and its height of 93 fits two palette rows, the recent label and
		// row, and the hex row.
		return new int[]{paletX() - 3, paletY() + 44, 8 * 17 + 9, 93};
	}

	private List<Integer> sonRenkler() {
		return ayar().cizimSonRenkler;
	}

	/**
	 * Alpha bits are masked off. The color moves to the front of the recent list, any earlier copy
	 * is removed and the list is trimmed to 8. The (Integer) cast makes remove take an element
	 * rather than an index. The list belongs to the settings and is changed in place.
	 */
	private void renkUygula(int r) {
		int renk = r & 0xFFFFFF;
		stil(s -> s.renk = renk, ay -> ay.cizimRenk = renk, "renk");
		List<Integer> son = sonRenkler();
		son.remove((Integer) renk);
		son.add(0, renk);
		while (son.size() > 8)
			son.remove(son.size() - 1);
	}

	/**
	 * Swatches are laid out 8 per row at a 17 px pitch, so index 9 is at column 1, row 1 (offset
	 * 22, 22). The recent row sits 48 px below the first row. Any click inside the panel is
	 * consumed, even between swatches.
	 */
	private boolean renkTikla(double mx, double my) {
		int[] k = renkKutusu();
		if (!Cizim.icinde(mx, my, k[0], k[1], k[2], k[3]))
			return false;
		for (int i = 0; i < PALET.length; i++) {
			int x = k[0] + 5 + i % 8 * 17, y = k[1] + 5 + i / 8 * 17;
			if (Cizim.icinde(mx, my, x, y, 16, 16)) {
				renkUygula(PALET[i]);
				renkAcik = false;
				return true;
			}
		}
		List<Integer> son = sonRenkler();
		for (int i = 0; i < son.size(); i++) {
			int x = k[0] + 5 + i * 17, y = k[1] + 5 + 34 + 14;
			if (Cizim.icinde(mx, my, x, y, 16, 16)) {
				renkUygula(son.get(i));
				renkAcik = false;
				return true;
			}
		}
		return true;
	}

	/**
	 * The hex preview swatch is drawn only while the box text parses as a color.
	 */
	private void renkCiz(class_332 g, class_327 f, int mx, int my) {
		int[] k = renkKutusu();
		Cizim.panel(g, k[0], k[1], k[2], k[3]);
		for (int i = 0; i < PALET.length; i++)
			renkKaresi(g, k[0] + 5 + i % 8 * 17, k[1] + 5 + i / 8 * 17, PALET[i], mx, my);
		g.method_27535(f, Cizim.t("cizim.son"), k[0] + 5, k[1] + 5 + 36, Cizim.SOLUK);
		List<Integer> son = sonRenkler();
		for (int i = 0; i < son.size(); i++)
			renkKaresi(g, k[0] + 5 + i * 17, k[1] + 5 + 34 + 14, son.get(i), mx, my);
		int r = Cizim.hexOku(hexKutusu.method_1882(), -1);
		if (r >= 0)
			g.method_25294(k[0] + 74, k[1] + k[3] - 19, k[0] + 90, k[1] + k[3] - 5, 0xff000000 | r);
		g.method_25303(f, "\u21b5", k[0] + 95, k[1] + k[3] - 16, Cizim.SOLUK);
	}

	/**
	 * The swatch matching the current color gets an orange frame, the hovered one a white frame,
	 * and the others a dim one.
	 */
	private void renkKaresi(class_332 g, int x, int y, int renk, int mx, int my) {
		g.method_25294(x, y, x + 16, y + 16, 0xff000000 | renk);
		boolean secilen = (stilRenk() & 0xFFFFFF) == (renk & 0xFFFFFF);
		Cizim.cerceve(g, x, y, 16, 16, secilen ? Cizim.TURUNCU : Cizim.icinde(mx, my, x, y, 16, 16) ? 0xffffffff : 0xFF3A3A4A);
	}
	// ── özellik paneli ──────────────────────────────────────────────

	private int[] ozellikKutusu() {
		// Anchored 6 px from the right edge and 54 px below the top, under the two toolbar rows.
		// Its height is title 16 + name 17 (+ content 17 for text) + layer 17 + buttons 18 + 10
		// per measurement + 4. For example, a rectangle is 16+17+17+18+20+4 = 92. With nothing
		// selected the height is 0.
		int w = 164, x = gr.genislik() - w - 6, y = gr.ust() + 54;
		if (secili == null)
			return new int[]{x, y, w, 0};
		int h = 16 + 17 + (secili.tur == Sekil.Tur.METIN ? 17 : 0) + 17 + 18 + olculer(secili).size() * 10 + 4;
		return new int[]{x, y, w, h};
	}

	/**
	 * Katman satırının ve düğme satırının y konumları.
	 */
	private int[] ozellikSatirlari(int[] k) {
		// Requires a selection. The layer row comes after the title, the name and, for text, the
		// content row; the button row is 17 px below it.
		int y = k[1] + 16 + 17 + (secili.tur == Sekil.Tur.METIN ? 17 : 0);
		return new int[]{y, y + 17};
	}

	/**
	 * The second entry is a placeholder: ozellikCiz replaces it with the lock or unlock label at
	 * draw time.
	 */
	private static final String[] OZELLIK_DUGMELERI = {"cizim.gizle", "kilit", "cizim.cogalt", "cizim.sil"};

	private void ozellikCiz(class_332 g, class_327 f, int mx, int my) {
		int[] k = ozellikKutusu();
		Cizim.panel(g, k[0], k[1], k[2], k[3]);
		boolean kilitli = depo().kilitli(secili);
		String baslik = secili.tur.simge() + "  " + Cizim.t("cizim.tur." + secili.tur.name().toLowerCase(Locale.ROOT)).getString() + (kilitli ? "  \u00b7 " + Cizim.t("cizim.kilitliEtiket").getString() : "");
		g.method_25303(f, baslik, k[0] + 5, k[1] + 5, 0xff000000 | secili.renk);
		int[] y = ozellikSatirlari(k);
		class_2561 katman = Cizim.t("cizim.katmanDeger", secili.katman);
		boolean ust = Cizim.icinde(mx, my, k[0] + 5, y[0], k[2] - 10, 14);
		Cizim.dugme(g, k[0] + 5, y[0], k[2] - 10, 14, Cizim.kirp(class_2561.method_43470("\u25c2 " + katman.getString() + " \u25b8"), k[2] - 16), ust, false);

		// Four buttons with three 3 px gaps across the inner width: (164 - 10 - 9) / 4 = 36 px
		// each.
		int bw = (k[2] - 10 - 9) / 4;
		for (int i = 0; i < 4; i++) {
			int x = k[0] + 5 + i * (bw + 3);
			// İkinci düğme kilit durumuna göre kilitle/kilidi aç olur.
			String a = i == 1 ? secili.kilitli ? "cizim.kilidiAc" : "cizim.kilitle" : OZELLIK_DUGMELERI[i];
			// Delete is drawn disabled for any locked shape. The lock button is drawn disabled
			// when the store reports the shape locked even though its own flag is off.
			boolean pasif = i == 3 && kilitli || i == 1 && !secili.kilitli && kilitli;
			Cizim.dugme(g, x, y[1], bw, 14, Cizim.kirp(Cizim.t(a), bw - 2), !pasif && Cizim.icinde(mx, my, x, y[1], bw, 14), i == 1 && secili.kilitli);
		}
		int oy = y[1] + 18;
		for (String s : olculer(secili)) {
			g.method_25303(f, s, k[0] + 5, oy, Cizim.SOLUK);
			oy += 10;
		}
	}

	/**
	 * On the layer row a left click moves the shape to the next layer and a right click to the
	 * previous one, wrapping around; this needs at least 2 layers and an unlocked shape. The
	 * buttons hide, toggle the lock, duplicate, or delete (delete checks the lock).
	 */
	private void ozellikTikla(double mx, double my, int dugme) {
		int[] k = ozellikKutusu();
		int[] y = ozellikSatirlari(k);
		Sekil s = secili;
		if (Cizim.icinde(mx, my, k[0] + 5, y[0], k[2] - 10, 14)) {
			List<CizimDeposu.Katman> katmanListesi = depo().katmanlar;
			if (katmanListesi.size() < 2 || kilitliyse(s))
				return;
			int i = 0;
			for (int j = 0; j < katmanListesi.size(); j++)
				if (katmanListesi.get(j).ad.equals(s.katman))
					i = j;
			String hedef = katmanListesi.get(Math.floorMod(i + (dugme == 1 ? -1 : 1), katmanListesi.size())).ad;
			depo().degistir(s, x -> x.katman = hedef, "katman:" + s.id);
			aktifKatman = hedef;
			return;
		}
		int bw = (k[2] - 10 - 9) / 4;
		for (int i = 0; i < 4; i++) {
			int x = k[0] + 5 + i * (bw + 3);
			if (!Cizim.icinde(mx, my, x, y[1], bw, 14))
				continue;
			switch (i) {
				case 0 -> {
					depo().degistir(s, sekil -> sekil.gizli = true, null);
					sec(null);
				}
				case 1 -> depo().degistir(s, sekil -> sekil.kilitli = !sekil.kilitli, null);
				case 2 -> cogalt(s);
				default -> {
					if (kilitliyse(s))
						return;
					depo().sil(s);
					sec(null);
				}
			}
			return;
		}
	}

	/**
	 * Builds a formatter from the game's language setting with '_' turned into '-', so a value
	 * such as "tr_tr" becomes a valid language tag; the result prints from 0 up to the given
	 * number of decimals.
	 */
	private static NumberFormat sayiBicimi(int basamak) {
		String dil = class_310.method_1551().field_1690.field_1883;
		NumberFormat f = NumberFormat.getNumberInstance(Locale.forLanguageTag(dil.replace('_', '-')));
		f.setMaximumFractionDigits(basamak);
		f.setMinimumFractionDigits(0);
		return f;
	}

	static String sayi(double d) {
		// One decimal below 100 and none from 100 up: 12.34 prints as 12.3 (12,3 in Turkish), and
		// 1234.6 as 1,235 in English.
		return sayiBicimi(Math.abs(d) < 100 ? 1 : 0).format(d);
	}

	// ── ölçüler ─────────────────────────────────────────────────────

	static List<String> olculer(Sekil s) {
		// Measurement lines for the property panel and the live label. Areas are also shown
		// divided by 256, meaning per 16×16 square.
		List<String> l = new ArrayList<>();
		switch (s.tur) {
			case CIZGI -> l.add(Cizim.t("cizim.olcu.uzunluk", sayi(s.uzunluk())).getString());
			case ALAN -> {
				l.add(Cizim.t("cizim.olcu.alan", sayi(s.alan()), sayi(s.alan() / 256.0)).getString());
				l.add(Cizim.t("cizim.olcu.cevre", sayi(s.uzunluk())).getString());
			}
			case DAIRE -> {
				l.add(Cizim.t("cizim.olcu.yaricap", sayi(s.yaricap())).getString());
				l.add(Cizim.t("cizim.olcu.alan", sayi(s.alan()), sayi(s.alan() / 256.0)).getString());
			}
			case DIKDORTGEN -> {
				l.add(Cizim.t("cizim.olcu.boyut", sayi(Math.abs(s.n[2] - s.n[0])), sayi(Math.abs(s.n[3] - s.n[1]))).getString());
				l.add(Cizim.t("cizim.olcu.alan", sayi(s.alan()), sayi(s.alan() / 256.0)).getString());
			}
			case METIN -> {
			}
		}
		return l;
	}

	/**
	 * Çizilmekte olan şeklin ölçülerini imlecin yanında gösterir.
	 */
	private void olcuEtiketi(class_332 g, class_327 f, Sekil s, int mx, int my) {
		// Builds the label from the draft preview. A line shows its last segment and its total
		// length. A two-vertex area shows half its perimeter, since the closing edge repeats the
		// only edge: vertices 10 apart give 20, shown as 10. The label is pushed left so it stays
		// inside genislik.
		List<String> l = new ArrayList<>();
		if (s.tur == Sekil.Tur.CIZGI && s.noktaSayisi() >= 2) {
			int n = s.noktaSayisi();
			double parca = Math.hypot(s.x(n - 1) - s.x(n - 2), s.z(n - 1) - s.z(n - 2));
			l.add(Cizim.t("cizim.olcu.parca", sayi(parca), sayi(s.uzunluk())).getString());
		} else if (s.tur == Sekil.Tur.ALAN && s.noktaSayisi() >= 3) {
			l.add(Cizim.t("cizim.olcu.alan", sayi(s.alan()), sayi(s.alan() / 256.0)).getString());
		} else if (s.tur == Sekil.Tur.ALAN && s.noktaSayisi() == 2) {
			// İki köşeli alanın çevresi aynı kenarı iki kez sayar.
			l.add(Cizim.t("cizim.olcu.uzunluk", sayi(s.uzunluk() / 2)).getString());
		} else if (s.tur == Sekil.Tur.DAIRE || s.tur == Sekil.Tur.DIKDORTGEN) {
			l.addAll(olculer(s));
		}
		if (l.isEmpty())
			return;
		int w = 0;
		for (String x : l)
			w = Math.max(w, f.method_1727(x));
		int x = Math.min(mx + 14, gr.genislik() - w - 8), y = my + 12;
		g.method_25294(x - 3, y - 2, x + w + 3, y + l.size() * 10, 0xd0000000);
		for (int i = 0; i < l.size(); i++)
			g.method_25303(f, l.get(i), x, y + i * 10, Cizim.YAZI);
	}

	/**
	 * When closed, ciz only runs kutulariYerlestir, which hides every box. When open, it drops a
	 * selection that was removed, is in another dimension or is invisible, and discards a draft
	 * from another dimension.
	 */
	public void ciz(class_332 g, int mx, int my) {
		if (!acik) {
			kutulariYerlestir();
			return;
		}
		if (secili != null && (!depo().sekiller.contains(secili) || !secili.boyut.equals(gr.boyut()) || depo().gorunmez(secili)))
			sec(null);
		if (taslak != null && !taslak.boyut.equals(gr.boyut()))
			vazgec();
		class_327 f = Cizim.font();
		int sol = gr.solKenar(), ust = gr.ust();
		g.method_44379(sol, ust, gr.genislik(), gr.yukseklik());
		CizimKatmani.Cerceve cer = new CizimKatmani.Cerceve(gr.dunyaX(0), gr.dunyaZ(0), 1 / gr.olcek(), sol, ust, gr.genislik(), gr.yukseklik(), 0);
		boolean haritada = mx >= sol && my >= ust;
		// The hover highlight appears only while idle with the select or erase tool; it is red for
		// the eraser and faint white otherwise.
		if (haritada && (arac == Arac.SEC || arac == Arac.SILGI) && tutamac == -1 && taslak == null) {
			Sekil h = isabet(mx, my);
			if (h != null && h != secili)
				vurgu(g, cer, h, arac == Arac.SILGI ? 0xffff5050 : 0xb0ffffff);
		}
		if (secili != null) {
			vurgu(g, cer, secili, 0xffffffff);
			if (!depo().kilitli(secili))
				for (double[] t : tutamaclar(secili)) {
					int x = (int) Math.round(t[0]), y = (int) Math.round(t[1]);
					// Midpoint handles are small translucent dots; vertex handles are white
					// squares with a dark outline.
					if (t[2] >= ARA) {
						g.method_25294(x - 2, y - 2, x + 2, y + 2, 0xa0ffffff);
						continue;
					}
					g.method_25294(x - 3, y - 3, x + 3, y + 3, 0xff101018);
					g.method_25294(x - 2, y - 2, x + 2, y + 2, 0xffffffff);
				}
		}
		Sekil onizlenen = onizleme(mx, my, haritada);
		if (onizlenen != null) {
			CizimKatmani.ciz(g, onizlenen, cer, true, 0.85f);
			for (int i = 0; i < taslak.noktaSayisi(); i++) {
				int x = (int) Math.round(gr.ekranX(taslak.x(i))), y = (int) Math.round(gr.ekranY(taslak.z(i)));
				// The first vertex turns orange when the mouse is within the same 7 px that
				// koseEkle uses to close an area.
				boolean ilk = i == 0 && taslak.tur == Sekil.Tur.ALAN && taslak.noktaSayisi() >= 3 && Math.hypot(mx - x, my - y) <= 7;
				g.method_25294(x - 2, y - 2, x + 2, y + 2, ilk ? Cizim.TURUNCU : 0xffffffff);
			}
		}
		g.method_44380();
		paletCiz(g, f, mx, my);
		if (secili != null)
			ozellikCiz(g, f, mx, my);
		if (renkAcik)
			renkCiz(g, f, mx, my);
		if (onizlenen != null && haritada)
			olcuEtiketi(g, f, onizlenen, mx, my);
		// Runs after everything is drawn, so the boxes follow state that changed during this
		// frame.
		kutulariYerlestir();
	}

	private void vurgu(class_332 g, CizimKatmani.Cerceve cer, Sekil s, int renk) {
		if (s.tur == Sekil.Tur.METIN) {
			float[] b = Ressam.yaziBoyutu(s.metin, s.yaziBoyu, s.zemin);
			int x = (int) Math.round(gr.ekranX(s.x(0))), y = (int) Math.round(gr.ekranY(s.z(0)));
			Cizim.cerceve(g, x - (int) b[0] - 2, y - (int) b[1] - 2, (int) (b[0] * 2) + 4, (int) (b[1] * 2) + 4, renk);
			return;
		}
		float[] p = ekranKontur(s);
		// The outline is traced in 1 px using the same screen contour that ustunde tests.
		Ressam.cizgi(g, p, p.length / 2, s.tur.kapali(), 1, renk, true, 0, gr.ust(), gr.yukseklik());
	}

	/**
	 * Çizilmekte olan şeklin imlece göre önizlemesi.
	 */
	private Sekil onizleme(int mx, int my, boolean haritada) {
		// A line or area is previewed as a copy with the snapped cursor point appended, and a
		// two-click shape as a copy with its second point at the cursor. In other cases, such as
		// during a drag, the draft itself is returned because surukle already updated it.
		if (taslak == null)
			return null;
		if ((arac == Arac.CIZGI || arac == Arac.ALAN) && haritada) {
			Sekil s = taslak.kopya();
			s.n = ekle(s.n, yapis(mx, my, sonNokta(taslak)));
			return s;
		}
		if (ikinciTikBekleniyor && haritada) {
			Sekil s = taslak.kopya();
			double[] p = yapis(mx, my, arac == Arac.DAIRE ? new double[]{s.n[0], s.n[1]} : null);
			s.n[2] = p[0];
			s.n[3] = p[1];
			return s;
		}
		return taslak;
	}

	/**
	 * Besides drawing, this tracks the hovered button for ipucuCiz, so tooltip state updates only
	 * on frames where the palette is drawn.
	 */
	private void paletCiz(class_332 g, class_327 f, int mx, int my) {
		List<Dugme> l = dugmeler();
		int[] pb = paletSiniri();
		g.method_25294(pb[0], pb[1], pb[0] + pb[2], pb[1] + pb[3], 0xe0101018);
		Cizim.cerceve(g, pb[0], pb[1], pb[2], pb[3], 0xff3a3a4a);
		Dugme ustteki = null;
		for (Dugme d : l) {
			boolean ust = Cizim.icinde(mx, my, d.x(), d.y(), d.w(), 18);
			if (ust)
				ustteki = d;
			g.method_25294(d.x(), d.y(), d.x() + d.w(), d.y() + 18, d.secili() ? 0xff6b4620 : ust ? 0xff3a3a4e : 0xff232330);
			Cizim.cerceve(g, d.x(), d.y(), d.w(), 18, d.secili() ? Cizim.TURUNCU : ust ? 0xffb0b0c0 : 0xff3a3a4a);
			if (d.renk() >= 0) {
				g.method_25294(d.x() + 3, d.y() + 3, d.x() + d.w() - 3, d.y() + 15, 0xff000000 | d.renk());
				continue;
			}
			int w = f.method_1727(d.metin());
			g.method_25303(f, d.metin(), d.x() + (d.w() - w) / 2, d.y() + 5, d.soluk() ? 0xff606070 : !d.secili() && !ust ? 0xffd0d0dc : Cizim.YAZI);
		}
		// Paletin altında etkin aracın kısa açıklaması gösterilir.
		String ipucuMetni = Cizim.t("cizim.ipucu." + (secili != null && arac == Arac.SEC ? "secili" : arac.anahtar())).getString();
		// The hint is cut to end before the property panel, or 40 px from the right edge, and is
		// never given less than 40 px.
		int sag = secili != null ? ozellikKutusu()[0] - 6 : gr.genislik() - 40;
		class_2561 m = Cizim.kirp(class_2561.method_43470(ipucuMetni), Math.max(40, sag - pb[0] - 6));
		int y = pb[1] + pb[3] + 2;
		g.method_25294(pb[0], y, pb[0] + f.method_27525(m) + 6, y + 11, 0xb0000000);
		g.method_27535(f, m, pb[0] + 3, y + 2, Cizim.SOLUK);
		// İmleç başka düğmeye geçince ipucu bekleme süresi yeniden başlar.
		Object hedef = ustteki == null ? null : ustteki.x() * 1000 + ustteki.y();
		if (!Objects.equals(hedef, ipucuHedef)) {
			ipucuHedef = hedef;
			ipucuAn = System.currentTimeMillis();
		}
		ipucu = ustteki == null ? null : ustteki.ipucu();
	}

	/**
	 * The tooltip shows only after the mouse has rested 300 ms on one button, and not while the
	 * color panel is open. panel.surukleCiz is called every time, even when the editor is closed.
	 */
	public void ipucuCiz(class_332 g, int mx, int my) {
		if (acik && ipucu != null && !renkAcik && System.currentTimeMillis() - ipucuAn >= IPUCU_MS)
			Cizim.ipucu(g, mx, my, ipucu);
		panel.surukleCiz(g, mx, my);
	}

	// ── bağlam menüsü ───────────────────────────────────────────────

	public List<MenuOgesi> menu(double mx, double my) {
		// Returns an empty list when no visible shape is under the mouse.
		Sekil s = isabet(mx, my);
		return s == null ? List.of() : menu(s);
	}

	/**
	 * Entries capture the shape and read its state when the menu is built, such as the lock label.
	 * Copy puts floored block coordinates on the clipboard as "x z; x z". Moving a shape forward
	 * or back and deleting it are offered only when it is unlocked.
	 */
	List<MenuOgesi> menu(Sekil s) {
		List<MenuOgesi> l = new ArrayList<>();
		boolean kilitli = depo().kilitli(s);
		String ad = s.ad.isBlank() ? Cizim.t("cizim.tur." + s.tur.name().toLowerCase(Locale.ROOT)).getString() : s.ad;
		l.add(new MenuOgesi(Cizim.t("cizim.menu.duzenle", ad), () -> duzenle(s)));
		l.add(new MenuOgesi(Cizim.t("cizim.menu.cogalt"), () -> cogalt(s)));
		// Kilitli şekil öne/arkaya alınamaz.
		if (!kilitli) {
			l.add(new MenuOgesi(Cizim.t("cizim.menu.one"), () -> depo().sirala(s, true)));
			l.add(new MenuOgesi(Cizim.t("cizim.menu.arkaya"), () -> depo().sirala(s, false)));
		}
		l.add(new MenuOgesi(Cizim.t("cizim.menu.gizle"), () -> {
			depo().degistir(s, x -> x.gizli = true, null);
			if (s == secili)
				sec(null);
		}));
		l.add(new MenuOgesi(Cizim.t(s.kilitli ? "cizim.kilidiAc" : "cizim.kilitle"), () -> depo().degistir(s, x -> x.kilitli = !x.kilitli, null)));
		l.add(new MenuOgesi(Cizim.t("cizim.menu.kopyala"), () -> {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < s.noktaSayisi(); i++) {
				if (i > 0)
					b.append("; ");
				b.append((long) Math.floor(s.x(i))).append(' ').append((long) Math.floor(s.z(i)));
			}
			class_310.method_1551().field_1774.method_1455(b.toString());
			gr.bildir(Cizim.t("cizim.kopyalandi"));
		}));
		// Kilitli şekil silinemez.
		if (!kilitli)
			l.add(new MenuOgesi(Cizim.t("cizim.sil"), () -> {
				depo().sil(s);
				if (s == secili)
					sec(null);
			}));
		return l;
	}
}
