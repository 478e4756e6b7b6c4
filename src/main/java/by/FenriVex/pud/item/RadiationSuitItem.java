/*
 * Armor piece that builds its material from ModItems.RADIATION_SUIT_MATERIAL, wrapped with
 * Holder.direct, and always renders with the enchantment glint for any stack.
 */
package by.FenriVex.pud.item;

import by.FenriVex.pud.registry.ModItems;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 辐射防护盔甲 — 使用分离的盔甲材质
 */
public class RadiationSuitItem extends ArmorItem {

    public RadiationSuitItem(Type type, Properties properties) {
        super(Holder.direct(ModItems.RADIATION_SUIT_MATERIAL), type, properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

}
