/** Stand-in for Minecraft's PacketByteBuf (class_2540): a growable byte buffer with read and write positions. */
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /** An empty buffer. */
    public class_2540() {
        this.data = new byte[64];
    }

    /** A buffer holding these bytes, ready to be read. */
    public class_2540(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    /** Bytes left to read. */
    public int readableBytes() { return writerIndex - readerIndex; }

    /** writeBytes(bytes). */
    public class_2540 method_52983(byte[] bytes) {
        if (writerIndex + bytes.length > data.length)
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes.length));
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /** readBytes(dst): fills the whole array, or throws when fewer bytes are left. */
    public class_2540 method_52979(byte[] dst) {
        if (dst.length > readableBytes())
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + dst.length + ") exceeds writerIndex(" + writerIndex + ")");
        System.arraycopy(data, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }
}
