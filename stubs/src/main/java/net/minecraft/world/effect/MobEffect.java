// Stand-in for Minecraft 1.21.1: MobEffect, written from what the mod calls.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * A kind of status effect. LivingEntity calls the hooks: onEffectStarted when added, and each tick
 * applyEffectTick when shouldApplyEffectTickThisTick says so (false from it ends the effect).
 */
public class MobEffect {
    private record Mod(Holder<Attribute> attribute, ResourceLocation id, double amountPerLevel, AttributeModifier.Operation operation) {}

    private final MobEffectCategory category;
    /**
     * The color is stored, but there is no getColor to read it, unlike the game's MobEffect.
     */
    private final int color;
    private final List<Mod> modifiers = new ArrayList<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }

    /** Return false to end the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public void onEffectStarted(LivingEntity entity, int amplifier) {}

    /** While active, the effect puts amountPerLevel * (amplifier + 1) on the attribute. */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amountPerLevel, AttributeModifier.Operation operation) {
        modifiers.add(new Mod(attribute, id, amountPerLevel, operation));
        return this;
    }

    public void addAttributeModifiers(AttributeMap map, int amplifier) {
        for (Mod m : modifiers) {
            AttributeInstance inst = map.getInstance(m.attribute());
            if (inst == null) continue;
            inst.removeModifier(m.id());
            inst.addTransientModifier(new AttributeModifier(m.id(), m.amountPerLevel() * (amplifier + 1), m.operation()));
        }
    }

    public void removeAttributeModifiers(AttributeMap map) {
        for (Mod m : modifiers) {
            AttributeInstance inst = map.getInstance(m.attribute());
            if (inst != null) inst.removeModifier(m.id());
        }
    }
}
