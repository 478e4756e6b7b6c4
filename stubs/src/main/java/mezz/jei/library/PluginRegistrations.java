// Stand-in for JEI: the registrations handed to plugins, keeping what they register.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class PluginRegistrations implements IRecipeRegistration, IRecipeCatalystRegistration {
    public record InfoPage(String pluginUid, ItemStack stack, List<Component> lines) {}

    private final List<InfoPage> infoPages = new ArrayList<>();
    private String currentPlugin = "";

    /** Calls each plugin's registration methods in JEI's order. */
    public void load(List<? extends IModPlugin> plugins) {
        // This stub calls both registration methods on one plugin before moving to the next, while
        // JEI runs each registration step across all plugins before starting the next step.
        for (IModPlugin plugin : plugins) {
            currentPlugin = String.valueOf(plugin.getPluginUid());
            plugin.registerRecipes(this);
            plugin.registerRecipeCatalysts(this);
        }
        currentPlugin = "";
    }

    @Override
    public void addItemStackInfo(ItemStack stack, Component... descriptionComponents) {
        infoPages.add(new InfoPage(currentPlugin, stack, List.copyOf(Arrays.asList(descriptionComponents))));
    }

    public List<InfoPage> getInfoPages() {
        return List.copyOf(infoPages);
    }

    /** One text line per page, for the launcher's `jei` command. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (InfoPage page : infoPages) {
            StringBuilder sb = new StringBuilder("[" + page.pluginUid() + "] info "
                    + BuiltInRegistries.ITEM.getKey(page.stack().getItem()) + ":");
            for (Component line : page.lines()) sb.append("\n    ").append(line.getString());
            out.add(sb.toString());
        }
        return out;
    }
}
