// Stand-in for NeoForge 21.1: ClientTickEvent, written from what the mod calls.
package net.neoforged.neoforge.client.event;

/** Posted on the game bus before (Pre) and after (Post) each client tick. */
public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
