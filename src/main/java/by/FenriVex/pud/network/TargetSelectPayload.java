/*
 * Carries a target-lock request with a target UUID, a highlight colour and a scan range. handle,
 * given the sending ServerPlayer, either clears or sets that player's tracked target through
 * TargetTrackingHandler and logs the change at debug level. The codec writes the three fields in
 * the order UUID, int and double, and reads them back in that order.
 */
package by.FenriVex.pud.network;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.handler.TargetTrackingHandler;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The fields are public finals, so the values are fixed once built.
 */
public class TargetSelectPayload implements CustomPacketPayload {

    public static final ResourceLocation ID = Pu_Dragon.res("target_select");
    public static final Type<TargetSelectPayload> TYPE = new Type<>(ID);

    public final UUID targetId;
    public final int highlightColor;
    public final double scanRange;

    public TargetSelectPayload(UUID targetId, int highlightColor, double scanRange) {
        this.targetId = targetId;
        this.highlightColor = highlightColor;
        this.scanRange = scanRange;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, TargetSelectPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.targetId);
                buf.writeInt(payload.highlightColor);
                buf.writeDouble(payload.scanRange);
            },
            (buf) -> {
                UUID id = buf.readUUID();
                int color = buf.readInt();
                double range = buf.readDouble();
                return new TargetSelectPayload(id, color, range);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerPlayer player, TargetSelectPayload payload) {
        // A UUID whose two 64-bit halves are both zero means "release the lock", so the same
        // packet type both sets and clears a target.
        if (payload.targetId.getMostSignificantBits() == 0 && payload.targetId.getLeastSignificantBits() == 0) {
            TargetTrackingHandler.clearTarget(player);
            Pu_Dragon.LOGGER.debug("玩家 {} 取消目标锁定", player.getName().getString());
        } else {
            // Colour and range are passed through unchanged, and any checking is left to
            // TargetTrackingHandler.
            TargetTrackingHandler.setTarget(player, payload.targetId, payload.highlightColor, payload.scanRange);
            Pu_Dragon.LOGGER.debug("玩家 {} 锁定目标: {} 颜色:{} 范围:{}",
                player.getName().getString(), payload.targetId,
                String.format("#%06X", payload.highlightColor & 0xFFFFFF),
                payload.scanRange);
        }
    }
}
