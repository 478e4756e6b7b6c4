/*
 * Sets up a shader effect with a maxLife of 60, radius 5.0 and a translucent green colour.
 */
package by.FenriVex.pud.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AuraEntity extends ShaderEntity {

    public AuraEntity(EntityType<?> type, Level level) {
        super(type, level);

        this.maxLife = 60;
        this.setRadius(5.0f);

        this.setColor(0.0f, 1.0f, 0.3f, 0.6f);
    }
}
