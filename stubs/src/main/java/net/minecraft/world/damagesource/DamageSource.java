// Stand-in for Minecraft 1.21.1: DamageSource, written from what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * One hit: its type, the entity that dealt it directly (a projectile, or the attacker itself) and the
 * entity responsible for it (the attacker or the projectile's owner). Either may be null.
 */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity, causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type) { this(type, null, null); }

    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }
    /**
     * Tags come from the type's fixed set, not from data-pack tags as in the game.
     */
    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }

    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
