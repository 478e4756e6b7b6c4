// Stand-in for Minecraft 1.21.1: DamageType, written from what the mod calls.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

/** A kind of damage: its message id and the damage-type tags it is in. */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
