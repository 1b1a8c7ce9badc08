/*
 * Checks the radar, teammate and grid layers of the map. Setup swaps in painted entity textures
 * and then spawns entities, so the radar can be checked by colour. Each step toggles a setting or
 * sends a payload, renders a frame through HudKaresi and restores the setting in finally, because
 * both tests share one session. Screen positions follow the mapping in the class comment: world
 * (x, z) becomes (360 + x, 65 + z).
 */
package com.brasazo.maymunyamap.arayuz;

import static com.brasazo.maymunyamap.arayuz.HudKaresi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.harita.HaritaCizici;

import host.Oturum;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Is 15: radar, takim ve izgara katmanlari; radarda CanliSimgeleri ile yuzler. Kucuk harita merkezi (361, 66),
 * 1 blok = 1 piksel; oyuncu (0.5, 0.5)'te, harita merkezi (1, 1)'e hizali: dunya (x, z) ekranda (360 + x, 65 + z).
 */
class KatmanlarTest {

    /**
     * Single colours painted into the fake textures' face area; they differ from every marker
     * colour, so a match proves a face was drawn.
     */
    private static final int ZOMBI_YUZU = 0xFF00FF, DOMUZ_YUZU = 0x00FF80;
    private static final String DOKU = "textures/entity/";

    @TempDir
    static Path klasor;
    static Oturum oturum;

    @BeforeAll
    static void basla() throws IOException {
        ayarlar(klasor, "{\"tanitildi\":true}");
        oturum = new Oturum(klasor);
        // Modellerin dokulari: yuz bolgesi (8, 8, 8x8) tek renk. Domuz dokusunu yavru adiyla verir.
        class_310 mc = class_310.method_1551();
        // Zombie and pig get painted images. Cod gets only an id with no registered image, and
        // yuzTablosuVeAyiklama shows cod has no face entry.
        Map<String, class_2960> dokular = Map.of("minecraft:zombie", doku("zombie/zombie", ZOMBI_YUZU),
                "minecraft:pig", doku("pig/pig", DOMUZ_YUZU),
                "minecraft:cod", class_2960.method_60656(DOKU + "fish/cod.png"));
        // Pigs report the baby texture path, while only the adult pig image is painted, so the
        // radar must go from the baby path to the adult texture to show DOMUZ_YUZU.
        mc.method_1561().setTextureLookup(e -> e.getTypeId().equals("minecraft:pig")
                ? class_2960.method_60656(DOKU + "pig/pig_baby.png") : dokular.get(e.getTypeId()));
        // Through the mapping: zombie at (370, 70), creeper at (350, 60), villager at (365, 50),
        // cow at (355, 80) and player at (375, 80), which are the points checked in
        // radarTakimIzgara.
        oturum.calistir("tick 22", "entity zombie 10.5 66 5.5", "entity creeper -9.5 66 -4.5",
                "entity villager 5.5 66 -14.5", "entity cow -4.5 66 15.5", "entity player 15.5 66 15.5", "tick 2");
    }

    private static class_2960 doku(String yol, int renk) {
        class_1011 img = new class_1011(64, 64, true);
        // Only the 8..15 square is painted, and 0xFF000000 makes it opaque; the rest of the 64x64
        // image is left as created.
        for (int y = 8; y < 16; y++) for (int x = 8; x < 16; x++) img.method_61941(x, y, 0xFF000000 | renk);
        class_2960 id = class_2960.method_60656(DOKU + yol + ".png");
        // Registers the image under the same id the lookup returns, so the radar finds the painted
        // pixels.
        class_310.method_1551().method_1531().method_4616(id, new class_1043(() -> yol, img));
        return id;
    }

    @AfterAll
    static void bitir() {
        oturum.cik();
    }

    @Test
    void radarTakimIzgara() {
        Ayarlar a = MaymunyaMap.durum().ayar;
        BufferedImage k = kare(oturum, "radar");
        assertTrue(var(k, 370, 70, 2, ZOMBI_YUZU));          // zombi: yuzu, ustune ortali
        // The creeper's red must be absent within 4 pixels of the zombie: the face stands in for
        // the square instead of sitting on top of one.
        assertFalse(var(k, 370, 70, 4, 0xFF4040));
        assertTrue(var(k, 350, 60, 1, 0xFF4040));           // creeper: yuzu bilinmiyor, kirmizi kare
        assertTrue(var(k, 375, 80, 1, 0x55FFFF));           // oyuncu
        assertFalse(var(k, 365, 50, 3, 0xFFD040));          // koylu ve hayvan varsayilanda kapali
        assertFalse(var(k, 355, 80, 3, 0x60E060));

        a.renkKorlugu = a.radarHayvan = a.radarKoylu = true;
        try {
            k = kare(oturum, "renkkoru");
            assertTrue(var(k, 350, 60, 1, 0xD55E00));       // dusman arti bicimi: koseler bos
            // (353, 63) is 3 pixels right of and below the creeper; it must be neither the cross
            // colour nor black.
            assertNotEquals(0xD55E00, rgb(k, 353, 63));
            assertNotEquals(0, rgb(k, 353, 63));
            assertTrue(var(k, 355, 80, 1, 0x009E73));       // hayvan kucuk kare
            assertTrue(var(k, 365, 50, 1, 0xF0E442));
            assertTrue(var(k, 375, 80, 1, 0x56B4E9));
            assertTrue(var(k, 370, 70, 2, ZOMBI_YUZU));
        } finally {
            a.renkKorlugu = a.radarHayvan = a.radarKoylu = false;
        }

        // Sunucu dusman radarini kapatir.
        oturum.calistir("payload {\"izin\":{\"radar-dusman\":false}}", "tick");
        k = kare(oturum, "izinsiz");
        assertFalse(var(k, 370, 70, 3, ZOMBI_YUZU) || var(k, 350, 60, 3, 0xFF4040));
        assertTrue(var(k, 375, 80, 1, 0x55FFFF));
        oturum.calistir("payload {\"izin\":{}}", "tick");

        // Izgara yalniz buyuk haritada.
        BufferedImage kucuk = kare(oturum, "izgarasiz");
        oturum.calistir("key J", "tick");
        BufferedImage buyuk = kare(oturum, "izgarasiz-j");
        a.izgara = true;
        try {
            BufferedImage j = kare(oturum, "izgara-j");
            // On the big map, the grid changes more than 100 pixels inside (64, 36)-(362, 204).
            assertTrue(farkli(buyuk, j, 64, 36, 362, 204) > 100);
            oturum.calistir("key J", "tick");
            // Back on the small map, no pixel of (299, 4)-(424, 128), which covers the small map
            // box, changes.
            assertEquals(0, farkli(kucuk, kare(oturum, "izgara"), 299, 4, 424, 128));
        } finally {
            a.izgara = false;
        }

        // Takim arkadasi: kucuk haritada yesil kare, adi yalniz buyuk haritada.
        oturum.calistir("payload {\"olay\":\"takim\",\"oyuncular\":[{\"ad\":\"Ali\",\"x\":-20,\"y\":66,\"z\":10}]}", "tick");
        // Ali at (-20, 10) maps to (340, 75).
        assertTrue(var(kare(oturum, "takim"), 340, 75, 1, 0x55FF55));
        // The name is shown with Ali's y value of 66 from the payload, but only once the big map
        // is open.
        assertFalse(class_332.lastDrawnText().contains("Ali (66)"));
        oturum.calistir("key J", "tick");
        kare(oturum, "takim-j");
        assertTrue(class_332.lastDrawnText().contains("Ali (66)"));
        // Leaves the small map showing for whatever runs next in this session.
        oturum.calistir("key J", "tick");
    }

    /**
     * Counts pixels whose full ARGB value differs in the half-open area [x0, x1) by [y0, y1).
     */
    private static int farkli(BufferedImage a, BufferedImage b, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
        return n;
    }

    @Test
    void yuzTablosuVeAyiklama() {
        assertEquals(new CanliSimgeleri.Yuz(8, 8, 8, 8, 64, 64), CanliSimgeleri.yuz(DOKU + "zombie/zombie.png"));
        assertEquals(new CanliSimgeleri.Yuz(4, 4, 6, 6, 64, 32), CanliSimgeleri.yuz(DOKU + "wolf/wolf_baby.png"));
        assertEquals(new CanliSimgeleri.Yuz(8, 8, 8, 10, 64, 64), CanliSimgeleri.yuz(DOKU + "villager/villager.png"));
        assertEquals(new CanliSimgeleri.Yuz(8, 8, 8, 8, 64, 32), CanliSimgeleri.yuz(DOKU + "blaze.png"));
        // Paths missing from the table give null; the creeper test above shows such an entity
        // falls back to a square.
        assertNull(CanliSimgeleri.yuz(DOKU + "fish/cod.png"));
        assertNull(CanliSimgeleri.yuz(DOKU + "creeper/creeper_armor.png"));

        class_310 mc = class_310.method_1551();
        Ayarlar a = MaymunyaMap.durum().ayar;
        // Entities are placed directly: tamed wolf at (339, 44), wild wolf at (385, 65), invisible
        // player at (334, 85); the pig lands at (344, 49) and the cod at (380, 45).
        class_1321 evcil = (class_1321) class_1297.create("wolf"), yabani = (class_1321) class_1297.create("wolf");
        evcil.setTamed(true);
        class_1297 gorunmez = class_1297.create("player");
        gorunmez.setInvisible(true);
        evcil.teleport(-20.5, 66, -20.5);
        yabani.teleport(25.5, 66, 0.5);
        gorunmez.teleport(-25.5, 66, 20.5);
        for (class_1297 e : new class_1297[] {evcil, yabani, gorunmez}) mc.field_1687.addEntity(e);
        oturum.calistir("entity pig -15.5 66 -15.5", "entity cod 20.5 66 -20.5", "tick");
        a.radarHayvan = true;
        try {
            BufferedImage k = kare(oturum, "ayiklama");
            assertTrue(var(k, 344, 49, 2, DOMUZ_YUZU));      // yavru dokusu yerine yetiskininki
            assertTrue(var(k, 380, 45, 1, 0x60E060));        // modeli var, yuzu tabloda yok: kare
            assertTrue(var(k, 385, 65, 1, 0x60E060));
            assertFalse(var(k, 339, 44, 3, 0x60E060));       // evcil kurt gosterilmez
            assertFalse(var(k, 334, 85, 3, 0x55FFFF));       // gorunmez oyuncu

            // The map is marked as drawn for another dimension, and KucukHarita is rendered
            // straight into a fresh context: the centre keeps the white player mark, but no radar
            // marker appears.
            HaritaCizici.cizilenBoyut = "minecraft:the_nether";   // baska boyutun haritasinda radar yok
            class_332 g = mc.newDrawContext();
            new KucukHarita().render(g, class_9779.fixed(1f));
            assertEquals(0xFFFFFF, rgb(g.getImage(), 361, 66));
            assertFalse(var(g.getImage(), 375, 80, 3, 0x55FFFF) || var(g.getImage(), 370, 70, 3, ZOMBI_YUZU));
        } finally {
            // Both values are put back so the shared state matches the other test's expectations.
            HaritaCizici.cizilenBoyut = null;
            a.radarHayvan = false;
        }
    }
}
