/*
 * Builds the visuals for abilities on the server: it sends particles, plays sounds and adds effect
 * entities to the level, such as magic circles, a laser beam, a gravity field, a decay zone and a
 * white hole. Most public methods first check static ModConfigClient switches and
 * isWithinRenderDistance, and do nothing if either fails. The circle helpers all end in the
 * eleven-argument spawnMagicCircle, which repeats the master and circle checks and the distance
 * test. Colors are shared RGBA arrays in 0..1, and patterns are int codes passed to the circle
 * entity.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.entity.DecayZoneEntity;
import by.FenriVex.pud.entity.GravityFieldEntity;
import by.FenriVex.pud.entity.LaserBeamEntity;
import by.FenriVex.pud.entity.MagicCircleEntity;
import by.FenriVex.pud.entity.ModEntities;
import by.FenriVex.pud.entity.WhiteHoleEntity;

import java.util.Objects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class AbilityEffectHandler {
    private AbilityEffectHandler() {}

    /**
     * Pattern codes are passed unchanged to MagicCircleEntity.setPatternType, and each circle
     * helper picks one of them.
     */
    public static final int PATTERN_STAR = 0;
    public static final int PATTERN_RUNE = 1;
    public static final int PATTERN_HEXAGRAM = 2;
    public static final int PATTERN_NUCLEAR = 3;

    /**
     * RGBA tuples in 0..1, read one element at a time as r, g, b and a. This class only reads
     * these shared arrays and never writes to them, so their values stay fixed for every caller.
     */
    private static final float[] COLOR_NUCLEAR = {0.83f, 0.65f, 0.35f, 0.9f};
    private static final float[] COLOR_AURA = {0.0f, 1.0f, 0.3f, 0.6f};
    private static final float[] COLOR_OVERLOAD = {1.0f, 0.2f, 0.1f, 0.9f};
    private static final float[] COLOR_HEAL = {0.2f, 1.0f, 0.4f, 0.7f};
    private static final float[] COLOR_SHIELD = {0.0f, 0.6f, 1.0f, 0.7f};
    private static final float[] COLOR_QUANTUM = {0.5f, 0.2f, 1.0f, 0.8f};
    private static final float[] COLOR_FISSION = {1.0f, 0.8f, 0.0f, 0.9f};
    private static final float[] COLOR_GRAVITY = {0.6f, 0.1f, 0.9f, 0.7f};

    /**
     * Decides whether a spawn point is close enough to be worth sending. Setting 2 removes the
     * limit, while 0, 1 and any other value cap it at 16, 32 and 64 blocks, compared as squared
     * distances so no square root is needed. A Player owner is tested alone, and other players
     * near the point are not considered. With a non-player or null owner the nearest player to the
     * point decides, and if no player is found the result is false.
     */
    private static boolean isWithinRenderDistance(ServerLevel level, Vec3 pos, LivingEntity owner) {
        if (ModConfigClient.effectRenderDistance == 2) return true;
        double maxDistSq = switch (ModConfigClient.effectRenderDistance) {
            case 0 -> 16.0 * 16.0;
            case 1 -> 32.0 * 32.0;
            default -> 64.0 * 64.0;
        };
        if (owner instanceof Player player) {
            return player.distanceToSqr(pos) <= maxDistSq;
        }
        // The player found is checked again against the squared limit, so only a player inside it
        // passes.
        Player nearest = level.getNearestPlayer(pos.x, pos.y, pos.z, maxDistSq, null);
        return nearest != null && nearest.distanceToSqr(pos) <= maxDistSq;
    }

    /**
     * Outside render distance this only plays one explosion sound at a fixed pitch and returns,
     * without spawning the white hole. Inside it, the white hole and both sounds are always
     * produced. The particle layers and circles are added only when the master switch and the
     * nuclear-explosion switch are both on.
     */
    public static void spawnNuclearBlastEffect(ServerLevel level, Vec3 pos, double radius, LivingEntity owner) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(pos);
        // A negative radius is clamped to 0, which puts every ring particle at the centre and
        // makes each shock-wave count 0.
        radius = Math.max(radius, 0);
        if (!isWithinRenderDistance(level, pos, owner)) {
            level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 10.0F, 0.8F);
            return;
        }
        if (ModConfigClient.effectsMasterEnabled && ModConfigClient.effectNuclearExplosion) {
            level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y + 1, pos.z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 0.5, pos.z, 1, 0, 0, 0, 0);

            // Both settings are offset by one so that a 0 still yields particles, and the product
            // is halved by integer division after the multiplication. Example: density 1 and
            // complexity 1 give 80*2*2/2 = 160 flames, while 0 and 0 give 80/2 = 40 flames and
            // 15/2 = 7 explosions.
            int densityMul = 1 + ModConfigClient.particleDensityMultiplier;
            int complexityMul = 1 + ModConfigClient.explosionEffectComplexity;

            int flameCount = 80 * densityMul * complexityMul / 2;
            int soulCount = 30 * densityMul * complexityMul / 2;
            int explosionCount = 15 * densityMul * complexityMul / 2;
            int cloudCount = 100 * densityMul * complexityMul / 2;
            int smokeCount = 80 * densityMul * complexityMul / 2;
            int groundFlameCount = 150 * densityMul * complexityMul / 2;
            int smallFlameCount = 80 * densityMul * complexityMul / 2;

            // Core flames use a random angle and a distance within 30% of the radius, and rise up
            // to 2 blocks above the centre.
            for (int i = 0; i < flameCount; i++) {
                double angle = 2.0 * Math.PI * level.random.nextDouble();
                double r = radius * 0.3 * level.random.nextDouble();
                double x = pos.x + Math.cos(angle) * r;
                double y = pos.y + level.random.nextDouble() * 2.0;
                double z = pos.z + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.FLAME, x, y, z, 1,
                    0.2 * (level.random.nextDouble() - 0.5),
                    0.1 + level.random.nextDouble() * 0.2,
                    0.2 * (level.random.nextDouble() - 0.5), 0);
            }

            // Soul flames use the same placement as the core flames but a smaller upward offset
            // range.
            for (int i = 0; i < soulCount; i++) {
                double angle = 2.0 * Math.PI * level.random.nextDouble();
                double r = radius * 0.3 * level.random.nextDouble();
                double x = pos.x + Math.cos(angle) * r;
                double y = pos.y + level.random.nextDouble() * 2.0;
                double z = pos.z + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 1,
                    0.2 * (level.random.nextDouble() - 0.5),
                    0.05 + level.random.nextDouble() * 0.1,
                    0.2 * (level.random.nextDouble() - 0.5), 0);
            }

            // Three shock-wave rings at 40%, 70% and 100% of the radius, each with a count that
            // grows with its radius. Example: radius 10 and explosionCount 7 give (int)(4*7/40*3)
            // = 2, then 3 and 5 iterations. Each iteration sends one explosion and one large
            // smoke, both pushed outward along the ring's angle.
            double[] waveRadii = {radius * 0.4, radius * 0.7, radius};
            for (double r : waveRadii) {
                int count = (int) (r * explosionCount / 40.0 * 3.0);
                for (int i = 0; i < count; i++) {
                    double angle = 2.0 * Math.PI * level.random.nextDouble();
                    // A distance of 80 to 100% of the ring radius gives the ring some thickness.
                    double dist = r * (0.8 + 0.2 * level.random.nextDouble());
                    double x = pos.x + Math.cos(angle) * dist;
                    double z = pos.z + Math.sin(angle) * dist;
                    level.sendParticles(ParticleTypes.EXPLOSION, x, pos.y + 0.5 + level.random.nextDouble() * 0.5, z, 1,
                        Math.cos(angle) * 0.2, 0.05, Math.sin(angle) * 0.2, 0);
                    level.sendParticles(ParticleTypes.LARGE_SMOKE, x, pos.y + 0.5 + level.random.nextDouble() * 0.5, z, 1,
                        Math.cos(angle) * 0.3, 0.1, Math.sin(angle) * 0.3, 0);
                }
            }

            // A narrow column that spreads over 15% of the radius and runs from 5.5 to 45.5 blocks
            // above pos.y.
            for (int i = 0; i < cloudCount; i++) {
                double angle = 2.0 * Math.PI * level.random.nextDouble();
                double r = radius * 0.15 * level.random.nextDouble();
                double x = pos.x + Math.cos(angle) * r;
                double y = pos.y + 0.5 + 5.0 + 40.0 * level.random.nextDouble();
                double z = pos.z + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.CLOUD, x, y, z, 1,
                    0.1 * (level.random.nextDouble() - 0.5),
                    0.1 + level.random.nextDouble() * 0.15,
                    0.1 * (level.random.nextDouble() - 0.5), 0);
            }

            // The smoke column is a little wider, at 20% of the radius, and runs from 3.5 to 53.5
            // blocks up.
            for (int i = 0; i < smokeCount; i++) {
                double angle = 2.0 * Math.PI * level.random.nextDouble();
                double r = radius * 0.2 * level.random.nextDouble();
                double x = pos.x + Math.cos(angle) * r;
                double y = pos.y + 0.5 + 3.0 + 50.0 * level.random.nextDouble();
                double z = pos.z + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 1,
                    0.05 * (level.random.nextDouble() - 0.5),
                    0.05 + level.random.nextDouble() * 0.1,
                    0.05 * (level.random.nextDouble() - 0.5), 0);
            }

            // Two ground layers sit 0.1 above pos.y: flames out to 80% of the radius here, then
            // small flames out to 60%.
            for (int i = 0; i < groundFlameCount; i++) {
                double angle = 2.0 * Math.PI * level.random.nextDouble();
                double r = radius * 0.8 * level.random.nextDouble();
                double x = pos.x + Math.cos(angle) * r;
                double y = pos.y + 0.1;
                double z = pos.z + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.FLAME, x, y, z, 1,
                    0.05 * (level.random.nextDouble() - 0.5),
                    0.02 + level.random.nextDouble() * 0.03,
                    0.05 * (level.random.nextDouble() - 0.5), 0);
            }

            for (int i = 0; i < smallFlameCount; i++) {
                double angle = 2.0 * Math.PI * level.random.nextDouble();
                double r = radius * 0.6 * level.random.nextDouble();
                double x = pos.x + Math.cos(angle) * r;
                double y = pos.y + 0.1;
                double z = pos.z + Math.sin(angle) * r;
                level.sendParticles(ParticleTypes.SMALL_FLAME, x, y, z, 1,
                    0.05 * (level.random.nextDouble() - 0.5),
                    0.01 + level.random.nextDouble() * 0.02,
                    0.05 * (level.random.nextDouble() - 0.5), 0);
            }
            // Pitch varies randomly between 0.8 and 1.2 on each blast, while the disabled branch
            // below uses a fixed 0.8.
            level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 10.0F,
                0.8F + level.random.nextFloat() * 0.4F);
            level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 30.0F,
                0.8F + level.random.nextFloat() * 0.4F);

            // The white hole is added in both branches, so turning the particles off does not
            // remove it.
            WhiteHoleEntity whiteHole = new WhiteHoleEntity(ModEntities.WHITE_HOLE.get(), level);
            whiteHole.setPos(pos.x, pos.y + 0.5, pos.z);
            whiteHole.setOwner(owner);
            level.addFreshEntity(whiteHole);

            // An inner circle with the nuclear pattern at radius 8, and an outer rune circle at
            // radius 18 with reversed rotation, half the color and 0.3 times the alpha.
            // spawnMagicCircle applies its own switch and distance checks as well.
            if (ModConfigClient.effectMagicCircle) {
                spawnMagicCircle(level, pos, 8f, COLOR_NUCLEAR[0], COLOR_NUCLEAR[1], COLOR_NUCLEAR[2], COLOR_NUCLEAR[3], PATTERN_NUCLEAR, 0.5f, 0.05f, 0.15f);
                spawnMagicCircle(level, pos, 18f, COLOR_NUCLEAR[0] * 0.5f, COLOR_NUCLEAR[1] * 0.5f, COLOR_NUCLEAR[2] * 0.5f, COLOR_NUCLEAR[3] * 0.3f, PATTERN_RUNE, -0.5f, 0.1f, 0.25f);
            }
        } else {
            level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 10.0F, 0.8F);
            level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 30.0F, 0.8F);

            WhiteHoleEntity whiteHole = new WhiteHoleEntity(ModEntities.WHITE_HOLE.get(), level);
            whiteHole.setPos(pos.x, pos.y + 0.5, pos.z);
            whiteHole.setOwner(owner);
            level.addFreshEntity(whiteHole);
        }
    }

    /**
     * Places 21 END_ROD points from start to end inclusive (t = 0, 0.05, ... 1.0), half a block
     * up, sent to the clients near each. Distance is judged from start only. With a count of 0
     * the offsets are the particle's motion, as in the aura below.
     */
    public static void spawnFissionBeamEffect(ServerLevel level, Vec3 start, Vec3 end) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectFissionBeam) return;
        if (!isWithinRenderDistance(level, start, null)) return;
        for (int i = 0; i <= 20; i++) {
            double t = i / 20.0;
            Vec3 point = start.lerp(end, t);
            level.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 0.5, point.z, 0, 0.0, 0.1, 0.0, 1.0);
        }
    }

    /**
     * Eight END_ROD points 45 degrees apart on the ring, plus a rune circle at 70% of the radius.
     * For example, radius 4 puts the points 4 blocks out and gives a circle of radius 2.8.
     * Distance is judged from the centre with no owner.
     */
    public static void spawnRadiationAuraEffect(ServerLevel level, Vec3 center, float radius) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectRadiationAura) return;
        if (!isWithinRenderDistance(level, center, null)) return;
        for (int i = 0; i < 8; i++) {
            double angle = 2 * Math.PI * i / 8;
            double x = center.x + radius * Math.cos(angle);
            double z = center.z + radius * Math.sin(angle);
            level.sendParticles(ParticleTypes.END_ROD, x, center.y + 0.5, z, 0, 0.0, 0.02, 0.0, 1.0);
        }
        spawnMagicCircle(level, center, radius * 0.7f, COLOR_AURA[0], COLOR_AURA[1], COLOR_AURA[2], COLOR_AURA[3], PATTERN_RUNE);
    }

    /**
     * skillName must not be null, because a switch on a null String throws NullPointerException.
     * Unknown names fall to the default: the star pattern in the nuclear color at unchanged speed.
     */
    public static void spawnSkillChargeCircle(ServerLevel level, Vec3 pos, String skillName, float progress, float rotSpeed) {
        if (!ModConfigClient.effectsMasterEnabled) return;
        if (!isWithinRenderDistance(level, pos, null)) return;
        // circle grows from 1.5 to 3.0 as the charge progresses
        float radius = 1.5f + progress * 1.5f;
        int pattern;
        float[] colors;
        float speedMultiplier = 1.0f;

        switch (skillName) {
            case "plutonium_bolt", "decay_ray" -> {
                pattern = PATTERN_STAR;
                colors = COLOR_NUCLEAR;
                speedMultiplier = 1.5f;
            }
            case "nuclear_blast", "fission_beam" -> {
                pattern = PATTERN_NUCLEAR;
                colors = COLOR_NUCLEAR;
                speedMultiplier = 1.5f;
            }
            // Only "overload" gets its own color in this group; the other three names use the aura
            // color.
            case "radiation_shield", "radiation_aura", "overload", "gravity_compression" -> {
                pattern = PATTERN_RUNE;
                colors = skillName.equals("overload") ? COLOR_OVERLOAD : COLOR_AURA;
                speedMultiplier = 0.8f;
            }
            case "radiation_heal", "quantumization" -> {
                pattern = PATTERN_HEXAGRAM;
                colors = skillName.equals("quantumization") ? COLOR_QUANTUM : COLOR_HEAL;
                speedMultiplier = 1.2f;
            }
            default -> {
                pattern = PATTERN_STAR;
                colors = COLOR_NUCLEAR;
            }
        }

        // The rotation used is the caller's speed times the group's multiplier, so rotSpeed 2 for
        // "overload" gives 1.6. Progress 0.5 gives a radius of 2.25.
        spawnMagicCircle(level, pos, radius, colors[0], colors[1], colors[2], colors[3], pattern, rotSpeed * speedMultiplier);
    }

    /**
     * Every other circle helper ends here, and this is the only place that creates a circle
     * entity. The circle sits 0.2 above pos, and growRate and decayRate go to setFade unchanged.
     * No range is enforced here on the radius, colors or pattern.
     */
    public static void spawnMagicCircle(ServerLevel level, Vec3 pos, float radius, float r, float g, float b, float a, int pattern, float rotSpeed, float growRate, float decayRate) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        if (!isWithinRenderDistance(level, pos, null)) return;
        MagicCircleEntity circle = new MagicCircleEntity(ModEntities.MAGIC_CIRCLE.get(), level);
        circle.setPos(pos.x, pos.y + 0.2, pos.z);
        circle.setRadius(radius);
        circle.setColor(r, g, b, a);
        circle.setPatternType(pattern);
        circle.setRotationSpeed(rotSpeed);
        circle.setFade(growRate, decayRate);
        level.addFreshEntity(circle);
    }

    /**
     * Defaults are rotation 1.0, grow 0.15 and decay 0.2.
     */
    public static void spawnMagicCircle(ServerLevel level, Vec3 pos, float radius, float r, float g, float b, float a, int pattern) {
        spawnMagicCircle(level, pos, radius, r, g, b, a, pattern, 1.0f, 0.15f, 0.2f);
    }

    /**
     * Uses the same grow and decay defaults, with a rotation the caller chooses.
     */
    public static void spawnMagicCircle(ServerLevel level, Vec3 pos, float radius, float r, float g, float b, float a, int pattern, float rotSpeed) {
        spawnMagicCircle(level, pos, radius, r, g, b, a, pattern, rotSpeed, 0.15f, 0.2f);
    }

    /**
     * Every argument must be non-null. Distance is measured from start to the owner when the owner
     * is a Player, so a player owner far from start gets no beam.
     */
    public static void spawnLaserBeam(ServerLevel level, LivingEntity owner, Vec3 start, Vec3 end) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(owner);
        Objects.requireNonNull(start);
        Objects.requireNonNull(end);
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectLaserGuidance) return;
        if (!isWithinRenderDistance(level, start, owner)) return;
        LaserBeamEntity beam = new LaserBeamEntity(ModEntities.LASER_BEAM.get(), level);
        beam.setBeam(owner, start, end);
        level.addFreshEntity(beam);
    }

    /**
     * Gated by the flight-camera switch rather than a field-specific one. The owner is required,
     * and a Player owner is the only one measured.
     */
    public static void spawnGravityField(ServerLevel level, Vec3 pos, LivingEntity owner) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(pos);
        Objects.requireNonNull(owner);
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectFlightCamera) return;
        if (!isWithinRenderDistance(level, pos, owner)) return;
        GravityFieldEntity field = new GravityFieldEntity(ModEntities.GRAVITY_FIELD.get(), level);
        field.setPos(pos.x, pos.y, pos.z);
        field.setOwner(owner);
        level.addFreshEntity(field);
    }

    /**
     * Placed 0.1 above pos. abilityLevel is passed to initFromLevel as given, with no bounds
     * applied here.
     */
    public static void spawnDecayZone(ServerLevel level, Vec3 pos, int abilityLevel) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(pos);
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectDecayZone) return;
        if (!isWithinRenderDistance(level, pos, null)) return;
        DecayZoneEntity zone = new DecayZoneEntity(ModEntities.DECAY_ZONE.get(), level);
        zone.setPos(pos.x, pos.y + 0.1, pos.z);
        zone.initFromLevel(abilityLevel);
        level.addFreshEntity(zone);
    }

    /**
     * These fixed presets differ only in radius, color, pattern, rotation and fade. Their own
     * switch check repeats the one inside spawnMagicCircle, which also runs the distance test.
     */
    public static void spawnOverloadCircle(ServerLevel level, Vec3 pos) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        spawnMagicCircle(level, pos, 4f, COLOR_OVERLOAD[0], COLOR_OVERLOAD[1], COLOR_OVERLOAD[2], COLOR_OVERLOAD[3], PATTERN_RUNE, 2.0f, 0.05f, 0.3f);
    }

    public static void spawnHealCircle(ServerLevel level, Vec3 pos) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        spawnMagicCircle(level, pos, 3f, COLOR_HEAL[0], COLOR_HEAL[1], COLOR_HEAL[2], COLOR_HEAL[3], PATTERN_HEXAGRAM, 0.5f, 0.3f, 0.3f);
    }

    public static void spawnQuantumCircle(ServerLevel level, Vec3 pos) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        spawnMagicCircle(level, pos, 5f, COLOR_QUANTUM[0], COLOR_QUANTUM[1], COLOR_QUANTUM[2], COLOR_QUANTUM[3], PATTERN_HEXAGRAM, 1.5f, 0.1f, 0.15f);
    }

    public static void spawnShieldCircle(ServerLevel level, Vec3 pos) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        spawnMagicCircle(level, pos, 2.5f, COLOR_SHIELD[0], COLOR_SHIELD[1], COLOR_SHIELD[2], COLOR_SHIELD[3], PATTERN_RUNE, 0.3f, 0.2f, 0.25f);
    }

    public static void spawnGravityCircle(ServerLevel level, Vec3 pos) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        spawnMagicCircle(level, pos, 6f, COLOR_GRAVITY[0], COLOR_GRAVITY[1], COLOR_GRAVITY[2], COLOR_GRAVITY[3], PATTERN_RUNE, -1f, 0.25f, 0.1f);
    }

    public static void spawnFissionCircle(ServerLevel level, Vec3 pos) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        spawnMagicCircle(level, pos, 3.5f, COLOR_FISSION[0], COLOR_FISSION[1], COLOR_FISSION[2], COLOR_FISSION[3], PATTERN_STAR, 3.0f, 0.08f, 0.35f);
    }

    public static void spawnNuclearCircle(ServerLevel level, Vec3 pos) {
        if (!ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectMagicCircle) return;
        spawnMagicCircle(level, pos, 8f, COLOR_NUCLEAR[0], COLOR_NUCLEAR[1], COLOR_NUCLEAR[2], COLOR_NUCLEAR[3], PATTERN_NUCLEAR, 0.2f, 0.4f, 0.3f);
    }
}
