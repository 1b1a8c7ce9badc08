/*
 * Drives the chat coordinate feature through session commands and checks the text the session
 * prints. A chat line that holds coordinates gets "◆ [Nokta ekle] [Haritada göster]" buttons.
 * Clicking the first runs /maymunyamap nokta, which appends to MaymunyaMap.durum().noktalar and
 * saves noktalar.json; clicking the second runs /maymunyamap goster, which opens DunyaHaritasi
 * centred on the point. One session is shared, and points pile up in one list, so son reads
 * whichever point was added last.
 */
package com.brasazo.maymunyamap.arayuz;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Durum;
import com.brasazo.maymunyamap.MaymunyaMap;

import host.Oturum;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Is 10: sohbetteki koordinatlarin dugmeleri ve /maymunyamap nokta|goster komutlari. */
class SohbetKoordinatiTest {

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws Exception {
        oturum = new Oturum(klasor);
        oturum.calistir("tick 2");   // boyut belli olsun
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    /**
     * Reads the last element and throws on an empty list; every call here follows an add.
     */
    private static Durum.Nokta son() {
        var l = MaymunyaMap.durum().noktalar;
        return l.get(l.size() - 1);
    }

    /** Acik dunya haritasinin merkezi. */
    private static double[] merkez() throws Exception {
        // field_1755 is read as the open screen. The centre fields are then read by name through
        // reflection, so renaming merkezX or merkezZ breaks this helper.
        Object ekran = class_310.method_1551().field_1755;
        assertInstanceOf(DunyaHaritasi.class, ekran);
        var x = DunyaHaritasi.class.getDeclaredField("merkezX");
        var z = DunyaHaritasi.class.getDeclaredField("merkezZ");
        x.setAccessible(true);
        z.setAccessible(true);
        return new double[] {x.getDouble(ekran), z.getDouble(ekran)};
    }

    @Test
    void sohbetDugmeleriVeKomutlarNoktaEklerHaritayiAcar() throws Exception {
        // Printed output tags each line with [chat], [command], [overlay] or [screen], which the
        // assertions below search for.
        String cikti = oturum.calistir("chat <Ali> [MaymunyaMap] Ev: 100, 70, -200", "tick", "chatclick Nokta ekle");
        assertTrue(cikti.contains("[chat] ◆ [Nokta ekle] [Haritada göster]"), cikti);
        assertTrue(cikti.contains("[command] /maymunyamap nokta 100 70 -200 Ev\n[overlay] Nokta eklendi: Ev"), cikti);
        // The colour is taken from the stored point itself; every other field is pinned, including
        // the overworld dimension and the "Sohbet" source.
        assertEquals(new Durum.Nokta("Ev", 100, 70, -200, son().renk(), "minecraft:overworld", false, false,
                "Sohbet", ""), son());
        assertTrue(Files.readString(klasor.resolve("maymunyamap/localhost/noktalar.json")).contains("\"Ev\""));

        cikti = oturum.calistir("chatclick Haritada göster", "tick");
        assertTrue(cikti.contains("[command] /maymunyamap goster 100 -200\n[screen] DunyaHaritasi"), cikti);
        // The map centres on the middle of the block: 100 gives 100.5 and -200 gives -199.5.
        assertArrayEquals(new double[] {100.5, -199.5}, merkez());
        // Closing the map lets the next merkez call see the newly opened screen.
        oturum.calistir("key Escape");

        // Elle yazilan komutlar; ad bosluk icerebilir
        oturum.calistir("command maymunyamap nokta 1 2 3 Eski Ev");
        assertEquals(new Durum.Nokta("Eski Ev", 1, 2, 3, son().renk(), "minecraft:overworld", false, false,
                "Sohbet", ""), son());
        // Accepted both without and with the leading slash.
        cikti = oturum.calistir("command /maymunyamap goster -50 60", "tick");
        assertTrue(cikti.contains("[screen] DunyaHaritasi"), cikti);
        assertArrayEquals(new double[] {-49.5, 60.5}, merkez());
        oturum.calistir("key Escape");
    }

    /** Tiklanan "ekle" dugmesinin komutu. */
    private static String ekleKomutu(String satir) {
        String cikti = oturum.calistir(satir, "tick", "chatclick Nokta ekle");
        int i = cikti.indexOf("[command] /maymunyamap nokta ");
        assertTrue(cikti.contains("[chat] ◆ [") && i >= 0, satir + "\n" + cikti);
        // 29 is the length of "[command] /maymunyamap nokta ", so the result is the rest of that
        // line, such as "10 64 20 Maden".
        return cikti.substring(i + 29, cikti.indexOf('\n', i));
    }

    @Test
    void bicimlerSiraylaDenenirDuzUcluElenirAdTemizlenir() {
        // Xaero'nun "~" yuksekligi 64 olur; oyun mesajlari da incelenir
        assertEquals("10 64 20 Maden", ekleKomutu("game xaero-waypoint:Maden:M:10:~:20:6:false:0:Internal"));
        assertEquals("-5 -30 7 Kule", ekleKomutu("chat xaero-waypoint:Kule:K:-5:-30:7:0:false:0"));
        assertEquals("-50 80 30 Koy", ekleKomutu("chat [name:\"Koy\", x:-50, y:80, z:30, dim:minecraft:overworld]"));
        // Kendi bicimimiz, once gelen duz ucluye yegler
        assertEquals("1 2 3 Kale", ekleKomutu("chat <Ali> 7 8 9 degil, [MaymunyaMap] Kale: 1, 2, 3"));
        // Gecersiz yukseklikli uclu atlanir, sonraki gecerli olan alinir
        assertEquals("12 64 -34 Sohbetten", ekleKomutu("chat <Veli> 5 400 6 degil 12, 64, -34 burasi"));
        // Komuta girecek ad temizlenir; hicbir sey kalmazsa varsayilan ad
        assertEquals("1 2 3 Evop a", ekleKomutu("chat [MaymunyaMap] Ev;/op @a: 1, 2, 3"));
        // "§;" loses every character, so the default name "Sohbetten" is used.
        assertEquals("4 5 6 Sohbetten", ekleKomutu("chat [MaymunyaMap] §;: 4, 5, 6"));

        // Surum, IP, saat, dunya disi ve yukseklik disi sayilar dugme getirmez
        for (String satir : new String[] {"chat surum 1.21.10 ip 10.0.0.1 saat 12:30 2 3",
                "chat uzak 40000000 64 5 ve derin 1 -65 2", "chat ◆ 1 2 3", "chat v1 2 3"}) {
            String cikti = oturum.calistir(satir, "tick");
            assertFalse(cikti.contains("◆ ["), satir + "\n" + cikti);
        }
        // Ustyazi (eylem cubugu) mesajlari atlanir
        int sayi = class_310.method_1551().getMessages().size();
        // The second argument true marks an overlay message; the message count must stay the same.
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470("8 9 10"), true);
        oturum.calistir("tick");
        assertEquals(sayi, class_310.method_1551().getMessages().size());
    }
}
