/*
 * Checks what the map scanner stores in HaritaDeposu for a hand-built 16x16 chunk. For the surface
 * layer it checks height, the water flag, colour, biome and sky light of each column; for the cave
 * layer it checks the floor found inside a depth slice. Each test builds its world with dunyaKur
 * and then pumps the client with tikla until the column it needs has been written.
 * MaymunyaMap.durum() and the temporary game folder are static, so the mod starts only once and
 * both tests share its state.
 */
package com.brasazo.maymunyamap.harita;

import static org.junit.jupiter.api.Assertions.*;

import com.brasazo.maymunyamap.Ayarlar;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TarayiciTest {

    @TempDir
    static Path oyunKlasoru;

    /** Cimen, 3 derin gol, cam ve bir magara; oyuncu ortada. */
    private static class_310 dunyaKur(int oyuncuY) {
        // Only the first test to run creates the client and starts the mod. The second reuses that
        // state, which is why each test sets the layer on durum().ayar after the world is built.
        if (MaymunyaMap.durum() == null) {
            FabricLoader.getInstance().setGameDir(oyunKlasoru);
            new class_310();
            new MaymunyaMap().onInitializeClient();
        }
        class_310 mc = class_310.method_1551();
        class_638 w = new class_638("overworld", 42L);
        // Solid ground ends at y 64 across the whole chunk. That is the height the surface test
        // expects for an ordinary column such as (1, 1).
        w.fill(0, -64, 0, 15, 59, 15, class_2246.STONE);
        w.fill(0, 60, 0, 15, 63, 15, class_2246.DIRT);
        w.fill(0, 64, 0, 15, 64, 15, class_2246.field_10219);
        w.fill(4, 62, 4, 6, 64, 6, class_2246.field_10382);     // su: 62..64
        w.setBlock(10, 65, 10, class_2246.field_10033);         // cimen ustunde cam
        w.fill(8, 40, 8, 12, 43, 12, class_2246.field_10124);    // magara: 40..43 bos, taban 39
        w.fillBiome(0, 0, 15, 15, class_1959.PLAINS);
        mc.field_1687 = w;
        class_746 oy = new class_746("Oyuncu");
        // The player's Y decides which depth slice the cave layer scans; the cave test expects
        // slice 2 for y 41.
        oy.teleport(8, oyuncuY, 8);
        mc.field_1724 = oy;
        class_634 ag = new class_634();
        mc.setNetworkHandler(ag);
        oy.field_3944 = ag;
        mc.setCurrentServerEntry(new class_642("Sunucu", "localhost"));
        mc.field_1690.setViewDistance(1);
        // The chunk load is signalled before JOIN, so the chunk has already been announced when
        // the mod handles the join.
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(w, w.createChunk(0, 0));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(ag, new PacketSender() {}, mc);
        return mc;
    }

    /** Sutun (x, z) yazilana dek tiklar (en cok ~10 sn). */
    private static HaritaDeposu tikla(class_310 mc, int x, int z) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            mc.runTasks();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            HaritaDeposu depo = MaymunyaMap.durum().depo;
            // At least 20 rounds always run. After that the loop stops as soon as (x, z) holds a
            // height other than Kopya.YOK. After 1000 rounds of about 10 ms it returns the store
            // anyway and leaves the failure to the assertions.
            if (i >= 20 && depo != null && depo.yukseklik(x, z) != HaritaDeposu.Kopya.YOK) return depo;
            Thread.sleep(10);
        }
        return MaymunyaMap.durum().depo;
    }

    @Test
    void yuzeyTaramasiYukseklikSuVeRenkYazar() throws Exception {
        class_310 mc = dunyaKur(65);
        MaymunyaMap.durum().ayar.katman = Ayarlar.Katman.YUZEY;
        HaritaDeposu depo = tikla(mc, 10, 10);
        int[] renk = depo.kopya(0, 0).renk();

        assertEquals(64, depo.yukseklik(1, 1));
        assertEquals(0, renk[1 * 512 + 1] & HaritaDeposu.Kopya.SU);
        // Duz cimen: kuzeyi ayni yukseklikte, orta kademe; biyomla boyanmis yesil.
        int cimen = renk[8 * 512 + 1] & 0xFFFFFF;
        assertTrue((cimen >> 8 & 0xFF) > (cimen >> 16 & 0xFF) && (cimen >> 8 & 0xFF) > (cimen & 0xFF));

        // Water fills y 62..64 over x and z 4..6, so its top is at the same height as the grass,
        // and only the SU bit tells that column apart.
        assertEquals(64, depo.yukseklik(5, 5));
        assertNotEquals(0, renk[5 * 512 + 5] & HaritaDeposu.Kopya.SU);
        int su = renk[5 * 512 + 5] & 0xFFFFFF;
        assertTrue((su & 0xFF) > (su >> 16 & 0xFF), "su mavi");

        // Cam gorunur yukseklikte kalir, rengi alttaki cimenle karisir.
        assertEquals(65, depo.yukseklik(10, 10));
        assertNotEquals(cimen, renk[10 * 512 + 10] & 0xFFFFFF);
        assertEquals("minecraft:plains", depo.biyom(1, 1));
        // Gunduz cimen gok isigi tam (15 -> 14 olarak saklanir).
        assertEquals(7, renk[1 * 512 + 1] >>> 25 & 7);

        MaymunyaMap.durum().depo.hepsiniKaydet();
        Path katman = oyunKlasoru.resolve("maymunyamap/localhost/minecraft_overworld/yuzey");
        // Saving may finish after hepsiniKaydet returns, so the test checks up to 100 times, 20 ms
        // apart, before asserting that the region file exists.
        for (int i = 0; i < 100 && !Files.exists(katman.resolve("r3.0.0.bin")); i++) Thread.sleep(20);
        assertTrue(Files.exists(katman.resolve("r3.0.0.bin")));
    }

    @Test
    void magaraDilimiZeminiYazarBosSutunuAtlar() throws Exception {
        class_310 mc = dunyaKur(41);
        MaymunyaMap.durum().ayar.katman = Ayarlar.Katman.MAGARA;
        // It waits on (10, 10), the cave column, because (1, 1) is solid stone in the slice and
        // must stay unwritten.
        HaritaDeposu depo = tikla(mc, 10, 10);
        assertEquals(2, MaymunyaMap.durum().dilim);
        // Dilim 2: 32..47; magara tabani 39, dolu tas sutunu yazilmaz.
        assertEquals(39, depo.yukseklik(10, 10));
        assertEquals(HaritaDeposu.Kopya.YOK, depo.yukseklik(1, 1));
    }
}
