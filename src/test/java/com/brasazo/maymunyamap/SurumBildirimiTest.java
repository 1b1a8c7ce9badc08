/*
 * Checks the new-version notice by firing the join event directly and counting requests at the
 * test web API. WebApiOrtami.hazirla runs first, in the static initializer, so the API addresses
 * and the settings file with the notice turned off exist before any mod class loads. The served
 * surum.json maps game versions to mod versions, and notices are found by the text 9.9.9.
 */
package com.brasazo.maymunyamap;

import static com.brasazo.maymunyamap.WebApiOrtami.API;
import static com.brasazo.maymunyamap.WebApiOrtami.MC;
import static com.brasazo.maymunyamap.WebApiOrtami.bekle;
import static com.brasazo.maymunyamap.WebApiOrtami.payVer;
import static com.brasazo.maymunyamap.WebApiOrtami.yaz;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_634;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The new-version notice on joining, against the web API stand-in's surum.json. */
@ExtendWith(WebApiOrtami.class)
class SurumBildirimiTest {
    static { WebApiOrtami.hazirla(); } // its settings file has surumBildirimi false

    private static void katil() {
        // Fires the play-ready join callbacks with a fresh handler and an empty sender.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender() {}, MC);
    }

    private static List<String> bildirimler() {
        return MC.getMessages().stream().map(m -> m.text().getString()).filter(s -> s.contains("9.9.9")).toList();
    }

    @Test
    void noticeOnceForNewerVersionAndNoRequestWhenTurnedOff() {
        yaz("surum", "{\"1.21.9\": \"8.0.0\", \"1.21.10\": \"9.9.9\"}");

        // Turned off in ayarlar.json: joining asks nothing
        assertFalse(MaymunyaMap.durum().ayar.surumBildirimi);
        katil();
        // No request is expected, so there is nothing to wait for; payVer just gives a late answer
        // time to show up.
        payVer();
        assertEquals(0, API.requests("surum"));

        // Turned on: one request, one chat line for this game version's entry
        MaymunyaMap.durum().ayar.surumBildirimi = true;
        katil();
        // The notice arrives through queued client tasks, so bekle polls while running them.
        bekle("the notice", () -> !bildirimler().isEmpty());
        assertEquals(1, API.requests("surum"));
        assertEquals(1, bildirimler().size());
        // The last message must be a chat line, not an overlay.
        assertFalse(MC.getMessages().get(MC.getMessages().size() - 1).overlay());

        // Joining again in the same session asks no more
        katil();
        // A third join in the same session still leaves the count at one request.
        payVer();
        assertEquals(1, API.requests("surum"));
        assertEquals(1, bildirimler().size());
    }
}
