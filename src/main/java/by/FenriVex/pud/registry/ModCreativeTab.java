/*
 * Registers one creative tab with a plutonium crystal icon. Its contents are taken from
 * ModItems.ITEMS each time the tab's display items are built. Because they are read then, every
 * entry in ITEMS appears without being listed here, including the block items ModBlocks adds.
 */
package by.FenriVex.pud.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One creative tab holding every item in ModItems.ITEMS, block items included, in registration
 * order.
 */
public class ModCreativeTab {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "pu_dragon");

    // 钚龙创造模式标签页
    public static final Supplier<CreativeModeTab> PU_DRAGON_TAB = CREATIVE_MODE_TABS.register("pu_dragon_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pu_dragon"))
                    .icon(() -> new ItemStack(ModItems.PLUTONIUM_CRYSTAL.get()))
                    .displayItems((parameters, output) -> ModItems.ITEMS.getEntries()
                            .forEach(entry -> output.accept(new ItemStack(entry.get()))))
                    .build());
}
