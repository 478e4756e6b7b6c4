// Stand-in for NeoForge 21.1: ServerTickEvent, written from what the mod calls.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

/** Posted around each server tick. */
public abstract class ServerTickEvent extends Event {
    /** After the server has ticked. */
    public static class Post extends ServerTickEvent {
    }
}
