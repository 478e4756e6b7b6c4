// Stand-in for NeoForge 21.1: LivingEquipmentChangeEvent, written from what the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/** Posted when what a living entity holds or wears changes. */
public class LivingEquipmentChangeEvent extends Event {
    private final LivingEntity entity;

    /**
     * Unlike NeoForge's, this stub carries no slot and no old or new item.
     */
    public LivingEquipmentChangeEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
