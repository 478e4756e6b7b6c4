/*
 * Defines an empty network payload for the flight boost. It has no fields, so the unit codec
 * writes no bytes, and the packet's arrival under its type ID is the whole message.
 */
package by.FenriVex.pud.network;

import by.FenriVex.pud.Pu_Dragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BoostPayload() implements CustomPacketPayload {
    public static final ResourceLocation ID = Pu_Dragon.res("flight_boost");
    public static final Type<BoostPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, BoostPayload> STREAM_CODEC =
            StreamCodec.unit(new BoostPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
