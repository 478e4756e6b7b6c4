/*
 * Round-trips every network payload through its stream codec on a plain in-memory buffer, with no
 * game running. Each decoded value must equal the original, and each codec must read back exactly
 * the bytes it wrote.
 */
package by.FenriVex.pud.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    /** Encodes the value with the codec and decodes it again; every byte written must be read back. */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // Encode and decode wrap the same buffer, so decoding starts where encoding began. The
        // readable-bytes check catches a codec that writes more than it reads.
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(bytes), value);
        T decoded = codec.decode(new RegistryFriendlyByteBuf(bytes));
        assertEquals(0, bytes.readableBytes(), "bytes left unread for " + value);
        return decoded;
    }

    private static <T> void assertSame(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // Comparison uses the payload's equals, so it holds only for types that compare by field
        // values.
        assertEquals(value, roundTrip(codec, value));
    }

    @Test
    void everyPayloadDecodesToTheValuesItWasEncodedWith() {
        assertSame(ModNetwork.QuantumDeactivatePayload.STREAM_CODEC, new ModNetwork.QuantumDeactivatePayload());
        assertSame(ModNetwork.OverloadCancelPayload.STREAM_CODEC, new ModNetwork.OverloadCancelPayload());
        assertSame(BoostPayload.STREAM_CODEC, new BoostPayload());
        assertSame(ModNetwork.RadiationSyncPayload.STREAM_CODEC, new ModNetwork.RadiationSyncPayload(73, 41, true));
        assertSame(ModNetwork.OverloadTogglePayload.STREAM_CODEC, new ModNetwork.OverloadTogglePayload(true));
        assertSame(ModNetwork.OverloadSyncPayload.STREAM_CODEC, new ModNetwork.OverloadSyncPayload(true, 3, 287));
        assertSame(ModNetwork.ParticleTriggerPayload.STREAM_CODEC,
                new ModNetwork.ParticleTriggerPayload("nuclear_magic_circle", -12.5, -60.25, 1e6));
        // Every field a different value, so two fields read back in each other's place show.
        assertSame(ConfigSyncPayload.STREAM_CODEC, new ConfigSyncPayload(48.5, 12.25, true, 30.5, 15.75, 512, false, 0.35,
                true, 1.5, 0.75, false, true, 7, 9, 2.5, 1200, 5));

        // The first entry uses the four-argument constructor and the second the six-argument one,
        // with a name and colour, so both shapes are round-tripped.
        List<HighlightPayload.HighlightEntry> highlights = List.of(new HighlightPayload.HighlightEntry(1.5, -60, 3.25, 0),
                new HighlightPayload.HighlightEntry(-7, -59, 12, 5, "Creeper", 0xFF44FF44));
        assertEquals(highlights, roundTrip(HighlightPayload.STREAM_CODEC, new HighlightPayload(highlights)).entries);

        // The second chunk uses large coordinates of opposite signs, so sign handling and value
        // width both get checked.
        List<RadiationChunkHighlightPayload.ChunkEntry> chunks = List.of(new RadiationChunkHighlightPayload.ChunkEntry(3, -2, 81),
                new RadiationChunkHighlightPayload.ChunkEntry(-1875000, 1875000, 4));
        assertEquals(chunks, roundTrip(RadiationChunkHighlightPayload.STREAM_CODEC, new RadiationChunkHighlightPayload(chunks)).entries);

        UUID target = UUID.randomUUID();
        // TargetSelectPayload's fields are compared one by one through a list rather than through
        // the payload's equals.
        TargetSelectPayload select = roundTrip(TargetSelectPayload.STREAM_CODEC, new TargetSelectPayload(target, 0xFF4488FF, 42.0));
        assertEquals(List.of(target, 0xFF4488FF, 42.0), List.of(select.targetId, select.highlightColor, select.scanRange));
    }
}
