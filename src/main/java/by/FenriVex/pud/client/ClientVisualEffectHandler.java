/*
 * Queues short-lived client-side visual effects and draws them each frame in world space, after
 * particles are rendered. Callers add an effect through playOnce, and the render handler walks the
 * shared queue. For each effect it stamps the start tick the first time it sees it, turns elapsed
 * ticks into a 0–1 progress, eases the radius and fades the alpha, then dispatches on the effect
 * type to a drawing routine. Each routine brackets its immediate-mode triangle draws with
 * setupRenderState and restoreRenderState. The magic circle builds its picture from small helpers
 * that all draw in the local y = 0 plane. An effect leaves the queue once its progress reaches 1,
 * or when no level is loaded.
 */
package by.FenriVex.pud.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@EventBusSubscriber(value = Dist.CLIENT, modid = "pu_dragon")
public final class ClientVisualEffectHandler {
    /**
     * Shared by playOnce and the render handler. A concurrent queue lets effects be added while
     * the handler iterates, and its iterator supports remove during the walk. Because that
     * iterator is weakly consistent, an effect added mid-frame may or may not be drawn in that
     * frame.
     */
    private static final ConcurrentLinkedQueue<ActiveEffect> ACTIVE_EFFECTS = new ConcurrentLinkedQueue<>();

    private ClientVisualEffectHandler() {
    }

    /**
     * Queues an effect with the default shaping: radius grows from 0.15 to 1.0 of radius, alpha
     * fades from full to 0, additive blend, no depth test or culling, 12 rings by 24 segments. A
     * duration below 1 becomes 1, so the progress division never divides by zero. Only the
     * coordinates are copied out of pos.
     */
    public static void playOnce(EffectType type, Vec3 pos, int durationTicks, float r, float g, float b, float alpha, float radius) {
        ACTIVE_EFFECTS.add(new ActiveEffect(type, pos.x, pos.y, pos.z, Math.max(1, durationTicks), r, g, b, alpha, radius));
    }

    /**
     * Copies every tunable value out of params onto a new effect before queuing it. All of them
     * are primitives, so changing params after this call does not alter the queued effect.
     */
    public static void playOnce(EffectType type, Vec3 pos, Parameters params) {
        ActiveEffect effect = new ActiveEffect(type, pos.x, pos.y, pos.z, Math.max(1, params.durationTicks), params.red, params.green, params.blue, params.alpha, params.radius);
        effect.timeScale = params.timeScale;
        effect.startRadiusScale = params.startRadiusScale;
        effect.endRadiusScale = params.endRadiusScale;
        effect.startAlphaScale = params.startAlphaScale;
        effect.endAlphaScale = params.endAlphaScale;
        effect.additiveBlend = params.additiveBlend;
        effect.depthTest = params.depthTest;
        effect.cull = params.cull;
        effect.rings = params.rings;
        effect.segments = params.segments;
        ACTIVE_EFFECTS.add(effect);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The same event fires for many stages each frame; drawing at just this one keeps each
        // effect to one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        // Cheap exit on most frames, before touching the client or the camera.
        if (ACTIVE_EFFECTS.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Without a level there is no game time to measure against, so queued effects are dropped
        // rather than held.
        if (mc.level == null) {
            ACTIVE_EFFECTS.clear();
            return;
        }

        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();

        long gameTime = mc.level.getGameTime();
        // Adding the partial tick to whole game ticks gives timing smoother than the 20-per-second
        // tick rate.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        Iterator<ActiveEffect> it = ACTIVE_EFFECTS.iterator();
        while (it.hasNext()) {
            ActiveEffect effect = it.next();
            // The start tick is stamped on the first frame that sees the effect, because playOnce
            // has no game time to record.
            effect.ensureStarted(gameTime);

            // Example: duration 20, timeScale 2, 5 ticks after start plus 0.5 partial gives
            // elapsed 5.5, scaled 11, progress 0.55. A larger timeScale makes the effect finish
            // sooner.
            double elapsed = (gameTime - effect.startGameTime) + partialTick;
            double scaledElapsed = elapsed * effect.timeScale;
            float progress = Math.min(1.0f, (float) (scaledElapsed / effect.durationTicks));
            if (progress >= 1.0f) {
                // Removal goes through the iterator, so the walk continues correctly over the
                // remaining entries.
                it.remove();
                continue;
            }

            // Radius follows the eased curve but alpha follows raw progress. Example: at progress
            // 0.5 the eased value is 0.875, so the default radius scale is 0.15 + 0.85 × 0.875 ≈
            // 0.894, while the default alpha scale is 0.5.
            float easedProgress = easeOutCubic(progress);
            float radiusScale = lerp(effect.startRadiusScale, effect.endRadiusScale, easedProgress);
            float finalRadius = effect.radius * radiusScale;

            float alphaScale = lerp(effect.startAlphaScale, effect.endAlphaScale, progress);
            float finalAlpha = effect.alpha * alphaScale;
            
            // A nearly invisible effect is skipped for this frame but stays queued until its
            // progress reaches 1.
            if (finalAlpha <= 0.005f) {
                continue;
            }

            // Each effect gets its own pushed pose, so its translation does not leak into the next
            // effect or into the rest of the stage.
            poseStack.pushPose();
            // Offsets by the camera position so the shapes, which are built around the local
            // origin, land at the effect's world position.
            poseStack.translate(effect.x - camPos.x, effect.y - camPos.y, effect.z - camPos.z);

            // Only SPHERE_GLOW passes on the blend, depth and cull flags; the other routines pick
            // their own render state. SPHERE_GLOW and MAGIC_CIRCLE use rings and segments,
            // CROSS_FLARE and MAGIC_CIRCLE also take progress, and an enum value with no case
            // draws nothing.
            switch (effect.type) {
                case SPHERE_GLOW:
                    renderSphereGlow(poseStack, finalRadius, effect.red, effect.green, effect.blue, finalAlpha, effect.additiveBlend, effect.depthTest, effect.cull, effect.rings, effect.segments);
                    break;
                case RING_SHOCKWAVE:
                    renderRingShockwave(poseStack, finalRadius, effect.red, effect.green, effect.blue, finalAlpha, effect.additiveBlend);
                    break;
                case VERTICAL_AURA:
                    renderVerticalAura(poseStack, finalRadius, effect.red, effect.green, effect.blue, finalAlpha);
                    break;
                case CROSS_FLARE:
                    renderCrossFlare(poseStack, finalRadius, effect.red, effect.green, effect.blue, finalAlpha, progress);
                    break;
                case MAGIC_CIRCLE:
                    renderMagicCircle(poseStack, finalRadius, effect.red, effect.green, effect.blue, finalAlpha, progress, effect.rings, effect.segments);
                    break;
            }

            poseStack.popPose();
        }
    }

    /**
     * Builds a latitude-longitude sphere in one flat colour. It draws one triangle strip per
     * latitude band, so there are rings draw calls in total.
     */
    private static void renderSphereGlow(PoseStack poseStack, float radius, float r, float g, float b, float a, boolean additive, boolean depthTest, boolean cull, int rings, int segments) {
        if (radius <= 0.0f || a <= 0.0f) {
            return;
        }

        setupRenderState(additive, depthTest, cull);

        Matrix4f matrix = poseStack.last().pose();

        for (int ring = 0; ring < rings; ring++) {
            // The bands split the polar angle from 0 to π evenly. With 12 rings, band 0 spans 0°
            // to 15° and band 11 spans 165° to 180°.
            float phi0 = (float) Math.PI * ring / rings;
            float phi1 = (float) Math.PI * (ring + 1) / rings;
            float sinPhi0 = (float) Math.sin(phi0);
            float cosPhi0 = (float) Math.cos(phi0);
            float sinPhi1 = (float) Math.sin(phi1);
            float cosPhi1 = (float) Math.cos(phi1);

            BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
            
            // The loop runs to segments inclusive, so at θ = 2π the last column lands on the first
            // and the strip closes its seam.
            for (int seg = 0; seg <= segments; seg++) {
                float theta = (float) (2.0 * Math.PI * seg / segments);
                float cosT = (float) Math.cos(theta);
                float sinT = (float) Math.sin(theta);

                builder.addVertex(matrix, cosT * sinPhi0 * radius, cosPhi0 * radius, sinT * sinPhi0 * radius)
                        .setColor(r, g, b, a);
                builder.addVertex(matrix, cosT * sinPhi1 * radius, cosPhi1 * radius, sinT * sinPhi1 * radius)
                        .setColor(r, g, b, a);
            }

            BufferUploader.drawWithShader(builder.buildOrThrow());
        }

        restoreRenderState(additive, depthTest, cull);
    }

    /**
     * Draws a flat annulus in the local XZ plane from 0.7 × radius out to radius. It always draws
     * with depth test and culling off.
     */
    private static void renderRingShockwave(PoseStack poseStack, float radius, float r, float g, float b, float a, boolean additive) {
        if (radius <= 0.0f || a <= 0.0f) {
            return;
        }

        setupRenderState(additive, false, false);

        Matrix4f matrix = poseStack.last().pose();
        float innerRadius = radius * 0.7f;
        int segments = 48;

        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);

        // 49 vertex pairs for 48 segments; the extra pair repeats angle 0 to close the loop.
        for (int i = 0; i <= segments; i++) {
            double angle = 2.0 * Math.PI * i / segments;
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);

            // The inner edge carries 30% of the alpha, so the ring fades toward its hole.
            builder.addVertex(matrix, cosA * innerRadius, 0.0f, sinA * innerRadius)
                    .setColor(r, g, b, a * 0.3f);
            builder.addVertex(matrix, cosA * radius, 0.0f, sinA * radius)
                    .setColor(r, g, b, a);
        }

        BufferUploader.drawWithShader(builder.buildOrThrow());

        restoreRenderState(additive, false, false);
    }

    /**
     * Stacks five horizontal discs from -radius to +radius, always with additive blending and no
     * depth test or culling.
     */
    private static void renderVerticalAura(PoseStack poseStack, float radius, float r, float g, float b, float a) {
        if (radius <= 0.0f || a <= 0.0f) {
            return;
        }

        setupRenderState(true, false, false);

        Matrix4f matrix = poseStack.last().pose();
        int layers = 5;
        
        for (int i = 0; i < layers; i++) {
            // Heights step evenly. With radius 2, layers 0 to 4 sit at y = -2, -1, 0, 1, 2.
            float y = -radius + (2.0f * radius * i / (layers - 1));
            // The distance term uses the centre 2.5. Layer 0 gets alpha × 0.7 and radius × 0.6,
            // layer 2 gets 0.94 and 0.92, and layer 4 gets 0.82 and 0.76.
            float layerAlpha = a * (1.0f - 0.3f * Math.abs(i - layers / 2.0f) / (layers / 2.0f));
            float layerRadius = radius * (0.6f + 0.4f * (1.0f - Math.abs(i - layers / 2.0f) / (layers / 2.0f)));
            
            int segs = 32;
            BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
            // The fan's centre vertex is at full layer alpha and its rim at half, so each disc
            // fades outward.
            builder.addVertex(matrix, 0.0f, y, 0.0f).setColor(r, g, b, layerAlpha);
            
            for (int j = 0; j <= segs; j++) {
                double angle = 2.0 * Math.PI * j / segs;
                builder.addVertex(matrix, (float) (layerRadius * Math.cos(angle)), y, (float) (layerRadius * Math.sin(angle)))
                        .setColor(r, g, b, layerAlpha * 0.5f);
            }
            
            BufferUploader.drawWithShader(builder.buildOrThrow());
        }

        restoreRenderState(true, false, false);
    }

    /**
     * Draws three thin, bright diamonds through the origin with additive blending. The diamonds
     * lengthen and dim as progress rises.
     */
    private static void renderCrossFlare(PoseStack poseStack, float radius, float r, float g, float b, float a, float progress) {
        if (radius <= 0.0f || a <= 0.0f) {
            return;
        }

        setupRenderState(true, false, false);

        // Example: at progress 0.4 the half-length is 1.6 × radius and the alpha is 0.76 × a. At
        // the end they are 2.5 × radius and 0.4 × a.
        float size = radius * (1.0f + progress * 1.5f);
        float crossAlpha = a * (1.0f - progress * 0.6f);

        for (int axis = 0; axis < 3; axis++) {
            // Each pass pushes its own pose: no rotation, 90° about X, then 90° about Z. The
            // matrix is read after the rotation so the diamond is built in the rotated frame.
            poseStack.pushPose();
            
            if (axis == 1) {
                poseStack.mulPose(new Quaternionf().rotationX((float) Math.PI / 2));
            } else if (axis == 2) {
                poseStack.mulPose(new Quaternionf().rotationZ((float) Math.PI / 2));
            }

            Matrix4f matrix = poseStack.last().pose();
            BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
            
            // A thin diamond, widest at the bright centre, so the strip's two triangles have area.
            builder.addVertex(matrix, -size, 0, 0).setColor(r, g, b, crossAlpha * 0.3f);
            builder.addVertex(matrix, 0, size * 0.05f, 0).setColor(r, g, b, crossAlpha);
            builder.addVertex(matrix, 0, -size * 0.05f, 0).setColor(r, g, b, crossAlpha);
            builder.addVertex(matrix, size, 0, 0).setColor(r, g, b, crossAlpha * 0.3f);

            BufferUploader.drawWithShader(builder.buildOrThrow());
            
            poseStack.popPose();
        }

        restoreRenderState(true, false, false);
    }

    /**
     * Draws a layered flat emblem with additive blending and no depth test. Later calls draw over
     * earlier ones, so the order of the steps below sets which layers sit on top.
     */
    private static void renderMagicCircle(PoseStack poseStack, float radius, float r, float g, float b, float a, float progress, int detailRings, int segments) {
        if (radius <= 0.0f || a <= 0.0f) {
            return;
        }

        setupRenderState(true, false, false);

        Matrix4f matrix = poseStack.last().pose();
        float baseAlpha = a;
        // The emblem reaches full size at progress 0.4, eased. Example: progress 0.2 maps to 0.5,
        // which eases to 0.875 of the radius.
        float scale = easeOutCubic(Math.min(1.0f, progress * 2.5f));
        // A quarter turn over the whole effect. Each element scales this by its own factor, and a
        // negative factor turns that element the other way.
        float rotation = progress * (float) Math.PI * 0.5f;
        float growRadius = radius * scale;
        
        // Dark backing disc at 40% alpha, drawn first so every later layer sits over it.
        drawFilledCircle(matrix, growRadius, 0.02f, 0.02f, 0.02f, baseAlpha * 0.4f, segments * 2);
        
        float outerRingR = growRadius * 0.98f;
        float outerRingInner = growRadius * 0.88f;
        // The main border band runs from 0.88 to 0.98 of the grown radius. A second band, only
        // 0.5% wide, adds a tinted hairline on its outer edge.
        drawRing(matrix, outerRingInner, outerRingR, r, g, b, baseAlpha * 0.9f, segments * 2);
        drawRing(matrix, outerRingR * 0.995f, outerRingR, r * 1.2f, g * 1.2f, b * 0.8f, baseAlpha * 0.5f, segments * 2);
        
        float innerBoundary = growRadius * 0.82f;
        // Eight-fold layout: eight small stars on a circle at 0.78 of the grown radius. The two
        // octagon outlines below turn in opposite directions.
        int sym = 8;
        float starRadius = growRadius * 0.78f;

        for (int i = 0; i < sym; i++) {
            float angle = (float) (2.0 * Math.PI * i / sym) + rotation * 0.3f;
            float sx = (float) Math.cos(angle) * starRadius;
            float sz = (float) Math.sin(angle) * starRadius;
            
            drawStar4Point(matrix, sx, sz, growRadius * 0.06f, r, g, b, baseAlpha * 0.8f);
        }

        // The octagons are bands 7% wide, as drawRegularPolygon outlines rather than fills.
        drawRegularPolygon(matrix, starRadius * 1.05f, sym, rotation * 0.3f, r * 0.7f, g * 0.7f, b * 0.5f, baseAlpha * 0.4f, segments);
        drawRegularPolygon(matrix, starRadius * 0.7f, sym, -rotation * 0.2f, r * 0.8f, g * 0.8f, b * 0.6f, baseAlpha * 0.5f, segments);
        
        int radialLines = 16;
        // Sixteen spokes run from the centre to 0.82 of the grown radius. A line width of 0.8
        // gives each spoke a half-width of 0.016 units.
        for (int i = 0; i < radialLines; i++) {
            float angle = (float) (2.0 * Math.PI * i / radialLines) + rotation * 0.5f;
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            
            drawLine(matrix, 0, 0, cosA * innerBoundary, sinA * innerBoundary, 
                    r * 0.6f, g * 0.6f, b * 0.4f, baseAlpha * 0.3f, 0.8f);
        }
        
        // Three orbit rings. For oi = 0, 1, 2 the alpha factor is 0.5, 0.4, 0.3, the node count is
        // 6, 8, 10, and the node rotation rate is 0.2, 0.35, 0.5.
        float[] orbitRadii = {growRadius * 0.65f, growRadius * 0.50f, growRadius * 0.38f};
        for (int oi = 0; oi < orbitRadii.length; oi++) {
            float or = orbitRadii[oi];
            float orbitAlpha = baseAlpha * (0.5f - oi * 0.1f);
            float orbitR = r * (0.8f - oi * 0.1f);
            float orbitG = g * (0.8f - oi * 0.1f);
            float orbitB = b * (0.6f + oi * 0.1f);
            
            // Each orbit is a band 4% of its own radius wide.
            drawRing(matrix, or * 0.96f, or, orbitR, orbitG, orbitB, orbitAlpha, segments * 2);
            
            int nodes = 6 + oi * 2;
            for (int ni = 0; ni < nodes; ni++) {
                float na = (float) (2.0 * Math.PI * ni / nodes) + rotation * (0.2f + oi * 0.15f);
                float nx = (float) Math.cos(na) * or;
                float nz = (float) Math.sin(na) * or;
                
                drawDot(matrix, nx, nz, growRadius * 0.015f, r * 1.1f, g * 1.1f, b * 0.7f, 
                        baseAlpha * 0.7f, 8);
            }
        }
        
        float triOuter = growRadius * 0.72f;
        // Two triangle outlines. The second is 0.55 the size, offset by 60°, and turns the
        // opposite way, so together they form a six-pointed figure.
        for (int tri = 0; tri < 2; tri++) {
            float triScale = tri == 0 ? 1.0f : 0.55f;
            float triRot = rotation * (tri == 0 ? 0.1f : -0.25f);
            float triR = r * (0.9f - tri * 0.2f);
            float triG = g * (0.9f - tri * 0.2f);
            float triB = b * (0.5f - tri * 0.1f);
            
            for (int vi = 0; vi < 3; vi++) {
                // a1 and a2 are neighbouring corners; at vi = 2, a2 wraps to the first corner and
                // closes the triangle.
                float a1 = (float) (2.0 * Math.PI * vi / 3.0) + triRot + (tri == 1 ? (float) (Math.PI / 3.0) : 0);
                float a2 = (float) (2.0 * Math.PI * (vi + 1) / 3.0) + triRot + (tri == 1 ? (float) (Math.PI / 3.0) : 0);
                
                float x1 = (float) Math.cos(a1) * triOuter * triScale;
                float z1 = (float) Math.sin(a1) * triOuter * triScale;
                float x2 = (float) Math.cos(a2) * triOuter * triScale;
                float z2 = (float) Math.sin(a2) * triOuter * triScale;
                
                drawLine(matrix, x1, z1, x2, z2, triR, triG, triB, 
                        baseAlpha * 0.5f * triScale, 0.6f);
            }
        }
        
        // Central medallion, a dark disc at 0.28 of the grown radius with a bright rim, drawn over
        // the spokes.
        float centerRadius = growRadius * 0.28f;
        drawFilledCircle(matrix, centerRadius, 0.01f, 0.01f, 0.01f, baseAlpha * 0.6f, segments);
        drawRing(matrix, centerRadius * 0.92f, centerRadius, r, g, b, baseAlpha * 0.9f, segments * 2);
        
        float trefoilR = centerRadius * 0.85f;
        // Three wedges 120° apart, each spanning ±0.18π around its centre angle. Each runs from
        // 0.2 to 1.0 of trefoilR.
        for (int ti = 0; ti < 3; ti++) {
            float ta = (float) (2.0 * Math.PI * ti / 3.0) + rotation * 0.1f;
            float startAngle = ta - (float) (Math.PI * 0.18);
            float endAngle = ta + (float) (Math.PI * 0.18);
            
            drawFilledFan(matrix, 0, 0, trefoilR * 0.2f, trefoilR, startAngle, endAngle, 
                    r, g, b, baseAlpha * 0.85f, 12);
        }
        
        drawDot(matrix, 0, 0, growRadius * 0.03f, r * 1.2f, g * 1.2f, b * 0.8f, baseAlpha, 16);
        
        // Sparkles appear only in the second half. Their density ramps from 0 to 0.08 per segment.
        // Example: with 24 segments at progress 1, 24 × 0.08 = 1.92 truncates to 1 sparkle; at
        // most 30 are drawn.
        if (progress > 0.5f) {
            float noiseDensity = (progress - 0.5f) * 2.0f * 0.08f;
            int noiseCount = (int) (segments * noiseDensity);
            
            // Deterministic LCG so the sparkle pattern is stable for a given radius and rotation
            long seed = (long) (growRadius * 1000) ^ (long) (rotation * 10000);
            for (int ni = 0; ni < Math.min(noiseCount, 30); ni++) {
                // Each sparkle advances the generator three times, for distance, angle and
                // brightness. Each draw takes bits 16 to 31 and scales them to [0, 1).
                seed = (seed * 6364136223846793005L + 1442695040888963407L);
                float nd = (float) (((seed >> 16) & 0xFFFF) / 65536.0) * growRadius * 0.9f;
                seed = (seed * 6364136223846793005L + 1442695040888963407L);
                float na = (float) (((seed >> 16) & 0xFFFF) / 65536.0) * 2.0f * (float) Math.PI;
                seed = (seed * 6364136223846793005L + 1442695040888963407L);
                float noiseAlpha = ((seed >> 16) & 0xFFFF) / 65536.0f;
                
                float nx = (float) Math.cos(na) * nd;
                float nz = (float) Math.sin(na) * nd;
                
                // Sparkles at or below 0.3 brightness are skipped, but the seed has already
                // advanced, so the following sparkles keep their positions.
                if (noiseAlpha > 0.3f) {
                    drawDot(matrix, nx, nz, growRadius * 0.005f, 1.0f, 1.0f, 1.0f, 
                            baseAlpha * 0.3f * noiseAlpha, 4);
                }
            }
        }
        
        // Places one marker per character of a fixed string on a circle at 0.94 of the grown
        // radius. Only dots and diamonds are drawn, never glyphs.
        float textRingRadius = growRadius * 0.94f;
        String text = "RADIATION";
        int chars = text.length();
        for (int ci = 0; ci < chars; ci++) {
            // The -π/2 term starts the first marker a quarter turn back, toward local negative Z.
            float ca = (float) (2.0 * Math.PI * ci / chars) + rotation * 0.2f - (float) (Math.PI / 2);
            float dotSize = growRadius * 0.012f;
            
            float tx = (float) Math.cos(ca) * textRingRadius;
            float tz = (float) Math.sin(ca) * textRingRadius;
            
            drawDot(matrix, tx, tz, dotSize, r * 0.3f, g * 0.3f, b * 0.2f, 
                    baseAlpha * 0.6f, 6);
            
            // Diamonds sit halfway between neighbouring dots. The one after the last dot is
            // skipped, so there are one fewer diamonds than dots and the gap between the last and
            // first dot stays empty.
            if (ci < chars - 1) {
                float da = ca + (float) (2.0 * Math.PI / chars) / 2.0f;
                float dx = (float) Math.cos(da) * textRingRadius;
                float dz = (float) Math.sin(da) * textRingRadius;
                
                drawDiamond(matrix, dx, dz, dotSize * 1.5f, r * 0.8f, g * 0.8f, b * 0.5f, 
                        baseAlpha * 0.5f);
            }
        }

        restoreRenderState(true, false, false);
    }

    /**
     * Solid disc as a fan around the local origin in the y = 0 plane. The rim repeats angle 0 at i
     * = segs to close it, and zero radius or alpha draws nothing.
     */
    private static void drawFilledCircle(Matrix4f matrix, float radius, float cr, float cg, float cb, float ca, int segs) {
        if (radius <= 0.0f || ca <= 0.0f) return;
        
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, 0.0f, 0.0f, 0.0f).setColor(cr, cg, cb, ca);
        
        for (int i = 0; i <= segs; i++) {
            double a = 2.0 * Math.PI * i / segs;
            builder.addVertex(matrix, (float) Math.cos(a) * radius, 0.0f, (float) Math.sin(a) * radius)
                    .setColor(cr, cg, cb, ca);
        }
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Annulus strip with the inner edge at 70% alpha. An inverted or zero-width pair of radii
     * returns before any buffer is begun.
     */
    private static void drawRing(Matrix4f matrix, float innerR, float outerR, float cr, float cg, float cb, float ca, int segs) {
        if (innerR >= outerR || ca <= 0.0f) return;
        
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        
        for (int i = 0; i <= segs; i++) {
            double a = 2.0 * Math.PI * i / segs;
            float cosA = (float) Math.cos(a);
            float sinA = (float) Math.sin(a);
            
            builder.addVertex(matrix, cosA * innerR, 0.0f, sinA * innerR)
                    .setColor(cr, cg, cb, ca * 0.7f);
            builder.addVertex(matrix, cosA * outerR, 0.0f, sinA * outerR)
                    .setColor(cr, cg, cb, ca);
        }
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Fan around (cx, cz) with nine rim vertices at 45° steps. Even indices reach size and odd
     * ones 0.35 × size, so the points fall at 0°, 90°, 180° and 270°, and index 8 repeats index 0
     * to close the shape.
     */
    private static void drawStar4Point(Matrix4f matrix, float cx, float cz, float size, float cr, float cg, float cb, float ca) {
        if (size <= 0.0f || ca <= 0.0f) return;
        
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, cx, 0.0f, cz).setColor(cr, cg, cb, ca);
        
        for (int i = 0; i <= 8; i++) {
            double a = 2.0 * Math.PI * i / 8.0;
            float r2 = (i % 2 == 0) ? size : size * 0.35f;
            builder.addVertex(matrix, cx + (float) Math.cos(a) * r2, 0.0f, cz + (float) Math.sin(a) * r2)
                    .setColor(cr, cg, cb, ca * 0.9f);
        }
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Draws a segment as a quad offset by a unit normal in the XZ plane. The half-width is width ×
     * 0.02, so width 1 gives a band 0.04 units wide.
     */
    private static void drawLine(Matrix4f matrix, float x1, float z1, float x2, float z2, float cr, float cg, float cb, float ca, float width) {
        if (ca <= 0.0f) return;
        
        float dx = x2 - x1;
        float dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // A near-zero length would divide by zero when the normal is built, so such lines are
        // skipped.
        if (len < 0.001f) return;
        
        float nx = -dz / len * width * 0.02f;
        float nz = dx / len * width * 0.02f;
        
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, x1 + nx, 0.0f, z1 + nz).setColor(cr, cg, cb, ca);
        builder.addVertex(matrix, x1 - nx, 0.0f, z1 - nz).setColor(cr, cg, cb, ca);
        builder.addVertex(matrix, x2 + nx, 0.0f, z2 + nz).setColor(cr, cg, cb, ca);
        builder.addVertex(matrix, x2 - nx, 0.0f, z2 - nz).setColor(cr, cg, cb, ca);
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Outline band of a polygon with sides corners, from radius in to 0.93 × radius, with rotation
     * added in radians. The inner edge is at 60% alpha, and sides + 1 vertex pairs close the loop.
     */
    private static void drawRegularPolygon(Matrix4f matrix, float radius, int sides, float rotation, float cr, float cg, float cb, float ca, int segs) {
        if (radius <= 0.0f || ca <= 0.0f || sides < 3) return;
        
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        
        for (int i = 0; i <= sides; i++) {
            double a = 2.0 * Math.PI * i / sides + rotation;
            float outerX = (float) Math.cos(a) * radius;
            float outerZ = (float) Math.sin(a) * radius;
            float innerX = (float) Math.cos(a) * radius * 0.93f;
            float innerZ = (float) Math.sin(a) * radius * 0.93f;
            
            builder.addVertex(matrix, outerX, 0.0f, outerZ).setColor(cr, cg, cb, ca);
            builder.addVertex(matrix, innerX, 0.0f, innerZ).setColor(cr, cg, cb, ca * 0.6f);
        }
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Partial annulus between startAngle and endAngle, split into at least two steps so the strip
     * always has area. The inner edge is at 80% alpha.
     */
    private static void drawFilledFan(Matrix4f matrix, float cx, float cz, float innerR, float outerR, float startAngle, float endAngle, float cr, float cg, float cb, float ca, int segs) {
        if (ca <= 0.0f) return;
        int steps = Math.max(2, segs);
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
        
        for (int i = 0; i <= steps; i++) {
            double t = startAngle + (endAngle - startAngle) * i / steps;
            float cosT = (float) Math.cos(t);
            float sinT = (float) Math.sin(t);
            
            builder.addVertex(matrix, cx + cosT * innerR, 0.0f, cz + sinT * innerR)
                    .setColor(cr, cg, cb, ca * 0.8f);
            builder.addVertex(matrix, cx + cosT * outerR, 0.0f, cz + sinT * outerR)
                    .setColor(cr, cg, cb, ca);
        }
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Like drawFilledCircle but centred at (cx, cz), with the rim at 90% alpha so the dot softens
     * at its edge.
     */
    private static void drawDot(Matrix4f matrix, float cx, float cz, float radius, float cr, float cg, float cb, float ca, int segs) {
        if (radius <= 0.0f || ca <= 0.0f) return;
        
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, cx, 0.0f, cz).setColor(cr, cg, cb, ca);
        
        for (int i = 0; i <= segs; i++) {
            double a = 2.0 * Math.PI * i / segs;
            builder.addVertex(matrix, cx + (float) Math.cos(a) * radius, 0.0f, cz + (float) Math.sin(a) * radius)
                    .setColor(cr, cg, cb, ca * 0.9f);
        }
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Four-triangle fan. The last vertex repeats the first rim vertex to close the diamond.
     */
    private static void drawDiamond(Matrix4f matrix, float cx, float cz, float size, float cr, float cg, float cb, float ca) {
        if (size <= 0.0f || ca <= 0.0f) return;
        
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, cx, 0.0f, cz).setColor(cr, cg, cb, ca);
        builder.addVertex(matrix, cx + size, 0.0f, cz).setColor(cr, cg, cb, ca * 0.9f);
        builder.addVertex(matrix, cx, 0.0f, cz + size).setColor(cr, cg, cb, ca * 0.9f);
        builder.addVertex(matrix, cx - size, 0.0f, cz).setColor(cr, cg, cb, ca * 0.9f);
        builder.addVertex(matrix, cx, 0.0f, cz - size).setColor(cr, cg, cb, ca * 0.9f);
        builder.addVertex(matrix, cx + size, 0.0f, cz).setColor(cr, cg, cb, ca * 0.9f);
        
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * Every routine calls this before drawing. SRC_ALPHA with ONE adds each colour scaled by its
     * alpha, so overlapping layers brighten instead of covering each other. The shader colour is
     * reset to white so an earlier tint does not multiply the vertex colours.
     */
    private static void setupRenderState(boolean additive, boolean depthTest, boolean cull) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        if (additive) {
            RenderSystem.blendFunc(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE
            );
        } else {
            RenderSystem.defaultBlendFunc();
        }
        if (depthTest) {
            RenderSystem.enableDepthTest();
        } else {
            RenderSystem.disableDepthTest();
        }
        if (cull) {
            RenderSystem.enableCull();
        } else {
            RenderSystem.disableCull();
        }
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    // Re-enables only what setupRenderState turned off
    private static void restoreRenderState(boolean additive, boolean depthTest, boolean cull) {
        // The blend function returns to the default whatever additive was, so later rendering does
        // not inherit the additive mode.
        RenderSystem.defaultBlendFunc();
        if (!depthTest) {
            RenderSystem.enableDepthTest();
        }
        if (!cull) {
            RenderSystem.enableCull();
        }
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Clamps t to [0, 1] so progress outside that range cannot overshoot. Example: t = 0.5 gives 1
     * - 0.125 = 0.875.
     */
    private static float easeOutCubic(float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        float inv = 1.0f - clamped;
        return 1.0f - (inv * inv * inv);
    }

    /**
     * t is clamped, so the result always lies between from and to. Example: from 0.15, to 1, t 0.5
     * gives 0.575.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * Math.max(0.0f, Math.min(1.0f, t));
    }

    /**
     * Selects the drawing routine in the render handler's switch.
     */
    public enum EffectType {
        SPHERE_GLOW, RING_SHOCKWAVE, VERTICAL_AURA, CROSS_FLARE, MAGIC_CIRCLE
    }

    /**
     * Six required values plus chainable setters for the rest. The defaults match ActiveEffect's
     * defaults, so a bare Parameters produces the same effect as the six-argument playOnce.
     */
    public static final class Parameters {
        public final int durationTicks;
        public final float red;
        public final float green;
        public final float blue;
        public final float alpha;
        public final float radius;
        public float timeScale = 1.0f;
        public float startRadiusScale = 0.15f;
        public float endRadiusScale = 1.0f;
        public float startAlphaScale = 1.0f;
        public float endAlphaScale = 0.0f;
        public boolean additiveBlend = true;
        public boolean depthTest = false;
        public boolean cull = false;
        public int rings = 12;
        public int segments = 24;

        public Parameters(int durationTicks, float red, float green, float blue, float alpha, float radius) {
            // Clamped to at least one tick, so a zero or negative duration cannot make progress
            // divide by zero.
            this.durationTicks = Math.max(1, durationTicks);
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            this.radius = radius;
        }

        public Parameters timeScale(float s) { this.timeScale = s; return this; }
        public Parameters radiusScale(float start, float end) { this.startRadiusScale = start; this.endRadiusScale = end; return this; }
        public Parameters alphaScale(float start, float end) { this.startAlphaScale = start; this.endAlphaScale = end; return this; }
        public Parameters blendAdditive(boolean b) { this.additiveBlend = b; return this; }
        public Parameters depthTest(boolean b) { this.depthTest = b; return this; }
        public Parameters cull(boolean b) { this.cull = b; return this; }
        /**
         * Keeps at least two latitude bands and three segments, enough for the sphere and circle
         * loops to form triangles.
         */
        public Parameters smoothness(int rings, int segments) { this.rings = Math.max(2, rings); this.segments = Math.max(3, segments); return this; }
    }

    /**
     * Per-effect state. The shaping fields are written only by playOnce before the effect is
     * queued; afterwards only startGameTime changes.
     */
    private static final class ActiveEffect {
        final EffectType type;
        final double x;
        final double y;
        final double z;
        final int durationTicks;
        final float red;
        final float green;
        final float blue;
        final float alpha;
        final float radius;
        float timeScale = 1.0f;
        float startRadiusScale = 0.15f;
        float endRadiusScale = 1.0f;
        float startAlphaScale = 1.0f;
        float endAlphaScale = 0.0f;
        boolean additiveBlend = true;
        boolean depthTest = false;
        boolean cull = false;
        int rings = 12;
        int segments = 24;
        /**
         * Any negative value means the effect has not been drawn yet; ensureStarted replaces it
         * once and never again.
         */
        long startGameTime = -1;

        ActiveEffect(EffectType type, double x, double y, double z, int durationTicks, float red, float green, float blue, float alpha, float radius) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.z = z;
            this.durationTicks = durationTicks;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            this.radius = radius;
        }

        void ensureStarted(long gameTime) {
            if (startGameTime < 0) {
                startGameTime = gameTime;
            }
        }
    }
}
