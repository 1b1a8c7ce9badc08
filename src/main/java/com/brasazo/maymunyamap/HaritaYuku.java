/*
 * Record that carries a JSON string to and from the plugin on the brasazo:harita channel. It is
 * written as raw UTF-8 bytes and read back from the bytes that remain in the buffer.
 */
package com.brasazo.maymunyamap;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Eklentiyle gidip gelen JSON metni yükü. Okurken en çok 4096 bayt alınır.
 */
public record HaritaYuku(String json) implements class_8710
{
    public static final class_8710.class_9154<HaritaYuku> TUR =
        new class_8710.class_9154<>(class_2960.method_60655("brasazo", "harita"));

    public static final class_9139<class_2540, HaritaYuku> KOD =
        class_9139.method_56437(
            (arabellek, yuk) -> {
                arabellek.method_52983(yuk.json().getBytes(StandardCharsets.UTF_8));
            },
            (arabellek) -> {
                // Reads at most 4096 bytes, so a longer message is cut at that length and the rest
                // stays unread. A character split at the limit decodes as a replacement character.
                byte[] b = new byte[Math.min(arabellek.readableBytes(), 4096)];
                arabellek.method_52979(b);
                return new HaritaYuku(new String(b, StandardCharsets.UTF_8));
            }
        );

    public class_8710.class_9154<? extends class_8710> method_56479() { return TUR; }
}
