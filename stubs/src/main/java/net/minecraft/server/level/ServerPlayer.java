// Stand-in for Minecraft 1.21.1: ServerPlayer, written from what the mod calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The server's player. There is no network connection: what it is shown is printed (Player.showMessage).
 * Its permission level decides which commands it may run (4 = op).
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements;
    private int permissionLevel;
    /** The inventory's stacks as last seen: a slot that changed runs the inventory_changed trigger. */
    private final ItemStack[] seenSlots = new ItemStack[getInventory().getContainerSize()];

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.advancements = new PlayerAdvancements(server.getAdvancements(), this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public int getPermissionLevel() { return permissionLevel; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** A player with a client connected gets the message on that client (which prints it and shows it on its HUD). */
    @Override
    protected void showMessage(String channel, Component message) {
        Player client = this == PacketDistributor.clientConnection.get() ? PacketDistributor.clientPlayer.get() : null;
        if (client != null) client.displayClientMessage(message, channel.equals("ACTIONBAR"));
        else super.showMessage(channel, message);
    }

    @Override
    public void tick() {
        super.tick();
        boolean changed = false;
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack now = getInventory().getItem(i);
            // Slots are compared by identity, so a stack whose count changes in place is not seen
            // as changed, and a slot that empties never fires; the game's inventory menu compares
            // stack contents.
            if (seenSlots[i] != now) {
                seenSlots[i] = now;
                changed |= !now.isEmpty();
            }
        }
        if (changed) server.getAdvancements().inventoryChanged(this);
    }

    /** Moves the player, into another level if target is not its own (firing PlayerChangedDimensionEvent). */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        setYRot(yRot);
        setXRot(xRot);
        teleportTo(x, y, z);
        if (target == from) return;
        from.removeEntityNow(this);
        setLevel(target);
        target.addFreshEntity(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, target.dimension()));
    }
}
