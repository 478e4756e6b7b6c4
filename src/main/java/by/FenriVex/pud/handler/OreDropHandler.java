/*
 * Takes over block-break drops for the mod's three ores when a non-creative player for whom
 * PlutoniumDragonEvents.isPlutoniumDragon is true breaks one; everyone else gets vanilla
 * behaviour. onBlockBreak filters and cancels the event, and handleOurOreDrop chooses between a
 * silk-touch drop and the rolled drops. getOurOreDrops and getOurOreExtraItem build the rolled
 * list. The stacks spawn with a small random push, and the block is then set to air by hand.
 * Randomness comes from ThreadLocalRandom, and no state is kept between calls.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.registry.ModBlocks;
import by.FenriVex.pud.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "pu_dragon")
public class OreDropHandler {

    /**
     * Runs for every block break. Each early return leaves the event untouched, so vanilla drops
     * apply. The event is cancelled only after all three checks pass.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        BlockState state = event.getState();
        Block block = state.getBlock();
        Player player = event.getPlayer();
        Level level = (Level) event.getLevel();
        BlockPos pos = event.getPos();

        // 创造模式除外
        if (player.isCreative()) {
            return;
        }

        // 只拦截属于“本模组生态”的三种矿石。
        //   原版 / 别的模组的矿石 → 直接交给原版判定。
        if (!isOurOre(block)) {
            return;
        }

        // 非钚龙玩家：放行，由原版掉落普通物品
        if (!PlutoniumDragonEvents.isPlutoniumDragon(player)) {
            return;
        }

        // 剥夺原版掉落：由本模组自行决定掉落内容（精准采集除外，保留为原样方块）
        event.setCanceled(true);
        // Cancelling also stops vanilla from removing the block, so handleOurOreDrop must clear it
        // itself. On a non-server level the event is still cancelled, but nothing is dropped or
        // removed.
        if (level instanceof ServerLevel serverLevel) {
            handleOurOreDrop(serverLevel, block, pos, player);
        }
    }

    /**
     * Silk touch is read from the main-hand item only. Any level above zero drops the ore block
     * itself as one stack and skips getOurOreDrops and its random extras. After spawning, the
     * block becomes air with flag 3, which updates neighbours and sends the change to clients.
     */
    private static void handleOurOreDrop(ServerLevel level, Block block, BlockPos pos, Player player) {
        ItemStack tool = player.getMainHandItem();
        // lookupOrThrow and getOrThrow throw rather than return null if the registry or the
        // enchantment key is absent.
        Holder<Enchantment> silkTouchHolder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH);
        boolean silkTouch = EnchantmentHelper.getTagEnchantmentLevel(silkTouchHolder, tool) > 0;

        List<ItemStack> drops = new ArrayList<>();
        if (silkTouch) {
            drops.add(new ItemStack(block));
        } else {
            drops.addAll(getOurOreDrops(block, player, level));
        }

        // Each stack spawns at the block centre, so pos (10, 64, -3) gives (10.5, 64.5, -2.5).
        // Velocity spreads x and z over [-0.1, 0.1) and y over [0, 0.1), so items hop slightly and
        // are never pushed downward.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (ItemStack stack : drops) {
            if (stack.isEmpty()) continue;
            ItemEntity itemEntity = new ItemEntity(level,
                    pos.getX() + 0.5,
                    pos.getY() + 0.5,
                    pos.getZ() + 0.5,
                    stack);
            // 轻微的随机喷散
            itemEntity.setDeltaMovement(
                    (random.nextDouble() - 0.5) * 0.2,
                    random.nextDouble() * 0.1,
                    (random.nextDouble() - 0.5) * 0.2);
            level.addFreshEntity(itemEntity);
        }

        // 方块本身直接移除
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** 仅本模组生态的三种矿石会被拦截；原版/别的模组放行给原版掉落 */
    private static boolean isOurOre(Block block) {
        // Compares identity against the registered block instances, so the deepslate variant
        // counts as uranium ore and shares its drops.
        return block == ModBlocks.URANIUM_ORE.get()
                || block == ModBlocks.DEEPSLATE_URANIUM_ORE.get()
                || block == ModBlocks.RADIATION_ORE.get();
    }

    /**
     * Builds up to three stacks: a primary scaled by Fortune, an optional extra, and an optional
     * crystal. Any block other than the two uranium ores gets the shard as its primary.
     */
    private static List<ItemStack> getOurOreDrops(Block block, Player player, ServerLevel level) {
        List<ItemStack> drops = new ArrayList<>();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // 主要掉落
        ItemStack primary;
        if (block == ModBlocks.URANIUM_ORE.get() || block == ModBlocks.DEEPSLATE_URANIUM_ORE.get()) {
            primary = new ItemStack(ModItems.RAW_URANIUM.get(), 1);
        } else {
            primary = new ItemStack(ModItems.RADIATION_SHARD.get(), 1);
        }

        Holder<Enchantment> fortuneHolder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FORTUNE);
        int fortune = EnchantmentHelper.getTagEnchantmentLevel(fortuneHolder, player.getMainHandItem());
        // nextInt's upper bound is exclusive. Fortune 3 gives nextInt(0, 4), so the count is
        // evenly 1 to 4. Without Fortune the bound is 1, so the count is always 1.
        primary.setCount(1 + random.nextInt(0, fortune + 1));
        drops.add(primary);

        // 30% 额外物品
        if (random.nextDouble() < 0.3f) {
            // The extra passes a 30% roll and is then one of five items at equal odds, so each one
            // appears in about 6% of breaks.
            ItemStack extra = getOurOreExtraItem(random);
            if (extra != null) drops.add(extra);
        }

        // 5% 结晶
        if (random.nextDouble() < 0.05f) {
            // The crystal roll is independent of the extra roll, so a single break can yield all
            // three stacks.
            drops.add(new ItemStack(ModItems.PLUTONIUM_CRYSTAL.get(), 1));
        }

        return drops;
    }

    private static ItemStack getOurOreExtraItem(ThreadLocalRandom random) {
        // nextInt(0, 5) returns 0 to 4, matching the five cases one-to-one.
        int r = random.nextInt(0, 5);
        return switch (r) {
            case 0 -> new ItemStack(ModItems.RADIATION_ESSENCE.get(), 1);
            case 1 -> new ItemStack(ModItems.RADIATION_SHARD.get(), 1);
            case 2 -> new ItemStack(ModItems.URANIUM_INGOT.get(), 1);
            case 3 -> new ItemStack(ModItems.RADIATION_INGOT.get(), 1);
            case 4 -> new ItemStack(ModItems.GLOWING_CARROT.get(), 1);
            default -> null;
        };
    }
}
