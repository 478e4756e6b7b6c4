// Stand-in for JEI: IRecipeRegistration, written from what the mod calls.
package mezz.jei.api.registration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    /** Adds an information page for the stack; each component is one line of it. */
    void addItemStackInfo(ItemStack stack, Component... descriptionComponents);
}
