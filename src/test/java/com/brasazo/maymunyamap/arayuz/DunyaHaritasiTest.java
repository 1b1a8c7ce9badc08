/*
 * Plays the world map screen DunyaHaritasi through a scripted session, with a local web API
 * serving one clan's claims. It checks panning, zooming, search, waypoints, right-click menus,
 * measuring, area export, the toolbar and switching dimensions. Each check reads the map centre
 * back through the copy row of the right-click menu. The tests share one session and run in
 * @Order: later tests use waypoints and settings left by earlier ones, and the alt server set in
 * test 4 stays active. @AfterEach presses Escape repeatedly so the next test starts from the game
 * view.
 */
package com.brasazo.maymunyamap.arayuz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import host.Oturum;
import webapi.WebApi;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dünya haritası (iş 3), oyuncunun yaptığı gibi: M ile açılır, fareyle ve tuşlarla kullanılır. Panel açıkken
 * harita ortası ekranda (288, 120), ölçek 1:1'de bir piksel bir bloktur; ortanın koordinatı sağ tık menüsünün
 * "Koordinatı kopyala" satırıyla okunur. Oyuncu (0.5, 67, 0.5) noktasındadır.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DunyaHaritasiTest {

    @TempDir
    static Path klasor;
    static WebApi api;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        Path web = Files.createDirectories(klasor.resolve("web"));
        // Four claim chunks, (0,-2), (1,-2), (0,-3) and (1,-3), span blocks x 0..31 and z
        // -48..-17. Their centre, block (16, -32), is what the clan search in
        // altSunucudaKlanVePaylasim expects.
        Files.writeString(web.resolve("arsalar.json"), """
                {"klanlar": [{"ad": "Kuzey Kurtları", "renk": 3381759, "n": 4}],
                 "arsalar": [[0, -2, 0], [1, -2, 0], [0, -3, 0], [1, -3, 0]]}""");
        api = WebApi.start(web, 0);
        // Each endpoint address is stored as a maymunyamap.<name> system property before the
        // Oturum is created, so it is already set when the game starts.
        for (String ad : WebApi.NAMES) System.setProperty("maymunyamap." + ad, api.url(ad));
        // The game runs in klasor/oyun, separate from the web folder. Exported files and region
        // data are therefore looked for under oyun.
        oturum = new Oturum(klasor.resolve("oyun"));
        oturum.calistir("tick 25");
    }

    /** Bir test yarıda kalsa da harita kapanır (Escape katman katman kapatır). */
    @AfterEach
    void kapat() {
        calistir("key escape", "key escape", "key escape", "key escape", "key escape");
    }

    @AfterAll
    static void bitir() {
        api.close();
    }

    private static String calistir(String... satirlar) {
        return oturum.calistir(satirlar);
    }

    /**
     * Ortanın 10 blok güneyindeki bloğun {x, y, z}'si, menünün kopyala satırından (ortadaki nokta menüyü
     * değiştirmesin diye 10 piksel aşağıdan).
     */
    private static int[] kopya() {
        // The right-click lands 10 pixels below the centre (y 130 against 120), and the copy row
        // is at y 172. The session echoes the clipboard as "[clipboard] x y z", which the pattern
        // parses.
        Matcher m = Pattern.compile("\\[clipboard] (-?\\d+) (-?\\d+) (-?\\d+)")
                .matcher(calistir("click 288 130 right", "click 300 172"));
        assertTrue(m.find(), "kopyala satırı pano yazmadı");
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    /** Harita ortasının "x z" bloğu. */
    private static String orta() {
        int[] k = kopya();
        // Subtracting 10 from z undoes the 10-pixel offset in kopya, which holds only while one
        // pixel is one block. Example: a copied z of 30 gives a centre z of 20.
        return k[0] + " " + (k[2] - 10);
    }

    private static void ara(String metin) {
        // Enter opens the search field, the text is typed and submitted with a second Enter, and
        // the tick lets the map move to the result.
        calistir("key enter", "type " + metin, "key enter", "tick");
    }

    private static Durum.Nokta son() {
        List<Durum.Nokta> l = MaymunyaMap.durum().noktalar;
        // The newest waypoint is taken as the last one in noktalar, such as the one the
        // double-click in the first test adds.
        return l.get(l.size() - 1);
    }

    private static int piksel(String kare, int x, int y) throws IOException {
        calistir("frame " + kare);
        // The frame is written into the game folder and read back; getRGB returns ARGB, so opaque
        // pixels compare as 0xFF followed by the colour.
        return ImageIO.read(klasor.resolve("oyun").resolve(kare).toFile()).getRGB(x, y);
    }

    @Test
    @Order(1)
    void haritaOyuncununElindeCalisir() throws Exception {
        Durum d = MaymunyaMap.durum();
        assertTrue(calistir("key M", "tick 2").contains("[screen] DunyaHaritasi"));
        assertEquals("0 0", orta(), "açılışta oyuncu ortada");
        // Dragging from (300, 120) to (250, 100) moves the map 50 pixels left and 20 up, which at
        // one block per pixel brings block (50, 20) to the centre.
        calistir("drag 300 120 250 100", "tick");
        assertEquals("50 20", orta(), "sürükleme kaydırır");
        calistir("scroll 350 60 1", "tick 5");
        assertEquals(1, d.ayar.haritaOlcekNo, "tekerlek yakınlaştırır");
        calistir("key -", "tick 5");
        assertEquals(2, d.ayar.haritaOlcekNo, "- uzaklaştırır");
        assertEquals("81 -10", orta(), "tekerlek imlecin altındaki yeri (112, -40) sabit tutar");
        calistir("hold d", "tick 3", "release d");
        String[] p = orta().split(" ");
        assertTrue(Integer.parseInt(p[0]) > 81 && p[1].equals("-10"), "D doğuya kaydırır");
        calistir("key space", "tick");
        assertEquals("0 0", orta(), "Boşluk oyuncuya döner");

        // Boş yere çift tık oradaki harita yüksekliğiyle nokta ekler; nokta sürüklenip taşınır.
        calistir("click 308 130 double", "tick");
        // (308, 130) is 20 pixels right of and 10 below the centre (288, 120), so the waypoint
        // lands at x 20, z 10. Its y of 63 is the map height there.
        assertEquals(List.of(20, 63, 10), List.of(son().x(), son().y(), son().z()));
        calistir("drag 308 130 328 150", "tick");
        // The drag moves the waypoint by (20, 20), from (20, 10) to (40, 30).
        assertEquals(List.of(40, 30), List.of(son().x(), son().z()));

        // Sağ tık menüsü (250, 100) = blok (-38, -20): hedef yap, kopyala, paylaş; F hedefe gider.
        calistir("click 250 100 right", "click 270 126");
        // (250, 100) is 38 pixels left of and 20 above the centre, hence block (-38, -20). Menu
        // rows are 16 pixels apart from y 126, so the rows at 126, 142 and 158 are target, copy
        // and share.
        assertEquals(List.of(-38, -20), List.of(d.hedef.x(), d.hedef.z()));
        assertTrue(calistir("click 250 100 right", "click 270 142").matches("(?s).*\\[clipboard] -38 \\d+ -20\n.*"));
        assertTrue(calistir("click 250 100 right", "click 270 158")
                .matches("(?s).*\\[chat-send] \\[MaymunyaMap] Konum: -38, \\d+, -20\n.*"));
        calistir("key f", "tick");
        assertEquals("-38 -20", orta(), "F hedefe gider");

        // Ctrl+tık ölçer (uçlar turuncu); ilk Escape ölçümü kaldırır, ekran açık kalır.
        calistir("key space", "click 200 170 ctrl", "click 350 60 ctrl");
        // Space has recentred the map before the ctrl-clicks, so the measured ends are at fixed
        // screen points. (200, 170) is one end, drawn in the orange at full alpha.
        assertEquals(0xFFF5A04F, piksel("olcum.png", 200, 170));
        assertFalse(calistir("key escape").contains("[screen] none"));
        assertTrue(piksel("olcumsuz.png", 200, 170) != 0xFFF5A04F);

        // Shift+sürükleme alanı PNG olarak oyun klasörüne yazar: (-38,-40)..(42,40), 81x81.
        calistir("hold shift", "drag 250 80 330 160", "release shift");
        // The drag from (250, 80) to (330, 160), with the centre at (0, 0), covers blocks (-38,
        // -40)..(42, 40), which is 81 blocks per side inclusive. The file name starts with the
        // minimum corner.
        Path disa = klasor.resolve("oyun/maymunyamap/disa-aktarim");
        try (Stream<Path> s = Files.list(disa)) {
            BufferedImage png = ImageIO.read(s.filter(f -> f.getFileName().toString().startsWith("alan--38_-40-"))
                    .findFirst().orElseThrow().toFile());
            assertEquals(List.of(81, 81), List.of(png.getWidth(), png.getHeight()));
        }

        // Araç çubuğu (☰ 4..20, Gündüz 23..69, Dünya 72..112, Otomatik 115..173, + - Noktalar 214..272 ...),
        // katman paneli ve G L H tuşları.
        assertTrue(calistir("click 240 10").contains("[screen] NoktaEkrani"), "Noktalar düğmesi");
        assertTrue(calistir("key escape").contains("[screen] DunyaHaritasi"));
        // By the toolbar ranges above, x 45 is the view button and x 130 the layer button.
        calistir("click 45 10", "click 130 10");
        assertEquals("GECE", d.ayar.goruntu.name(), "görünüm düğmesi");
        assertEquals("YUZEY", d.ayar.katman.name(), "katman düğmesi");
        // Düğmeler yazılarına göre kaydı: Ayarlar 245..297, ? 300..316.
        assertTrue(calistir("click 270 10").contains("[screen] AyarEkrani"), "Ayarlar düğmesi");
        assertTrue(calistir("key escape").contains("[screen] DunyaHaritasi"));
        calistir("click 308 10");
        assertFalse(calistir("key escape").contains("[screen] none"), "? yardımı açar, Escape önce onu kapatır");
        boolean izgara = d.ayar.izgara;
        // (60, 75) hits the grid row in the side panel.
        calistir("click 60 75");
        assertEquals(!izgara, d.ayar.izgara, "paneldeki ızgara satırı");
        calistir("key g");
        assertEquals(izgara, d.ayar.izgara, "G");
        calistir("key l");
        assertFalse(d.ayar.haritaPaneli, "L");
        calistir("key l", "key h");
        assertFalse(calistir("key escape").contains("[screen] none"), "H yardımı açar");

        // Tab diğer boyutların haritasına geçer; Nether diskteki klasöründen okunur, koordinat 1/8.
        // Bölge yazımı yavaş olabilir: dört bölge dosyası da yazılınca kopyalanır.
        Path katmanlar = klasor.resolve("oyun/maymunyamap/localhost");
        // The Nether layer folder is n2 while the overworld's is yuzey.
        Path yuzey = katmanlar.resolve("minecraft_overworld/yuzey"), nether = katmanlar.resolve("minecraft_the_nether/n2");
        // After everything is saved, the test polls up to 400 times at 50 ms (20 s) until the four
        // regions around the origin, r3.<x>.<z>.bin, exist on disk.
        d.depo.hepsiniKaydet();
        for (int i = 0; i < 400 && !Stream.of("-1.-1", "-1.0", "0.-1", "0.0")
                .allMatch(r -> Files.exists(yuzey.resolve("r3." + r + ".bin"))); i++) Thread.sleep(50);
        Files.createDirectories(nether);
        try (Stream<Path> s = Files.list(yuzey)) {
            // Files ending .tmp are left out, so only finished region files are copied. The Nether
            // map therefore reads the overworld's data.
            for (Path f : s.filter(f -> !f.toString().endsWith(".tmp")).toList())
                Files.copy(f, nether.resolve(f.getFileName()));
        }
        // Dragging by (+160, -160) pixels moves the centre to overworld block (-160, 160). In the
        // Nether this becomes (-20, 20) at a factor of 1/8.
        calistir("drag 200 200 360 40", "key tab", "tick");
        assertEquals("-20 20", orta(), "Nether: (-160, 160) / 8");
        // kopya reads 10 blocks south of the centre, which is Nether block (-20, 30). Because the
        // Nether folder holds copies of the overworld regions, the expected height is the depo
        // value at (-20, 30).
        int y = kopya()[1];
        // 67 is the player's own Y, reported while no data has been read. The loop waits, up to 40
        // rounds of 5 ticks, for a different height.
        for (int i = 0; i < 40 && y == 67; i++) {   // bölge diskten arkada okunur
            calistir("tick 5");
            y = kopya()[1];
        }
        assertEquals(d.depo.yukseklikDegeri(-20, 30), y, "yükseklik Nether klasöründeki veriden");
        // x 240 opens the Noktalar screen, and Escape returns to the map. The loop then checks
        // that the Nether regions are read again after the map comes back.
        calistir("click 240 10", "key escape", "tick");
        for (int i = 0; i < 40 && (y = kopya()[1]) == 67; i++) calistir("tick 5");
        assertEquals(d.depo.yukseklikDegeri(-20, 30), y, "Noktalar ekranından dönünce Nether verisi yine okunur");
        // x 80 falls inside the dimension button's range of 72..112.
        calistir("click 80 10", "tick");
        assertEquals(67, kopya()[1], "boyut düğmesi End'e geçer: çarpan 1, keşfedilmemiş (oyuncunun Y'si)");
        assertEquals("-20 20", orta());
        calistir("key tab", "tick");
        assertEquals("-20 20", orta(), "yeniden Dünya");
        assertTrue(calistir("key M").contains("[screen] none"), "M kapatır");
    }

    @Test
    @Order(2)
    void aramaSirasi() {
        Durum d = MaymunyaMap.durum();
        // Two waypoints share "Kule" at different distances from the player at the origin. The
        // third has Turkish dotted and dotless letters, for the case-rule search.
        d.noktalar.add(new Durum.Nokta("Kule 7", -30, 64, 30, 0, "minecraft:overworld", false, false));
        d.noktalar.add(new Durum.Nokta("Kule 8", 5, 64, 5, 0, "minecraft:overworld", false, false));
        d.noktalar.add(new Durum.Nokta("ışık kulesi", 30, 64, -30, 0, "minecraft:overworld", false, false));
        calistir("key M", "tick");
        ara("100, 64, -200");
        assertEquals("100 -200", orta(), "virgüllü üçlü: ilk X, son Z");
        ara("kule");
        // Kule 8 at (5, 5) is about 7 blocks from the origin, while Kule 7 is about 42 blocks
        // away, so the nearer match wins.
        assertEquals("5 5", orta(), "ad: oyuncuya en yakın eşleşen");
        ara("7");
        assertEquals("-30 30", orta(), "tek sayı koordinat değil, ad aranır");
        ara("IŞIK");
        assertEquals("30 -30", orta(), "Türkçe küçük harf kuralı");
        ara("xyzzy");
        assertEquals("30 -30", orta(), "bulunamayınca yerinde kalır");
        ara("kurt");
        assertEquals("30 -30", orta(), "alt sunucu yokken klan aranmaz");
        ara("plains");
        String[] p = orta().split(" ");
        int x = Integer.parseInt(p[0]), z = Integer.parseInt(p[1]);
        assertTrue(x < 0 && x >= -8, "en yakın ova: Dünya'nın batı yarısı, x = " + x);
        assertEquals("minecraft:plains", d.depo.biyom(x, z));
        // Paneldeki nokta listesi (y 172'den, oyuncuya yakından): sol tık gider, sağ tık hedefi açıp kapar.
        calistir("click 60 179");
        // The list rows start at y 172, so y 179 is the first row, the waypoint nearest the
        // player: Kule 8 at (5, 5).
        assertEquals("5 5", orta());
        calistir("click 60 179 right");
        assertEquals("Kule 8", d.hedef.ad());
        calistir("click 60 179 right");
        assertNull(d.hedef);
    }

    @Test
    @Order(3)
    void menuVeSuruklemeKurallari() {
        Durum d = MaymunyaMap.durum();
        // Adds one server waypoint at (-20, -20) and one shared location p1 at (20, -20). Space
        // then centres the map on the player at (0, 0), where block (-20, -20) sits at screen
        // (268, 100).
        calistir("payload {\"noktalar\":[{\"ad\":\"Kale\",\"x\":-20,\"y\":64,\"z\":-20,\"renk\":1,\"dunya\":\"world\"}]}",
                "payload {\"olay\":\"paylasimlar\",\"konumlar\":[{\"id\":\"p1\",\"ad\":\"Ev\",\"x\":20,\"y\":64,\"z\":-20,"
                        + "\"dunya\":\"world\",\"canli\":false}]}", "tick", "key M", "tick", "key space", "tick");
        // Sunucu noktasında düzenle/sil yok: ikinci satır paylaş; sürüklenemez, harita kayar.
        assertTrue(calistir("click 268 100 right", "click 290 126")
                .contains("[chat-send] [MaymunyaMap] Kale: -20, 64, -20"));
        // Server waypoints can't be dragged, so the drag of (+32, +30) pans the map instead,
        // moving the centre to (-32, -30).
        calistir("drag 268 100 300 130", "tick");
        assertEquals(-20, d.sunucuNoktalari.get(0).x());
        assertEquals("-32 -30", orta());
        // Paylaşılan nokta: ilk satır eklentiye kimliğiyle "izle" komutu.
        calistir("key space", "tick");
        // (308, 100) is block (20, -20), the shared location p1. The first menu row, 10 pixels
        // below the click, sends the follow command.
        assertTrue(calistir("click 308 100 right", "click 320 110").contains("[command] /konum izle p1"));
        // Kendi noktası: ikinci satır takip; hedef olan nokta taşınınca hedef de taşınır; dördüncü satır siler.
        Durum.Nokta kule = d.noktalar.stream().filter(n -> n.ad().equals("Kule 8")).findFirst().orElseThrow();
        // Kule 8 at (5, 5) sits at screen (293, 125). Its menu's second row is at 125 + 26 = 151.
        calistir("click 293 125 right", "click 310 151");
        assertEquals(kule, d.hedef);
        calistir("drag 293 125 313 145", "tick");
        // Dragging by (20, 20) moves the waypoint from (5, 5) to (25, 25). The target moves with
        // it because hedef is the same waypoint.
        assertEquals(List.of(25, 25), List.of(d.hedef.x(), d.hedef.z()));
        assertTrue(d.noktalar.contains(d.hedef));
        // From a click at y 145, the rows at 171 and 203 are the second and fourth rows. The
        // second row now turns following off, and the fourth row deletes.
        calistir("click 313 145 right", "click 330 171");
        assertNull(d.hedef, "takibi bırak");
        calistir("click 313 145 right", "click 330 203");
        // The next check clicks where the sixth and seventh rows would be (y 150 and 166 from a
        // click at 60). No command is sent, because the empty-spot menu has only five rows.
        assertTrue(d.noktalar.stream().noneMatch(n -> n.ad().equals("Kule 8")), "sil");
        // Alt sunucu yokken boş yer menüsünde paylaşım satırları yok (beş satır).
        assertFalse(calistir("click 250 60 right", "click 270 150", "click 250 60 right", "click 270 166")
                .contains("[command]"));
    }

    @Test
    @Order(4)
    void altSunucudaKlanVePaylasim() {
        // The payload makes "survival" the alt server. The test then polls up to 100 ticks for the
        // claims from the web API to reach ARSALAR for block (16, -32).
        calistir("payload {\"sunucu\":\"survival\"}", "payload {\"olay\":\"paylasimlar\",\"konumlar\":[]}");
        for (int i = 0; i < 100 && MaymunyaMap.ARSALAR.klanBilgisi(16, -32) == null; i++) calistir("tick");
        assertNotNull(MaymunyaMap.ARSALAR.klanBilgisi(16, -32), "arsalar web API'den gelmedi");
        calistir("key M", "tick");
        ara("kurt");
        assertEquals("16 -32", orta(), "klan arsalarının ortası");
        // Takım arkadaşı varken "takımla paylaş" (6. satır) ve "herkesle paylaş" (7. satır).
        calistir("payload {\"olay\":\"takim\",\"tur\":\"arena\",\"oyuncular\":[{\"ad\":\"Ayse\",\"x\":1,\"y\":2,\"z\":3}]}",
                "tick");
        // Clicking at y 60 opens the menu, whose sixth and seventh rows are at y 150 and 166.
        assertTrue(calistir("click 250 60 right", "click 270 150").contains("[command] /konum paylas Ayse canli"));
        assertTrue(calistir("click 250 60 right", "click 270 166").contains("[command] /konum paylas @a"));
        // Takım boşken herkesle paylaş 6. satıra geçer.
        calistir("payload {\"olay\":\"takim\",\"oyuncular\":[]}", "tick");
        // With the team empty, the team-share row is gone, so share-with-all moves up to y 150.
        assertTrue(calistir("click 250 60 right", "click 270 150").contains("[command] /konum paylas @a"));
    }

    @Test
    @Order(5)
    void uzakOyuncuTakibiBanaDonulunceBiter() {
        // Yönetici derlemesinin verdiği oyuncu listesi; "Oyuncular" sekmesi başlıkta x 62'den.
        MaymunyaMap.yoneticiOyunculari = () -> List.of(new MaymunyaMap.UzakOyuncu("Veli", "survival", "world", 100, 64, 100));
        // x 100, y 163 selects the Oyuncular tab. The first list row at y 179 holds the single
        // remote player at (100, 100), and right-clicking it follows that player.
        calistir("key M", "tick", "click 100 163", "click 60 179 right", "tick");
        assertEquals("100 100", orta(), "sağ tık uzak oyuncuyu izler");
        calistir("key space", "tick");
        assertEquals("0 0", orta(), "Boşluk izlemeyi bırakıp oyuncuya döner");
        // The static supplier is cleared so later tests see no remote players.
        MaymunyaMap.yoneticiOyunculari = null;
    }
}
