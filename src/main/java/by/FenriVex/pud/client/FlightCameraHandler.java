/*
 * Client-side flight behaviour for an eligible dragon player. Each client tick it scales the
 * flight-speed attribute and pushes velocity for three kinds of boost, rewrites the velocity along
 * the look direction, and eases camera distance, FOV, bank roll and shake toward speed-based
 * targets. A camera-angle handler and two render handlers then read that state to add roll and
 * shake to the view and to tilt the player model. All state lives in static fields shared by the
 * tick and render handlers. Boost counters and the sprint flag are set in the Post tick and read
 * by the HIGHEST-priority Pre tick of the next tick.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.network.BoostPayload;
import by.dragonsurvivalteam.dragonsurvival.client.render.ClientDragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.AnimationLayer;
import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.AnimationType;
import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.SimpleAbilityAnimation;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.DSAttributes;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.MovementData;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Pair;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registered for the client side only; every handler is static and reads the same static fields,
 * so the tick handlers and the render handlers see one shared set of flight state.
 */
@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public final class FlightCameraHandler {

    // ==================== 可调参数（通过配置动态获取） ====================
    private static float getBaseDistance() { return (float) ModConfigClient.fcBaseDistance; }
    /**
     * Each getter reads the config field on every call instead of caching it, so a changed client
     * config applies from the next use.
     */
    private static float getMaxDistance() { return (float) ModConfigClient.fcMaxDistance; }
    private static float getSpeedSensitivity() { return (float) ModConfigClient.fcSpeedSensitivity; }
    private static float getLerpSpeed() { return (float) ModConfigClient.fcLerpSpeed; }
    private static float getFovMaxBoost() { return (float) ModConfigClient.fcFovMaxBoost; }
    private static float getDiveTiltAmount() { return (float) ModConfigClient.fcDiveTiltAmount; }
    private static float getBankRollAmount() { return (float) ModConfigClient.fcBankRollAmount; }
    private static float getMaxTotalRoll() { return (float) ModConfigClient.fcMaxTotalRoll; }
    private static double getSpeedThreshold() { return ModConfigClient.fcSpeedThreshold; }
    private static float getMaxModelPitch() { return (float) ModConfigClient.fcMaxModelPitch; }
    private static float getShakeBase() { return (float) ModConfigClient.fcShakeBase; }

    // 桶滚
    private static boolean getBarrelRollEnabled() { return ModConfigClient.barrelRollEnabled; }
    /**
     * Treated as seconds: triggerBarrelRoll multiplies it by 20 to get ticks, so 0.8 gives a
     * 16-tick roll.
     */
    private static float getBarrelRollDuration() { return (float) ModConfigClient.barrelRollDuration; }

    // ---- 其余配置 ----
    private static boolean getDoubleTapBoostEnabled() { return ModConfigClient.enableDoubleTapBoost; }
    private static boolean getFlightAnimationsEnabled() { return ModConfigClient.enableFlightAnimations; }

    // ---- 真实物理模式配置 ----
    private static boolean isRealisticPhysicsEnabled() { return ModConfigClient.realisticPhysicsEnabled; }
    /**
     * Degrees, applied on both sides: applyRealisticPhysics clamps the player's pitch to plus or
     * minus this value.
     */
    private static double getPhysicsPitchLimit() { return ModConfigClient.physicsPitchLimit; }
    private static double getPhysicsLiftCoefficient() { return ModConfigClient.physicsLiftCoefficient; }
    private static double getPhysicsDragCoefficient() { return ModConfigClient.physicsDragCoefficient; }
    private static double getPhysicsEnergyRetention() { return ModConfigClient.physicsEnergyRetention; }
    private static double getPhysicsStallSpeed() { return ModConfigClient.physicsStallSpeed; }
    /**
     * Besides capping the physics mode, the same config value also caps the simple control mode,
     * which reads the field directly.
     */
    private static double getPhysicsMaxSpeed() { return ModConfigClient.physicsMaxSpeed; }
    private static double getPhysicsGravityFactor() { return ModConfigClient.physicsGravityFactor; }
    private static double getPhysicsThrustEfficiency() { return ModConfigClient.physicsThrustEfficiency; }
    private static boolean getPhysicsStallWarning() { return ModConfigClient.physicsStallWarning; }

    // ==================== 内部状态 ====================
    private static float smoothPitch = 0f;
    private static float smoothYaw = 0f;
    private static float smoothRoll = 0f;
    private static float currentDiveTilt = 0f;
    /**
     * Eased FOV boost in degrees that is handed to smoothFOV, which eases it a second time, so a
     * new target passes through two 20% steps in a row.
     */
    private static float currentFovFloat = 0f;
    /**
     * Zero doubles as "not yet seeded": the first camera update after a reset copies the raw speed
     * instead of easing up from zero.
     */
    private static double smoothedSpeed = 0;
    private static float prevYaw = 0f;
    private static float currentBankRoll = 0f;
    /**
     * Wall-clock milliseconds of the last forward-key press; zero means no earlier press, so the
     * first press after a reset can never complete a double tap.
     */
    private static long lastWPressed = 0;
    private static boolean wasWDown = false;
    /**
     * Double-tap boost, counted down from 60 by the attribute tick handler; while positive it
     * selects the 2x multiplier, the velocity pulse and the FOV and shake override.
     */
    private static int boostTicksLeft = 0;
    /**
     * Key boost, counted down from 100 by the attribute tick handler; it selects the 1.5x
     * multiplier only when the double-tap boost is not running.
     */
    private static int oBoostTicksLeft = 0;

    private static float shakeTime = 0f;
    private static float shakeIntensity = 0f;
    private static float smoothFovValue = 0f;
    /**
     * Whole degrees this class has added to the game's FOV option, so that subtracting them from
     * the option's value recovers the user's own setting.
     */
    private static int appliedFovBoost = 0;

    private static float smoothModelYaw = 0f;
    private static float prevPitch = 0f;
    /**
     * Reset to zero on any tick that is not backwards flight, so only an unbroken run of ticks
     * counts.
     */
    private static int backwardsTickCounter = 0;
    /**
     * Name of the looping animation this class last started, or null when none of its flight
     * animations is playing.
     */
    private static String currentFlightAnimation = null;
    private static int soaringFlyTimer = 0;
    /**
     * Zero means unseeded; the next animation update copies the raw pitch instead of easing from
     * zero.
     */
    private static float smoothedPitch = 0f;
    /**
     * Ticks left during which a different animation choice is ignored, to stop fast flicker
     * between animations.
     */
    private static int animationSwitchCooldown = 0;

    // 真实物理模式状态
    private static boolean isStalling = false;
    /**
     * Ticks left in the current stall warning; it is started only on entry to a stall, so one
     * stall gives one burst of messages.
     */
    private static int stallWarningTicks = 0;

    /**
     * Holds only static handlers and state, so it is never instantiated.
     */
    private FlightCameraHandler() {}

    public static float getCurrentBankRoll() { return currentBankRoll; }
    /**
     * True once the Post tick has counted at least five ticks in a row of flying against the look
     * direction.
     */
    public static boolean isPlayerFlyingBackwards(Player p) { return backwardsTickCounter >= 5; }
    /**
     * True while the double-tap boost counter is still running.
     */
    public static boolean isBoosted(Player p) { return boostTicksLeft > 0; }

    // ============================================================
    // 桶滚系统
    // ============================================================
    private static boolean isBarrelRolling = false;
    private static float barrelRollProgress = 0f;
    private static float barrelRollAngle = 0f;
    /**
     * Signed total turn in degrees, +360 or -360, taken from the direction passed to
     * triggerBarrelRoll.
     */
    private static float barrelRollTotalAngle = 360f;
    private static float barrelRollDurationTicks = 16f;
    private static float barrelRollFovPulse = 0f;
    private static float barrelRollShakeBoost = 0f;

    /**
     * Current roll offset in degrees for the camera; zero whenever no roll is running.
     */
    public static float getBarrelRollAngle() { return barrelRollAngle; }
    /**
     * Compares the current rotation with the yaw and pitch stored at the last camera update.
     */
    public static boolean isHorizontalTurningDominantPublic(Player p) {
        return isHorizontalTurningDominant(p);
    }

    /**
     * Ignored while disabled or while a roll is running, so repeated presses do not restart it.
     * The direction multiplies 360, so callers pass 1 or -1. updateBarrelRoll advances the roll
     * once per Post tick.
     */
    public static void triggerBarrelRoll(int direction) {
        if (!getBarrelRollEnabled() || isBarrelRolling) {
            return;
        }
        isBarrelRolling = true;
        barrelRollProgress = 0f;
        barrelRollAngle = 0f;
        barrelRollTotalAngle = direction * 360f;
        // Seconds to ticks at 20 ticks per second; a duration of 0.8 gives 16 ticks, so progress
        // grows by 0.0625 each tick.
        barrelRollDurationTicks = getBarrelRollDuration() * 20f;
        barrelRollFovPulse = 0f;
        // Starts at full strength; updateBarrelRoll recomputes it from the next tick on.
        barrelRollShakeBoost = 1.0f;
        Pu_Dragon.LOGGER.info("Barrel Roll triggered, direction={}", direction);
    }

    /**
     * HIGHEST priority makes this run before the LOW-priority velocity handler of this class. It
     * picks one multiplier by priority, never a product: double tap 2x, then the key boost 1.5x,
     * then sprint 1.3x.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientTickPreBoostAttr(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        Player player = mc.player;
        if (!FlightTrailHandler.isEligibleDragonClient(player)) return;
        if (!FlightTrailHandler.isDragonSurvivalFlying(player)) return;

        UUID uuid = player.getUUID();
        float multiplier = 1.0f;
        if (boostTicksLeft > 0) multiplier = 2.0f;
        else if (oBoostTicksLeft > 0) multiplier = O_BOOST_MULTIPLIER;
        else if (sprintBoostActive) multiplier = SPRINT_BOOST_MULTIPLIER;

        if (multiplier > 1.0f) {
            AttributeInstance attr = player.getAttribute(DSAttributes.FLIGHT_SPEED);
            if (attr != null) {
                // The base value is saved once, on the first boosted tick, and each tick
                // multiplies the saved value, so the boost does not compound: a base of 0.1 at 2x
                // stays 0.2 instead of growing to 0.4 and beyond.
                if (!ORIGINAL_CLIENT_FLIGHT_SPEED.containsKey(uuid)) {
                    ORIGINAL_CLIENT_FLIGHT_SPEED.put(uuid, attr.getBaseValue());
                }
                double original = ORIGINAL_CLIENT_FLIGHT_SPEED.get(uuid);
                attr.setBaseValue(original * multiplier);
            }
            if (boostTicksLeft > 0) {
                Vec3 vel = player.getDeltaMovement();
                Vec3 look = player.getLookAngle();
                // The pulse fades linearly with the ticks left: at 60 it adds 0.8 times the look
                // vector horizontally and 0.3 upward, and at 30 it adds 0.4 and 0.15.
                double pulseStrength = 0.8 * (boostTicksLeft / 60.0);
                double newVx = vel.x + look.x * pulseStrength;
                double newVz = vel.z + look.z * pulseStrength;
                double newVy = vel.y + 0.3 * (boostTicksLeft / 60.0);
                player.setDeltaMovement(newVx, newVy, newVz);
                player.hasImpulse = true;
                // Decremented only here, so the counter runs down only on ticks when the player is
                // eligible and dragon-flying; leaving flight clears it through resetFlightEffects
                // instead.
                boostTicksLeft--;
            }
            if (oBoostTicksLeft > 0) oBoostTicksLeft--;
        } else {
            // With no boost, the saved base is restored and removed, so the next boost reads a
            // fresh base; on ordinary ticks remove finds nothing and no attribute is touched.
            Double original = ORIGINAL_CLIENT_FLIGHT_SPEED.remove(uuid);
            if (original != null) {
                AttributeInstance attr = player.getAttribute(DSAttributes.FLIGHT_SPEED);
                if (attr != null) {
                    attr.setBaseValue(original);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onClientTickPreVelocity(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        Player player = mc.player;
        if (!FlightTrailHandler.isEligibleDragonClient(player)) return;
        if (!FlightTrailHandler.isDragonSurvivalFlying(player)) return;
        if (mc.options.getCameraType() == CameraType.FIRST_PERSON) return;

        if (getDoubleTapBoostEnabled()) {
            if (mc.options.keyUp.isDown()) {
                Vec3 vel = player.getDeltaMovement();
                double hSpeed = vel.horizontalDistance();
                if (hSpeed > 0.05) {
                    Vec3 look = player.getLookAngle();
                    double thrust = 0.3 * getPhysicsThrustEfficiency();
                    player.setDeltaMovement(
                            vel.x + look.x * thrust,
                            vel.y + look.y * thrust,
                            vel.z + look.z * thrust
                    );
                    player.hasImpulse = true;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        Player player = mc.player;
        boolean isPlutonium = FlightTrailHandler.isEligibleDragonClient(player);
        boolean isCreativeFlying = player.getAbilities().flying;
        boolean isDragonSurvivalFlying = isPlutonium && FlightTrailHandler.isDragonSurvivalFlying(player);
        // Ticks in a row spent flying against the look direction.
        backwardsTickCounter = (isCreativeFlying || isDragonSurvivalFlying) && isPlayerLookingBackwards(player) ? backwardsTickCounter + 1 : 0;

        // Creative flight without dragon flight gets only camera effects and returns before boost
        // keys, barrel-roll input, aim control and animation, stopping any flight animation first.
        if (isCreativeFlying && !isDragonSurvivalFlying) {
            if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectFlightCamera) {
                resetCameraEffects(mc);
            } else {
                applyFlightCameraEffects(mc, player);
            }
            stopFlightAnimation(player);
            return;
        }

        // Recomputed from the held key each tick and cleared first, so releasing the key, leaving
        // flight or going to first person ends sprint at the next Pre tick. It stays off while
        // another boost counts down, matching the multiplier priority.
        sprintBoostActive = false;
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) {
            if (isDragonSurvivalFlying) {
                if (PuDragonKeyHandler.KEY_FLIGHT_SPRINT.get().isDown()) {
                    if (boostTicksLeft <= 0 && oBoostTicksLeft <= 0) {
                        sprintBoostActive = true;
                    }
                }
            }
        }

        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) {
            if (getDoubleTapBoostEnabled()) {
                boolean isWDown = mc.options.keyUp.isDown();
                // Only the tick the key goes down counts as a press; holding the key does not
                // repeat it.
                if (isWDown && !wasWDown) {
                    long now = System.currentTimeMillis();
                    // Two presses under 500 ms apart trigger: presses at 1000 and 1400 ms do,
                    // presses at 1000 and 1600 ms do not, but the later one becomes the new
                    // reference. A triggering press also becomes the reference, so a third quick
                    // press restarts the 60 ticks.
                    if (now - lastWPressed < 500 && lastWPressed > 0 && isDragonSurvivalFlying) {
                        boostTicksLeft = 60;
                        // The client counter is set here on its own; the payload tells the server
                        // that a boost started.
                        PacketDistributor.sendToServer(new BoostPayload());
                        player.displayClientMessage(Component.literal("§e⚡ 冲刺加速！ (2x)"), true);
                    }
                    lastWPressed = now;
                }
                wasWDown = isWDown;
            } else {
                // Cleared so a key still held when the feature is turned back on counts as a fresh
                // press.
                wasWDown = false;
            }
        } else {
            // Cleared for the same reason when leaving first person with the key held.
            wasWDown = false;
        }

        if (mc.options.getCameraType() != CameraType.FIRST_PERSON && isDragonSurvivalFlying) {
            // consumeClick takes one queued press per tick; a press during another boost only
            // shows a message and does not extend or stack anything.
            if (PuDragonKeyHandler.KEY_O_BOOST.get().consumeClick()) {
                if (boostTicksLeft > 0 || oBoostTicksLeft > 0) {
                    player.displayClientMessage(Component.literal("§c已有加速效果，无法叠加"), true);
                } else {
                    // 100 ticks of the 1.5x multiplier, counted down by the attribute tick
                    // handler.
                    oBoostTicksLeft = 100;
                    player.displayClientMessage(Component.literal("§b⚡ O 加速！ (1.5x)"), true);
                }
            }
        }

        // The click is consumed even when not flying, so a press on the ground is used up instead
        // of waiting for the next flight. Left gives -1; right or no side key gives +1.
        if (PuDragonKeyHandler.KEY_BARREL_ROLL.get().consumeClick()) {
            if (isDragonSurvivalFlying || isCreativeFlying) {
                int dir = 1;
                if (mc.options.keyLeft.isDown()) {
                    dir = -1;
                } else if (mc.options.keyRight.isDown()) {
                    dir = 1;
                }
                triggerBarrelRoll(dir);
            }
        }

        // Runs before the first-person and not-flying exits, so a roll in progress keeps its
        // timing there too.
        updateBarrelRoll();

        // First person and no flight both take the full reset, which also ends any running boost.
        if (mc.options.getCameraType() == CameraType.FIRST_PERSON) {
            resetFlightEffects(mc, player);
            return;
        }

        if (!isCreativeFlying && !isDragonSurvivalFlying) {
            resetFlightEffects(mc, player);
            return;
        }

        boolean aimControlEnabled = ModConfigClient.effectsMasterEnabled && ModConfigClient.effectFlightAimControl;
        // Only an eligible dragon has its model yaw eased and its velocity rewritten; others just
        // follow their body yaw.
        if (aimControlEnabled && isPlutonium) {
            float targetYaw = player.getYRot();
            float diff = targetYaw - smoothModelYaw;
            // Wraps the gap into -180..180 so easing takes the short way: from 170 to -170 the raw
            // gap is -340, wrapped to +20, so the model turns 20 degrees across the seam.
            if (diff > 180f) diff -= 360f;
            if (diff < -180f) diff += 360f;
            // Moves 30% of the gap per tick and snaps once within half a degree, so the yaw
            // settles exactly instead of creeping forever.
            smoothModelYaw += diff * 0.3f;
            if (Math.abs(diff) < 0.5f) smoothModelYaw = targetYaw;

            // 根据配置选择飞行控制模式
            if (isRealisticPhysicsEnabled()) {
                applyRealisticPhysics(player);
            } else {
                applyFlightControl(player);
            }
        } else {
            // Without aim control the model yaw simply tracks the body yaw, ready for when aim
            // control turns on.
            smoothModelYaw = player.yBodyRot;
        }

        // Camera effects run after the control step, so they see this tick's rewritten velocity.
        if (ModConfigClient.effectsMasterEnabled && ModConfigClient.effectFlightCamera) {
            applyFlightCameraEffects(mc, player);
        } else {
            resetCameraEffects(mc);
        }

        // Animations need dragon flight; creative flight alone stops them.
        if (getFlightAnimationsEnabled() && isDragonSurvivalFlying) {
            updateFlightAnimation(player);
        } else {
            stopFlightAnimation(player);
        }
    }

    // ============================================================
    // 游戏内飞行控制（每tick按视线重写速度向量）
    // ============================================================
    private static void applyFlightControl(Player player) {
        // Keeps only the speed of the current motion and points it along the look vector each
        // tick, so the direction follows the view at once. Looking up adds speed and looking down
        // removes it: pitch -45 gives 0.015 per tick, or 0.0225 below speed 1, and pitch +45 gives
        // -0.0075.
        Vec3 look = player.getLookAngle();
        Vec3 currentVel = player.getDeltaMovement();
        double currentSpeed = currentVel.length();
        // A near-standstill is treated as speed 0.1, so starting from a hover still has a speed to
        // scale the look vector by.
        if (currentSpeed < 0.01) currentSpeed = 0.1;

        float pitch = player.getXRot();

        // 根据俯仰角计算目标速度的调整
        double pitchNorm = pitch / 90.0; // -1 ~ 1
        double speedChange = 0.0;

        if (pitchNorm < 0) {
            // 抬头：加速
            speedChange = -pitchNorm * 0.03;
            if (currentSpeed < 1.0) {
                speedChange *= 1.5; // 低速时加速更快
            }
        } else if (pitchNorm > 0) {
            // 低头：减速
            speedChange = -pitchNorm * 0.015;
        }

        // 应用速度变化
        double maxSpeed = ModConfigClient.physicsMaxSpeed;
        // The speed is held between 0.1 and the configured maximum, so this mode never lets the
        // player stop in the air.
        double newSpeed = Math.max(0.1, Math.min(maxSpeed, currentSpeed + speedChange));

        // 按视线方向设置速度向量
        Vec3 newVel = look.scale(newSpeed);
        player.setDeltaMovement(newVel);
        player.hasImpulse = true;

        // Runs before the camera update in the same tick, so the bank easing there starts from a
        // value already damped by 10%.
        currentBankRoll = (float) (currentBankRoll * 0.9);
        if (Math.abs(currentBankRoll) < 0.01) currentBankRoll = 0f;
    }

    // ============================================================
    // 真实物理飞行控制
    // ============================================================
    private static void applyRealisticPhysics(Player player) {
        // The new speed is the current speed plus a tenth of the vertical term ay, which adds lift
        // projected by pitch, gravity and a tenth of the drag; the direction eases 12% toward the
        // look vector each tick.
        Vec3 vel = player.getDeltaMovement();
        double speed = vel.length();
        double horizontalSpeed = Math.sqrt(vel.x * vel.x + vel.z * vel.z);

        float pitch = player.getXRot();
        double pitchLimit = getPhysicsPitchLimit();

        // 俯仰角限制
        float clampedPitch = (float) Math.max(-pitchLimit, Math.min(pitchLimit, pitch));
        if (Math.abs(pitch - clampedPitch) > 0.01f) {
            player.setXRot(clampedPitch);
            pitch = clampedPitch;
        }

        // 计算升力
        double lift = horizontalSpeed * getPhysicsLiftCoefficient();
        // Below the stall speed lift shrinks in proportion: a stall speed of 0.4 at speed 0.2
        // gives half lift. The warning starts once, on entry, for 20 ticks.
        if (speed < getPhysicsStallSpeed()) {
            lift *= (speed / getPhysicsStallSpeed());
            if (getPhysicsStallWarning() && !isStalling) {
                isStalling = true;
                stallWarningTicks = 20;
            }
        } else {
            isStalling = false;
            stallWarningTicks = 0;
        }

        // 重力
        double gravity = -0.08 * getPhysicsGravityFactor();

        // 阻力
        double drag = -getPhysicsDragCoefficient() * speed * speed;

        // 计算升力方向
        double pitchRad = Math.toRadians(pitch);
        // Negative pitch means looking up, so the sine is negative and the vertical lift comes out
        // positive when climbing.
        double verticalInput = -Math.sin(pitchRad) * lift;
        double horizontalInput = Math.cos(pitchRad) * lift;

        // 能量保留
        double energyRetention = getPhysicsEnergyRetention();
        double targetSpeed = getPhysicsMaxSpeed();

        // These adjust only the horizontal term; diving below the target speed adds up to a tenth
        // of the horizontal speed times the retention at pitch -90.
        if (speed < targetSpeed && pitch < 0) {
            double diveBoost = Math.abs(pitch) / 90.0 * 0.1 * energyRetention;
            horizontalInput += diveBoost * horizontalSpeed;
        } else if (speed > 0.5 && pitch > 0) {
            double climbDrag = (pitch / 90.0) * 0.05 * (1 - energyRetention);
            horizontalInput -= climbDrag * horizontalSpeed;
        }

        // 计算加速度
        double ax = horizontalInput * 0.1;
        // With no lift or drag and a gravity factor of 1, ay is -0.08, so the speed drops by 0.008
        // per tick.
        double ay = verticalInput * 0.1 + gravity + (drag * 0.1);
        double az = horizontalInput * 0.1;

        // ============================================================
        // 通过重写速度向量控制飞行
        // ============================================================
        Vec3 look = player.getLookAngle();
        Vec3 currentVel = player.getDeltaMovement();
        double currentSpeed = currentVel.length();
        // Avoids normalizing a zero vector when the player is at a standstill.
        if (currentSpeed < 0.01) currentSpeed = 0.01;

        // 飞行方向平滑地跟随视线
        Vec3 targetDir = look.normalize();
        double lerpFactor = 0.12;
        // Moves the travel direction 12% of the way toward the look direction and normalizes it,
        // so a sharp turn of view bends the path over several ticks.
        Vec3 newDir = currentVel.normalize().lerp(targetDir, lerpFactor).normalize();

        // 计算速度变化（重力和阻力）
        double newSpeed = Math.max(0.1, currentSpeed + ay * 0.1);
        // The speed is held between 0.1 and the configured maximum, as in the simple mode.
        newSpeed = Math.min(getPhysicsMaxSpeed(), newSpeed);

        // 限制方向的竖直分量
        double maxVy = 2.5;
        newDir = new Vec3(newDir.x, Math.max(-maxVy, Math.min(maxVy, newDir.y)), newDir.z).normalize();

        player.setDeltaMovement(newDir.scale(newSpeed));
        player.hasImpulse = true;

        // 失速警告
        if (stallWarningTicks > 0) {
            stallWarningTicks--;
            if (stallWarningTicks > 0 && player.tickCount % 5 == 0) {
                player.displayClientMessage(Component.literal("§c⚠ 失速警告！速度过低！"), true);
            }
        }
    }

    // ============================================================
    // 飞行相机效果
    // ============================================================
    private static void applyFlightCameraEffects(Minecraft mc, Player player) {
        // Flying backwards skips all easing toward speed targets and only steps back toward base
        // distance and no FOV boost.
        if (isPlayerFlyingBackwards(player)) {
            resetCameraEffects(mc);
            return;
        }

        Vec3 vel = player.getDeltaMovement();
        double rawHSpeed = vel.horizontalDistance();

        // Seeded on first use, then moved half the way to the raw speed each tick.
        if (smoothedSpeed == 0) smoothedSpeed = rawHSpeed;
        smoothedSpeed = smoothedSpeed + (rawHSpeed - smoothedSpeed) * 0.5;

        boolean aboveThreshold = smoothedSpeed > getSpeedThreshold();
        // At or below the threshold the speed counts as zero, so distance eases back to base and
        // the FOV boost target is zero.
        double effectiveSpeed = aboveThreshold ? smoothedSpeed : 0;

        if (effectiveSpeed < 0.01) {
            float current = getCameraDistance(mc.options);
            // 5% of the way back to base per tick.
            setCameraDistance(mc.options, current + (getBaseDistance() - current) * 0.05f);
        } else {
            // The target is base plus speed times sensitivity, plus up to 12 when falling faster
            // than 0.1, plus up to 5 when looking straight up; base 4, sensitivity 4 and speed 1
            // in level flight give 8. The minimum of 2.5 is applied last, so it wins over a
            // smaller maximum.
            float speedDist = (float)(effectiveSpeed * getSpeedSensitivity());

            float diveBonus = 0f;
            if (vel.y < -0.1) {
                float diveFactor = (float)Math.min(1.0, Math.abs(vel.y) * 2.0);
                diveBonus = 12.0f * diveFactor;
            }

            float pitch = player.getXRot();
            float pitchAdjust = -(pitch / 90.0f) * 5.0f;

            float target = Math.min(getMaxDistance(),
                    getBaseDistance() + speedDist + diveBonus + pitchAdjust);
            target = Math.max(2.5f, target);

            float current = getCameraDistance(mc.options);
            float lerp = getLerpSpeed();
            setCameraDistance(mc.options, current + (target - current) * lerp);
        }

        float targetBoost = 0f;
        if (aboveThreshold) {
            // The ratio reaches 1 one block per tick above the threshold: threshold 0.3 and speed
            // 0.8 give half of the maximum boost.
            double speedRatio = Math.min(1.0, (effectiveSpeed - getSpeedThreshold()) / 1.0);
            targetBoost = (float)(speedRatio * getFovMaxBoost());

            if (vel.y < -0.3) {
                targetBoost *= 1.5f;
            }

            float pitch = player.getXRot();
            if (pitch < -10) {
                // Climbing more than 10 degrees up adds up to 30% more boost, reached at 60
                // degrees.
                float climbRatio = Math.min(1.0f, (-pitch) / 60f);
                targetBoost *= (1.0f + climbRatio * 0.3f);
            }
        }

        if (isBarrelRolling) {
            targetBoost += barrelRollFovPulse;
        }

        if (isStalling && getPhysicsStallWarning()) {
            targetBoost += 5f;
        }

        // Eased 20% per tick before smoothFOV eases it again.
        currentFovFloat += (targetBoost - currentFovFloat) * 0.20f;
        smoothFOV(mc, currentFovFloat);

        // prevYaw and prevPitch are updated only here, so render-time turn checks measure the
        // change since this tick.
        float yawDelta = player.getYRot() - prevYaw;
        if (yawDelta > 180f) yawDelta -= 360f;
        if (yawDelta < -180f) yawDelta += 360f;
        prevYaw = player.getYRot();
        prevPitch = player.getXRot();

        float yawRate = Math.abs(yawDelta);
        if (yawRate > 0.1f && effectiveSpeed > 0.2) {
            // The bank leans against the turn direction, scaled by the lower of 1 and half the
            // speed, and grows 1.8 times in a steep fall: bank amount 10, a right turn and speed 1
            // give -5.
            float targetBank = (yawDelta > 0 ? -1 : 1) * getBankRollAmount();
            targetBank *= (float) Math.min(1.0, effectiveSpeed * 0.5);

            if (vel.y < -0.3) {
                targetBank *= 1.8f;
            }

            currentBankRoll += (targetBank - currentBankRoll) * 0.15f;
        } else if (Math.abs(currentBankRoll) > 0.5f) {
            currentBankRoll *= 0.85f;
        } else {
            currentBankRoll *= 0.95f;
        }

        float maxRoll = getMaxTotalRoll();
        // Clamped every tick, so easing and the dive factor can never push it past the configured
        // limit.
        currentBankRoll = Math.max(-maxRoll, Math.min(maxRoll, currentBankRoll));

        // 根据配置启用/禁用相机震动
        if (ModConfigClient.cameraShakeEnabled) {
            float targetShake = 0f;

            // Shake is the base plus up to 1.2 across speeds 0.3 to 1.8, plus up to 0.8 in a steep
            // fall, plus a term for sudden speed change, all capped at 2.0 before barrel-roll and
            // stall extras are added.
            if (effectiveSpeed > 0.3f) {
                float speedFactor = (float) Math.min(1.0, (effectiveSpeed - 0.3) / 1.5);
                targetShake = getShakeBase() + speedFactor * 1.2f;

                if (vel.y < -0.3 && effectiveSpeed > 0.2) {
                    float diveFactor = (float) Math.min(1.0, Math.abs(vel.y) * 0.8);
                    targetShake += diveFactor * 0.8f;
                }

                // After the 50% smoothing, the gap between raw and smoothed speed is half of this
                // tick's jump, so only sudden changes in speed add shake.
                double speedChange = Math.abs(rawHSpeed - smoothedSpeed);
                targetShake += (float)(speedChange * 0.5);

                targetShake = Math.min(2.0f, targetShake);
            }

            if (isBarrelRolling) {
                targetShake += 0.6f * barrelRollShakeBoost;
            }

            if (isStalling && getPhysicsStallWarning()) {
                targetShake += 1.0f;
            }

            shakeIntensity += (targetShake - shakeIntensity) * 0.20f;

            // The time advances 0.05 per tick as the phase for the sine sums in the camera
            // handler; both reset together once the shake has faded.
            if (shakeIntensity > 0.01f) {
                shakeTime += 0.05f;
            } else {
                shakeIntensity = 0f;
                shakeTime = 0f;
            }
        } else {
            // 震动禁用时强制清零
            shakeIntensity = 0f;
            shakeTime = 0f;
        }

        if (boostTicksLeft > 0) {
            // During the double-tap boost a second smoothFOV call adds 8 plus a pulse of three
            // full sine cycles over the 60 ticks, and keeps shake at no less than 2.5 at the start
            // down to 1.5 at the end.
            float boostProgress = 1.0f - (boostTicksLeft / 60.0f);
            float pulse = (float) Math.sin(boostProgress * Math.PI * 6) * 3.0f;
            smoothFOV(mc, currentFovFloat + 8.0f + pulse);
            shakeIntensity = Math.max(shakeIntensity,
                    2.5f * (0.6f + 0.4f * (1.0f - boostProgress)));
            shakeTime += 0.08f;
        }
    }

    /**
     * Clears every per-flight value so the next flight starts fresh, including the FOV boost.
     */
    private static void resetFlightEffects(Minecraft mc, Player player) {
        // Clearing the boost counters here ends a boost on leaving flight; the saved base flight
        // speed is written back on the first non-boosted tick of the next dragon flight.
        resetCameraEffects(mc);
        stopFlightAnimation(player);
        boostTicksLeft = 0;
        oBoostTicksLeft = 0;
        sprintBoostActive = false;
        currentDiveTilt = 0; currentBankRoll = 0; currentFovFloat = 0;
        smoothFovValue = 0f;
        smoothedSpeed = 0; shakeTime = 0; shakeIntensity = 0; prevYaw = 0;
        lastWPressed = 0; wasWDown = false;
        isStalling = false;
        stallWarningTicks = 0;
        smoothPitch = 0; smoothYaw = 0; smoothRoll = 0;
        smoothModelYaw = 0;
    }

    /**
     * Each call is one easing step, not a jump: the FOV boost eases 20% toward none and distance
     * moves 5% toward the base.
     */
    private static void resetCameraEffects(Minecraft mc) {
        smoothFOV(mc, 0f);
        float current = getCameraDistance(mc.options);
        setCameraDistance(mc.options, current + (getBaseDistance() - current) * 0.05f);
    }

    // ============================================================
    // 加速状态与相机距离字段（反射）缓存
    // ============================================================
    private static final Map<UUID, Double> ORIGINAL_CLIENT_FLIGHT_SPEED = new ConcurrentHashMap<>();
    private static final float O_BOOST_MULTIPLIER = 1.5F;
    private static final float SPRINT_BOOST_MULTIPLIER = 1.3F;
    /**
     * Set in the Post tick and read by the next Pre tick to choose the 1.3x multiplier.
     */
    private static boolean sprintBoostActive = false;

    /**
     * Found once by reflection and then reused; fieldResolved stays false when no name matches, so
     * the lookup is tried again on each call.
     */
    private static Field cameraDistanceField = null;
    private static boolean fieldResolved = false;

    /**
     * Tries the listed names on Options in order and keeps the first float or double field. If
     * none is found or the read fails it returns the base distance, and setCameraDistance then
     * writes nothing. Both methods share the class lock.
     */
    private static synchronized float getCameraDistance(Options opts) {
        try {
            if (!fieldResolved) {
                for (String name : new String[]{"cameraDistance", "thirdPersonDistance", "fov"}) {
                    try {
                        Field f = Options.class.getDeclaredField(name);
                        f.setAccessible(true);
                        if ((f.getType() == float.class) || (f.getType() == double.class)) {
                            cameraDistanceField = f;
                            fieldResolved = true;
                            break;
                        }
                    } catch (NoSuchFieldException ignored) {}
                }
                if (!fieldResolved) {
                    return getBaseDistance();
                }
            }
            if (cameraDistanceField == null) return getBaseDistance();
            Object val = cameraDistanceField.get(opts);
            if (val instanceof Float) return (Float) val;
            if (val instanceof Double) return ((Double) val).floatValue();
        } catch (Exception ignored) {}
        return getBaseDistance();
    }

    /**
     * Writes with the setter matching the field's primitive type; when no field was found it
     * returns at once, and any reflective error is ignored.
     */
    private static synchronized void setCameraDistance(Options opts, float value) {
        try {
            if (cameraDistanceField == null) return;
            if (cameraDistanceField.getType() == float.class) {
                cameraDistanceField.setFloat(opts, value);
            } else if (cameraDistanceField.getType() == double.class) {
                cameraDistanceField.setDouble(opts, value);
            }
        } catch (Exception ignored) {}
    }

    /**
     * The target is the user's own FOV setting plus the boost. The boost is eased 20% per call,
     * the sum rounded, clamped to 30..110, and written only when the integer changes; what was
     * added is kept, so the user's setting is what remains once the boost is gone. Example: a
     * setting of 70, no boost yet and a boost of 10 give 72.
     */
    private static void smoothFOV(Minecraft mc, float boost) {
        try {
            smoothFovValue += (boost - smoothFovValue) * 0.20f;

            OptionInstance<Integer> fovOption = mc.options.fov();
            int current = fovOption.get();
            // A change the user makes to FOV meanwhile is taken as their new setting, since only
            // the recorded boost is subtracted.
            int userFov = current - appliedFovBoost;
            int intTarget = Math.round(userFov + smoothFovValue);
            intTarget = Math.max(30, Math.min(110, intTarget));

            if (current != intTarget) {
                fovOption.set(intTarget);
            }
            // Recorded after clamping even when nothing was written, so it is the boost that
            // really reached the option: a setting of 105 with a boost of 10 clamps to 110 and
            // records 5.
            appliedFovBoost = intTarget - userFov;
        } catch (Exception ignored) {}
    }

    private static void updateBarrelRoll() {
        // When no roll runs, all its outputs are held at zero, so camera and FOV code can add them
        // with no extra check.
        if (!isBarrelRolling) {
            barrelRollAngle = 0f;
            barrelRollFovPulse = 0f;
            barrelRollShakeBoost = 0f;
            return;
        }

        // Progress grows by one step per Post tick; a 16-tick roll adds 0.0625 each time.
        float delta = 1.0f / barrelRollDurationTicks;
        barrelRollProgress += delta;

        // The last step ends the roll at zero instead of a full turn, which looks the same, and
        // frees triggerBarrelRoll for the next press.
        if (barrelRollProgress >= 1.0f) {
            barrelRollProgress = 1.0f;
            isBarrelRolling = false;
            barrelRollAngle = 0f;
            barrelRollFovPulse = 0f;
            barrelRollShakeBoost = 0f;
            return;
        }

        // Quadratic ease-out: half the time gives 0.75 of the turn, for example 270 of 360
        // degrees.
        float ease = (float) (1.0 - Math.pow(1.0f - barrelRollProgress, 2.0));
        barrelRollAngle = ease * barrelRollTotalAngle;

        // A sine hump over the roll that peaks at 7.5 degrees of FOV midway and is zero at both
        // ends.
        float pulseFactor = (float) (Math.sin(barrelRollProgress * Math.PI) * 1.5);
        barrelRollFovPulse = pulseFactor * 5.0f;

        // Falls from 1.0 toward 0.5 as the roll goes on, so the shake is strongest at the start.
        barrelRollShakeBoost = 0.5f + 0.5f * (1.0f - barrelRollProgress);
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectFlightCamera) {
            return;
        }

        float totalRoll = 0f;

        // 叠加转向倾斜
        if (Math.abs(currentBankRoll) > 0.3f) {
            // Bank roll below 0.3 degrees is ignored, so a near-settled bank adds no jitter to the
            // view.
            totalRoll += Math.min(getMaxTotalRoll(), Math.max(-getMaxTotalRoll(), currentBankRoll));
        }

        // The barrel-roll angle joins the bank roll, and the clamp below covers their sum.
        if (Math.abs(barrelRollAngle) > 1.0f) {
            totalRoll += barrelRollAngle;
        }

        float maxRoll = getMaxTotalRoll();
        totalRoll = Math.min(maxRoll, Math.max(-maxRoll, totalRoll));

        if (totalRoll != 0) {
            event.setRoll(event.getRoll() + totalRoll);
        }

        // Each offset is a sum of four sines with weights 0.6, 0.3, 0.15 and 0.05, so yaw moves at
        // most 1.1 times the intensity in degrees and pitch 0.7 times that.
        if (shakeIntensity > 0.01f && shakeTime > 0) {
            float t = shakeTime;

            float yawShake = (float)(
                    Math.sin(t * 3.7 + 1.2) * 0.60 +
                            Math.sin(t * 7.1 + 2.5) * 0.30 +
                            Math.sin(t * 13.3 + 0.8) * 0.15 +
                            Math.sin(t * 23.7 + 4.1) * 0.05
            ) * shakeIntensity;

            float pitchShake = (float)(
                    Math.sin(t * 4.3 + 1.2) * 0.60 +
                            Math.sin(t * 8.9 + 0.7) * 0.30 +
                            Math.sin(t * 15.7 + 3.1) * 0.15 +
                            Math.sin(t * 27.1 + 5.3) * 0.05
            ) * shakeIntensity * 0.7f;

            event.setYaw(event.getYaw() + yawShake);
            event.setPitch(event.getPitch() + pitchShake);
        }
    }

    // ==================== 模型渲染（只处理玩家模型） ====================
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Runs at LOWEST priority and also for events another listener cancelled.
        Player player = event.getEntity();
        if (player == null || !player.isAlive()) return;
        if (player.isSpectator()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.getCameraType() == CameraType.FIRST_PERSON) return;
        if (!FlightTrailHandler.isEligibleDragonClient(player)) return;
        if (!FlightTrailHandler.isDragonSurvivalFlying(player)) return;

        boolean aimControlEnabled = ModConfigClient.effectsMasterEnabled  && ModConfigClient.effectFlightAimControl;
        if (aimControlEnabled) {
            // Both the current and previous rotations are set, so render interpolation gives
            // exactly smoothModelYaw with no blend.
            player.yBodyRot = smoothModelYaw;
            player.yBodyRotO = smoothModelYaw;
            player.yHeadRot = smoothModelYaw;
            player.yHeadRotO = smoothModelYaw;
            try {
                MovementData movement = MovementData.getData(player);
                if (movement != null) {
                    movement.bodyYaw = smoothModelYaw;
                    // The pitch stored for the dragon model is clamped to the same model pitch
                    // limit used for the tilt below.
                    movement.prevXRot = Math.max(
                            -getMaxModelPitch(),
                            Math.min(getMaxModelPitch(), player.getXRot())
                    );
                }
            } catch (Exception ignored) {}
        }
        boolean isFlyingBackwards = isPlayerFlyingBackwards(player);
        boolean isHorizontalTurn = isHorizontalTurningDominant(player);
        float pitch = Math.max(-getMaxModelPitch(), Math.min(getMaxModelPitch(), player.getXRot()));
        float roll = currentBankRoll;
        if (isFlyingBackwards) return;
        // Rotates around a pivot at half the hitbox height, so the model turns about its middle
        // instead of its feet. The roll is 60% of the camera bank, and pitch applies from 3
        // degrees only when not in a mainly horizontal turn.
        if ((Math.abs(pitch) >= 3f && !isHorizontalTurn) || Math.abs(roll) >= 0.5f) {
            PoseStack pose = event.getPoseStack();
            float pivotY = player.getBbHeight() * 0.5f;
            pose.translate(0, pivotY, 0);
            if (Math.abs(roll) >= 0.5f) pose.mulPose(Axis.ZP.rotationDegrees(roll * 0.6f));
            if (Math.abs(pitch) >= 3f && !isHorizontalTurn) pose.mulPose(Axis.XP.rotationDegrees(-pitch));
            pose.translate(0, -pivotY, 0);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<LivingEntity, ?> event) {
        // Applies the same tilt through the living-entity render event and returns before touching
        // the pose when neither roll nor pitch is large enough.
        LivingEntity entity = event.getEntity();
        if (!entity.isAlive()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.getCameraType() == CameraType.FIRST_PERSON) return;
        if (!(entity instanceof Player player)) return;
        if (!player.isAlive() || player.isSpectator()) return;
        if (!FlightTrailHandler.isEligibleDragonClient(player)) return;
        if (!FlightTrailHandler.isDragonSurvivalFlying(player)) return;

        boolean aimControlEnabled = ModConfigClient.effectsMasterEnabled  && ModConfigClient.effectFlightAimControl;
        if (aimControlEnabled) {
            player.yBodyRot = smoothModelYaw;
            player.yBodyRotO = smoothModelYaw;
            player.yHeadRot = smoothModelYaw;
            player.yHeadRotO = smoothModelYaw;
        }
        boolean isFlyingBackwards = isPlayerFlyingBackwards(player);
        if (isFlyingBackwards) return;

        boolean isHorizontalTurn = isHorizontalTurningDominant(player);
        float pitch = Math.max(-getMaxModelPitch(), Math.min(getMaxModelPitch(), player.getXRot()));
        float roll = currentBankRoll;

        // Leaves the pose alone when pitch is small or suppressed by a horizontal turn and roll is
        // under half a degree.
        if ((Math.abs(pitch) < 3f || isHorizontalTurn) && Math.abs(roll) < 0.5f) return;

        PoseStack pose = event.getPoseStack();
        float pivotY = entity.getBbHeight() * 0.5f;
        pose.translate(0, pivotY, 0);
        if (Math.abs(roll) > 0.5f) pose.mulPose(Axis.ZP.rotationDegrees(roll * 0.6f));
        if (Math.abs(pitch) >= 3f && !isHorizontalTurn) pose.mulPose(Axis.XP.rotationDegrees(-pitch));
        pose.translate(0, -pivotY, 0);
    }

    /**
     * Under 0.1 blocks per tick of horizontal speed nothing counts as backwards. Otherwise the
     * horizontal dot product of look and motion must be below -0.15, and its squared cosine above
     * 0.18, which means more than about 115 degrees between look and travel.
     */
    private static boolean isPlayerLookingBackwards(Player player) {
        Vec3 vel = player.getDeltaMovement();
        double hSpeedSq = vel.horizontalDistanceSqr();
        if (hSpeedSq < 0.01) return false;

        Vec3 look = player.getLookAngle();
        double dot = look.x * vel.x + look.z * vel.z;

        if (dot >= -0.15) return false;

        double lookHDist = look.x * look.x + look.z * look.z;
        double dotSq = dot * dot;
        return (dotSq / (lookHDist * hSpeedSq)) > 0.18;
    }

    /**
     * The yaw change since the last camera update, folded to at most 180, must exceed 1.5 degrees
     * and twice the pitch change: yaw 4 with pitch 1 counts, yaw 4 with pitch 3 does not.
     */
    private static boolean isHorizontalTurningDominant(Player player) {
        float yawDelta = Math.abs(player.getYRot() - prevYaw);
        if (yawDelta > 180f) yawDelta = 360f - yawDelta;
        float pitchDelta = Math.abs(player.getXRot() - prevPitch);
        return yawDelta > 1.5f && yawDelta > pitchDelta * 2.0f;
    }

    // ==================== 飞行动画 ====================
    private static void updateFlightAnimation(Player player) {
        // Chooses an animation from the pitch eased 6% per tick: 25 to 45 degrees while falling
        // gives the first dive, 45 to 90 the second, a climb gives fly, and level flight over 0.10
        // cycles in 60-tick windows, with fly for the first 12 ticks and soaring for the other 48.
        if (!ModConfigClient.effectsMasterEnabled || !getFlightAnimationsEnabled()) return;
        if (!FlightTrailHandler.isEligibleDragonClient(player)) return;
        if (!FlightTrailHandler.isDragonSurvivalFlying(player)) return;

        DragonEntity dragon = ClientDragonRenderer.getDragon(player);
        if (dragon == null) return;

        // Backward flight stops any flight animation this class started and picks none.
        if (isPlayerLookingBackwards(player)) {
            if (currentFlightAnimation != null) stopFlightAnimation(player);
            return;
        }

        Vec3 velocity = player.getDeltaMovement();
        double hSpeed = velocity.horizontalDistance();
        float rawPitch = player.getXRot();

        // Zero is the unseeded mark, so the first update copies the raw pitch.
        if (smoothedPitch == 0f) {
            smoothedPitch = rawPitch;
        } else {
            smoothedPitch += (rawPitch - smoothedPitch) * 0.06f;
        }

        float pitch = smoothedPitch;
        String animName;

        if (pitch >= 25 && pitch < 45 && velocity.y() < 0.0) {
            animName = "fly_dive";
        } else if (pitch >= 45 && pitch <= 90 && velocity.y() < 0.0) {
            animName = "fly_dive_alt";
        } else if (pitch < -5 && velocity.y() > 0.0) {
            animName = "fly";
        } else if (Math.abs(pitch) <= 15 && hSpeed > 0.10) {
            soaringFlyTimer++;
            if (soaringFlyTimer % 60 < 12) {
                animName = "fly";
            } else {
                animName = "fly_soaring";
            }
        } else if (hSpeed < 0.10 && player.fallDistance < 0.1) {
            animName = "fly";
        } else {
            animName = "fly";
        }

        // For 8 ticks after a switch a different choice is dropped; the cooldown counts down on
        // every call while positive.
        if (animationSwitchCooldown > 0) {
            animationSwitchCooldown--;
            if (!animName.equals(currentFlightAnimation)) return;
        }

        // Started only when the choice changes, so the looping animation is not restarted each
        // tick.
        if (!animName.equals(currentFlightAnimation)) {
            currentFlightAnimation = animName;
            playFlightAnimation(dragon, animName);
            animationSwitchCooldown = 8;
        }
    }

    private static void playFlightAnimation(DragonEntity dragon, String animName) {
        // A looping animation on the base layer, built fresh for each switch.
        SimpleAbilityAnimation anim = new SimpleAbilityAnimation(
                animName, AnimationLayer.BASE,
                8, false, false
        );
        dragon.setCurrentAbilityAnimation(Pair.of(anim, AnimationType.LOOPING));
    }

    /**
     * Clears the dragon's animation only while one of the flight animations plays, so an
     * animation started elsewhere (an ability on the ground) goes on. Also clears the timer,
     * cooldown and smoothed pitch, so the next flight re-seeds them.
     */
    private static void stopFlightAnimation(Player player) {
        DragonEntity dragon = ClientDragonRenderer.getDragon(player);
        if (dragon != null && currentFlightAnimation != null) {
            dragon.setCurrentAbilityAnimation(null);
        }
        // Cleared whether or not a dragon entity was found, so the next flight starts with no
        // current animation.
        currentFlightAnimation = null;
        soaringFlyTimer = 0;
        animationSwitchCooldown = 0;
        smoothedPitch = 0f;
    }
}
