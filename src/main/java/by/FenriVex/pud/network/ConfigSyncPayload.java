/*
 * Carries a snapshot of the server-side ModConfig values in one packet: fromCurrent reads the
 * current static fields, and the codec writes and reads them in a fixed order. Doubles and
 * booleans take fixed widths, and ints are written as VarInts. The decoder has no field names or
 * tags, so encode, decode and the record components must stay in the same order. Adding, removing
 * or reordering any field means changing all three together, or every later value is read from the
 * wrong bytes.
 */
package by.FenriVex.pud.network;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.config.ModConfig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ConfigSyncPayload(
    double nuclearBlastRadius,
    double nuclearBlastExplosionPower,
    boolean nuclearBlastBreakBlocks,
    double nuclearBlastRadiationDamage,
    double nuclearBlastFireDamage,
    int nuclearBlastBlockCleanupBatchSize,
    boolean flightEnabledNewborn,
    double flightSpeedNewborn,
    boolean whiteHoleBlockDestruction,
    double growthSpeedMultiplier,
    double manaRegenBase,
    boolean radiationDamageEnabled,
    boolean radiationAffectsPlayers,
    int radiationBaseEnv,
    int radiationBlockScanRadius,
    double radiationBaseBlockDamage,
    int quantumMaxDuration,
    int quantumMaxStacks
) implements CustomPacketPayload {

    public static final ResourceLocation CONFIG_SYNC_ID = Pu_Dragon.res("config_sync");
    public static final Type<ConfigSyncPayload> TYPE = new Type<>(CONFIG_SYNC_ID);

    /**
     * The stream codec is written by hand, not with a composite helper, because the record has
     * eighteen components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ConfigSyncPayload decode(RegistryFriendlyByteBuf buf) {
            // The arguments are read positionally in the same sequence as the writes in encode.
            // For example, the sixth value is the cleanup batch size as a VarInt, read between two
            // doubles and a boolean.
            return new ConfigSyncPayload(
                buf.readDouble(), buf.readDouble(), buf.readBoolean(),
                buf.readDouble(), buf.readDouble(), buf.readVarInt(),
                buf.readBoolean(), buf.readDouble(), buf.readBoolean(),
                buf.readDouble(), buf.readDouble(), buf.readBoolean(),
                buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                buf.readDouble(), buf.readVarInt(), buf.readVarInt()
            );
        }

        // Size check: eight doubles (64 bytes) plus five booleans (5 bytes) make 69 bytes, plus
        // five VarInts of 1 to 5 bytes each. Values 0 to 127 take one byte, and a negative int
        // takes five.
        @Override
        public void encode(RegistryFriendlyByteBuf buf, ConfigSyncPayload payload) {
            buf.writeDouble(payload.nuclearBlastRadius());
            buf.writeDouble(payload.nuclearBlastExplosionPower());
            buf.writeBoolean(payload.nuclearBlastBreakBlocks());
            buf.writeDouble(payload.nuclearBlastRadiationDamage());
            buf.writeDouble(payload.nuclearBlastFireDamage());
            buf.writeVarInt(payload.nuclearBlastBlockCleanupBatchSize());
            buf.writeBoolean(payload.flightEnabledNewborn());
            buf.writeDouble(payload.flightSpeedNewborn());
            buf.writeBoolean(payload.whiteHoleBlockDestruction());
            buf.writeDouble(payload.growthSpeedMultiplier());
            buf.writeDouble(payload.manaRegenBase());
            buf.writeBoolean(payload.radiationDamageEnabled());
            buf.writeBoolean(payload.radiationAffectsPlayers());
            buf.writeVarInt(payload.radiationBaseEnv());
            buf.writeVarInt(payload.radiationBlockScanRadius());
            buf.writeDouble(payload.radiationBaseBlockDamage());
            buf.writeVarInt(payload.quantumMaxDuration());
            buf.writeVarInt(payload.quantumMaxStacks());
        }
    };

    /**
     * Reads ModConfig at call time, so a payload built before a config change keeps the old
     * values.
     */
    public static ConfigSyncPayload fromCurrent() {
        return new ConfigSyncPayload(
            ModConfig.nuclearBlastRadius,
            ModConfig.nuclearBlastExplosionPower,
            ModConfig.nuclearBlastBreakBlocks,
            ModConfig.nuclearBlastRadiationDamage,
            ModConfig.nuclearBlastFireDamage,
            ModConfig.nuclearBlastBlockCleanupBatchSize,
            ModConfig.flightEnabledNewborn,
            ModConfig.flightSpeedNewborn,
            ModConfig.whiteHoleBlockDestruction,
            ModConfig.growthSpeedMultiplier,
            ModConfig.manaRegenBase,
            ModConfig.radiationDamageEnabled,
            ModConfig.radiationAffectsPlayers,
            ModConfig.radiationBaseEnv,
            ModConfig.radiationBlockScanRadius,
            ModConfig.radiationBaseBlockDamage,
            ModConfig.quantumMaxDuration,
            ModConfig.quantumMaxStacks
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
