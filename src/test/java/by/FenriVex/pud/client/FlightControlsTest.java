/*
 * Client-side checks of the plutonium dragon's flight. They cover the double-tap W and O speed
 * boosts, their expiry, camera roll, field of view, and which ability animation the renderer
 * shows. They also check that boost payloads apply only while flying and neither stack nor extend,
 * and that the drawn model pitches with the view while airborne. Server values come from
 * game.player(), client values from game.minecraft(). Tests land, fold wings or reset what they
 * change, because the session is shared by the class.
 */
package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.network.BoostPayload;
import by.dragonsurvivalteam.dragonsurvival.client.render.ClientDragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.AnimationLayer;
import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.AnimationType;
import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.SimpleAbilityAnimation;
import by.dragonsurvivalteam.dragonsurvival.registry.DSAttributes;

import com.mojang.datafixers.util.Pair;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class FlightControlsTest extends GameTest {

    /** F5 until the camera is behind the player. */
    private static void thirdPerson() {
        while (game.minecraft().options.getCameraType() != CameraType.THIRD_PERSON_BACK) run("key F5");
    }

    /**
     * Null when no ability animation is playing; otherwise the key of the animation in the pair's
     * first element.
     */
    private static String animation() {
        var anim = ClientDragonRenderer.getDragon(game.minecraft().player).getCurrentAbilityAnimation();
        return anim == null ? null : anim.getFirst().animationKey();
    }

    /**
     * Reads the base value, not the total, because the client-side boost sets the base: 1.0
     * normally, 2.0 with W, 1.5 with O.
     */
    private static double clientFlightSpeedBase() {
        return game.minecraft().player.getAttribute(DSAttributes.FLIGHT_SPEED).getBaseValue();
    }

    /** The drawn dragon's pitch in degrees (its rotation about X). */
    private static double drawnPitch() {
        // Takes the X Euler angle of the last drawn pose matrix and converts it from radians to
        // degrees.
        return Math.toDegrees(ClientDragonRenderer.RENDERER.getLastDrawn().pose().pose().getEulerAnglesXYZ(new Vector3f()).x);
    }

    @Test
    void job36_flightBoostsBarrelRollCameraAndAnimations() {
        Minecraft mc = game.minecraft();
        thirdPerson();
        // G then a Space tap takes off; two ticks later the fly animation is expected.
        run("/dragon pu_dragon:plutonium_dragon 1.0", "key G", "hold SPACE", "release SPACE", "wait 2");
        assertEquals("fly", animation());
        // The attribute's total before any boost, used as the server-side baseline.
        double serverSpeed = game.player().getAttributeValue(DSAttributes.FLIGHT_SPEED);

        // W twice: 2x flight speed on the client and, through the boost payload, on the server with a
        // burst of particles; O can't stack on it.
        assertTrue(run("hold W", "release W", "hold W", "wait 1").contains("冲刺加速！ (2x)"));
        assertEquals(2.0, clientFlightSpeedBase());
        // On the server the boost adds 1.0 to the total rather than doubling it. The 1e-9
        // tolerance absorbs floating-point error.
        assertEquals(serverSpeed + 1.0, game.player().getAttributeValue(DSAttributes.FLIGHT_SPEED), 1e-9);
        // The boost spawns at least 12 burst particles on the client.
        assertTrue(mc.particleEngine.getParticles().stream().filter(p -> p instanceof RadiationBurstParticle).count() >= 12);
        assertTrue(run("key O").contains("已有加速效果，无法叠加"));

        // At speed the view widens and the dragon soars; N rolls the camera to its 25 degree cap, with A
        // held it rolls left.
        run("wait 10");
        // After ten ticks at speed the FOV has risen past 100.
        assertTrue(mc.options.fov().get() > 100);
        assertEquals("fly_soaring", animation());
        run("key N");
        assertEquals(25f, mc.gameRenderer.getMainCamera().getRoll());
        // After 16 ticks, N with A held rolls the other way, to -25.
        run("wait 16", "hold A", "key N", "release A");
        assertEquals(-25f, mc.gameRenderer.getMainCamera().getRoll());

        // The boost runs out on both sides; then O gives 1.5x.
        run("release W", "wait 60");
        // 60 ticks after W is released, the server value is back at the baseline.
        assertEquals(serverSpeed, game.player().getAttributeValue(DSAttributes.FLIGHT_SPEED), 1e-9);
        assertEquals(1.0, clientFlightSpeedBase());
        assertTrue(run("key O", "wait 1").contains("O 加速！ (1.5x)"));
        assertEquals(1.5, clientFlightSpeedBase());

        // Looking down dives; on the ground the animation ends and the view narrows back.
        run("look 0 40", "wait 2");
        // Pitching the view 40 degrees down switches to the dive animation.
        assertEquals("fly_dive", animation());
        run("wait 30");
        // Thirty more ticks bring the dragon to the ground.
        assertTrue(game.player().onGround());
        assertNull(animation());
        // 70 is the game's default FOV, restored on landing.
        assertEquals(70, mc.options.fov().get());
        // Levels the view and folds the wings for the next test.
        run("look 0 -40", "key G");
    }

    @Test
    void job36_onTheGroundTheUsersFieldOfViewAndAnAbilitysAnimationAreLeftAlone() {
        Minecraft mc = game.minecraft();
        thirdPerson();
        run("/dragon pu_dragon:plutonium_dragon 1.0", "wait 1");
        // A hand-set FOV of 90 shows whether the flight logic resets it to 70 on the ground.
        mc.options.fov().set(90);
        // An ability's animation, as Dragon Survival plays it while the dragon casts on the ground.
        ClientDragonRenderer.getDragon(mc.player).setCurrentAbilityAnimation(
                Pair.of(new SimpleAbilityAnimation("cast", AnimationLayer.BASE, 8, false, false), AnimationType.LOOPING));
        run("wait 20");
        assertEquals(90, mc.options.fov().get());
        assertEquals("cast", animation());
        // Clears the animation and FOV so later tests in the class start from the defaults.
        ClientDragonRenderer.getDragon(mc.player).setCurrentAbilityAnimation(null);
        mc.options.fov().set(70);
    }

    @Test
    void boostPayloadsBoostOnlyAFlyingDragonAndNeitherStackNorExtend() {
        run("/dragon pu_dragon:plutonium_dragon 1.0", "wait 1");
        double speed = game.player().getAttributeValue(DSAttributes.FLIGHT_SPEED);
        // On the ground the server ignores a boost payload.
        PacketDistributor.sendToServer(new BoostPayload());
        assertEquals(speed, game.player().getAttributeValue(DSAttributes.FLIGHT_SPEED));

        // Flying: the first payload boosts for 60 ticks; one sent 30 ticks later changes nothing.
        run("key G", "hold SPACE", "release SPACE", "wait 1");
        PacketDistributor.sendToServer(new BoostPayload());
        run("wait 30");
        // Thirty ticks in, a second payload neither adds another 1.0 nor restarts the 60-tick
        // timer: 35 ticks later (65 in all) the speed is back at the baseline.
        PacketDistributor.sendToServer(new BoostPayload());
        assertEquals(speed + 1.0, game.player().getAttributeValue(DSAttributes.FLIGHT_SPEED), 1e-9);
        run("wait 35");
        assertEquals(speed, game.player().getAttributeValue(DSAttributes.FLIGHT_SPEED), 1e-9);
        run("key G", "wait 40"); // folded, it falls back to the ground
    }

    @Test
    void job41_aPlutoniumDragonOffTheGroundIsDrawnPitchedWithTheView() {
        // Wings folded, so only the model's own tilt (DragonRenderer.setupRender) turns it.
        thirdPerson();
        // A Space tap with wings folded lifts the dragon briefly; look 0 20 pitches the view 20
        // degrees down.
        run("/dragon pu_dragon:plutonium_dragon 1.0", "hold SPACE", "release SPACE", "look 0 20");
        assertEquals(20, drawnPitch(), 0.01);
        run("wait 20");
        assertTrue(game.player().onGround());
        // On the ground the model is drawn level whatever the view's pitch.
        assertEquals(0, drawnPitch(), 0.01);
        // Restores the view pitch.
        run("look 0 -20");
    }
}
