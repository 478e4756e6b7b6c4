/*
 * Gives extra loot on the server when a player who passes PlutoniumDragonEvents.isPlutoniumDragon
 * kills a monster-category mob. onLivingDeath filters the death event and rolls a 35% chance.
 * getRandomEntityDrop then picks one stack from a weighted table, and spawnDrop throws that stack
 * out from the body.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.registry.ModItems;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "pu_dragon")
public class EntityDropHandler {
    private static final double DRAGON_DROP_CHANCE = 0.35;

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) return;
        if (entity.getType().getCategory() != MobCategory.MONSTER) return;
        DamageSource source = event.getSource();
        // getEntity is the responsible entity, so a kill by a player's projectile still counts.
        // Deaths with no player behind them stop here.
        if (!(source.getEntity() instanceof Player killer)) return;
        if (!PlutoniumDragonEvents.isPlutoniumDragon(killer)) return;

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Two rolls happen: 35% to drop anything at all, then the table. For example, a crystal
        // comes from 0.35 × 0.01 = 0.35% of qualifying kills.
        if (random.nextDouble() < DRAGON_DROP_CHANCE) {
            ItemStack drop = getRandomEntityDrop(random);
            if (!drop.isEmpty()) {
                spawnDrop(level, entity, drop);
            }
        }
    }

    private static void spawnDrop(ServerLevel level, LivingEntity entity, ItemStack stack) {
        // Spawned half a block above the entity's feet with a small random push of up to ±0.075
        // sideways and 0 to 0.1 upward.
        ItemEntity itemEntity = new ItemEntity(level,
            entity.getX(), entity.getY() + 0.5, entity.getZ(), stack);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        itemEntity.setDeltaMovement(
            (random.nextDouble() - 0.5) * 0.15,
            random.nextDouble() * 0.1,
            (random.nextDouble() - 0.5) * 0.15);
        level.addFreshEntity(itemEntity);
    }

    private static ItemStack getRandomEntityDrop(ThreadLocalRandom random) {
        // The cumulative thresholds give these shares of a drop: 1%, 2%, 3%, 4%, 5%, 7%, 13%, 15%
        // and 15%, with 35% for the cookie fallback. nextInt(n) yields 0 to n-1, so stack counts
        // run 1 to 2 or 1 to 3.
        double roll = random.nextDouble();
        if (roll < 0.01) return new ItemStack(ModItems.PLUTONIUM_CRYSTAL.get(), 1);
        if (roll < 0.03) return new ItemStack(ModItems.RADIATION_INGOT.get(), 1);
        if (roll < 0.06) return new ItemStack(ModItems.RADIATION_ACTIVATOR.get(), 1);
        if (roll < 0.10) return new ItemStack(ModItems.RADIATION_ESSENCE.get(), 1);
        if (roll < 0.15) return new ItemStack(ModItems.URANIUM_INGOT.get(), 1 + random.nextInt(2));
        if (roll < 0.22) return new ItemStack(ModItems.RADIATION_SHARD.get(), 1 + random.nextInt(3));
        if (roll < 0.35) return new ItemStack(ModItems.RAW_URANIUM.get(), 1 + random.nextInt(2));
        if (roll < 0.50) return new ItemStack(ModItems.GLOWING_CARROT.get(), 1);
        if (roll < 0.65) return new ItemStack(ModItems.RADIATION_BERRY.get(), 1 + random.nextInt(2));
        return new ItemStack(ModItems.URANIUM_COOKIE.get(), 1);
    }
}
