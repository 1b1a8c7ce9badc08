/*
 * Checks how Durum handles server messages and connection context. The session joins with an
 * address for which a sub-server name is awaited, so no store opens until a payload names the
 * sub-server or eight seconds pass. Payloads given as session commands are handled on the next
 * tick. Other tests build a fresh Durum and call sunucuAyarlari, takimOlayi and baglam directly.
 * Permissions, server points, shares, team data and the sub-server name all live on Durum and are
 * cleared when a new connection brings a sub-server name.
 */
package com.brasazo.maymunyamap;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Oturum;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_634;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 11: brasazo:harita yukleri; ag adresi "maymunya" icerdiginden alt sunucu adi beklenir. */
class SunucuYukuTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws Exception {
        // The second argument sets the server address the session joins with.
        oturum = new Oturum(klasor, "play.maymunya.net");
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    void yuklerAltSunucuIzinNoktaTakimVePaylasimGetirir() {
        Durum d = MaymunyaMap.durum();
        oturum.calistir("tick 3");
        assertEquals("play.maymunya.net", d.sunucu);
        assertNull(d.depo, "alt sunucu adi beklenir");

        // One payload carries the sub-server name, permissions and points; the dunya value world
        // becomes minecraft:overworld.
        oturum.calistir("payload {\"sunucu\":\"lobi\",\"izin\":{\"magara\":false},\"noktalar\":[{\"ad\":\"Spawn\","
                + "\"x\":5,\"y\":70,\"z\":6,\"renk\":255,\"dunya\":\"world\"}]}", "tick");
        assertEquals("lobi", d.altSunucu);
        assertTrue(d.depo.klasor().endsWith(Path.of("maymunya-lobi", "minecraft_overworld", "yuzey")));
        assertFalse(d.izin("magara"));
        // Permissions that the message does not mention default to allowed.
        assertTrue(d.izin("radar"), "bildirilmeyen izin acik");
        // Server points get SUNUCU_GRUBU, and yildiz as simge when none is given.
        assertEquals(List.of(new Durum.Nokta("Spawn", 5, 70, 6, 255, "minecraft:overworld", false, false,
                Durum.SUNUCU_GRUBU, "yildiz")), d.sunucuNoktalari);

        oturum.calistir("payload {\"olay\":\"takim\",\"tur\":\"klan\",\"oyuncular\":[{\"ad\":\"Ayse\",\"x\":10,\"y\":65,\"z\":-3}]}",
                "payload {\"olay\":\"paylasimlar\",\"konumlar\":[{\"id\":\"a1\",\"ad\":\"Maden\",\"x\":-20,\"y\":60,\"z\":15,"
                        + "\"dunya\":\"world\",\"canli\":false},{\"id\":\"a2\",\"ad\":\"Ali\",\"x\":30,\"y\":64,\"z\":-5,"
                        + "\"dunya\":\"world\",\"canli\":true}]}", "tick");
        assertEquals(List.of(new Durum.TakimArkadasi("Ayse", 10, 65, -3)), d.takimArkadaslari());
        assertEquals("klan", d.takimTuru);
        Durum.Nokta maden = new Durum.Nokta("Maden", -20, 60, 15, 0x55FFFF, "minecraft:overworld", false, false,
                Durum.PAYLASIM_GRUBU, "bayrak");
        // A live share gets ● appended to its name, colour 0x55FF55 and no simge. A share that is
        // not live gets bayrak and 0x55FFFF.
        Durum.Nokta ali = new Durum.Nokta("Ali ●", 30, 64, -5, 0x55FF55, "minecraft:overworld", false, false,
                Durum.PAYLASIM_GRUBU, "");
        assertEquals(List.of(maden, ali), d.paylasilanlar);
        // paylasimKimligi maps each share point back to its id.
        assertEquals("a2", d.paylasimKimligi.get(ali));
        assertTrue(d.gorunenler().containsAll(List.of(maden, ali, d.sunucuNoktalari.get(0))));

        // Bozuk JSON, eksik alan ve 4096 baytta kesilen yuk sessizce atilir
        String cikti = oturum.calistir("payload {bozuk", "payload [1,2]", "payload {\"olay\":\"takim\"}",
                "payload {\"sunucu\":\"uzun\",\"x\":\"" + "a".repeat(5000) + "\"}", "tick");
        // No exception text appears, and the earlier sub-server name and team survive the bad
        // payloads.
        assertFalse(cikti.contains("Exception"), cikti);
        assertEquals("lobi", d.altSunucu);
        assertEquals(1, d.takimArkadaslari().size());
    }

    @Test
    void sekizSaniyeSonraAdresleAcilir() throws Exception {
        class_310 mc = class_310.method_1551();
        Durum d = new Durum();
        d.katildi(mc);
        d.tik(mc);
        assertNull(d.depo);
        // katilmaAn is private, so reflection moves it 8001 ms into the past and the next tick
        // passes the eight-second wait.
        var an = Durum.class.getDeclaredField("katilmaAn");
        an.setAccessible(true);
        an.setLong(d, System.currentTimeMillis() - 8001);
        d.tik(mc);
        assertTrue(d.depo.klasor().endsWith(Path.of("play.maymunya.net", "minecraft_overworld", "yuzey")));
        // Bos ad yok sayilir; ayni ad depoyu yeniden acmaz, yenisi acar
        d.baglam(" ");
        assertNull(d.altSunucu);
        d.baglam("lobi2");
        d.tik(mc);
        var depo = d.depo;
        assertTrue(depo.klasor().endsWith(Path.of("maymunya-lobi2", "minecraft_overworld", "yuzey")));
        d.baglam("lobi2");
        d.tik(mc);
        // The same name keeps the same store instance.
        assertSame(depo, d.depo);
        d.kapat();
    }

    @Test
    void ayarMesajiOncekiniDegistirirBoyutAdlariCevrilir() {
        Durum d = new Durum();
        d.sunucuAyarlari(json("{\"izin\":{\"magara\":false,\"radar\":true},\"noktalar\":[{\"ad\":\"N\",\"x\":1,\"y\":2,"
                + "\"z\":3,\"renk\":7,\"dunya\":\"world_nether\",\"simge\":\"ev\"}]}"));
        assertFalse(d.izin("magara"));
        assertEquals(new Durum.Nokta("N", 1, 2, 3, 7, "minecraft:the_nether", false, false, Durum.SUNUCU_GRUBU, "ev"),
                d.sunucuNoktalari.get(0));
        // A new settings message replaces the old one entirely: an empty object allows everything
        // again and empties the server points.
        d.sunucuAyarlari(json("{}"));
        assertTrue(d.izin("magara"));
        assertTrue(d.sunucuNoktalari.isEmpty());

        // world, world_nether and world_the_end become the overworld, the_nether and the_end ids.
        // Any other bare name gets the minecraft: prefix, and a name with a namespace stays as it
        // is.
        assertEquals("minecraft:overworld", Durum.boyutAdi("world"));
        assertEquals("minecraft:the_end", Durum.boyutAdi("world_the_end"));
        assertEquals("minecraft:madenler", Durum.boyutAdi("madenler"));
        assertEquals("ozel:boyut", Durum.boyutAdi("ozel:boyut"));
    }

    @Test
    void takimBayatlarPaylasimHedefiIzlenirYeniBaglantiTemizler() {
        class_310 mc = class_310.method_1551();
        Durum d = new Durum();
        d.takimOlayi(json("{\"olay\":\"takim\",\"oyuncular\":[{\"ad\":\"A\",\"x\":1,\"y\":2,\"z\":3}]}"));
        // Without a tur field, takimTuru is empty.
        assertEquals("", d.takimTuru);
        // Team data older than 5 s reads as empty.
        d.takimAn = System.currentTimeMillis() - 5001;
        assertTrue(d.takimArkadaslari().isEmpty(), "5 saniyeden eski takim verisi");

        String p = "{\"olay\":\"paylasimlar\",\"konumlar\":[{\"id\":\"%s\",\"ad\":\"Ali\",\"x\":%d,\"y\":64,\"z\":0,"
                + "\"dunya\":\"world\",\"canli\":%s}]}";
        d.takimOlayi(json(p.formatted("a", 1, "true")));
        // The target is set to a share. A later message for the same name, with a new id and
        // position, moves the target onto the new copy.
        d.hedef = d.paylasilanlar.get(0);
        d.takimOlayi(json(p.formatted("b", 9, "true")));
        assertEquals(9, d.hedef.x(), "hedef yeni kopyaya gecer");
        assertEquals("b", d.paylasimKimligi.get(d.hedef));
        // A share that is not live no longer matches by name, so the target clears.
        d.takimOlayi(json(p.formatted("b", 9, "false")));
        assertNull(d.hedef, "canli olmayan paylasim adla eslesmez");

        // Alt sunucu adi yeni bir baglantiyla gelince onceki sunucunun verisi birakilir
        d.baglam("a");
        d.sunucuAyarlari(json("{\"izin\":{\"magara\":false}}"));
        d.baglam("b");
        assertFalse(d.izin("magara"), "ayni baglanti: temizlenmez");
        class_634 eski = mc.method_1562();
        try {
            // A new class_634 counts as a new connection; the old handler is restored in finally.
            mc.setNetworkHandler(new class_634());
            d.baglam("c");
        } finally {
            mc.setNetworkHandler(eski);
        }
        // After the switch, permissions, shares and team are all cleared.
        assertEquals("c", d.altSunucu);
        assertTrue(d.izin("magara"));
        assertTrue(d.paylasilanlar.isEmpty());
        assertTrue(d.takim.isEmpty());
    }
}
