/*
 * Runs a Host in one game folder for a test and returns what was printed during each batch of
 * script lines. The constructor replaces System.out with a stream that copies every byte to both
 * the previous stream and the static buffer YAZILAN, then starts the Host. calistir empties that
 * buffer, runs its lines in order and returns the buffer as text.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Testlerin oyunu: baslangictaki Host'u bir oyun klasorunde acar, betik satirlarini calistirir ve
 * bu satirlar sirasinda yazilanlari verir. Test sinifi basina bir JVM oldugundan, sinif basina bir oturum.
 */
public final class Oturum {

    private static final ByteArrayOutputStream YAZILAN = new ByteArrayOutputStream();
    private final Host host;
    public final Path klasor;

    public Oturum(Path klasor) throws IOException {
        this(klasor, "localhost");
    }

    /** Sunucu adresi verilen oturum (ornegin "maymunya" iceren bir ag adresi). */
    public Oturum(Path klasor, String adres) throws IOException {
        PrintStream eski = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { eski.write(b); YAZILAN.write(b); }
            @Override public void write(byte[] b, int o, int n) { eski.write(b, o, n); YAZILAN.write(b, o, n); }
        }, true, StandardCharsets.UTF_8));
        this.klasor = klasor;
        host = new Host(klasor, adres);
    }

    /** Satirlari calistirir; onlar sirasinda yazilanlari dondurur. */
    public String calistir(String... satirlar) {
        YAZILAN.reset();
        for (String s : satirlar) host.run(s);
        // Carriage returns are removed so callers can compare against text separated by \n on any
        // platform.
        return YAZILAN.toString(StandardCharsets.UTF_8).replace("\r", "");
    }

    public void cik() {
        host.quit();
    }
}
