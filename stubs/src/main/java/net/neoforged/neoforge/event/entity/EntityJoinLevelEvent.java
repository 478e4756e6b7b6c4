// Stand-in for NeoForge 21.1: EntityJoinLevelEvent, written from what the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** Posted when an entity is added to a level. */
public class EntityJoinLevelEvent extends Event {
    private final Entity entity;

    /**
     * Not cancellable here, unlike NeoForge's, and it holds no level.
     */
    public EntityJoinLevelEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
