package com.brasazo.maymunyamap;

/** Yonetici haritasini varsa yansitmayla baslatir. */
final class Yonetici {

    private Yonetici() {}

    /**
     * Calls a public static no-argument baslat if the class exists. A missing class is ignored.
     * Any other reflection failure, including an exception thrown by baslat, becomes
     * IllegalStateException.
     */
    static void yukle() {
        try {
            Class.forName("com.brasazo.maymunyamap.yonetici.YoneticiHaritasi")
                    .getMethod("baslat").invoke(null);
        } catch (ClassNotFoundException yok) {
            // Bu surumde yonetici haritasi yok; minimap sorunsuz calisir.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    "MaymunyaMap yonetici haritasi baslatilamadi", e);
        }
    }
}
