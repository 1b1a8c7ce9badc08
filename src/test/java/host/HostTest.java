/*
 * Runs Host.main once on a small script with standard output captured, then checks the printed log
 * lines and the files left in the game folder. The expected results are a waypoint from key B, the
 * settings screen from key O with its saved frame, and chat buttons for coordinates. The run must
 * also show an error for an incomplete client command, the marker for an unknown line, and at
 * least one saved surface region file.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs a short script through the start (Host.main) and checks what it printed and left in the game folder. */
class HostTest {
    @Test
    void shortScript(@TempDir Path dir) throws Exception {
        Path script = Files.writeString(dir.resolve("script.txt"), String.join("\n",
                "tick 20", "key B", "tick", "key O", "tick", "frame settings.png", "key Escape",
                "chat <Ali> meet at 10 64 -20", "command maymunyamap", "no such line", ""));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped only for the Host.main call and restored in finally, so later
        // output goes back to the console even if the run throws.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            Host.main(new String[] {"--dir", dir.resolve("game").toString(), script.toString()});
        } finally {
            System.setOut(old);
        }
        String out = bytes.toString(StandardCharsets.UTF_8).replace("\r", "");
        // The captured log is echoed to the real console so that a failing run can still be read.
        old.print(out);
        assertTrue(out.contains("[overlay] Nokta eklendi: Nokta 1"), "B adds a waypoint");
        assertTrue(out.contains("[screen] AyarEkrani\n[frame] settings.png\n[screen] none"), "O opens the settings");
        assertTrue(out.contains("[chat] ◆ [Nokta ekle] [Haritada göster]"), "coordinates in chat get buttons");
        assertTrue(out.contains("[command] /maymunyamap\n[chat] "), "an incomplete client command shows an error");
        assertTrue(out.contains("[host] ?? no such line"));
        assertTrue(Files.size(dir.resolve("game/settings.png")) > 0);
        try (Stream<Path> s = Files.list(dir.resolve("game/maymunyamap/localhost/minecraft_overworld/yuzey"))) {
            assertTrue(s.anyMatch(p -> p.getFileName().toString().matches("r3\\.-?\\d+\\.-?\\d+\\.bin")), "regions saved");
        }
    }
}
