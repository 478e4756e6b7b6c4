/*
 * Sends a list of world positions to highlight, each with a type id, an optional name and an
 * overlay colour. The codec writes a VarInt count and then each entry's fields in a fixed order,
 * which the decoder reads back into a new list. HighlightType maps between the enum and the
 * integer ids stored in the entries.
 */
package by.FenriVex.pud.network;

import by.FenriVex.pud.Pu_Dragon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class HighlightPayload implements CustomPacketPayload {

    public static final ResourceLocation ID = Pu_Dragon.res("quantum_highlight");
    public static final Type<HighlightPayload> TYPE = new Type<>(ID);

    /**
     * Each constant's id is the integer written into HighlightEntry.typeId.
     */
    public enum HighlightType {
        ENTITY(0),
        CHEST(1),
        ORE(2),
        PLAYER(3),
        RADIATION_BLOCK(4),
        LOCKED_TARGET(5);

        public final int id;

        HighlightType(int id) {
            this.id = id;
        }

        /**
         * Any id outside 1 to 5 falls to ENTITY, so fromId(0) and fromId(99) both return ENTITY,
         * and decoding never throws on an unknown type.
         */
        public static HighlightType fromId(int id) {
            return switch (id) {
                case 1 -> CHEST;
                case 2 -> ORE;
                case 3 -> PLAYER;
                case 4 -> RADIATION_BLOCK;
                case 5 -> LOCKED_TARGET;
                default -> ENTITY;
            };
        }
    }

    /**
     * Coordinates are doubles, so positions can be entity positions between block corners. typeId
     * is kept as a raw int and is not checked against HighlightType.
     */
    public record HighlightEntry(
        double x, double y, double z, int typeId, String displayName, int overlayColor) {
        /**
         * The shorter constructors fill displayName with an empty string and overlayColor with 0.
         */
        public HighlightEntry(double x, double y, double z, int typeId) {
            this(x, y, z, typeId, "", 0);
        }

        public HighlightEntry(double x, double y, double z, int typeId, String displayName) {
            this(x, y, z, typeId, displayName, 0);
        }
    }

    public final List<HighlightEntry> entries;

    /**
     * The given list is stored as-is, not copied.
     */
    public HighlightPayload(List<HighlightEntry> entries) {
        this.entries = entries;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, HighlightPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                // Per entry: 24 bytes of coordinates, a VarInt type, a length-prefixed UTF string
                // and a fixed 4-byte colour, so one unnamed entry of type 2 is 30 bytes.
                buf.writeVarInt(payload.entries.size());
                for (HighlightEntry e : payload.entries) {
                    buf.writeDouble(e.x());
                    buf.writeDouble(e.y());
                    buf.writeDouble(e.z());
                    buf.writeVarInt(e.typeId());
                    // A null name is written as an empty string, so decoded entries never have a
                    // null displayName.
                    buf.writeUtf(e.displayName() != null ? e.displayName() : "");
                    // A fixed-width int keeps colours with the alpha byte set to the same four
                    // bytes, where a VarInt would need five.
                    buf.writeInt(e.overlayColor());
                }
            },
            (buf) -> {
                int size = buf.readVarInt();
                List<HighlightEntry> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    double x = buf.readDouble();
                    double y = buf.readDouble();
                    double z = buf.readDouble();
                    int typeId = buf.readVarInt();
                    String name = buf.readUtf();
                    int color = buf.readInt();
                    list.add(new HighlightEntry(x, y, z, typeId, name, color));
                }
                return new HighlightPayload(list);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
