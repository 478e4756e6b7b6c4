// Stand-in for Minecraft 1.21.1: PlayerAdvancements, written from what the mod calls.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** One player's advancement progress; kept by the server's ServerAdvancementManager so it outlives respawns. */
public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final ServerPlayer player;

    public PlayerAdvancements(ServerAdvancementManager manager, ServerPlayer player) {
        this.manager = manager;
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return manager.progress(player.getUUID(), advancement);
    }

    /** Grants one criterion; when that completes the advancement the player is told in chat. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress progress = getOrStartProgress(advancement);
        boolean wasDone = progress.isDone();
        if (!progress.grantProgress(criterion)) return false;
        if (!wasDone && progress.isDone()) {
            String title = advancement.value().display().map(d -> d.getTitle().getString()).orElse(advancement.id().toString());
            // Sent to this player only and regardless of game rules, while Minecraft broadcasts it
            // to all players when announceAdvancements and the display allow.
            player.sendSystemMessage(Component.literal(player.getName().getString() + " has made the advancement [" + title + "]"));
        }
        return true;
    }
}
