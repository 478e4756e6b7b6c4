/*
 * Holds the deferred register for menu types under the pu_dragon namespace; this class registers
 * no entries.
 */
package by.FenriVex.pud.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "pu_dragon");
}
