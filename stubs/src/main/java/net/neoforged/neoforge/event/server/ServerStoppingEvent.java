// Stand-in for NeoForge 21.1: ServerStoppingEvent, written from what the mod calls.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Posted when the server begins to stop. */
public class ServerStoppingEvent extends Event {
}
