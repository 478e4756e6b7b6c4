// Stand-in for Minecraft 1.21.1: ByteBufCodecs, written from what the mod calls.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/** Codecs for single values. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    /**
     * Typed on FriendlyByteBuf here; the real codecs take a plain ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL =
            StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Double> DOUBLE =
            StreamCodec.of(FriendlyByteBuf::writeDouble, FriendlyByteBuf::readDouble);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 =
            StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
}
