package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for Minecraft's BiomeAccess (class_4543): biome lookup of a world, holding the world's hashed
 * seed in its only instance long field (as the game does: the first 8 bytes, little-endian, of the
 * SHA-256 of the seed's 8 little-endian bytes).
 */
public final class class_4543 {
    private final long seed;

    /**
     * No biome lookup here: the world argument is ignored and only the hashed seed is stored.
     */
    class_4543(class_638 world, long hashedSeed) {
        this.seed = hashedSeed;
    }

    /** Host helper: the game's hashing of a world seed for the client (BiomeAccess.hashSeed). */
    public static long hashSeed(long seed) {
        try {
            byte[] in = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(seed).array();
            byte[] h = MessageDigest.getInstance("SHA-256").digest(in);
            return ByteBuffer.wrap(h, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host helper: the hashed seed. */
    public long hashedSeed() { return seed; }
}
