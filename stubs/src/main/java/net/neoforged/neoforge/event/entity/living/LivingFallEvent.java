// Stand-in for NeoForge 21.1: LivingFallEvent, written from what the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a living entity lands after a fall; cancelling it skips the fall damage. */
public class LivingFallEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;

    /**
     * There is no fall distance or damage multiplier here, unlike NeoForge's event.
     */
    public LivingFallEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
