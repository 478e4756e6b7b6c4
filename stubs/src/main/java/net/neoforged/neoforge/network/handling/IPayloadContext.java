// Stand-in for NeoForge 21.1: IPayloadContext, written from what the mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

import org.slf4j.LoggerFactory;

import java.util.concurrent.CompletableFuture;

/** What a payload handler knows about the receiving side. */
public interface IPayloadContext {
    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the work on the game thread; there is only one thread here, so it runs right away. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        // The work finishes on the calling thread before this returns, so the future is already
        // complete. NeoForge instead hands the work to the game thread and completes the future
        // later.
        try {
            work.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            LoggerFactory.getLogger("IPayloadContext").error("Payload work failed", e);
            return CompletableFuture.failedFuture(e);
        }
    }
}
