/** Stand-in for Minecraft's Language (class_2477): en_us translations from every assets/<ns>/lang/en_us.json on the classpath. */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's Language (class_2477): the en_us translations of every
 * {@code assets/<namespace>/lang/en_us.json} found on the classpath.
 */
public final class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations;

    private class_2477(Map<String, String> translations) {
        this.translations = translations;
    }

    /** getInstance(): loads the language files on first use. */
    public static synchronized class_2477 method_10517() {
        // This is loaded once and kept for the whole run, from en_us files on the classpath only.
        // The game's instance follows the chosen language and resource packs, and is replaced when
        // resources reload.
        if (instance == null) instance = new class_2477(load());
        return instance;
    }

    /** hasTranslation(key). */
    public boolean method_4678(String key) {
        return translations.containsKey(key);
    }

    /** The translation, or the key itself when missing (as the game shows it). */
    public String get(String key) {
        return translations.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = class_2477.class.getClassLoader();
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                try {
                    if ("file".equals(root.getProtocol())) {
                        try (Stream<Path> ns = Files.list(Path.of(root.toURI()))) {
                            for (Path p : ns.toList()) {
                                Path f = p.resolve("lang").resolve("en_us.json");
                                if (Files.isRegularFile(f)) {
                                    try (InputStream in = Files.newInputStream(f)) { read(in, map); }
                                }
                            }
                        }
                    } else if ("jar".equals(root.getProtocol())) {
                        JarURLConnection c = (JarURLConnection) root.openConnection();
                        c.setUseCaches(false);
                        try (JarFile jar = c.getJarFile()) {
                            for (var e : jar.stream().toList()) {
                                String n = e.getName();
                                if (n.startsWith("assets/") && n.endsWith("/lang/en_us.json")
                                        && n.chars().filter(ch -> ch == '/').count() == 3) {
                                    try (InputStream in = jar.getInputStream(e)) { read(in, map); }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    System.err.println("[lang] could not read " + root + ": " + e);
                }
            }
        } catch (IOException e) {
            System.err.println("[lang] " + e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
