/*
 * Checks exporting points to JSON and importing them from JSON and .txt waypoint files. The first
 * test runs through the settings screen, and the others call NoktaAktarim directly after dosyalar
 * has reset the import folder and the point list. Import moves files it read into "alindi", leaves
 * unreadable ones in place and returns how many points it added.
 */
package com.brasazo.maymunyamap.arayuz;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import host.Oturum;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Is 6: noktalarin JSON'a disa aktarimi; JSON, {"waypoints":[...]} ve Xaero dosyalarinin ice aktarimi. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NoktaAktarimTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws Exception {
        // Unlike the HUD tests, no settings file is written before the session starts.
        oturum = new Oturum(klasor);
        oturum.calistir("tick 22");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    private static Path ice() {
        return klasor.resolve("maymunyamap/ice-aktar");
    }

    /** ice-aktar'daki dosyalari silip verilenleri (ad, icerik, ad, icerik...) yazar. */
    private static void dosyalar(String... adIcerik) throws Exception {
        // Only regular files are deleted, so the "alindi" subfolder and its contents survive
        // between tests.
        Files.createDirectories(ice());
        try (Stream<Path> s = Files.list(ice())) {
            for (Path p : s.filter(Files::isRegularFile).toList()) Files.delete(p);
        }
        // Arguments are read as name, content pairs; an odd count throws on the missing content.
        for (int i = 0; i < adIcerik.length; i += 2) Files.writeString(ice().resolve(adIcerik[i]), adIcerik[i + 1]);
        // Clearing the points makes iceAktar's count and the name lookups see only what this call
        // imports.
        MaymunyaMap.durum().noktalar.clear();
    }

    private static Durum.Nokta nokta(String ad) {
        // Returns the first point with that name and throws if there is none.
        return MaymunyaMap.durum().noktalar.stream().filter(n -> n.ad().equals(ad)).findFirst().orElseThrow();
    }

    @Test
    @Order(1)
    void ayarlarSatirlarindanDisaVeIceAktarim() throws Exception {
        // Ayarlar (O) > Noktalar; liste asagi kaydirilir: "disa aktar" 126'da, "ice aktar" 150'de.
        oturum.calistir("key B", "tick", "key O", "tick", "click 47 146", "scroll 270 120 -3", "tick",
                "click 265 126", "tick");
        Path disa = klasor.resolve("maymunyamap/disa-aktarim");
        try (Stream<Path> s = Files.list(disa)) {
            Path f = s.findFirst().orElseThrow();
            // The file name holds the server name, "localhost", and a stamp of eight and six
            // digits.
            assertTrue(f.getFileName().toString().matches("noktalar-localhost-\\d{8}-\\d{6}\\.json"), f.toString());
            assertTrue(Files.readString(f).contains("\"ad\": \"Nokta 1\""));
        }

        // Ilk kullanim: klasor acilir, hicbir sey eklenmez.
        assertFalse(Files.exists(ice()));
        oturum.calistir("click 265 150", "tick");
        assertTrue(Files.isDirectory(ice()));
        assertEquals(1, MaymunyaMap.durum().noktalar.size());

        Files.writeString(ice().resolve("a.json"), "[{\"ad\":\"Nokta 1\",\"x\":0,\"y\":"
                + MaymunyaMap.durum().noktalar.get(0).y() + ",\"z\":0},{\"name\":\"Koy\",\"x\":100,\"z\":-50}]");
        Files.writeString(ice().resolve("b.json"), "{\"waypoints\":[{\"name\":\"Maden\",\"x\":5,\"y\":20,\"z\":6}]}");
        Files.writeString(ice().resolve("Multiplayer_localhost_dim%-1.txt"),
                "waypoint:Kale:K:-80:70:-96:12:false:0:gui.xaero_default:false:0:false\n");
        // Cut-off JSON that cannot be parsed.
        Files.writeString(ice().resolve("bozuk.json"), "{\"waypoints\":[{\"name\":");
        oturum.calistir("click 265 150", "tick", "key Escape", "tick");

        assertEquals(List.of("Kale", "Koy", "Maden", "Nokta 1"),
                MaymunyaMap.durum().noktalar.stream().map(Durum.Nokta::ad).sorted().toList());
        assertEquals("minecraft:the_nether", nokta("Kale").boyut());
        // Imported points are saved to the per-server file right away.
        assertTrue(Files.readString(klasor.resolve("maymunyamap/localhost/noktalar.json")).contains("Maden"));
        assertTrue(Files.exists(ice().resolve("bozuk.json")), "bozuk dosya sonraya kalir");
        for (String f : new String[] {"a.json", "b.json", "Multiplayer_localhost_dim%-1.txt"})
            assertTrue(Files.exists(ice().resolve("alindi").resolve(f)), f);
        assertTrue(Files.readString(klasor.resolve("maymunyamap/gunluk.txt")).contains("bozuk.json"));
    }

    @Test
    void jsonAlanlariVeBoyutOnceligi() throws Exception {
        dosyalar("j.json", """
                [{"name":"A","x":1,"z":2,"dimensions":["minecraft:the_nether"],"dimension":"minecraft:the_end","boyut":"minecraft:the_end"},
                 {"name":"B","x":1,"z":2,"dimensions":[],"dimension":"minecraft:the_nether"},
                 {"name":"C","x":1,"z":2,"dimension":"minecraft:the_end","color":-1},
                 {"ad":"D","x":1,"y":5,"z":2,"renk":123,"grup":"G","simge":"ev","boyut":"minecraft:the_nether"},
                 {"x":1,"z":2}, {"name":"E","x":1},
                 {"name":"F","x":3,"z":3},
                 {"name":"A","x":1,"y":64,"z":2,"dimensions":["minecraft:the_nether"]}]""",
                "t.json", "[{\"name\":\"T\",\"x\":\"a\",\"z\":1}]");
        Durum d = MaymunyaMap.durum();
        // Eight entries give five points: the nameless one, E without z, and the repeated A (equal
        // to the first once y defaults to 64) add none.
        assertEquals(5, NoktaAktarim.iceAktar(d));
        // The dimensions list wins over both dimension and boyut.
        assertEquals("minecraft:the_nether", nokta("A").boyut());
        assertEquals("minecraft:overworld", nokta("B").boyut(), "bos dimensions, dimension'i atlar");
        assertEquals("minecraft:the_end", nokta("C").boyut());
        assertEquals(0xFFFFFF, nokta("C").renk(), "alfa atilir");
        assertEquals(64, nokta("C").y());
        Durum.Nokta dn = nokta("D");
        assertEquals(List.of(123, 5, "G", "ev", "minecraft:the_nether"),
                List.of(dn.renk(), dn.y(), dn.grup(), dn.simge(), dn.boyut()));
        // F has no colour, so it gets RENKLER[4].
        assertEquals(MaymunyaMap.RENKLER[4], nokta("F").renk());
        assertTrue(Files.exists(ice().resolve("t.json")), "yanlis turlu alan dosyayi atlatir");
        // j.json was moved away and t.json still fails, so a second run adds nothing.
        assertEquals(0, NoktaAktarim.iceAktar(d));
    }

    @Test
    void xaeroSatirlari() throws Exception {
        // The name "Kule§§2" becomes "Kule:2", "~" as y becomes 64, and -1 as colour gives white.
        // "Bozuk" (non-numeric x) and "Kisa" (too few fields) are skipped. "dim%1" means the End,
        // and dunya.txt, with no dim part, takes the current boyut: three points in all.
        dosyalar("w_dim%1.txt", "#\r\nwaypoint:Kule§§2:K:10:~:20:-1:false:0\r\nwaypoint:Bozuk:K:x:70:1:1:false\r\n"
                        + "waypoint:Kisa:K:1:2\r\nwaypoint:Son:S:1:2:3:17:false\r\n",
                "dunya.txt", "waypoint:Yer:Y:0:0:0:0:false");
        Durum d = MaymunyaMap.durum();
        assertEquals(3, NoktaAktarim.iceAktar(d));
        Durum.Nokta kule = nokta("Kule:2");
        assertEquals(List.of(10, 64, 20, 0xFFFFFF, "minecraft:the_end", "Xaero"),
                List.of(kule.x(), kule.y(), kule.z(), kule.renk(), kule.boyut(), kule.grup()));
        // A colour field of 17 gives 0x0000AA.
        assertEquals(0x0000AA, nokta("Son").renk());
        assertEquals(d.boyut, nokta("Yer").boyut());
    }

    @Test
    void disaAktarimSunucuyaGore() throws Exception {
        Durum d = MaymunyaMap.durum();
        String sunucu = d.sunucu;
        try {
            d.sunucu = null;
            // With no server there is no export; disaAktar returns null.
            assertNull(NoktaAktarim.disaAktar(d));
            d.sunucu = "a:b/c";
            d.noktalar.clear();
            d.noktalar.add(new Durum.Nokta("Z", 1, 2, 3, 4, "minecraft:overworld", false, false));
            String yol = NoktaAktarim.disaAktar(d);
            // ':' and '/' in the server name become '_' in the file name, so "a:b/c" turns into
            // a_b_c.
            assertTrue(yol.matches("maymunyamap/disa-aktarim/noktalar-a_b_c-\\d{8}-\\d{6}\\.json"), yol);
            // The returned path is relative to the session folder, and reading it back with GSON
            // gives the same list.
            Durum.Nokta[] geri = Durum.GSON.fromJson(Files.readString(klasor.resolve(yol)), Durum.Nokta[].class);
            assertEquals(List.copyOf(d.noktalar), List.of(geri));
        } finally {
            // Puts the server name back for the other tests.
            d.sunucu = sunucu;
        }
    }
}
