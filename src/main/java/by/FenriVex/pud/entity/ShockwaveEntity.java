package by.FenriVex.pud.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Expanding shockwave effect.
 * Expands from radius 0.5 to 60.5 over its lifespan.
 */
public class ShockwaveEntity extends ShaderEntity {

    public ShockwaveEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.maxLife = 40;
        // Long fade out over the second half of the life
        this.fadeOutDuration = 0.5f;
        this.setRadius(0.5f);
        this.setColor(1.0f, 0.8f, 0.2f, 1.0f);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            // Server-side: expand the radius
            this.setRadius(0.5f + this.getProgress() * 60.0f);
        }
    }
}
