/*
 * Drives the gravity-compression skill through in-game commands and checks its server state: which
 * mobs it locks, whether they float frozen and take damage, whether the player gets pulled, and
 * when the lock ends. The helpers summon zombies at offsets, send the packet the target selector
 * would send, and cast the skill through a tag. The locked targets are read back from
 * GravityCompressionEffect. The tests run in @Order so that test 1 gets a player no earlier test
 * has moved, and each test ends with a shift press-and-release, which cancels the skill before the
 * next one starts.
 */
package by.FenriVex.pud.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.effect.GravityCompressionEffect;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.network.TargetSelectPayload;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The rule runs first, around the untouched player. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GravityCompressionTest extends GameTest {

    /** Summons zombies at the given offsets (x y z relative to the player) and returns them in that order. */
    private static List<LivingEntity> zombies(String... offsets) {
        // Each summon goes through a command, so the new zombies can only be found afterwards by
        // scanning the level.
        for (String o : offsets) run("/summon minecraft:zombie " + o);
        List<LivingEntity> all = game.player().serverLevel().getAllEntities().stream()
                .filter(e -> e.getType().toString().equals("entity.minecraft.zombie") && e.isAlive())
                .map(LivingEntity.class::cast).toList();
        // Takes the last offsets.length live zombies found, which are the new ones only while the
        // level lists entities in spawn order. For three offsets with two older zombies alive (5
        // in all), subList(2, 5) gives the three new ones in summon order. Fewer live zombies than
        // offsets would throw.
        return all.subList(all.size() - offsets.length, all.size());
    }

    /** What the target selector sends when the player locks the entity (red, range 24). */
    private static void select(LivingEntity target) {
        // The lock reaches the server as a packet, so it only holds after a tick; that is why
        // callers wait after selecting.
        PacketDistributor.sendToServer(new TargetSelectPayload(target.getUUID(), 0xFFFF4444, 24.0));
    }

    /** The dragon casts the skill on a zombie 3 blocks in front; returns the zombie it locked. */
    private static LivingEntity lockZombieInFront() {
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        zombies("~ ~ ~3");
        // Two ticks give the tagged cast time to run and lock; get(0) throws if nothing was
        // locked.
        run("/tag Dev add pu_dragon_gravity_compression", "wait 2");
        return GravityCompressionEffect.getLockedTargets(game.player()).get(0);
    }

    @Test
    @Order(1)
    void job20_aLockMadeWithoutTheSkillIsForgottenAndTheSkillTakesTheNearestMobInFront() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        List<LivingEntity> mobs = zombies("~ ~ ~-3", "~ ~ ~5", "~ ~ ~10");
        // This lock is made before the skill is active. The asserts below show it is dropped in
        // favour of the zombie 5 blocks ahead, the nearest of the two in front.
        select(mobs.get(0));
        run("wait 1");
        // Kept to show that the skill, with only a mob in front locked, does not move the player
        // along z.
        double z = p.getZ();
        run("/tag Dev add pu_dragon_gravity_compression", "wait 20");
        assertTrue(mobs.get(1).isNoGravity());
        assertTrue(mobs.get(1).getHealth() < mobs.get(1).getMaxHealth());
        // Exactly one living entity floats, so neither the earlier selector target nor the zombie
        // 10 blocks ahead was locked.
        assertEquals(1, p.serverLevel().getAllEntities().stream().filter(e -> e.isNoGravity() && e instanceof LivingEntity).count());
        assertEquals(z, p.getZ(), 1e-9);
        // Crouching cancels the skill, so the next ordered test starts without it.
        run("hold LEFT_SHIFT", "release LEFT_SHIFT");
    }

    @Test
    @Order(2)
    void job20_selectorTargetIsLockedFrozenHurtAndPullsThePlayerUntilCrouching() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        // behind the player (who looks to +z), above the ground
        LivingEntity target = zombies("~ ~4 ~-20").get(0);
        // chosen before the first lock, so it takes the one slot ahead of the mobs in front
        run("/tag Dev add pu_dragon_gravity_compression");
        // The tag works at once: the holder effect is on before any wait.
        assertTrue(p.hasEffect(ModEffects.gravityCompressionHolder()));

        select(target);
        run("wait 1");
        // Read one tick after the selection, once the lock holds, as the baseline for the freeze
        // and pull checks.
        double y = target.getY(), z = p.getZ();
        run("wait 40");
        assertEquals(y, target.getY(), 1e-9);
        assertTrue(target.isNoGravity());
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(target.getHealth() < target.getMaxHealth());
        // Over 40 ticks the player moves more than 5 blocks toward −z, where the target hangs 20
        // blocks behind.
        assertTrue(p.getZ() < z - 5, "pulled from " + z + " to " + p.getZ());

        String out = run("hold LEFT_SHIFT", "release LEFT_SHIFT", "wait 20");
        assertTrue(out.contains("[ACTIONBAR] 引力压迫已解除"), out);
        assertFalse(p.hasEffect(ModEffects.gravityCompressionHolder()));
        assertFalse(target.isNoGravity());
        // With gravity back, the zombie drops to the flat ground at -60 within the 20 ticks
        // waited.
        assertEquals(-60, target.getY(), 1e-9);
    }

    @Test
    @Order(3)
    void job20_theSelectorTargetTakesNoLockBeyondTheLevelsLimit() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        List<LivingEntity> mobs = zombies("~ ~ ~3", "~ ~ ~-3");
        run("/tag Dev add pu_dragon_gravity_compression", "wait 2");
        // At level 1.0 the one lock taken by the zombie in front already fills the limit.
        assertEquals(1, GravityCompressionEffect.getLockedTargets(p).size());
        select(mobs.get(1));
        run("wait 5");
        assertFalse(mobs.get(1).isNoGravity());
        assertEquals(1, GravityCompressionEffect.getLockedTargets(p).size());
        run("hold LEFT_SHIFT", "release LEFT_SHIFT");
    }

    @Test
    @Order(4)
    void job20_aTargetLeftMoreThan64BlocksBehindOrHeldTheFiveMinutesGetsItsGravityBack() {
        ServerPlayer p = game.player();
        LivingEntity target = lockZombieInFront();
        assertTrue(target.isNoGravity());
        // Moving 80 blocks toward −z leaves the target, which was 3 blocks in front, about 83
        // blocks behind, past the 64-block limit.
        p.teleportTo(p.getX(), p.getY(), p.getZ() - 80);
        run("wait 2");
        assertFalse(target.isNoGravity());
        run("hold LEFT_SHIFT", "release LEFT_SHIFT");

        target = lockZombieInFront();
        // It is made invulnerable so the damage cannot kill it before the hold runs out. 6000
        // ticks are five minutes at 20 ticks a second.
        target.setInvulnerable(true);
        run("wait 6000");
        assertFalse(p.hasEffect(ModEffects.gravityCompressionHolder()));
        assertFalse(target.isNoGravity());
    }
}
