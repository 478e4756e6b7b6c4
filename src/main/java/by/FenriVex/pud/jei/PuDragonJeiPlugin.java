/*
 * JEI plugin that attaches information pages to the mod's ores, materials, foods, portal blocks
 * and radiation suit pieces. JEI finds the class through @JeiPlugin and identifies it by
 * PLUGIN_UID. registerRecipes adds only info text, one stack per entry, built from registry
 * entries via get(), and registers no recipes or catalysts. Every line is a literal Chinese string
 * with § formatting codes, not a translation key, so the text shows the same in every client
 * language.
 */
package by.FenriVex.pud.jei;

import by.FenriVex.pud.registry.ModBlocks;
import by.FenriVex.pud.registry.ModItems;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class PuDragonJeiPlugin implements IModPlugin {

    /**
     * This identifier is how JEI tells the plugin apart from others; the namespace matches the
     * mod's own "pu_dragon".
     */
    private static final ResourceLocation PLUGIN_UID = ResourceLocation.fromNamespaceAndPath("pu_dragon", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    /**
     * Each addItemStackInfo call takes one stack and any number of Components, and each Component
     * becomes one line on that stack's info page. Every get() resolves a registry entry, so this
     * can only run once those entries are registered.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // === 方块 ===
        registration.addItemStackInfo(new ItemStack(ModBlocks.URANIUM_ORE.get()),
            Component.literal("铀矿石，在地下深处生成。"),
            Component.literal("挖掘后掉落粗铀，可用于冶炼成铀锭。"));

        registration.addItemStackInfo(new ItemStack(ModBlocks.DEEPSLATE_URANIUM_ORE.get()),
            Component.literal("深层铀矿石，在深板岩层生成。"),
            Component.literal("挖掘后掉落粗铀，硬度高于普通铀矿石。"));

        registration.addItemStackInfo(new ItemStack(ModBlocks.RADIATION_ORE.get()),
            Component.literal("辐射矿石，仅在辐射维度生成。"),
            Component.literal("挖掘后掉落辐射碎片，是制作辐射装备的核心材料。"),
            Component.literal("§c注意：辐射矿石会释放环境辐射！"));

        // === 物品 ===
        registration.addItemStackInfo(new ItemStack(ModItems.RAW_URANIUM.get()),
            Component.literal("粗铀矿石，由铀矿石或深层铀矿石挖掘获得。"),
            Component.literal("可在熔炉中冶炼为铀锭。"));

        registration.addItemStackInfo(new ItemStack(ModItems.URANIUM_INGOT.get()),
            Component.literal("铀锭 — 钚龙模组的基础合成材料。"),
            Component.literal("用于制作钚晶体、辐射锭等高阶材料。"));

        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_SHARD.get()),
            Component.literal("辐射碎片 — 从辐射矿石中提取的放射性晶片。"),
            Component.literal("用于合成辐射锭和辐射激活器。"),
            Component.literal("§c携带时会产生微量辐射！"));

        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_INGOT.get()),
            Component.literal("辐射锭 — 由辐射碎片合成的强辐射材料。"),
            Component.literal("用于制作辐射防护服和辐射门户框架。"));

        // A leading space plus §7 renders each sub-line as an indented gray bullet under the aqua
        // heading.
        registration.addItemStackInfo(new ItemStack(ModItems.PLUTONIUM_CRYSTAL.get()),
            Component.literal("钚晶体 — 钚龙模组的核心合成材料。"),
            Component.literal("§b用途："),
            Component.literal(" §7- 合成辐射激活器"),
            Component.literal(" §7- 合成钚炖菜"),
            Component.literal(" §7- 解锁钚龙技能体系"),
            Component.literal("§d这是成为强者的关键物品！"));

        // These steps are descriptive text only; nothing here checks or enforces the portal's real
        // shape or activation rules.
        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_ACTIVATOR.get()),
            Component.literal("辐射激活器 — 用于激活辐射传送门的核心道具。"),
            Component.literal("§b使用方法："),
            Component.literal(" §7- 搭建 5×5 辐射门户框架"),
            Component.literal(" §7- 手持辐射激活器右键点击框架内部"),
            Component.literal(" §7- 即可激活通往辐射维度的传送门"),
            Component.literal("§c注意：激活过程会释放大量辐射！"));

        // === 食物 ===
        registration.addItemStackInfo(new ItemStack(ModItems.GLOWING_CARROT.get()),
            Component.literal("发光胡萝卜 — 食用后获得发光效果。"),
            Component.literal("§e效果：发光 (10秒)"));

        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_APPLE.get()),
            Component.literal("辐射苹果 — 蕴含辐射能量的奇异果实。"),
            Component.literal("§e效果："),
            Component.literal(" §7- 抗性提升 (30秒)"),
            Component.literal(" §7- 生命恢复 II (10秒)")
        );

        registration.addItemStackInfo(new ItemStack(ModItems.PLUTONIUM_STEW.get()),
            Component.literal("钚炖菜 — 钚龙的最高级食物，蕴含恐怖能量。"),
            Component.literal("§e效果："),
            Component.literal(" §7- 抗性提升 II (60秒)"),
            Component.literal(" §7- 生命恢复 III (20秒)"),
            Component.literal(" §7- 夜视 (60秒)"),
            Component.literal("§d钚龙的终极美食！")
        );

        registration.addItemStackInfo(new ItemStack(ModItems.URANIUM_COOKIE.get()),
            Component.literal("铀曲奇 — 虽然名称吓人，但意外好吃。"),
            Component.literal("§e效果：急迫 (30秒)")
        );
        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_ESSENCE.get()),
            Component.literal("辐射精华 — 浓缩的放射性能量。"),
                Component.literal("§e效果："),
                Component.literal(" §7- 力量 (30秒)"),
                Component.literal(" §7- 速度 (30秒)"),
            Component.literal("§5也是激活超载技能的关键消耗品！")
        );

        // The 50% figure is plain text; this page does not compute or verify the chance.
        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_BERRY.get()),
            Component.literal("辐射浆果 — 在辐射维度生长的奇异浆果。"),
            Component.literal("§e效果：发光 (10秒)，§c50%概率获得")
        );

        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_MUSHROOM.get()),
            Component.literal("辐射蘑菇 — 在辐射维度生长的发光蘑菇。"),
            Component.literal("§e效果：夜视 (30秒)")
        );
        // === 方块 ===
        registration.addItemStackInfo(new ItemStack(ModBlocks.RADIATION_PORTAL_FRAME.get()),
            Component.literal("辐射门户框架 — 用于搭建通往辐射维度的传送门。"),
            Component.literal("§b搭建方法："),
            Component.literal(" §7- 搭建 5×5 的框架（四角不需要）"),
            Component.literal(" §7- 中间留 3×3 空位"),
            Component.literal(" §7- 使用辐射激活器右键激活"),
            Component.literal("§c注意：辐射维度充满致命辐射，请穿戴全套防护服！")
        );

        registration.addItemStackInfo(new ItemStack(ModBlocks.RADIATION_DIRT.get()),
            Component.literal("辐射泥土 — 辐射维度的地表方块。"),
            Component.literal("§c接触时会释放环境辐射！")
        );

        // === 装备 ===
        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_HELMET.get()),
            Component.literal("辐射防护头盔 — 辐射防护服组件。"),
            Component.literal("§b全套穿戴效果："),
            Component.literal(" §7- 免疫辐射伤害"),
            Component.literal(" §7- 可在辐射维度自由探索"),
            Component.literal(" §7- 辐射值不会增加")
        );

        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_CHESTPLATE.get()),
            Component.literal("辐射防护胸甲 — 辐射防护服组件。"),
            Component.literal("§b全套穿戴效果同头盔描述。")
        );

        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_LEGGINGS.get()),
            Component.literal("辐射防护护腿 — 辐射防护服组件。"),
            Component.literal("§b全套穿戴效果同头盔描述。")
        );

        registration.addItemStackInfo(new ItemStack(ModItems.RADIATION_BOOTS.get()),
            Component.literal("辐射防护靴子 — 辐射防护服组件。"),
            Component.literal("§b全套穿戴效果同头盔描述。")
        );
    }

    /**
     * Left empty because this plugin adds no recipe categories that would need catalysts.
     */
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {}
}
