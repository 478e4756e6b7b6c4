// Stand-in for Minecraft 1.21.1: LivingEntity, written from what the mod calls.
package net.minecraft.world.entity;

import by.dragonsurvivalteam.dragonsurvival.server.handlers.ServerFlightHandler;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * An entity with health, attributes, status effects and equipment. hurt() lowers health (after the
 * LivingDamageEvent.Pre listeners had their say) and at zero it dies: LivingDeathEvent, then removed.
 * A hit starts a hurt cooldown of 20 ticks: while more than 10 are left, a hit no larger than the last
 * one is ignored and a larger one deals only the difference.
 * Each tick its effects run and count down; it falls unless on ground, flying (also on a dragon's
 * spread wings) or without gravity.
 */
public class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap(this::hasAttribute);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    /** Ticks left of the hurt cooldown; lastHurt is the hit that started it (or last raised it). */
    public int invulnerableTime;
    private float lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) setHealth(tag.getFloat("Health")); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    // ---- attributes ----
    /** Attributes every living entity has; players have all. */
    protected boolean hasAttribute(Holder<Attribute> attribute) {
        return Set.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS,
                Attributes.KNOCKBACK_RESISTANCE, Attributes.SCALE, Attributes.ATTACK_DAMAGE).stream()
                .anyMatch(h -> h.value() == attribute.value());
    }
    /** null when this entity does not have the attribute. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public AttributeMap getAttributes() { return attributes; }

    // ---- health ----
    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isInvulnerableTo(source) || dead || isDeadOrDying()) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, dealt)).getNewDamage();
        if (damage <= 0) return false;
        // Damage goes straight to health: unlike vanilla, armor, toughness, Resistance and
        // absorption never reduce it here.
        setHealth(health - damage);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** LivingDeathEvent, then the entity is marked dead and (unless a player, who waits to respawn) removed. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        // Vanilla lets a LivingDeathEvent listener cancel the death, and it removes the body only
        // after a 20-tick death animation, with drops; here the event's outcome is ignored,
        // removal is at once and nothing drops.
        if (!(this instanceof Player)) discard();
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingFallEvent(this)).isCanceled()) return false;
        // Only the event's cancellation is read; vanilla also uses the distance and multiplier
        // that listeners set, and the safe fall distance attribute rather than a fixed 3.
        int damage = (int) Math.ceil((distance - 3.0f) * multiplier);
        return damage > 0 && hurt(source, damage);
    }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(activeEffects.values()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    /** Adds the effect, or strengthens/lengthens the one already there. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            activeEffects.put(effect, instance);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            effect.onEffectStarted(this, instance.getAmplifier());
            if (effect == MobEffects.INVISIBILITY.value()) setInvisible(true);
            return true;
        }
        if (!old.update(instance)) return false;
        effect.addAttributeModifiers(attributes, old.getAmplifier());
        return true;
    }

    /** The client copy of the effects (as the server's effect packets set them): copies, without the effects' hooks. */
    public void syncEffects(Collection<MobEffectInstance> effects) {
        activeEffects.clear();
        for (MobEffectInstance e : effects)
            activeEffects.put(e.getEffect().value(), new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier()));
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = activeEffects.remove(effect.value());
        if (old != null) effectEnded(effect.value());
        return old != null;
    }

    /**
     * An effect removed or run out: its attribute modifiers go, and the invisibility effect, which
     * makes the entity invisible from when it is added, ends that too.
     */
    private void effectEnded(MobEffect effect) {
        effect.removeAttributeModifiers(attributes);
        if (effect == MobEffects.INVISIBILITY.value()) setInvisible(false);
    }

    protected void tickEffects() {
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            MobEffect effect = inst.getEffect().value();
            if (activeEffects.get(effect) != inst) continue;
            if (!inst.tick(this) && activeEffects.remove(effect, inst)) effectEnded(effect);
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    /** Fires LivingEquipmentChangeEvent when the slot gets a different stack. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        equipment.put(slot, stack);
        // Vanilla fires this event from its tick and compares stacks by contents; here it fires at
        // once on any change of object, even an equal copy.
        if (old != stack) NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this));
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    // ---- ticking ----
    @Override
    public void tick() {
        baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (!level().isClientSide()) tickEffects();
        boolean flying = this instanceof Player p && (p.getAbilities().flying || ServerFlightHandler.isFlying(p));
        if (!isNoGravity() && !onGround() && !flying) setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
        move();
        // Vanilla also multiplies horizontal speed by the block's friction (0.6 × 0.91 on most
        // ground); here it is 0.91 on ground and in air alike.
        setDeltaMovement(getDeltaMovement().multiply(0.91, 0.98, 0.91));
    }
}
