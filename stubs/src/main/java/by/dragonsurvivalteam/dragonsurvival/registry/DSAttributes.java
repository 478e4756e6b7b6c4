// Stand-in for Dragon Survival: DSAttributes, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** Dragon Survival's attributes, registered as dragonsurvival:<name> in BuiltInRegistries.ATTRIBUTE. */
public class DSAttributes {
    public static final Holder<Attribute> FLIGHT_SPEED = register("flight_speed", 1.0, 0.0, 100.0);
    public static final Holder<Attribute> PENALTY_RESISTANCE_TIME = register("penalty_resistance_time", 20.0, 0.0, 1_000_000.0);
    public static final Holder<Attribute> MANA = register("mana", 1.0, 0.0, 10_000.0);
    public static final Holder<Attribute> MANA_REGENERATION = register("mana_regeneration", 1.0, 0.0, 10_000.0);

    /**
     * Registers each attribute into the registry as soon as the class loads, where Dragon Survival
     * uses a NeoForge deferred register with ranged attributes.
     */
    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return BuiltInRegistries.ATTRIBUTE.registerForHolder(ResourceLocation.fromNamespaceAndPath("dragonsurvival", name),
                new Attribute("attribute.dragonsurvival." + name, defaultValue, min, max));
    }
}
