/*
 * Checks CizimDeposu.iceAl: a top-level "katman" overrides each shape's layer, and a non-text
 * layer field makes it return -1 and add nothing, leaving the one shape added earlier.
 */
package com.brasazo.maymunyamap.cizim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Çizim JSON'unun içe alınması: tek katmanlı dışa aktarım ve geçersiz katman alanı. */
class CizimDeposuTest {

    @Test
    void tekKatmanliIceAlim() {
        CizimDeposu d = new CizimDeposu();
        String sekil = "\"sekiller\": [{\"tur\": \"CIZGI\", \"katman\": \"A\", \"n\": [0, 0, 5, 5]}]";
        assertEquals(1, d.iceAl("{\"katman\": \"Yol\", " + sekil + "}"));
        assertEquals("Yol", d.sekiller.get(0).katman, "tek katmanlı dışa aktarım şeklin katmanını ezer");
        assertEquals(-1, d.iceAl("{\"katman\": null, " + sekil + "}"), "katman alanı metin değilse geçersiz");
        assertEquals(1, d.sekiller.size());
    }
}
