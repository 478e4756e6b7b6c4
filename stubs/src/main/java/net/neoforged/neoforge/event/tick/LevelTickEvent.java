// Stand-in for NeoForge 21.1: LevelTickEvent, written from what the mod calls.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Posted around each tick of a level. */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    /**
     * NeoForge's event also reports whether the tick has time left; this stub does not.
     */
    protected LevelTickEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** After the level has ticked. */
    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
