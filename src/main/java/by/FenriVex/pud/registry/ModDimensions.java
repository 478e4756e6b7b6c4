package by.FenriVex.pud.registry;

import by.FenriVex.pud.Pu_Dragon;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The radiation dimension is declared by data/pu_dragon/dimension/radiation_world.json; this key
 * names the level the server creates from it.
 */
public class ModDimensions {

    // 辐射维度
    public static final ResourceKey<Level> RADIATION_LEVEL = ResourceKey.create(Registries.DIMENSION, Pu_Dragon.res("radiation_world"));
}
