/*
 * Registers the mod's client key bindings and turns key presses into actions on each client tick.
 * Each binding is a Lazy, so its KeyMapping is built on the first get(), normally during
 * registerKeyMappings. onClientTick handles five of the eight bindings. It opens the settings or
 * target-selector screen, or flips the chunk marker, the flight aim-control flag or the quantum
 * HUD and reports the new state on the action bar. A boolean latch per key limits each physical
 * press to one action.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.client.gui.PuDragonSettingsScreen;
import by.FenriVex.pud.client.gui.QuantumHUD;
import by.FenriVex.pud.client.gui.TargetSelectorScreen;
import by.FenriVex.pud.config.ModConfigClient;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.util.Lazy;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public class PuDragonKeyHandler {

    /**
     * Defaults to F4, is active only in the in-game context, and is grouped under the mod's key
     * category.
     */
    public static final Lazy<KeyMapping> KEY_OPEN_SETTINGS = Lazy.of(() ->
        new KeyMapping("key.pud.open_settings",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F4,
            "key.category.pu_dragon")
    );

    public static final Lazy<KeyMapping> KEY_TOGGLE_CHUNK_MARKER = Lazy.of(() ->
        new KeyMapping("key.pud.toggle_chunk_marker",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F6,
            "key.category.pu_dragon")
    );

    /**
     * Bound to no key by default, so it does nothing until the player assigns one in the controls
     * menu.
     */
    public static final Lazy<KeyMapping> KEY_TOGGLE_AIM_CONTROL = Lazy.of(() ->
        new KeyMapping("key.pud.toggle_aim_control",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.category.pu_dragon")
    );

    public static final Lazy<KeyMapping> KEY_TOGGLE_QUANTUM_HUD = Lazy.of(() ->
        new KeyMapping("key.pud.toggle_quantum_hud",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F7,
            "key.category.pu_dragon")
    );

    public static final Lazy<KeyMapping> KEY_OPEN_TARGET_SELECTOR = Lazy.of(() ->
        new KeyMapping("key.pud.open_target_selector",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F9,
            "key.category.pu_dragon")
    );

    /** 加速飞行快捷键（默认：左Ctrl） */
    public static final Lazy<KeyMapping> KEY_FLIGHT_SPRINT = Lazy.of(() ->
        new KeyMapping("key.pud.flight_sprint",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_CONTROL,
            "key.category.pu_dragon")
    );

    /** 翻滚快捷键（默认：N键） */
    public static final Lazy<KeyMapping> KEY_BARREL_ROLL = Lazy.of(() ->
        new KeyMapping("key.pud.barrel_roll",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            "key.category.pu_dragon")
    );

    /** O翻滚助推（默认：O键） */
    public static final Lazy<KeyMapping> KEY_O_BOOST = Lazy.of(() ->
        new KeyMapping("key.pud.o_boost",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            "key.category.pu_dragon")
    );

    /**
     * Each latch is set when its key's action runs and cleared on a later tick that sees the key
     * up, so a held key fires once even if more clicks are queued.
     */
    private static boolean settingsCooldown = false;
    private static boolean chunkMarkerCooldown = false;
    private static boolean aimControlCooldown = false;
    private static boolean quantumHudCooldown = false;
    private static boolean targetSelectorCooldown = false;

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Each get() here constructs its mapping on first use; onClientTick then polls these same
        // instances.
        event.register(KEY_OPEN_SETTINGS.get());
        event.register(KEY_TOGGLE_CHUNK_MARKER.get());
        event.register(KEY_TOGGLE_AIM_CONTROL.get());
        event.register(KEY_TOGGLE_QUANTUM_HUD.get());
        event.register(KEY_OPEN_TARGET_SELECTOR.get());
        event.register(KEY_FLIGHT_SPRINT.get());  // 加速飞行按键注册
        event.register(KEY_BARREL_ROLL.get());      // 翻滚按键注册
        event.register(KEY_O_BOOST.get());          // O翻滚助推按键注册
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is nothing to act on, and while any screen is open no click is
        // consumed on that tick.
        if (mc.player == null || mc.screen != null) return;

        // Clicks are consumed before the shift check, so a press made while shift is held is
        // discarded rather than kept for a later tick.
        boolean f4Clicked = KEY_OPEN_SETTINGS.get().consumeClick();
        boolean f6Clicked = KEY_TOGGLE_CHUNK_MARKER.get().consumeClick();
        boolean aimControlClicked = KEY_TOGGLE_AIM_CONTROL.get().consumeClick();
        boolean f7Clicked = KEY_TOGGLE_QUANTUM_HUD.get().consumeClick();
        boolean targetSelectorClicked = KEY_OPEN_TARGET_SELECTOR.get().consumeClick();

        // With shift held the latches are not reset either: a key released during shift keeps its
        // latch until a tick without shift sees it up.
        if (mc.options.keyShift.isDown()) {
            return;
        }

        if (!KEY_OPEN_SETTINGS.get().isDown()) {
            settingsCooldown = false;
        }

        if (!KEY_TOGGLE_CHUNK_MARKER.get().isDown()) {
            chunkMarkerCooldown = false;
        }

        if (!KEY_TOGGLE_AIM_CONTROL.get().isDown()) {
            aimControlCooldown = false;
        }

        if (!KEY_TOGGLE_QUANTUM_HUD.get().isDown()) {
            quantumHudCooldown = false;
        }

        if (!KEY_OPEN_TARGET_SELECTOR.get().isDown()) {
            targetSelectorCooldown = false;
        }

        // Example: pressing F4 opens the settings screen and sets the latch; while the screen is
        // open the method returns early, and the latch clears on the first later tick that finds
        // F4 up.
        if (f4Clicked && !settingsCooldown) {
            mc.setScreen(new PuDragonSettingsScreen(null));
            settingsCooldown = true;
        }

        if (f6Clicked && !chunkMarkerCooldown) {
            // Toggles first and reads the state afterwards, so the action-bar message shows the
            // new state.
            QuantumChunkMarker.toggleMarker();

            Component status = QuantumChunkMarker.isMarkerEnabled()
                ? Component.translatable("message.pud.chunk_marker.enabled")
                : Component.translatable("message.pud.chunk_marker.disabled");

            if (mc.player != null) {
                mc.player.displayClientMessage(
                    Component.translatable("message.pud.chunk_marker.toggle", status),
                    true
                );
            }

            chunkMarkerCooldown = true;
        }
        
        if (aimControlClicked && !aimControlCooldown) {
            // Flips the client config field in place; the new value then selects the enabled or
            // disabled message.
            ModConfigClient.effectFlightAimControl = !ModConfigClient.effectFlightAimControl;
            
            Component status = ModConfigClient.effectFlightAimControl
                ? Component.translatable("message.pud.flight_aim_control.enabled")
                : Component.translatable("message.pud.flight_aim_control.disabled");
            
            if (mc.player != null) {
                mc.player.displayClientMessage(
                    Component.translatable("message.pud.flight_aim_control.toggle", status),
                    true
                );
            }
            
            aimControlCooldown = true;
        }
        
        if (f7Clicked && !quantumHudCooldown) {
            QuantumHUD.toggleHud();
            
            Component status = QuantumHUD.isHudEnabled()
                ? Component.translatable("message.pud.quantum_hud.enabled")
                : Component.translatable("message.pud.quantum_hud.disabled");
            
            if (mc.player != null) {
                mc.player.displayClientMessage(
                    Component.translatable("message.pud.quantum_hud.toggle", status),
                    true
                );
            }
            
            quantumHudCooldown = true;
        }

        // Same pattern as F4: the screen opens and the latch holds until the key is seen released.
        if (targetSelectorClicked && !targetSelectorCooldown) {
            mc.setScreen(new TargetSelectorScreen());
            targetSelectorCooldown = true;
        }
    }
}
