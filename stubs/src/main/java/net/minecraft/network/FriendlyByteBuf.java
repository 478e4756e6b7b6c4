// Stand-in for Minecraft 1.21.1: FriendlyByteBuf, written from what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Reads and writes game values on a netty ByteBuf. */
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    /**
     * This class wraps a ByteBuf rather than extending it as the real class does, so only the
     * methods below exist.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }

    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }

    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }

    /** Seven bits per byte, low group first, high bit set while more bytes follow. */
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** UTF-8 bytes prefixed by their VarInt length. */
    public String readUtf() {
        int length = readVarInt();
        // Errors here are IllegalStateException; the real buffer throws netty's DecoderException,
        // and its writeUtf throws EncoderException.
        if (length < 0 || length > MAX_STRING * 3) throw new IllegalStateException("Bad string length " + length);
        if (length > source.readableBytes()) throw new IllegalStateException("String length " + length + " exceeds the buffer");
        String s = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        if (s.length() > MAX_STRING) throw new IllegalStateException("String too long: " + s.length());
        return s;
    }

    public FriendlyByteBuf writeUtf(String value) {
        if (value.length() > MAX_STRING) throw new IllegalArgumentException("String too long: " + value.length());
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }
}
