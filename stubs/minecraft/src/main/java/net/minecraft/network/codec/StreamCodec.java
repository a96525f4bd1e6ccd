// Stand-in for Minecraft's StreamCodec: reads and writes one kind of value.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V> {
    void encode(B buffer, V value);
}
