// Stand-in for NeoForge 21.1: PayloadRegistrar, written from what the mod calls.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/** Registers payload types with their codec and handler into one registry shared by the game. */
public class PayloadRegistrar {
    /** A registered payload: which way it may travel, how it is encoded, who handles it. */
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer, boolean toClient, String version, boolean optional) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTRY = new LinkedHashMap<>();

    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** A registrar whose payloads a peer without this mod may lack. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, true, false);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, false, true);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        // This stub accepts a registration at any time and records it in one static map that is
        // never cleared. NeoForge rejects payloads registered after its registration phase has
        // finished.
        synchronized (REGISTRY) {
            if (REGISTRY.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
            REGISTRY.put(type.id(), new Registration<>(type, codec, handler, toServer, toClient, version, optional));
        }
        return this;
    }

    /** The registration for a payload id, or null when none was made. */
    public static Registration<?> lookup(ResourceLocation id) {
        synchronized (REGISTRY) {
            return REGISTRY.get(id);
        }
    }
}
