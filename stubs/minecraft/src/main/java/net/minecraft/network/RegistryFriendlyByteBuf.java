// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growing byte buffer with a read index.
package net.minecraft.network;

import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] bytes;
    private int written;
    private int read;

    /** An empty buffer to write into. */
    public RegistryFriendlyByteBuf() {
        this(new byte[0]);
    }

    /** A buffer holding these bytes to read. */
    public RegistryFriendlyByteBuf(byte[] data) {
        bytes = data.clone();
        written = data.length;
    }

    public RegistryFriendlyByteBuf writeBytes(byte[] data) {
        if (written + data.length > bytes.length) bytes = Arrays.copyOf(bytes, written + data.length);
        System.arraycopy(data, 0, bytes, written, data.length);
        written += data.length;
        return this;
    }

    public int readableBytes() {
        return written - read;
    }

    public RegistryFriendlyByteBuf readBytes(byte[] into) {
        if (into.length > readableBytes()) throw new IndexOutOfBoundsException("only " + readableBytes() + " bytes readable");
        System.arraycopy(bytes, read, into, 0, into.length);
        read += into.length;
        return this;
    }
}
