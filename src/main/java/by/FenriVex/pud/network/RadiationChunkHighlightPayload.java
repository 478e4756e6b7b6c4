/*
 * Sends per-chunk radiation values as a VarInt count followed by one entry per chunk. The decoder
 * reads the count and rebuilds the list in the same field order.
 */
package by.FenriVex.pud.network;

import by.FenriVex.pud.Pu_Dragon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class RadiationChunkHighlightPayload implements CustomPacketPayload {

    public static final ResourceLocation ID = Pu_Dragon.res("radiation_chunk_highlight");
    public static final Type<RadiationChunkHighlightPayload> TYPE = new Type<>(ID);

    /**
     * Chunk coordinates are chunk indices, not block positions.
     */
    public record ChunkEntry(int chunkX, int chunkZ, int radiationValue) {
    }

    public final List<ChunkEntry> entries;

    /**
     * Keeps a reference to the caller's list without copying it.
     */
    public RadiationChunkHighlightPayload(List<ChunkEntry> entries) {
        this.entries = entries;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, RadiationChunkHighlightPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.entries.size());
                for (ChunkEntry e : payload.entries) {
                    // Chunk coordinates are fixed 4-byte ints because they can be negative, and a
                    // negative VarInt takes five bytes. The radiation value uses a VarInt, so
                    // three entries with values under 128 encode to 1 + 3 * 9 = 28 bytes.
                    buf.writeInt(e.chunkX());
                    buf.writeInt(e.chunkZ());
                    buf.writeVarInt(e.radiationValue());
                }
            },
            (buf) -> {
                int size = buf.readVarInt();
                List<ChunkEntry> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    int cx = buf.readInt();
                    int cz = buf.readInt();
                    int rad = buf.readVarInt();
                    list.add(new ChunkEntry(cx, cz, rad));
                }
                return new RadiationChunkHighlightPayload(list);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
