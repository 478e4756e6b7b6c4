// Stand-in for Minecraft 1.21.1: Minecraft, written from what the mod calls.
package net.minecraft.client;

import by.dragonsurvivalteam.dragonsurvival.client.WingsKey;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceProvider;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The client: the local player and its level, the open screen, options, input handlers and the
 * (headless) window. tick() runs one client tick; renderFrame() draws one GUI frame into a picture.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final ParticleEngine particleEngine = new ParticleEngine(BuiltInRegistries.PARTICLE_TYPE::getKey,
            ResourceProvider.fromClasspath(Minecraft.class.getClassLoader()));
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    /** Opens the single-player world and joins it (the title screen's Singleplayer; the game's start sets it). */
    public Runnable openWorld = () -> {};
    /** "N fps": the frames drawn during the last full second. */
    public String fpsString = "";

    /** Work handed to the game thread from other threads, run at the start of the next tick. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final DeltaTracker timer = new DeltaTracker(0f);
    private GuiGraphics lastFrame;
    private long fpsSecondStart = System.currentTimeMillis();
    private int framesThisSecond;

    public Minecraft(int windowWidth, int windowHeight, int guiScale) {
        this.window = new Window(1L, windowWidth, windowHeight, guiScale);
        this.mainRenderTarget = new RenderTarget(windowWidth, windowHeight);
        instance = this;
    }

    /** The running client, or null where there is none (a dedicated server). */
    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public DeltaTracker getTimer() { return timer; }

    /** Opens the screen (null closes it; with no world open that shows the title screen). */
    public void setScreen(Screen newScreen) {
        // There is no DeathScreen for a dead player and no NeoForge ScreenEvent.Opening or
        // Closing; the real setScreen has both.
        if (newScreen == null && level == null) newScreen = new TitleScreen();
        if (screen != null && screen != newScreen) screen.removed();
        screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Runs the work on the game thread, at the start of its next tick. */
    public void execute(Runnable task) {
        // Tasks are always queued, even from the game thread, where Minecraft would run the task
        // at once.
        tasks.add(task);
    }

    /** A single-player game stands still while a pause screen is open. */
    public boolean isPaused() {
        // Ignores whether the game is single-player or open to LAN; Minecraft pauses only a local,
        // unpublished game.
        return screen != null && screen.isPauseScreen();
    }

    /** One client tick: the work handed over by execute(), ClientTickEvent.Pre, the HUD's timers, the open screen or the game's own key bindings (jump, perspective, and Dragon Survival's wing key), the level, the player (PlayerTickEvent.Post) and particles unless paused, ClientTickEvent.Post. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (!isPaused()) gui.tick();
        // With no screen open, a jump sets a flat upward speed of 0.42, whereas Minecraft's jump
        // also counts jump boost and the block's jump factor.
        if (screen != null) {
            screen.tick();
        } else {
            while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
            while (WingsKey.TOGGLE_WINGS.consumeClick()) WingsKey.toggle(player);
            // Jumping: the client sets its own player's motion, which the server then follows.
            if (options.keyJump.isDown() && player != null && player.onGround())
                player.setDeltaMovement(player.getDeltaMovement().x, 0.42, player.getDeltaMovement().z);
        }
        if (level != null && !isPaused()) {
            level.tick();
            if (player != null) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: sets the camera up (ViewportEvent.ComputeCameraAngles may change its angles), draws the
     * level (LevelRenderer: entities and the RenderLevelStageEvent stages), then paints the HUD (messages, then RenderGuiEvent.Post for mod overlays) and the open screen over a plain backdrop.
     */
    public GuiGraphics renderFrame(float partialTick) {
        timer.setPartialTick(partialTick);
        Camera camera = gameRenderer.getMainCamera();
        if (player != null) {
            camera.setup(player, options.getCameraType());
            ViewportEvent.ComputeCameraAngles angles =
                    new ViewportEvent.ComputeCameraAngles(camera, camera.getYRot(), camera.getXRot(), camera.getRoll());
            NeoForge.EVENT_BUS.post(angles);
            camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        }
        if (level != null) levelRenderer.renderLevel(camera, timer);
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight(), window.getGuiScale());
        if (level != null) {
            graphics.fillGradient(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF78A7FF, 0xFFC0D8FF);
            if (!options.hideGui) gui.render(graphics, font);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (screen != null) {
            int mouseX = (int) (mouseHandler.xpos() / window.getGuiScale());
            int mouseY = (int) (mouseHandler.ypos() / window.getGuiScale());
            screen.render(graphics, mouseX, mouseY, partialTick);
        }
        countFrame();
        lastFrame = graphics;
        return graphics;
    }

    /** The last frame drawn, for screenshots. */
    public GuiGraphics getLastFrame() { return lastFrame; }

    private void countFrame() {
        framesThisSecond++;
        long now = System.currentTimeMillis();
        if (now - fpsSecondStart >= 1000) {
            // Holds only the frame count, whereas Minecraft's fpsString also carries the frame
            // limit and other settings.
            fpsString = framesThisSecond + " fps";
            framesThisSecond = 0;
            fpsSecondStart = now;
        }
    }
}
