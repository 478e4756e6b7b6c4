/*
 * Defines the mod's custom network payloads, registers a handler for each direction, and offers
 * small static send helpers. Client key actions reach the server as empty or one-flag requests
 * that add, remove or cancel effects on the sending player. The server sends radiation values,
 * highlight lists, config values and particle presets back to one player, or to every player near
 * a point. Every handler defers its body through the payload context's work queue, so game state
 * and the client world are only touched there. register must run during the payload registration
 * event before any send helper is used, since a payload type the registrar has not seen cannot be
 * sent.
 */
package by.FenriVex.pud.network;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.client.ClientVisualEffectHandler;
import by.FenriVex.pud.client.QuantumChunkMarker;
import by.FenriVex.pud.client.QuantumHighlightHandler;
import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.handler.FlightMovementHandler;
import by.FenriVex.pud.handler.OverloadStackManager;
import by.FenriVex.pud.radiation.RadiationChunkHandler;
import by.FenriVex.pud.radiation.RadiationManager;
import by.FenriVex.pud.registry.ModParticles;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 网络包注册与处理。
 */
public class ModNetwork {

    /**
     * Each id becomes a payload Type below. Both sides must register the same id string, so
     * renaming one breaks contact with peers that still use the old name.
     */
    public static final ResourceLocation QUANTUM_DEACTIVATE_ID =
            Pu_Dragon.res("quantum_deactivate");
    public static final ResourceLocation RADIATION_SYNC_ID =
            Pu_Dragon.res("radiation_sync");
    public static final ResourceLocation OVERLOAD_TOGGLE_ID =
            Pu_Dragon.res("overload_toggle");
    public static final ResourceLocation OVERLOAD_CANCEL_ID =
            Pu_Dragon.res("overload_cancel");
    public static final ResourceLocation OVERLOAD_SYNC_ID =
            Pu_Dragon.res("overload_sync");
    public static final ResourceLocation PARTICLE_TRIGGER_ID =
            Pu_Dragon.res("particle_trigger");

    // ---- Payload Record 定义 ----

    public record QuantumDeactivatePayload() implements CustomPacketPayload {
        /**
         * Carries no data: the packet itself is the request, so only its type id crosses the wire.
         */
        public static final Type<QuantumDeactivatePayload> TYPE =
                new Type<>(QUANTUM_DEACTIVATE_ID);
        /**
         * A unit codec writes nothing and decodes to this one shared instance. That works because
         * the record has no components, so all its instances are equal.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, QuantumDeactivatePayload> STREAM_CODEC =
                StreamCodec.unit(new QuantumDeactivatePayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Server-to-client snapshot of three values: the player's own radiation, the radiation of the
     * chunk they stand in, and whether that chunk counts as radiated.
     */
    public record RadiationSyncPayload(int radiationLevel, int chunkRadiation, boolean inRadiationChunk)
            implements CustomPacketPayload {
        public static final Type<RadiationSyncPayload> TYPE = new Type<>(RADIATION_SYNC_ID);
        /**
         * Components are written and read in exactly this order, so adding, removing or reordering
         * an entry changes the wire format for both sides at once. VAR_INT keeps small
         * non-negative values to one or two bytes, while a negative value costs five.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RadiationSyncPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, RadiationSyncPayload::radiationLevel,
                        ByteBufCodecs.VAR_INT, RadiationSyncPayload::chunkRadiation,
                        ByteBufCodecs.BOOL, RadiationSyncPayload::inRadiationChunk,
                        RadiationSyncPayload::new
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Client-to-server request: enabled true asks for the overload effect to be applied, false
     * asks for it to be removed.
     */
    public record OverloadTogglePayload(boolean enabled) implements CustomPacketPayload {
        public static final Type<OverloadTogglePayload> TYPE = new Type<>(OVERLOAD_TOGGLE_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, OverloadTogglePayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, OverloadTogglePayload::enabled,
                        OverloadTogglePayload::new
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Empty client-to-server request. The server routes it to OverloadStackManager.cancelOverload
     * rather than removing the effect directly, unlike a toggle with enabled false.
     */
    public record OverloadCancelPayload() implements CustomPacketPayload {
        public static final Type<OverloadCancelPayload> TYPE = new Type<>(OVERLOAD_CANCEL_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, OverloadCancelPayload> STREAM_CODEC =
                StreamCodec.unit(new OverloadCancelPayload());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Server-to-client overload status. The receiving handler only writes these three values to
     * the debug log.
     */
    public record OverloadSyncPayload(boolean active, int stacks, int duration)
            implements CustomPacketPayload {
        public static final Type<OverloadSyncPayload> TYPE = new Type<>(OVERLOAD_SYNC_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, OverloadSyncPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, OverloadSyncPayload::active,
                        ByteBufCodecs.VAR_INT, OverloadSyncPayload::stacks,
                        ByteBufCodecs.VAR_INT, OverloadSyncPayload::duration,
                        OverloadSyncPayload::new
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 粒子触发 — S2C，服务器要求客户端播放对应粒子预设 */
    public record ParticleTriggerPayload(String effectName, double x, double y, double z)
            implements CustomPacketPayload {
        /**
         * Sent by sendParticleTrigger and broadcastParticleTrigger; the client chooses what to
         * draw from effectName alone.
         */
        public static final Type<ParticleTriggerPayload> TYPE = new Type<>(PARTICLE_TRIGGER_ID);
        /**
         * The effect name travels as a UTF-8 string and the position as three full doubles, so the
         * client gets the exact coordinates the server chose, not block-rounded ones.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ParticleTriggerPayload> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ParticleTriggerPayload::effectName,
                        ByteBufCodecs.DOUBLE, ParticleTriggerPayload::x,
                        ByteBufCodecs.DOUBLE, ParticleTriggerPayload::y,
                        ByteBufCodecs.DOUBLE, ParticleTriggerPayload::z,
                        ParticleTriggerPayload::new
                );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---- 注册入口 ----

    public static void register(RegisterPayloadHandlersEvent event) {
        // The string passed to registrar is the channel's version, which peers compare. optional()
        // lets a connection proceed when the other side has not registered these payloads, so
        // callers must allow for a packet that is never handled.
        var registrar = event.registrar("pu_dragon").optional();

        // Client asks to end the quantumized effect early.
        registrar.playToServer(
                QuantumDeactivatePayload.TYPE,
                QuantumDeactivatePayload.STREAM_CODEC,
                (payload, context) -> {
                    // enqueueWork defers the body to the game thread, so effect changes happen on
                    // the thread that owns the player, not where the packet was decoded.
                    context.enqueueWork(() -> {
                        // The cast comes before the null check; casting null is legal in Java, so
                        // a missing player simply fails the check below.
                        ServerPlayer player = (ServerPlayer) context.player();
                        // Removal and logging run only when the effect is present, so repeated
                        // requests from a client whose effect has already ended do nothing.
                        if (player != null && player.hasEffect(ModEffects.quantumizedHolder())) {
                            player.removeEffect(ModEffects.quantumizedHolder());
                            Pu_Dragon.LOGGER.debug("量子化已通过 Shift+F4 解除：{}", player.getName().getString());
                        }
                    });
                }
        );

        // Server push of radiation values to the client's local player.
        registrar.playToClient(
                RadiationSyncPayload.TYPE,
                RadiationSyncPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The local player is null while the client is not in a world. In that
                        // case the packet is dropped and never retried.
                        var player = Minecraft.getInstance().player;
                        if (player != null) {
                            // The values are stored under three fixed keys in the client player's
                            // persistent data, overwriting the previous sync. The same numbers
                            // also go to RadiationManager, so readers of either copy see matching
                            // values.
                            player.getPersistentData().putInt("pu_dragon_radiation_level", payload.radiationLevel());
                            player.getPersistentData().putInt("pu_dragon_chunk_radiation", payload.chunkRadiation());
                            player.getPersistentData().putBoolean("pu_dragon_in_radiation_chunk", payload.inRadiationChunk());
                            RadiationManager.updateClientData(
                                    payload.radiationLevel(), payload.chunkRadiation(), payload.inRadiationChunk());
                        }
                    });
                }
        );

        // Client switches overload on or off. The server applies or clears a mob effect rather
        // than storing a flag.
        registrar.playToServer(
                OverloadTogglePayload.TYPE,
                OverloadTogglePayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        ServerPlayer player = (ServerPlayer) context.player();
                        if (player != null) {
                            if (payload.enabled()) {
                                // Enabling while the effect is already active leaves it untouched.
                                // A second enable therefore neither refreshes the remaining time
                                // nor adds another instance.
                                if (!player.hasEffect(ModEffects.overloadHolder())) {
                                    // Arguments: 6000 ticks (five minutes at the normal 20 ticks
                                    // per second), amplifier 0, not ambient, particles hidden,
                                    // icon shown.
                                    player.addEffect(new MobEffectInstance(
                                            ModEffects.overloadHolder(), 6000, 0, false, false, true));
                                }
                            } else {
                                // Disabling removes the effect whether or not it was present;
                                // removing an absent effect simply does nothing.
                                player.removeEffect(ModEffects.overloadHolder());
                            }
                            // Logged in both branches, including when enabling changed nothing
                            // because the effect was already active.
                            Pu_Dragon.LOGGER.debug("超载状态切换(效果): {} → {}",
                                    player.getName().getString(), payload.enabled());
                        }
                    });
                }
        );

        // Client asks to cancel overload. What counts as cancelling, and any cleanup, is left to
        // OverloadStackManager.
        registrar.playToServer(
                OverloadCancelPayload.TYPE,
                OverloadCancelPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        ServerPlayer player = (ServerPlayer) context.player();
                        if (player != null) {
                            // Runs for any connected player who sends the request; no effect check
                            // is made here before delegating.
                            OverloadStackManager.cancelOverload(player);
                            Pu_Dragon.LOGGER.debug("超载取消请求：{}", player.getName().getString());
                        }
                    });
                }
        );

        // The client only logs the received overload status; this handler updates no client-side
        // state.
        registrar.playToClient(
                OverloadSyncPayload.TYPE,
                OverloadSyncPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The log labels duration in seconds, while the value is logged exactly as
                        // received with no unit conversion.
                        Pu_Dragon.LOGGER.debug("超载同步包接收: active={}, stacks={}, duration={}s",
                                payload.active(), payload.stacks(), payload.duration());
                    });
                }
        );

        // Server hands the client a new list of quantum highlight entries.
        registrar.playToClient(
                HighlightPayload.TYPE,
                HighlightPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The list is passed whole. What happens to entries from an earlier packet
                        // depends on QuantumHighlightHandler.updateData.
                        QuantumHighlightHandler.updateData(payload.entries);
                    });
                }
        );

        // Same pattern as the highlight packet, but the chunk entries go to QuantumChunkMarker.
        registrar.playToClient(
                RadiationChunkHighlightPayload.TYPE,
                RadiationChunkHighlightPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Called on the game thread through enqueueWork, so the marker's data
                        // changes at the same point as other client tick work.
                        QuantumChunkMarker.updateData(payload.entries);
                    });
                }
        );

        // Client sends a target choice. All checks and effects live in TargetSelectPayload.handle,
        // which receives the server-side player.
        registrar.playToServer(
                TargetSelectPayload.TYPE,
                TargetSelectPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        ServerPlayer player = (ServerPlayer) context.player();
                        if (player != null) {
                            // Only the resolved player and the decoded payload are passed on; the
                            // context is not.
                            TargetSelectPayload.handle(player, payload);
                        }
                    });
                }
        );

        // Client asks for a flight boost; FlightMovementHandler.triggerBoost decides whether the
        // boost applies.
        registrar.playToServer(
                BoostPayload.TYPE,
                BoostPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        ServerPlayer player = (ServerPlayer) context.player();
                        if (player != null) {
                            // The request carries nothing beyond its type, so any conditions such
                            // as cooldowns or flight state must be checked inside triggerBoost.
                            FlightMovementHandler.triggerBoost(player);
                        }
                    });
                }
        );

        // Server pushes its config values so that client-side code reads the same numbers as the
        // server.
        registrar.playToClient(
                ConfigSyncPayload.TYPE,
                ConfigSyncPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Each static ModConfig field is overwritten in turn, so after this packet
                        // the client uses the server's values for these eighteen settings unless
                        // something else reassigns them. A field added to the payload but not
                        // copied here keeps the client's local value.
                        ModConfig.nuclearBlastRadius = payload.nuclearBlastRadius();
                        ModConfig.nuclearBlastExplosionPower = payload.nuclearBlastExplosionPower();
                        ModConfig.nuclearBlastBreakBlocks = payload.nuclearBlastBreakBlocks();
                        ModConfig.nuclearBlastRadiationDamage = payload.nuclearBlastRadiationDamage();
                        ModConfig.nuclearBlastFireDamage = payload.nuclearBlastFireDamage();
                        ModConfig.nuclearBlastBlockCleanupBatchSize = payload.nuclearBlastBlockCleanupBatchSize();
                        ModConfig.flightEnabledNewborn = payload.flightEnabledNewborn();
                        ModConfig.flightSpeedNewborn = payload.flightSpeedNewborn();
                        ModConfig.whiteHoleBlockDestruction = payload.whiteHoleBlockDestruction();
                        ModConfig.growthSpeedMultiplier = payload.growthSpeedMultiplier();
                        ModConfig.manaRegenBase = payload.manaRegenBase();
                        ModConfig.radiationDamageEnabled = payload.radiationDamageEnabled();
                        ModConfig.radiationAffectsPlayers = payload.radiationAffectsPlayers();
                        ModConfig.radiationBaseEnv = payload.radiationBaseEnv();
                        ModConfig.radiationBlockScanRadius = payload.radiationBlockScanRadius();
                        ModConfig.radiationBaseBlockDamage = payload.radiationBaseBlockDamage();
                        ModConfig.quantumMaxDuration = payload.quantumMaxDuration();
                        ModConfig.quantumMaxStacks = payload.quantumMaxStacks();
                        // Logged after all assignments, so the message means every field listed
                        // above has been written.
                        Pu_Dragon.LOGGER.debug("服务端配置已同步到客户端");
                    });
                }
        );

        // S2C: 粒子触发 — 服务器要求客户端播放粒子预设
        registrar.playToClient(
                ParticleTriggerPayload.TYPE,
                ParticleTriggerPayload.STREAM_CODEC,
                (payload, context) -> {
                    // Runs on the client; the coordinates are world positions chosen by the
                    // server.
                    context.enqueueWork(() -> {
                        var level = Minecraft.getInstance().level;
                        var player = Minecraft.getInstance().player;
                        // Without a loaded world there is nowhere to spawn particles, so the
                        // trigger is dropped and nothing is queued for later.
                        if (level == null || player == null) return;

                        // 按效果名在本地生成粒子与视觉效果
                        var rand = level.random;
                        // Scatter uses the client level's random source, so each client that
                        // receives the same trigger draws its own layout; only the centre point is
                        // shared.
                        double cx = payload.x(), cy = payload.y(), cz = payload.z();

                        // Effect names must match exactly, including case. Any other name falls to
                        // the default branch, so a misspelled name on the server side shows a few
                        // glow particles instead of failing.
                        switch (payload.effectName()) {
                            case "overload_activate" -> {
                                // 烈焰环绕
                                for (int i = 0; i < 60; i++) {
                                    // Polar scatter, used throughout: a uniform angle in [0, 2π)
                                    // and a radius from a given range put each particle on a ring
                                    // around the centre. The radius is drawn uniformly rather than
                                    // square-rooted, so points crowd toward the inner edge of the
                                    // ring.
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double radius = 0.5 + rand.nextDouble() * 2.5;
                                    // Velocity points outward along the same angle. For example,
                                    // angle π/2 with radius 2.0 gives an offset of +2.0 on z and a
                                    // horizontal velocity of (0, +0.1) in x and z, so the flame
                                    // drifts away from the centre while rising at 0.08 to 0.13.
                                    level.addParticle(ParticleTypes.FLAME,
                                        cx + Math.cos(angle) * radius, cy + rand.nextDouble() * 2.0, cz + Math.sin(angle) * radius,
                                        Math.cos(angle) * 0.1, 0.08 + rand.nextDouble() * 0.05, Math.sin(angle) * 0.1);
                                }
                                // 灵魂烈焰
                                for (int i = 0; i < 30; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    // This ring lies outside the first one (3.0 to 4.5 blocks
                                    // against 0.5 to 3.0), so the two flame types form separate
                                    // bands.
                                    double radius = 3.0 + rand.nextDouble() * 1.5;
                                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                                        cx + Math.cos(angle) * radius, cy + 0.2 + rand.nextDouble(), cz + Math.sin(angle) * radius,
                                        Math.cos(angle) * 0.05, 0.10, Math.sin(angle) * 0.05);
                                }
                                // A single flash at the exact centre with zero velocity.
                                level.addParticle(ParticleTypes.FLASH, cx, cy, cz, 0, 0, 0);
                                for (int i = 0; i < 20; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    // Radius runs from 0 to 4.0, so this smoke covers the whole
                                    // disc under both flame rings and spreads faster outward (0.2)
                                    // than the flames.
                                    double radius = rand.nextDouble() * 4.0;
                                    level.addParticle(ParticleTypes.LARGE_SMOKE,
                                        cx + Math.cos(angle) * radius, cy + rand.nextDouble() * 1.5, cz + Math.sin(angle) * radius,
                                        Math.cos(angle) * 0.2, 0.1, Math.sin(angle) * 0.2);
                                }
                                // Box scatter: (nextDouble() - 0.5) * 5.0 spans -2.5 to +2.5 on
                                // each horizontal axis, filling a square rather than a ring, with
                                // a slow upward drift of 0.03.
                                for (int i = 0; i < 15; i++) {
                                    level.addParticle(ModParticles.RADIATION_GLOW.get(),
                                        cx + (rand.nextDouble() - 0.5) * 5.0, cy + rand.nextDouble() * 2.5, cz + (rand.nextDouble() - 0.5) * 5.0,
                                        0.0, 0.03, 0.0);
                                }
                                // 扩展径向发光（40tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.SPHERE_GLOW,
                                        new Vec3(cx, cy, cz),
                                        new ClientVisualEffectHandler.Parameters(40, 1.0f, 0.30f, 0.15f, 0.70f, 4.0f)
                                                .radiusScale(0.2f, 1.2f).alphaScale(1.0f, 0.0f).smoothness(16, 32));
                                // 空中十字火星（20tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.CROSS_FLARE,
                                        new Vec3(cx, cy + 1.0, cz),
                                        new ClientVisualEffectHandler.Parameters(20, 1.0f, 0.50f, 0.20f, 1.0f, 3.0f)
                                                .radiusScale(0.3f, 2.5f));
                                // 烈焰冲天柱（30tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.VERTICAL_AURA,
                                        new Vec3(cx, cy, cz),
                                        new ClientVisualEffectHandler.Parameters(30, 1.0f, 0.20f, 0.10f, 0.50f, 2.5f)
                                                .alphaScale(0.8f, 0.0f));
                            }
                            case "overload_deactivate" -> {
                                // Deactivation uses gentler motion: slow outward smoke (0.05)
                                // instead of fast rising flames.
                                for (int i = 0; i < 30; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double radius = rand.nextDouble() * 3.0;
                                    level.addParticle(ParticleTypes.SMOKE,
                                        cx + Math.cos(angle) * radius, cy + rand.nextDouble() * 2.0, cz + Math.sin(angle) * radius,
                                        Math.cos(angle) * 0.05, 0.05, Math.sin(angle) * 0.05);
                                }
                                // RADIATION_FUME gets a vertical velocity of -0.02, so these
                                // particles start out sinking, unlike the rising glow particles in
                                // the activation presets.
                                for (int i = 0; i < 15; i++) {
                                    level.addParticle(ModParticles.RADIATION_FUME.get(),
                                        cx + (rand.nextDouble() - 0.5) * 3.0, cy + rand.nextDouble() * 1.5, cz + (rand.nextDouble() - 0.5) * 3.0,
                                        0.0, -0.02, 0.0);
                                }
                                // 冲击波（15tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.RING_SHOCKWAVE,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(15, 0.5f, 0.20f, 0.10f, 0.40f, 3.0f)
                                                .radiusScale(0.3f, 1.0f).alphaScale(0.6f, 0.0f));
                            }
                            // Combines a close ring of flames, a flash placed 1.0 above the
                            // centre, an explosion emitter 0.5 above it, a wide low smoke ring and
                            // four screen effects.
                            case "nuclear_blast" -> {
                                // 火焰、闪光、爆炸与烟雾
                                for (int i = 0; i < 30; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    // Distance runs from 0 to 3.0 blocks; these flames rise
                                    // straight up at 0.1 with no outward component.
                                    double dist = 3.0 * rand.nextDouble();
                                    level.addParticle(ParticleTypes.FLAME,
                                        cx + Math.cos(angle) * dist, cy + rand.nextDouble() * 2.0, cz + Math.sin(angle) * dist,
                                        0, 0.1, 0);
                                }
                                level.addParticle(ParticleTypes.FLASH, cx, cy + 1.0, cz, 0, 0, 0);
                                level.addParticle(ParticleTypes.EXPLOSION_EMITTER, cx, cy + 0.5, cz, 0, 0, 0);
                                // Fifty smoke particles spread out to 5.0 blocks but stay within
                                // 0.5 above cy, so the smoke hugs the ground while moving outward
                                // at 0.3 along each particle's angle.
                                for (int i = 0; i < 50; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = 5.0 * rand.nextDouble();
                                    level.addParticle(ParticleTypes.LARGE_SMOKE,
                                        cx + Math.cos(angle) * dist, cy + rand.nextDouble() * 0.5, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.3, 0.1, Math.sin(angle) * 0.3);
                                }
                                // 效果 1：大球体发光（400tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.SPHERE_GLOW,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(400, 0.20f, 0.80f, 1.0f, 0.60f, 8.0f)
                                                .timeScale(1.5f).radiusScale(0.15f, 1.0f).alphaScale(0.8f, 0.0f)
                                                .blendAdditive(true).smoothness(16, 32));
                                // 效果 2：地面冲击波（400tick，1.2倍速）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.RING_SHOCKWAVE,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(400, 1.0f, 0.80f, 0.20f, 0.70f, 12.0f)
                                                .timeScale(1.2f).radiusScale(0.1f, 1.5f).alphaScale(0.9f, 0.0f));
                                // 效果 3：竖直光柱（400tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.VERTICAL_AURA,
                                        new Vec3(cx, cy, cz),
                                        new ClientVisualEffectHandler.Parameters(400, 0.0f, 0.50f, 1.0f, 0.40f, 15.0f)
                                                .timeScale(1.5f).alphaScale(0.6f, 0.0f));
                                // 效果 4：十字闪光（400tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.CROSS_FLARE,
                                        new Vec3(cx, cy + 2.0, cz),
                                        new ClientVisualEffectHandler.Parameters(400, 1.0f, 0.90f, 0.50f, 0.80f, 5.0f)
                                                .timeScale(1.5f).alphaScale(1.0f, 0.0f).radiusScale(0.3f, 2.0f));
                            }
                            // Uses screen effects only, with no vanilla particles; the shockwave
                            // ring is lifted 0.2 above the circle's centre.
                            case "nuclear_magic_circle" -> {
                                // 核爆魔法阵（400tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.MAGIC_CIRCLE,
                      new Vec3(cx, cy, cz),
                      new ClientVisualEffectHandler.Parameters(400, 0.83f, 0.65f, 0.35f, 0.80f, 20.0f)
                          .timeScale(1.5f).radiusScale(0.05f, 1.0f).alphaScale(1.0f, 0.0f).blendAdditive(true).smoothness(24, 48));
                                // 魔法阵边缘冲击波
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.RING_SHOCKWAVE,
                      new Vec3(cx, cy + 0.2, cz),
                      new ClientVisualEffectHandler.Parameters(400, 1.0f, 0.80f, 0.20f, 0.40f, 22.0f)
                          .timeScale(1.5f).radiusScale(0.2f, 1.2f).alphaScale(0.6f, 0.0f));
                            }
                            // Portal particles form a ring 1.0 to 5.0 blocks out with a slight
                            // outward push, end rods rise inside a 5-by-5 square, and soul flames
                            // stay within 3.0 blocks.
                            case "gravity_compression" -> {
                                for (int i = 0; i < 30; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = 1.0 + rand.nextDouble() * 4.0;
                                    level.addParticle(ParticleTypes.PORTAL,
                                        cx + Math.cos(angle) * dist, cy + rand.nextDouble() * 2.0, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.05, 0, Math.sin(angle) * 0.05);
                                }
                                for (int i = 0; i < 20; i++) {
                                    level.addParticle(ParticleTypes.END_ROD,
                                        cx + (rand.nextDouble() - 0.5) * 5.0, cy + rand.nextDouble() * 2.5, cz + (rand.nextDouble() - 0.5) * 5.0,
                                        0, 0.08, 0);
                                }
                                // Soul flames start between 0.3 and 1.3 above cy and move only
                                // slightly (0.02 outward, 0.03 up), so they linger near the
                                // centre.
                                for (int i = 0; i < 15; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = rand.nextDouble() * 3.0;
                                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                                        cx + Math.cos(angle) * dist, cy + 0.3 + rand.nextDouble(), cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.02, 0.03, Math.sin(angle) * 0.02);
                                }
                                // 重力压缩球体（紫色，30tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.SPHERE_GLOW,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(30, 0.60f, 0.10f, 0.90f, 0.50f, 3.0f)
                                                .radiusScale(0.3f, 1.3f).alphaScale(0.8f, 0.0f));
                            }
                            case "laser_guidance" -> {
                                // End rods start at least 2.0 blocks out, leaving the inner area
                                // to the low flames below, which spawn between 0.1 and 0.6 above
                                // cy.
                                for (int i = 0; i < 40; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = 2.0 + rand.nextDouble() * 5.0;
                                    level.addParticle(ParticleTypes.END_ROD,
                                        cx + Math.cos(angle) * dist, cy + rand.nextDouble() * 3.0, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.08, 0.12, Math.sin(angle) * 0.08);
                                }
                                for (int i = 0; i < 20; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = rand.nextDouble() * 2.0;
                                    level.addParticle(ParticleTypes.FLAME,
                                        cx + Math.cos(angle) * dist, cy + 0.1 + rand.nextDouble() * 0.5, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.02, 0.05, Math.sin(angle) * 0.02);
                                }
                                // Uses the single EXPLOSION particle with a small upward velocity,
                                // rather than the EXPLOSION_EMITTER used by the blast and nova
                                // presets.
                                level.addParticle(ParticleTypes.FLASH, cx, cy, cz, 0, 0, 0);
                                level.addParticle(ParticleTypes.EXPLOSION, cx, cy + 0.5, cz, 0, 0.1, 0);
                                // 十字火星（15tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.CROSS_FLARE,
                                        new Vec3(cx, cy + 1.0, cz),
                                        new ClientVisualEffectHandler.Parameters(15, 1.0f, 0.20f, 0.10f, 0.90f, 4.0f)
                                                .radiusScale(0.5f, 2.0f));
                                // 球体发光（25tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.SPHERE_GLOW,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(25, 1.0f, 0.15f, 0.10f, 0.50f, 2.5f)
                                                .radiusScale(0.2f, 1.5f).alphaScale(0.7f, 0.0f));
                            }
                            // Layers several rings that all reach 6.0 blocks (end rods 1.0 to 6.0,
                            // soul flames 2.0 to 6.0, smoke up to 6.0, glow in a 6-by-6 square),
                            // wider than the overload and quantum presets.
                            case "decay_nova" -> {
                                // 环绕上升的末地烛粒子（50个）
                                for (int i = 0; i < 50; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = 1.0 + rand.nextDouble() * 5.0;
                                    level.addParticle(ParticleTypes.END_ROD,
                                        cx + Math.cos(angle) * dist, cy + rand.nextDouble() * 3.0, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.06, 0.10, Math.sin(angle) * 0.06);
                                }
                                for (int i = 0; i < 25; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = 2.0 + rand.nextDouble() * 4.0;
                                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                                        cx + Math.cos(angle) * dist, cy + 0.3 + rand.nextDouble() * 2.0, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.03, 0.05, Math.sin(angle) * 0.03);
                                }
                                level.addParticle(ParticleTypes.FLASH, cx, cy + 1.0, cz, 0, 0, 0);
                                level.addParticle(ParticleTypes.EXPLOSION_EMITTER, cx, cy + 0.5, cz, 0, 0, 0);
                                // Low smoke, 0.3 to 0.8 above cy, drifting outward at half the
                                // speed used by the blast preset's smoke.
                                for (int i = 0; i < 30; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = rand.nextDouble() * 6.0;
                                    level.addParticle(ParticleTypes.LARGE_SMOKE,
                                        cx + Math.cos(angle) * dist, cy + 0.3 + rand.nextDouble() * 0.5, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.15, 0.05, Math.sin(angle) * 0.15);
                                }
                                // Glow in a square from -3.0 to +3.0, rising 0.04.
                                for (int i = 0; i < 15; i++) {
                                    level.addParticle(ModParticles.RADIATION_GLOW.get(),
                                        cx + (rand.nextDouble() - 0.5) * 6.0, cy + rand.nextDouble() * 3.0, cz + (rand.nextDouble() - 0.5) * 6.0,
                                        0.0, 0.04, 0.0);
                                }
                                // 效果 1：球体发光（300tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.SPHERE_GLOW,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(300, 0.0f, 1.0f, 0.30f, 0.60f, 5.0f)
                                                .timeScale(1.5f).radiusScale(0.2f, 1.2f).alphaScale(0.9f, 0.0f).smoothness(14, 28));
                                // 效果 2：地面冲击波（300tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.RING_SHOCKWAVE,
                                        new Vec3(cx, cy + 0.3, cz),
                                        new ClientVisualEffectHandler.Parameters(300, 0.0f, 1.0f, 0.20f, 0.50f, 8.0f)
                                                .timeScale(1.2f).radiusScale(0.3f, 1.5f).alphaScale(0.8f, 0.0f));
                                // 效果 3：绿色光柱（300tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.VERTICAL_AURA,
                                        new Vec3(cx, cy, cz),
                                        new ClientVisualEffectHandler.Parameters(300, 0.0f, 0.80f, 0.20f, 0.40f, 4.0f)
                                                .alphaScale(0.6f, 0.0f));
                                // 效果 4：十字闪光（20tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.CROSS_FLARE,
                                        new Vec3(cx, cy + 1.5, cz),
                                        new ClientVisualEffectHandler.Parameters(20, 0.20f, 1.0f, 0.40f, 0.90f, 4.0f)
                                                .radiusScale(0.4f, 2.0f));
                            }
                            // Same layout as overload activation, but with end rods and glow
                            // instead of flames and smoke.
                            case "quantum_activate" -> {
                                // 末地烛粒子（40个，0.5-4.5格）
                                for (int i = 0; i < 40; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = 0.5 + rand.nextDouble() * 4.0;
                                    level.addParticle(ParticleTypes.END_ROD,
                                        cx + Math.cos(angle) * dist, cy + rand.nextDouble() * 2.5, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.06, 0.10, Math.sin(angle) * 0.06);
                                }
                                // Twenty glow particles in a 5-by-5 square, rising at 0.05.
                                for (int i = 0; i < 20; i++) {
                                    level.addParticle(ModParticles.RADIATION_GLOW.get(),
                                        cx + (rand.nextDouble() - 0.5) * 5.0, cy + rand.nextDouble() * 3.0, cz + (rand.nextDouble() - 0.5) * 5.0,
                                        0.0, 0.05, 0.0);
                                }
                                level.addParticle(ParticleTypes.FLASH, cx, cy + 1.0, cz, 0, 0, 0);
                                // 球体发光（30tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.SPHERE_GLOW,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(30, 0.50f, 0.20f, 1.0f, 0.60f, 4.0f)
                                                .radiusScale(0.1f, 1.0f).alphaScale(0.9f, 0.0f));
                                // 竖直光环（紫色，40tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.VERTICAL_AURA,
                                        new Vec3(cx, cy, cz),
                                        new ClientVisualEffectHandler.Parameters(40, 0.40f, 0.10f, 0.80f, 0.40f, 3.5f)
                                                .alphaScale(0.7f, 0.0f));
                            }
                            // Same shape as overload_deactivate, with fewer particles and slower
                            // drift (0.03 outward, 0.02 up against 0.05 and 0.05).
                            case "quantum_deactivate" -> {
                                // 25烟雾 + 10辐射烟尘
                                for (int i = 0; i < 25; i++) {
                                    double angle = Math.PI * 2 * rand.nextDouble();
                                    double dist = rand.nextDouble() * 3.0;
                                    level.addParticle(ParticleTypes.SMOKE,
                                        cx + Math.cos(angle) * dist, cy + rand.nextDouble() * 2.0, cz + Math.sin(angle) * dist,
                                        Math.cos(angle) * 0.03, 0.02, Math.sin(angle) * 0.03);
                                }
                                // Fumes sink at -0.02, as in overload deactivation, inside a
                                // 3-by-3 square.
                                for (int i = 0; i < 10; i++) {
                                    level.addParticle(ModParticles.RADIATION_FUME.get(),
                                        cx + (rand.nextDouble() - 0.5) * 3.0, cy + rand.nextDouble() * 1.5, cz + (rand.nextDouble() - 0.5) * 3.0,
                                        0.0, -0.02, 0.0);
                                }
                                // 冲击波（15tick）
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.RING_SHOCKWAVE,
                                        new Vec3(cx, cy + 0.5, cz),
                                        new ClientVisualEffectHandler.Parameters(15, 0.30f, 0.10f, 0.60f, 0.40f, 3.0f)
                                                .radiusScale(0.5f, 0.1f).alphaScale(0.5f, 0.0f));
                            }
                            // The four short names use the playOnce overload that takes values
                            // directly instead of a Parameters object, so none of the builder
                            // options used above are applied to them.
                            case "sphere_glow" -> {
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.SPHERE_GLOW,
                                        new Vec3(cx, cy, cz), 40, 0.30f, 0.60f, 1.0f, 0.70f, 4.0f);
                            }
                            // Same direct-argument form as sphere_glow, drawing the ring shockwave
                            // type.
                            case "ring" -> {
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.RING_SHOCKWAVE,
                                        new Vec3(cx, cy, cz), 30, 1.0f, 0.80f, 0.20f, 0.80f, 3.0f);
                            }
                            case "aura_vertical" -> {
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.VERTICAL_AURA,
                                        new Vec3(cx, cy, cz), 50, 0.0f, 1.0f, 0.40f, 0.60f, 2.5f);
                            }
                            case "flare" -> {
                                ClientVisualEffectHandler.playOnce(
                                        ClientVisualEffectHandler.EffectType.CROSS_FLARE,
                                        new Vec3(cx, cy, cz), 20, 1.0f, 0.90f, 0.50f, 0.9f, 3.0f);
                            }
                            // Five particles in a 2-by-2 square, so an unrecognised name still
                            // leaves a visible trace at the position.
                            default -> {
                                // 未知效果：少量辐射发光
                                for (int i = 0; i < 5; i++) {
                                    level.addParticle(ModParticles.RADIATION_GLOW.get(),
                                        cx + (rand.nextDouble() - 0.5) * 2.0, cy + rand.nextDouble() * 1.5, cz + (rand.nextDouble() - 0.5) * 2.0,
                                        0.0, 0.02, 0.0);
                                }
                            }
                        }
                    });
                }
        );
    }

    // ---- 发送方法 ----

    public static void sendQuantumDeactivateRequest() {
        // Sent from the client. The server ignores it unless the player currently has the
        // quantumized effect.
        PacketDistributor.sendToServer(new QuantumDeactivatePayload());
    }

    public static void sendRadiationSync(ServerPlayer player, int radiationLevel) {
        // Chunk values are read from the player's position when the packet is built, while
        // radiationLevel comes from the caller. Calling this just after the player crosses a chunk
        // border therefore sends the new chunk's values.
        int chunkRad = RadiationChunkHandler.getChunkRadiationForPlayer(player);
        boolean inChunk = RadiationChunkHandler.isPlayerInRadiationChunk(player);
        // Goes only to this player; no other client receives this player's radiation through this
        // packet.
        PacketDistributor.sendToPlayer(player, new RadiationSyncPayload(radiationLevel, chunkRad, inChunk));
    }

    /** 客户端 → 服务端：超载开关 */
    public static void sendOverloadToggle(boolean enabled) {
        // No reply comes back. Because the registrar is optional, the server may not handle the
        // packet at all.
        PacketDistributor.sendToServer(new OverloadTogglePayload(enabled));
    }

    /** 客户端 → 服务端：超载取消请求 */
    public static void sendOverloadCancel() {
        // The server passes this to OverloadStackManager.cancelOverload for the sending player.
        PacketDistributor.sendToServer(new OverloadCancelPayload());
    }

    /** 服务端 → 客户端：超载状态同步 */
    public static void sendOverloadSync(ServerPlayer player, boolean active, int stacks, int duration) {
        // The receiving client only logs these values.
        PacketDistributor.sendToPlayer(player, new OverloadSyncPayload(active, stacks, duration));
    }

    /**
     * 服务端 → 客户端：请求播放粒子预设。
     */
    public static void sendParticleTrigger(ServerPlayer player, String effectName,
                                            double x, double y, double z) {
        // Sends to one player regardless of distance; broadcastParticleTrigger reaches everyone
        // near the point.
        PacketDistributor.sendToPlayer(player,
                new ParticleTriggerPayload(effectName, x, y, z));
    }

    /** 发送量子高亮数据到客户端 */
    public static void sendHighlightData(ServerPlayer player,
                                          List<HighlightPayload.HighlightEntry> entries) {
        // Delivered to this player only; the client passes the entries to QuantumHighlightHandler.
        PacketDistributor.sendToPlayer(player, new HighlightPayload(entries));
    }

    /** 发送辐射区块高亮数据到客户端 */
    public static void sendRadiationChunkHighlight(ServerPlayer player,
                                                   List<RadiationChunkHighlightPayload.ChunkEntry> entries) {
        // Same single-player delivery as sendHighlightData; the client passes the chunk entries to
        // QuantumChunkMarker.
        PacketDistributor.sendToPlayer(player, new RadiationChunkHighlightPayload(entries));
    }

    /** 广播粒子 — 服务端调用，向指定范围内玩家请求播放粒子，含距离检查 */
    public static void broadcastParticleTrigger(ServerPlayer source, String effectName,
                                                 double x, double y, double z, double maxDistance) {
        // The source player only selects the level. It also receives the packet if it is within
        // range, and players in other dimensions are never reached.
        if (source == null || source.serverLevel() == null) return;
        // Comparing squared distances avoids a square root per player. With maxDistance 64 the
        // limit is 4096: a player 30 blocks east and 50 north is at 900 + 2500 = 3400 and gets the
        // packet, while one at 40 and 60 is at 5200 and is skipped. A negative maxDistance squares
        // to the same limit as its positive value.
        double maxDistSq = maxDistance * maxDistance;
        for (ServerPlayer player : source.serverLevel().players()) {
            // The limit is inclusive, and distance is measured from the effect point. With
            // maxDistance 0, only a player standing exactly at the point qualifies. A separate
            // packet is built for each player in range.
            if (player.distanceToSqr(x, y, z) <= maxDistSq) {
                PacketDistributor.sendToPlayer(player,
                        new ParticleTriggerPayload(effectName, x, y, z));
            }
        }
    }

    /** 广播粒子 — 指定坐标 64 格内玩家 */
    public static void broadcastParticleTrigger(ServerPlayer source, String effectName,
                                                 double x, double y, double z) {
        // Uses a fixed 64-block radius in three dimensions, measured from the effect position
        // rather than from the source player.
        broadcastParticleTrigger(source, effectName, x, y, z, 64.0);
    }
}
