/*
 * Drives the point list screen by clicks and key presses at the positions given in the class
 * comment. Every check reads the shared Durum (points, hedef, hidden groups) or the host output,
 * where each screen change prints a "[screen]" line. yeniEkran gives the last two tests a known
 * two-point list with the screen already open; the first test reaches the screen from the map and
 * from the settings instead.
 */
package com.brasazo.maymunyamap.arayuz;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import host.Oturum;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Is 5: nokta ekrani. Pencere 427x240, panel (10,10)-(417,230): arama 60,44; "+ Yeni" 385,44; grup sekmeleri
 * y 66 (Hepsi 37, ikincisi 71); satirlar y 92, 116, 140 (kutu 26, Duzenle 236, Takip 296, Paylas 352, Sil 392);
 * geri al 213,215. Duzenleyicide: ad kutusu odakli, X kutusu 190,108, grup 200,194, dorduncu renk 235,165.
 */
class NoktaEkraniTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws Exception {
        oturum = new Oturum(klasor);
        oturum.calistir("tick 22");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    private static List<String> adlar() {
        // Names in list order, so the assertions check positions as well as contents.
        return MaymunyaMap.durum().noktalar.stream().map(Durum.Nokta::ad).toList();
    }

    /** Ekrani dogrudan acar; noktalar: oyuncunun yerinde "Yakin", uzakta "Uzak". */
    private static Durum yeniEkran() {
        Durum d = MaymunyaMap.durum();
        d.noktalar.clear();
        d.hedef = null;
        // The player is moved first so "Yakin" sits on the player's spot and "Uzak" 40 blocks
        // east, the only one in group "Grup".
        oturum.calistir("move 0 67 0", "tick");
        d.noktalar.add(new Durum.Nokta("Yakin", 0, 67, 0, 0xFFFFFF, d.boyut, false, false));
        d.noktalar.add(new Durum.Nokta("Uzak", 40, 67, 0, 0xFFFFFF, d.boyut, false, false, "Grup", ""));
        class_310.method_1551().method_29970(new NoktaEkrani(null));
        // The tick lets the newly opened screen take effect before clicks arrive.
        oturum.calistir("tick");
        return d;
    }

    @Test
    void noktaEkraniHaritadanVeAyarlardan() throws Exception {
        Durum d = MaymunyaMap.durum();
        d.noktalar.clear();
        d.hedef = null;
        // Three key B presses create Nokta 1 to 3 at (0, 67, 0), (20, 68, 0) and (-20, 68, -10);
        // key M opens the map, and (244, 10) is its list button.
        String cikti = oturum.calistir("move 0 67 0", "tick", "key B", "tick", "move 20 68 0", "tick", "key B", "tick",
                "move -20 68 -10", "tick", "key B", "tick", "key M", "tick", "click 244 10", "tick");
        assertTrue(cikti.contains("[screen] NoktaEkrani"), "haritanin liste dugmesi");
        assertEquals(List.of("Nokta 1", "Nokta 2", "Nokta 3"), adlar());
        Durum.Nokta n2 = d.noktalar.get(1);

        // Arama: yalniz "Nokta 2" kalir; ilk satirin takibi onu hedefler.
        oturum.calistir("click 60 44", "type 2", "click 296 92", "key backspace", "tick");
        assertEquals(n2, d.hedef);

        // Duzenleme (ikinci satir: Nokta 1): ad, grup, renk; Enter kaydeder, yeri korunur.
        oturum.calistir("click 236 116", "tick");
        // Seven backspaces erase the seven characters of "Nokta 1".
        for (int i = 0; i < 7; i++) oturum.calistir("key backspace");
        oturum.calistir("type Ev", "click 200 194", "type Baz", "click 235 165", "key enter", "tick");
        Durum.Nokta ev = d.noktalar.get(0);
        // Index 0 still holds the edited point, so editing replaced it in place; 0xFF5555 comes
        // from the fourth colour swatch.
        assertEquals(List.of("Ev", 0, "Baz", 0xFF5555), List.of(ev.ad(), ev.x(), ev.grup(), ev.renk()));
        assertTrue(Files.readString(klasor.resolve("maymunyamap/localhost/noktalar.json")).contains("Baz"));

        // Gruba sag tik gizler.
        oturum.calistir("click 71 66 right", "tick");
        assertEquals(List.of("Baz"), d.ayar.gizliGruplar);
        assertFalse(d.gorunenler().contains(ev));

        // Sil ve geri al: ayni yere doner.
        oturum.calistir("click 392 92", "tick");
        assertEquals(List.of("Ev", "Nokta 2"), adlar());
        oturum.calistir("click 213 215", "tick");
        // Undo puts Nokta 3 back at its old index, 2.
        assertEquals(List.of("Ev", "Nokta 2", "Nokta 3"), adlar());

        // Paylas (ucuncu satir: Nokta 2) sohbete yollar ve haritaya doner.
        cikti = oturum.calistir("click 352 140", "tick");
        assertTrue(cikti.contains("[chat-send] [MaymunyaMap] Nokta 2: 20, 68, 0\n[screen] DunyaHaritasi"), cikti);

        // + Yeni: oyuncunun yerinde, Enter ile eklenir.
        oturum.calistir("click 244 10", "tick", "click 385 44", "tick", "key enter", "tick");
        Durum.Nokta yeni = d.noktalar.get(3);
        assertEquals(List.of("Nokta 4", -20, 68, -10), List.of(yeni.ad(), yeni.x(), yeni.y(), yeni.z()));
        cikti = oturum.calistir("key Escape", "tick", "key Escape", "tick");
        // The first Escape goes from the list back to the map, and the second closes it.
        assertTrue(cikti.contains("[screen] DunyaHaritasi\n[screen] none"), cikti);

        // Ayarlar > Noktalar > "Noktalari yonet" satiri; Escape ayarlara doner.
        cikti = oturum.calistir("key O", "tick", "click 47 146", "scroll 270 120 -3", "tick", "click 265 194", "tick",
                "key Escape", "tick", "key Escape", "tick");
        assertTrue(cikti.contains("[screen] NoktaEkrani\n[screen] AyarEkrani\n[screen] none"), cikti);
        // Clears the hidden group so the other tests see every point.
        d.ayar.gizliGruplar.clear();
    }

    @Test
    void takipSilmeVeDuzenlemeHedefi() {
        Durum d = yeniEkran();
        oturum.calistir("click 296 92");
        assertEquals("Yakin", d.hedef.ad());
        oturum.calistir("click 296 92");
        assertNull(d.hedef, "ikinci takip birakir");

        // Follows Yakin, then appends "X" to its name in the editor; the edited point replaces the
        // old one, and hedef must follow the new one.
        oturum.calistir("click 296 92", "click 236 92", "type X", "key enter", "tick");
        assertEquals(d.noktalar.get(0), d.hedef, "duzenlenen hedef yenisine gecer");
        assertEquals("YakinX", d.hedef.ad());
        // Geri al, kuculen listede yeri sona kirpar.
        oturum.calistir("click 392 116", "tick");
        assertEquals(List.of("YakinX"), adlar());
        d.noktalar.clear();
        // Undo after the list was emptied: the stored index 1 is beyond size 0, so Uzak goes to
        // the end.
        oturum.calistir("click 213 215", "tick");
        assertEquals(List.of("Uzak"), adlar());

        // Following row 1 and then deleting it clears the target.
        oturum.calistir("click 296 92", "click 392 92", "tick");
        assertNull(d.hedef, "silinen hedef birakilir");
        oturum.calistir("key Escape", "tick");
    }

    @Test
    void duzenleyiciGrupSuzgeciVeGizleme() {
        Durum d = yeniEkran();
        Durum.Nokta yakin = d.noktalar.get(0);
        // Escape once duzenleyiciyi kapatir, ekran acik kalir.
        oturum.calistir("click 236 92", "type Q", "key Escape", "tick");
        assertInstanceOf(NoktaEkrani.class, class_310.method_1551().field_1755);
        assertEquals(yakin, d.noktalar.get(0));

        // Gecersiz X: kaydedilmez, duzenleyici acik kalir; bos ad eski adi korur.
        oturum.calistir("click 236 92", "click 190 108", "type a", "key enter", "tick");
        assertEquals(yakin, d.noktalar.get(0));
        // One backspace removes "a" and five more empty the box before typing 7; then (200, 80)
        // focuses the name box.
        oturum.calistir("key backspace");
        for (int i = 0; i < 5; i++) oturum.calistir("key backspace");
        oturum.calistir("type 7", "click 200 80");
        // Six backspaces more than clear the five letters of "Yakin"; the empty name keeps the old
        // one, as checked next.
        for (int i = 0; i < 6; i++) oturum.calistir("key backspace");
        oturum.calistir("key enter", "tick");
        assertEquals(List.of("Yakin", 7), List.of(d.noktalar.get(0).ad(), d.noktalar.get(0).x()));

        // Sekme suzgeci: yalniz "Grup" noktasi listelenir; Hepsi geri getirir.
        oturum.calistir("click 71 66", "click 296 92", "tick");
        assertEquals("Uzak", d.hedef.ad());
        // Back on Hepsi, the checkbox at x 26 of row 1 hides the point at index 0.
        oturum.calistir("click 37 66", "click 26 92", "tick");
        assertTrue(d.noktalar.get(0).gizli(), "kutu gizler");
        assertFalse(d.gorunenler().contains(d.noktalar.get(0)));
        oturum.calistir("key Escape", "tick");
        // With no editor open, Escape closes the screen entirely.
        assertNull(class_310.method_1551().field_1755);
    }
}
