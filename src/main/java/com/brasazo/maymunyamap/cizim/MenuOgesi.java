package com.brasazo.maymunyamap.cizim;

import net.minecraft.class_2561;

/** Bağlam menüsünün bir öğesi: görünen metin ve seçilince çalışacak iş. */
public record MenuOgesi(class_2561 metin, Runnable is) {
}
