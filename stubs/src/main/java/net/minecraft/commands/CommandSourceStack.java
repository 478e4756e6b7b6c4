// Stand-in for Minecraft 1.21.1: CommandSourceStack, written from what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Who runs a command: a player (its entity), or the console (no entity), with a permission level (op = 4). */
public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    public Entity getEntity() { return entity; }

    public String getTextName() { return entity != null ? entity.getName().getString() : "Server"; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Tells the source; with {@code broadcastToAdmins}, also the other operators online and the server log. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component msg = message.get();
        tell(msg);
        if (!broadcastToAdmins) return;
        String note = "[" + getTextName() + ": " + msg.getString() + "]";
        if (server != null) {
            for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                // A fixed level 2 is checked here, and the sendCommandFeedback and
                // logAdminCommands game rules that Minecraft consults before broadcasting or
                // logging are ignored.
                if (op != entity && op.hasPermissions(2))
                    op.sendSystemMessage(Component.literal(note).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
        }
        if (entity != null) LOGGER.info(note);
    }

    public void sendFailure(Component message) {
        tell(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void tell(Component msg) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(msg);
        else if (entity == null) System.out.println(msg.getString().replaceAll("\u00a7.", ""));
    }
}
