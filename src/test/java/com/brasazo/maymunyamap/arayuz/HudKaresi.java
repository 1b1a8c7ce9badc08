/*
 * Frame helpers shared by the HUD tests. kare asks the host to write a PNG into the session folder
 * and reads it back. rgb and var compare pixels with the alpha byte removed. ayarlar seeds the
 * settings file, and it must run before the Oturum is created.
 */
package com.brasazo.maymunyamap.arayuz;

import host.Oturum;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** HUD testlerinin kare yardimcisi: host'un cizdigi kareyi okur, bir rengi arar. Ekran 427x240. */
final class HudKaresi {

    /** Host'un gok rengi (karenin zemini). */
    static final int GOK = 0x78A7FF;

    private HudKaresi() {}

    /** Host bir kare cizer ({@code frame ad.png}); okunan resim. */
    static BufferedImage kare(Oturum o, String ad) {
        // Each call overwrites the file of the same name, so reusing a name replaces the earlier
        // frame on disk.
        o.calistir("frame " + ad + ".png");
        try {
            return ImageIO.read(Files.newInputStream(o.klasor.resolve(ad + ".png")));
        } catch (IOException e) {
            // Rethrown unchecked so tests can call kare without declaring IOException.
            throw new UncheckedIOException(e);
        }
    }

    static int rgb(BufferedImage k, int x, int y) {
        // The mask drops the alpha byte, so results compare directly with 0xRRGGBB constants like
        // GOK.
        return k.getRGB(x, y) & 0xFFFFFF;
    }

    /** (x, y) cevresindeki (2r+1) kenarli karede bu renk var mi. */
    static boolean var(BufferedImage k, int x, int y, int r, int renk) {
        // Scans rows y-r..y+r and columns x-r..x+r, 25 pixels for r = 2, and returns at the first
        // match; there is no bounds check, so the square must stay inside the frame.
        for (int j = y - r; j <= y + r; j++)
            for (int i = x - r; i <= x + r; i++)
                if (rgb(k, i, j) == renk) return true;
        return false;
    }

    /** Bir oyun klasorune baslangic ayarlarini yazar (Durum onlari acilista okur). */
    static void ayarlar(Path klasor, String json) throws IOException {
        // Creates the folder first so writeString has a parent to write into.
        Files.createDirectories(klasor.resolve("maymunyamap"));
        Files.writeString(klasor.resolve("maymunyamap/ayarlar.json"), json);
    }
}
