/*
 * Shield effect that lives 100 ticks with a 2.5 radius and a translucent cyan-blue color, using
 * the base fade defaults.
 */
package by.FenriVex.pud.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Shield visual effect.
 */
public class ShieldEntity extends ShaderEntity {

    public ShieldEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.maxLife = 100;
        this.setRadius(2.5f);
        this.setColor(0.0f, 0.8f, 1.0f, 0.7f);
    }
}
