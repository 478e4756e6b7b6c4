// Stand-in for NeoForge 21.1: PacketDistributor, written from what the mod calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.function.Supplier;

/**
 * Sends payloads between the server and the one local client. A payload is encoded with its
 * registered StreamCodec, decoded from the bytes on the other side, and handed to its handler.
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger("PacketDistributor");

    /** Set by the launcher: the server-side player the local client plays as (null: no client connected). */
    public static volatile Supplier<ServerPlayer> clientConnection = () -> null;
    /** Set by the launcher: the client's own player, handed to client-bound handlers. */
    public static volatile Supplier<Player> clientPlayer = () -> null;
    /** Set by the launcher: the running server. */
    public static volatile Supplier<MinecraftServer> server = () -> null;

    private PacketDistributor() {}

    /**
     * NeoForge's send methods also take further payloads to send together; these take only one.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> reg = registration(payload, true);
        ServerPlayer sender = clientConnection.get();
        if (sender == null) {
            LOGGER.debug("No server connection, dropped {}", payload.type().id());
            return;
        }
        // The handler is called directly in the same process; NeoForge sends the bytes over the
        // network connection instead.
        deliver(reg, payload, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> reg = registration(payload, false);
        // Such a player receives nothing in this stub; NeoForge sends the payload on that player's
        // own connection.
        if (player == null || player != clientConnection.get()) {
            // No client is connected as this player; the bytes still go through the codec.
            roundTrip(reg, payload);
            return;
        }
        deliver(reg, payload, clientPlayer.get());
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer s = server.get();
        if (s == null) throw new IllegalStateException("No server is running");
        for (ServerPlayer p : List.copyOf(s.getPlayerList().getPlayers())) sendToPlayer(p, payload);
    }

    private static PayloadRegistrar.Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.lookup(payload.type().id());
        if (reg == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (toServer ? !reg.toServer() : !reg.toClient())
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        return reg;
    }

    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> reg, CustomPacketPayload payload, Player receiverSide) {
        T decoded = roundTrip(reg, payload);
        reg.handler().handle(decoded, () -> receiverSide);
    }

    /** Encodes the payload into bytes and decodes a fresh copy from them. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(PayloadRegistrar.Registration<T> reg, CustomPacketPayload payload) {
        ByteBuf bytes = Unpooled.buffer();
        try {
            reg.codec().encode(new RegistryFriendlyByteBuf(bytes), (T) payload);
            T decoded = reg.codec().decode(new RegistryFriendlyByteBuf(bytes));
            if (bytes.isReadable())
                throw new IllegalStateException("Payload " + reg.type().id() + " left " + bytes.readableBytes() + " bytes unread");
            return decoded;
        } finally {
            bytes.release();
        }
    }
}
