/*
 * Registers seven mob effects under the "pu_dragon" namespace through one deferred register, and
 * offers a holder lookup for each effect by its path. The Suppliers and the holder methods reach
 * the same registered instances, but only after registration has run; before that, both
 * Supplier.get and the holder lookups fail. Callers use the holder methods wherever the game's API
 * takes a Holder<MobEffect>, such as removeEffect.
 */
package by.FenriVex.pud.effect;

import by.FenriVex.pud.Pu_Dragon;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {

    /**
     * Entries exist only once this register is added to the mod event bus and the registry event
     * fires. Each register call returns a supplier that resolves to the instance built by the
     * given constructor reference.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "pu_dragon");

    // 辐射效果
    public static final Supplier<MobEffect> RADIATION = EFFECTS.register("radiation", RadiationEffect::new);

    // 量子化效果
    public static final Supplier<MobEffect> QUANTUMIZED = EFFECTS.register("quantumized", QuantumizedEffect::new);

    // 超载效果
    public static final Supplier<MobEffect> OVERLOAD = EFFECTS.register("overload", OverloadEffect::new);

    // 核爆效果
    public static final Supplier<MobEffect> NUCLEAR_BLAST = EFFECTS.register("nuclear_blast", NuclearBlastEffect::new);

    // 引力压缩效果
    public static final Supplier<MobEffect> GRAVITY_COMPRESSION = EFFECTS.register("gravity_compression", GravityCompressionEffect::new);

    // 激光制导效果
    public static final Supplier<MobEffect> LASER_GUIDANCE = EFFECTS.register("laser_guidance", LaserGuidanceEffect::new);

    // 衰变新星效果
    public static final Supplier<MobEffect> DECAY_NOVA = EFFECTS.register("decay_nova", DecayNovaEffect::new);

    // ==================== 提供 Holder ====================
    public static Holder<MobEffect> radiationHolder() {
        // Builds a registry key from the path and looks it up in the global effect registry.
        // getHolderOrThrow throws if no effect is bound to that key, so the path must match the
        // name given to EFFECTS.register, and Pu_Dragon.res must yield the same namespace as the
        // register.
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT,
                        Pu_Dragon.res("radiation")));
    }

    public static Holder<MobEffect> quantumizedHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT,
                        Pu_Dragon.res("quantumized")));
    }

    public static Holder<MobEffect> overloadHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT,
                        Pu_Dragon.res("overload")));
    }

    public static Holder<MobEffect> nuclearBlastHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT,
                        Pu_Dragon.res("nuclear_blast")));
    }

    public static Holder<MobEffect> gravityCompressionHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT,
                        Pu_Dragon.res("gravity_compression")));
    }

    public static Holder<MobEffect> laserGuidanceHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT,
                        Pu_Dragon.res("laser_guidance")));
    }

    public static Holder<MobEffect> decayNovaHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT,
                        Pu_Dragon.res("decay_nova")));
    }
}
