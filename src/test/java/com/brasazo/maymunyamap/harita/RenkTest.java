/*
 * Exercises Renk's colour rules fetched from the API. kum asks Renk.harita for sand's map colour
 * at a fixed world and position, and istek resets the private sonIstek clock by reflection, then
 * calls sunucudanYenile until the n-th request is recorded. The steps run in order, 200, 304,
 * cut-off body and new body, each relying on the ETag and rules left by the one before.
 */
package com.brasazo.maymunyamap.harita;

import static com.brasazo.maymunyamap.WebApiOrtami.API;
import static com.brasazo.maymunyamap.WebApiOrtami.bekle;
import static com.brasazo.maymunyamap.WebApiOrtami.payVer;
import static com.brasazo.maymunyamap.WebApiOrtami.yaz;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasazo.maymunyamap.WebApiOrtami;

import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import webapi.WebApi;

/** The colour rule fetch against the web API stand-in: 200, 304 and a broken body. */
@ExtendWith(WebApiOrtami.class)
class RenkTest {
    static { WebApiOrtami.hazirla(); } // before any mod class loads: their addresses are static finals

    private static final class_2680 KUM = class_2246.SAND.method_9564();
    private static final class_638 DUNYA = new class_638("overworld", 0);
    private static final class_2338 YER = new class_2338(0, 64, 0);

    private static int kum() { return Renk.harita(KUM, DUNYA, YER); }

    /** Lets the mod's ten-minute wait pass (its clock is private) and asks until the n-th request is sent. */
    private static void istek(int n) throws ReflectiveOperationException {
        // Read by name, so renaming sonIstek breaks this helper; setting it to 0 makes the last
        // request look long past.
        var sonIstek = Renk.class.getDeclaredField("sonIstek");
        sonIstek.setAccessible(true);
        bekle("request " + n, () -> {
            if (API.requests("renkler") >= n) return true; // checked first: at most one request per call
            try {
                sonIstek.setLong(null, 0);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Renk.sunucudanYenile();
            return false;
        });
    }

    private static WebApi.Hit hit(int i) { return API.hits("renkler").get(i); }

    @Test
    void rulesFetchedWithEtagAndKeptOn304AndBrokenBody() throws ReflectiveOperationException {
        int yerlesik = kum();
        // With no rules loaded, sand shows its built-in colour and gravel is not skipped.
        assertEquals(class_2246.SAND.method_26403().field_16011, yerlesik, "before any answer: the block's map colour");
        assertFalse(Renk.atlanir(class_2246.GRAVEL.method_9564(), DUNYA, YER));
        String kurallar = """
            {"bloklar":{"minecraft:sand":16711680},
             "biyom":{"cimen":{"minecraft:plains":5635925}},
             "gorunmez":["minecraft:gravel"],"karisim":5}""";

        // 200: the served rule is what the scanner's colour lookup gives
        yaz("renkler", kurallar);
        istek(1);
        // 16711680 is 0xFF0000, the sand colour from the served bloklar table.
        bekle("rules published", () -> kum() == 0xFF0000);
        assertEquals(new WebApi.Hit(null, 200, hit(0).etag()), hit(0));
        assertEquals(5, Renk.kurallar().karisim());
        assertEquals(Map.of("minecraft:plains", 5635925), Renk.kurallar().cimen());
        // Gravel is now skipped because the gorunmez list names it.
        assertTrue(Renk.atlanir(class_2246.GRAVEL.method_9564(), DUNYA, YER));

        // 304: sent with the kept ETag, the rules stay
        istek(2);
        payVer();
        assertEquals(new WebApi.Hit(hit(0).etag(), 304, hit(0).etag()), hit(1));
        assertEquals(0xFF0000, kum());

        // A cut-off body: rules stay and its ETag is not kept
        yaz("renkler", kurallar.substring(0, 40));
        istek(3);
        payVer();
        assertEquals(200, hit(2).status());
        assertEquals(0xFF0000, kum());
        assertEquals(5, Renk.kurallar().karisim());

        // 65280 is 0x00FF00, which kum must return once the new rules are published.
        yaz("renkler", kurallar.replace("16711680", "65280"));
        istek(4);
        bekle("new rules published", () -> kum() == 0x00FF00);
        // The fourth request carries the first ETag, since the cut-off body's ETag was not kept.
        assertEquals(hit(0).etag(), hit(3).ifNoneMatch());
    }
}
