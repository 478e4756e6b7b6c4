package by.FenriVex.pud.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.effect.ModEffects;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The rule runs first, in front of the untouched player. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GravityCompressionTest extends GameTest {

    /** Summons mobs of the type at the given offsets (x y z relative to the player) and returns them in that order. */
    private static List<LivingEntity> summon(String type, String... offsets) {
        for (String o : offsets) run("/summon minecraft:" + type + " " + o);
        List<LivingEntity> all = game.player().serverLevel().getAllEntities().stream()
                .filter(e -> e.getType().toString().equals("entity.minecraft." + type) && e.isAlive())
                .map(LivingEntity.class::cast).toList();
        return all.subList(all.size() - offsets.length, all.size());
    }

    @Test
    @Order(1)
    void job20_aLockMadeWithoutTheSkillIsForgottenAndTheSkillTakesTheNearestMobInFront() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        List<LivingEntity> mobs = summon("zombie", "~ ~ ~-3", "~ ~ ~5", "~ ~ ~10");
        String out = run("key F9", "wait 1", "click Lock Target", "key ESCAPE", "wait 1");
        assertTrue(out.contains("[ACTIONBAR] Locked Zombie"), out);
        double z = p.getZ();
        run("/tag Dev add pu_dragon_gravity_compression", "wait 20");
        assertTrue(mobs.get(1).isNoGravity());
        assertTrue(mobs.get(1).getHealth() < mobs.get(1).getMaxHealth());
        assertEquals(1, p.serverLevel().getAllEntities().stream().filter(e -> e.isNoGravity() && e instanceof LivingEntity).count());
        assertEquals(z, p.getZ(), 1e-9);
        run("hold LEFT_SHIFT", "release LEFT_SHIFT");
    }

    @Test
    @Order(2)
    void job20_selectorTargetIsLockedFrozenHurtAndPullsThePlayerUntilCrouching() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        // behind the player (who looks to +z), above the ground
        LivingEntity target = summon("skeleton", "~ ~4 ~-20").get(0);
        run("/tag Dev add pu_dragon_gravity_compression", "wait 1");
        assertTrue(p.hasEffect(ModEffects.gravityCompressionHolder()));

        String out = run("key F9", "click Search", "type skel", "wait 1", "click Lock Target", "key ESCAPE");
        assertTrue(out.contains("[ACTIONBAR] Locked Skeleton"), out);
        double y = target.getY(), z = p.getZ();
        run("wait 40");
        assertEquals(y, target.getY(), 1e-9);
        assertTrue(target.isNoGravity());
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(target.getHealth() < target.getMaxHealth());
        assertTrue(p.getZ() < z - 5, "pulled from " + z + " to " + p.getZ());

        out = run("hold LEFT_SHIFT", "release LEFT_SHIFT", "wait 20");
        assertTrue(out.contains("[ACTIONBAR] 引力压迫已解除"), out);
        assertFalse(p.hasEffect(ModEffects.gravityCompressionHolder()));
        assertFalse(target.isNoGravity());
        assertEquals(-60, target.getY(), 1e-9);
    }
}
