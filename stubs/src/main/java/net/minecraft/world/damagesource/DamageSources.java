// Stand-in for Minecraft 1.21.1: DamageSources, written from what the mod calls.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of a level (Level.damageSources(), Entity.damageSources()). */
public class DamageSources {
    /**
     * None of these types carries IS_PROJECTILE, and onFire, fall, magic and wither carry none of
     * the tags they have in the game, so tag checks on them differ from the game's data.
     */
    public static final DamageType MAGIC = new DamageType("magic", Set.of());
    public static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic", Set.of());
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType EXPLOSION = new DamageType("explosion", Set.of(DamageTypeTags.IS_EXPLOSION));
    public static final DamageType ON_FIRE = new DamageType("onFire", Set.of());
    public static final DamageType FALL = new DamageType("fall", Set.of());
    public static final DamageType WITHER = new DamageType("wither", Set.of());

    public DamageSource magic() { return new DamageSource(MAGIC); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource(INDIRECT_MAGIC, direct, causing); }
    public DamageSource mobAttack(LivingEntity attacker) { return new DamageSource(MOB_ATTACK, attacker, attacker); }
    public DamageSource playerAttack(Player attacker) { return new DamageSource(PLAYER_ATTACK, attacker, attacker); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(EXPLOSION, direct, causing); }
    public DamageSource onFire() { return new DamageSource(ON_FIRE); }
    public DamageSource fall() { return new DamageSource(FALL); }
    public DamageSource wither() { return new DamageSource(WITHER); }
}
