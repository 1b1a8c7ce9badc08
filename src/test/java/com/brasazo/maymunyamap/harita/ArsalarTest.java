/*
 * Exercises the plot fetch of MaymunyaMap.ARSALAR against WebApiOrtami's API. yaz sets the body
 * served under "arsalar", yuk delivers HaritaYuku payloads that switch the server or signal an
 * event, istek ticks until the n-th request arrives, and hit reads back a recorded request. The
 * single test runs in strict order, each step relying on the ETag and the published plots left by
 * the previous step.
 */
package com.brasazo.maymunyamap.harita;

import static com.brasazo.maymunyamap.WebApiOrtami.API;
import static com.brasazo.maymunyamap.WebApiOrtami.bekle;
import static com.brasazo.maymunyamap.WebApiOrtami.payVer;
import static com.brasazo.maymunyamap.WebApiOrtami.yaz;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brasazo.maymunyamap.HaritaYuku;
import com.brasazo.maymunyamap.MaymunyaMap;
import com.brasazo.maymunyamap.WebApiOrtami;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import webapi.WebApi;

/** The plot fetch (job 12) against the web API stand-in: 200, 304 and a broken body, as the program drives it. */
@ExtendWith(WebApiOrtami.class)
class ArsalarTest {
    static { WebApiOrtami.hazirla(); } // before any mod class loads: their addresses are static finals

    private static final Arsalar A = MaymunyaMap.ARSALAR;

    /**
     * Delivered through ClientPlayNetworking as a payload of type HaritaYuku.TUR.
     */
    private static void yuk(String json) { ClientPlayNetworking.deliver(HaritaYuku.TUR, new HaritaYuku(json)); }

    /** Ticks until the n-th request has reached the server (checked first, so no tick sends one more). */
    private static void istek(int n) {
        bekle("request " + n, () -> {
            if (API.requests("arsalar") >= n) return true;
            A.tik();
            return false;
        });
    }

    private static WebApi.Hit hit(int i) { return API.hits("arsalar").get(i); }

    @Test
    void plotsFetchedThenAgainOnPayloadWithEtagKeptOn304AndBrokenBody() {
        yaz("arsalar", """
            {"klanlar":[{"ad":"Kuzey Kurtları","renk":3381759,"n":4,"uyeler":["OYUNCU"]},
                        {"ad":"Güney Şahinleri","renk":16733525,"n":2,"uyeler":["Mehmet"]}],
             "arsalar":[[0,-2,0],[1,-2,0],[2,1,1],[4,1,1]],
             "bolgeler":[{"ad":"Spawn","yaricap":4}]}""");
        // Set before any payload so the plots are looked up in the overworld.
        MaymunyaMap.durum().boyut = "minecraft:overworld";

        // 200: published through the lookups; the member name matches whatever its case
        yuk("{\"sunucu\":\"survival\"}");
        istek(1);
        // Each arsalar entry is [chunk x, chunk z, clan index]; block (8, -24) lies in chunk (0,
        // -2) because 8 >> 4 = 0 and -24 >> 4 = -2.
        bekle("plots published", () -> A.klanAdi(8, -24) != null);
        assertEquals(new WebApi.Hit(null, 200, hit(0).etag()), hit(0));
        // Block (16, -32) is chunk (1, -2), which is clan 0 with n 4; the star appears only on the
        // clan whose uyeler holds OYUNCU.
        assertEquals("Kuzey Kurtları · 4 chunk ★", A.klanBilgisi(16, -32));
        // Block (47, 16) is chunk (2, 1), which belongs to clan 1.
        assertEquals("Güney Şahinleri · 2 chunk", A.klanBilgisi(47, 16));
        assertNull(A.klanAdi(-1, -24), "block -1 is in chunk -1");
        // The search matches "şahin" inside "Şahinleri" and gives a block at the middle of the
        // clan's chunks: chunks 2 and 4 average to 3, and 3 * 16 + 8 = 56, while 1 * 16 + 8 = 24.
        assertArrayEquals(new Object[] {56, 24, "Güney Şahinleri"}, A.klanBul("şahin"));

        // Within the minute nothing is asked; outside survival the layer shows and asks nothing
        A.tik();
        yuk("{\"sunucu\":\"creative\"}");
        assertNull(A.klanAdi(8, -24));
        yuk("{\"olay\":\"arsa\"}");
        A.tik();
        payVer();
        // Neither the tick within the minute nor the event outside survival sent a request.
        assertEquals(1, API.requests("arsalar"));

        // Back in survival, {"olay":"arsa"} asks at once, with the kept ETag: 304
        yuk("{\"sunucu\":\"survival\"}");
        yuk("{\"olay\":\"arsa\"}");
        istek(2);
        payVer();
        // Hit fields are (If-None-Match sent, status, ETag returned): the kept ETag goes out and
        // the answer is 304, with the old plots still published.
        assertEquals(new WebApi.Hit(hit(0).etag(), 304, hit(0).etag()), hit(1));
        assertEquals("Kuzey Kurtları", A.klanAdi(8, -24));

        // A body missing "arsalar": nothing of it is published and its ETag is not kept
        yaz("arsalar", "{\"klanlar\":[{\"ad\":\"Bozuk\"}]}");
        yuk("{\"olay\":\"arsa\"}");
        istek(3);
        payVer();
        assertEquals(200, hit(2).status());
        // The answer is 200, but the old plots stay published.
        assertEquals("Kuzey Kurtları", A.klanAdi(8, -24));

        // The next request still carries the last good ETag, and new data replaces the old
        yaz("arsalar", "{\"klanlar\":[{\"ad\":\"Yeni\"}],\"arsalar\":[[5,5,0]]}");
        yuk("{\"olay\":\"arsa\"}");
        istek(4);
        bekle("new plots published", () -> "Yeni".equals(A.klanAdi(80, 80)));
        // The fourth request still carries the first ETag, not the broken body's.
        assertEquals(List.of(hit(0).etag(), 200), List.of(hit(3).ifNoneMatch(), hit(3).status()));
        // The old chunk is gone, so new data replaces the old rather than merging with it.
        assertNull(A.klanAdi(8, -24));
        assertArrayEquals(new Object[] {88, 88, "Yeni"}, A.klanBul("yeni"));
    }
}
