/** Stand-in for Fabric Loader: reads every fabric.mod.json on the classpath (id, name, version, entrypoints) and keeps the game folder. */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath().normalize();
    /** Mods by id, in classpath order; null until first needed. */
    private Map<String, Mod> mods;
    /** One instance per entrypoint class, as Fabric creates each entrypoint object once. */
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game folder (absolute). Defaults to the current directory. */
    public Path getGameDir() {
        return gameDir;
    }

    /** Host/test helper: sets the game folder (stored absolute and normalized). */
    public synchronized void setGameDir(Path dir) {
        this.gameDir = dir.toAbsolutePath().normalize();
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Only mods that have a fabric.mod.json resource are found. Fabric Loader also lists
        // built-in mods such as minecraft and java.
        return Optional.ofNullable(mods().get(id));
    }

    /**
     * Instantiates (once, then reuses) every entrypoint listed under {@code key} in every
     * fabric.mod.json, in classpath order, through its public no-argument constructor.
     * Entries are class names, or objects with a "value" class name.
     * A class that is not a {@code type} throws IllegalStateException, as does a failed construction.
     */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods().values()) {
            for (String className : mod.entrypoints.getOrDefault(key, List.of())) {
                Object o = instances.get(className);
                if (o == null) {
                    try {
                        Class<?> c = Class.forName(className, true, loader());
                        o = c.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException | LinkageError e) {
                        // Fabric Loader reports a failed entrypoint construction as an
                        // EntrypointException, while this stub throws IllegalStateException.
                        throw new IllegalStateException("Could not create entrypoint '" + key + "' "
                                + className + " of mod " + mod.id, e);
                    }
                    instances.put(className, o);
                }
                if (!type.isInstance(o))
                    throw new IllegalStateException("Entrypoint '" + key + "' " + className
                            + " of mod " + mod.id + " is not a " + type.getName());
                out.add(type.cast(o));
            }
        }
        return out;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : FabricLoader.class.getClassLoader();
    }

    private synchronized Map<String, Mod> mods() {
        if (mods == null) {
            Map<String, Mod> found = new LinkedHashMap<>();
            try {
                Enumeration<URL> urls = loader().getResources("fabric.mod.json");
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        Mod mod = Mod.read(JsonParser.parseReader(r).getAsJsonObject(), url);
                        found.putIfAbsent(mod.id, mod);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read fabric.mod.json", e);
            }
            mods = found;
        }
        return mods;
    }

    private record SimpleVersion(String getFriendlyString) implements Version {
        @Override public String toString() { return getFriendlyString; }
    }

    private record Meta(String getId, String getName, Version getVersion) implements ModMetadata {}

    private static final class Mod implements ModContainer {
        final String id;
        final ModMetadata meta;
        final Map<String, List<String>> entrypoints = new HashMap<>();

        private Mod(String id, ModMetadata meta) {
            this.id = id;
            this.meta = meta;
        }

        static Mod read(JsonObject json, URL from) {
            if (!json.has("id") || !json.has("version"))
                throw new IllegalStateException("fabric.mod.json without id or version: " + from);
            String id = json.get("id").getAsString();
            String name = json.has("name") ? json.get("name").getAsString() : id;
            Mod mod = new Mod(id, new Meta(id, name, new SimpleVersion(json.get("version").getAsString())));
            if (json.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                    List<String> classes = new ArrayList<>();
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        String v = item.isJsonObject() ? item.getAsJsonObject().get("value").getAsString()
                                : item.getAsString();
                        // Fabric Loader's default language adapter accepts Class::member
                        // references to static fields and methods, but this stub rejects them and
                        // allows only class names.
                        if (v.contains("::"))
                            throw new IllegalStateException("Method/field entrypoints are not supported: " + v);
                        classes.add(v);
                    }
                    mod.entrypoints.put(e.getKey(), classes);
                }
            }
            return mod;
        }

        @Override
        public ModMetadata getMetadata() {
            return meta;
        }
    }
}
