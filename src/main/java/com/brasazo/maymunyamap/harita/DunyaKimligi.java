package com.brasazo.maymunyamap.harita;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasazo.maymunyamap.MaymunyaMap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_4543;
import net.minecraft.class_638;

/**
 * Her harita klasorune dunyanin tohumunu (ve varsa sinirini) iceren bir "dunya.json" yazar;
 * klasorun hangi dunyaya ait oldugu bu tohumla denetlenir.
 *
 * <p>Tohum, {@link class_4543} sinifinin static olmayan ilk long alanindan yansima ile okunur.
 * Okunamazsa tohum null olur.
 */
public final class DunyaKimligi {

    private DunyaKimligi() {}

    private static Field tohumAlani;
    private static boolean arandi;

    /** Dunyanin tohumu; bulunamazsa null. */
    public static Long tohum(class_638 world) {
        if (world == null) return null;
        // The search runs only once. The flag is set before searching, so if no field is found it
        // is not searched again, and every later call returns null.
        if (!arandi) {
            arandi = true;
            for (Field f : class_4543.class.getDeclaredFields()) {
                if (f.getType() == long.class && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        tohumAlani = f;
                        break;
                    } catch (RuntimeException e) {
                        MaymunyaMap.gunluk("Dunya tohumu okunamiyor", e);
                        // A field that cannot be made accessible ends the search: no later long
                        // field is tried.
                        break;
                    }
                }
            }
        }
        if (tohumAlani == null) return null;
        try {
            // A read failure gives null rather than an error, and callers get the same null as
            // when no field exists.
            return tohumAlani.getLong(world.method_22385());
        } catch (IllegalAccessException | RuntimeException e) {
            return null;
        }
    }

    private static Path dosya(String anahtar, String boyut) {
        return HaritaDeposu.kok().resolve(HaritaDeposu.temiz(anahtar))
                              .resolve(HaritaDeposu.temiz(boyut)).resolve("dunya.json");
    }

    public static JsonObject oku(String anahtar, String boyut) {
        var p = dosya(anahtar, boyut);
        try {
            return Files.isRegularFile(p)
                    ? JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject()
                    : null;
        } catch (IOException | RuntimeException e) {
            // Unreadable or non-object JSON is treated like a missing file, so uygun writes over
            // it.
            return null;
        }
    }

    /**
     * Bu tohum bu klasore uyuyor mu? Mevcut dunya.json farkli bir tohum iceriyorsa false doner.
     * Dosya yoksa ya da sinir degistiyse tohum (ve varsa sinir) yazilir.
     */
    public static boolean uygun(String anahtar, String boyut, long tohum, JsonObject sinir) {
        var mevcut = oku(anahtar, boyut);
        // A file without a "tohum" key counts as matching any seed.
        if (mevcut != null && mevcut.has("tohum") && mevcut.get("tohum").getAsLong() != tohum) {
            return false; // yanlis dunya
        }
        // The file is rewritten only when it is missing, or when a non-null sinir differs from the
        // stored one. A null sinir never removes a stored one. A failed write is only logged, and
        // the method still returns true.
        if (mevcut == null || (sinir != null && !sinir.equals(mevcut.get("sinir")))) {
            var o = new JsonObject();
            o.addProperty("tohum", tohum);
            if (sinir != null) o.add("sinir", sinir);
            try {
                var p = dosya(anahtar, boyut);
                Files.createDirectories(p.getParent());
                Files.writeString(p, o.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                MaymunyaMap.gunluk("dunya.json yazilamadi", e);
            }
        }
        return true;
    }
}
