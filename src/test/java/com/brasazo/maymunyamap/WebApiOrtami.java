/*
 * The static block starts the test web API, points each mod address property at it, and sets a
 * temporary game folder holding a settings file. It then builds a client with a player and
 * initialises the mod, in that order. Tests write JSON files into KLASOR with yaz, then wait with
 * bekle or payVer while the client's queued tasks run.
 */
package com.brasazo.maymunyamap;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_746;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import webapi.WebApi;

/**
 * One web API stand-in and one started mod per JVM, shared by the web API tests. The three addresses are
 * static finals of the mod, so {@link #hazirla()} must run before any mod class is touched. The settings
 * file turns the version notice off, as SurumBildirimiTest needs it at start-up. As an extension
 * (@ExtendWith) it stops the stand-in when the whole run ends, so its thread does not keep the JVM alive.
 */
public final class WebApiOrtami implements BeforeAllCallback {
    public static final Path KLASOR;
    public static final WebApi API;
    public static final class_310 MC;

    static {
        try {
            KLASOR = Files.createTempDirectory("webapi");
            API = WebApi.start(KLASOR, 0);
            // These system properties are set before any mod class loads, so the mod's static
            // finals read these addresses.
            for (String ad : WebApi.NAMES) System.setProperty("maymunyamap." + ad, API.url(ad));
            Path oyun = Files.createTempDirectory("oyun");
            // The game folder must be set before the mod initialises, so its settings come from
            // this folder.
            FabricLoader.getInstance().setGameDir(oyun);
            Files.createDirectories(oyun.resolve("maymunyamap"));
            Files.writeString(oyun.resolve("maymunyamap/ayarlar.json"), "{\"surumBildirimi\": false}");
            // Loads the JDK's HTTP client once (an uncounted 404), so the 300 ms of payVer covers a request.
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(API.url(""))).build(),
                    HttpResponse.BodyHandlers.discarding());
        } catch (IOException | InterruptedException e) {
            // A failure here fails class initialisation, so every test that uses this class
            // errors.
            throw new IllegalStateException(e);
        }
        MC = new class_310();
        MC.field_1724 = new class_746("Oyuncu");
        // The mod is initialised last, once the properties, folder and client exist.
        new MaymunyaMap().onInitializeClient();
    }

    @Override
    public void beforeAll(ExtensionContext baglam) {
        // An AutoCloseable kept in the root store is closed after the last test class.
        baglam.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).getOrComputeIfAbsent(WebApi.class, k -> API);
    }

    /** Runs the set-up above once (call it from a static initializer that comes first in the test class). */
    public static void hazirla() {}

    /** Serves this text as {name}.json from now on. */
    public static void yaz(String ad, String json) {
        try {
            // Overwrites any earlier file of the same name.
            Files.writeString(KLASOR.resolve(ad + ".json"), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits up to 5 s for the condition, running the client's queued tasks meanwhile. */
    public static void bekle(String ne, BooleanSupplier kosul) {
        long son = System.currentTimeMillis() + 5000;
        while (true) {
            MC.runTasks();
            if (kosul.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that turns true at the
            // last moment still passes.
            if (System.currentTimeMillis() > son) fail("5 s passed without: " + ne);
            uyu(10);
        }
    }

    /** Gives an answer that should change nothing the time to be handled, then runs the queued tasks. */
    public static void payVer() {
        // Waits 300 ms for an answer that must not change anything, then runs the tasks queued in
        // the meantime.
        uyu(300);
        MC.runTasks();
    }

    private static void uyu(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
