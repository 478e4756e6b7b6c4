/*
 * Draws a client-side radiation panel and a short entry/exit notification in the top-right corner
 * on every GUI frame, using radiation values from RadiationManager's client getters. A key binding
 * registered at startup flips a static flag, and the render handler checks that flag before
 * drawing. The render handler keeps the previous in-chunk flag across frames to detect entering or
 * leaving a radiation chunk, which starts a three-second notification. It then builds coloured
 * text lines that depend on whether the player is a plutonium dragon, sizes a bordered box to the
 * widest line and draws the lines.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.item.RadiationSuitItem;
import by.FenriVex.pud.radiation.RadiationManager;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public class RadiationHUD {
    private static final int BACKGROUND_COLOR = 0xAA000000;
    private static final int BORDER_COLOR = 0x8800FF00;

    private static final int LINE_H = 12;

    private static final int PADDING_X = 6;
    private static final int PADDING_Y = 4;

    private static final int NOTIFICATION_DURATION_MS = 3000;

    /**
     * Shared by onKeyInput, onRenderGui and isHudEnabled; it lives only in this static field, so
     * it starts enabled again each time the class is loaded.
     */
    private static boolean hudEnabled = true;
    /**
     * Updated only after the hideGui, hudEnabled and player checks pass, so an enter or leave that
     * happens while the HUD is hidden is announced once it shows again.
     */
    private static boolean prevInChunk = false;

    /**
     * Null means there is no notification; it is cleared again once NOTIFICATION_DURATION_MS has
     * passed.
     */
    private static String notificationText = null;
    private static int notificationColor = 0xFFFFFF;
    private static long notificationStartTime = 0;

    /**
     * Bound to no key by default, so the player must assign one; it only acts in the in-game
     * conflict context.
     */
    public static final KeyMapping TOGGLE_RADIATION_HUD_KEY = new KeyMapping(
            "key.pu_dragon.toggle_radiation_hud",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.category.pu_dragon"
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_RADIATION_HUD_KEY);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Consumes at most one pending click per key event, so each event toggles the flag at most
        // once.
        if (TOGGLE_RADIATION_HUD_KEY.consumeClick()) {
            hudEnabled = !hudEnabled;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // Passing true shows the message in the action bar above the hotbar, not in chat.
                mc.player.displayClientMessage(
                        Component.translatable(hudEnabled ? "hud.pud.radiation.enabled" : "hud.pud.radiation.disabled"),
                        true
                );
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.options.hideGui) return;
        if (!hudEnabled) return;
        LocalPlayer player = mc.player;
        if (player == null) return;

        int radiationLevel = RadiationManager.getClientRadiationLevel();
        int chunkRadiation = RadiationManager.getClientChunkRadiation();
        boolean inChunk = RadiationManager.isClientInRadiationChunk();
        boolean isPlutonium = isPlutoniumDragonClient(player);
        long now = System.currentTimeMillis();

        // Only a change of state starts a notification: false to true gives the enter text, true
        // to false gives the leave text, and staying in the same state leaves the current
        // notification alone.
        if (inChunk && !prevInChunk) {
            notificationText = isPlutonium
                    ? "\u2622 " + Component.translatable("hud.pud.radiation.enter_pu").getString()
                    : "\u2622 " + Component.translatable("hud.pud.radiation.enter").getString();
            notificationColor = 0xFFAA00;
            notificationStartTime = now;
        } else if (!inChunk && prevInChunk) {
            notificationText = "\u2713 " + Component.translatable("hud.pud.radiation.leave").getString();
            notificationColor = 0x66FF66;
            notificationStartTime = now;
        }
        prevInChunk = inChunk;

        boolean showPanel;
        // Plutonium dragons ignore their own radiation level, so only chunk radiation opens their
        // panel.
        if (!isPlutonium) {
            showPanel = (radiationLevel > 0) || (chunkRadiation > 0);
        } else {
            showPanel = (chunkRadiation > 0);
        }

        GuiGraphics gui = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();

        // Full alpha for the first 2000 ms, then a linear fade over the last 1000 ms; for example,
        // elapsed 2500 gives 255 * 0.5 = 127.
        if (notificationText != null && (now - notificationStartTime) < NOTIFICATION_DURATION_MS) {
            int elapsed = (int)(now - notificationStartTime);
            int alpha = 255;
            if (elapsed > 2000) {
                alpha = (int)(255 * (1.0f - (elapsed - 2000) / 1000.0f));
            }
            if (alpha > 0) {
                int notifWidth = mc.font.width(notificationText) + PADDING_X * 2;
                int notifX = screenWidth - notifWidth - 8;
                int notifY = 4;
                // The stored colour holds only RGB, so the computed alpha goes into the top byte;
                // the background is black at half that alpha.
                int notifColor = (alpha << 24) | (notificationColor & 0xFFFFFF);
                int bgColor = ((alpha / 2) << 24);
                gui.fill(notifX - 2, notifY - 2, notifX + notifWidth + 2, notifY + LINE_H + PADDING_Y, bgColor);
                gui.drawString(mc.font, notificationText, notifX + PADDING_X, notifY + 2, notifColor, false);
            }
        } else {
            notificationText = null;
        }

        // The notification is drawn above this return, so it still shows when there is no panel.
        if (!showPanel) return;

        List<LineEntry> lines = new ArrayList<>();

        if (isPlutonium) {
            lines.add(new LineEntry(
                    "\u2622 " + Component.translatable("hud.pud.radiation.immune").getString(),
                    0xFF66
            ));
            if (chunkRadiation > 0) {
                String buff = String.format(Locale.ROOT,
                        "\u2726 %s: %d",
                        Component.translatable("hud.pud.radiation.chunk_buff").getString(),
                        chunkRadiation
                );
                lines.add(new LineEntry(buff, 0xFFDD00));
            }
        } else {
            String radText = String.format(Locale.ROOT,
                    "\u2622 %s: %d/100",
                    Component.translatable("hud.pud.radiation.level").getString(),
                    radiationLevel
            );
            lines.add(new LineEntry(radText, getRadiationColor(radiationLevel)));

            if (chunkRadiation > 0) {
                String chunkText = String.format(Locale.ROOT,
                        "\u26A0 %s: %d",
                        Component.translatable("hud.pud.radiation.chunk").getString(),
                        chunkRadiation
                );
                lines.add(new LineEntry(chunkText, 0xFF6644));
            }

            float protection = getClientProtection();
            if (protection > 0) {
                String protText = String.format(Locale.ROOT,
                        "\uD83D\uDEE1 %s: %.0f%%",
                        Component.translatable("hud.pud.radiation.protection").getString(),
                        protection * 100
                );
                lines.add(new LineEntry(protText, 0x66AAFF));
            }
        }

        // Added for both kinds of player, after the radiation lines.
        if (player.hasEffect(ModEffects.overloadHolder())) {
            lines.add(new LineEntry(
                    "\u26A1 " + Component.translatable("hud.pud.overload.active").getString(),
                    0xFFAA00
            ));
        }

        if (lines.isEmpty()) return;

        int maxLineWidth = 0;
        for (LineEntry entry : lines) {
            int w = mc.font.width(entry.text);
            if (w > maxLineWidth) maxLineWidth = w;
        }

        // For example, a widest line of 100 px and two lines give a 112 x 32 panel (2 * 12 + 2 *
        // 4).
        int panelWidth = maxLineWidth + PADDING_X * 2;
        int panelHeight = lines.size() * LINE_H + PADDING_Y * 2;

        // Right-aligned 8 px from the screen edge, at y 20, below the notification row at y 4.
        int x = screenWidth - panelWidth - 8;
        int y = 20;

        // The background reaches 2 px past the panel on each side, and the four 1 px border strips
        // lie on its outer edge.
        gui.fill(x - 2, y - 2, x + panelWidth + 2, y + panelHeight + 2, BACKGROUND_COLOR);
        gui.fill(x - 2, y - 2, x + panelWidth + 2, y - 1, BORDER_COLOR);
        gui.fill(x - 2, y + panelHeight + 1, x + panelWidth + 2, y + panelHeight + 2, BORDER_COLOR);
        gui.fill(x - 2, y - 2, x - 1, y + panelHeight + 2, BORDER_COLOR);
        gui.fill(x + panelWidth + 1, y - 2, x + panelWidth + 2, y + panelHeight + 2, BORDER_COLOR);

        int yy = y + PADDING_Y;
        for (LineEntry entry : lines) {
            gui.drawString(mc.font, entry.text, x + PADDING_X, yy, entry.color, false);
            yy += LINE_H;
        }
    }

    private record LineEntry(String text, int color) {}

    /**
     * 0 or less is green, 1–19 yellow, 20–39 orange, 40–59 red-orange and 60 or more red; for
     * example, 45 returns 0xFF4400.
     */
    private static int getRadiationColor(int level) {
        if (level <= 0) return 0x66FF66;
        else if (level < 20) return 0xFFFF00;
        else if (level < 40) return 0xFF8800;
        else if (level < 60) return 0xFF4400;
        return 0xFF0000;
    }

    /**
     * Uses reflection, so the dragon provider class is needed only at runtime. It follows the
     * chain handler present, isDragon true, species non-null, then unwrapKey giving a non-empty
     * Optional whose key text contains the plutonium id. Any missing class or method, failed cast
     * or other exception yields false.
     */
    private static boolean isPlutoniumDragonClient(LocalPlayer player) {
        try {
            Class<?> provider = Class.forName(
                    "by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider");
            var opt = (Optional<?>) provider.getMethod("getOptional", Entity.class).invoke(null, player);
            if (opt.isEmpty()) return false;
            var handler = opt.get();
            boolean isDragon = (boolean) handler.getClass().getMethod("isDragon").invoke(handler);
            if (!isDragon) return false;
            Object species = handler.getClass().getMethod("species").invoke(handler);
            if (species == null) return false;
            Object unwrap = species.getClass().getMethod("unwrapKey").invoke(species);
            if (!(unwrap instanceof Optional<?> keyOpt) || keyOpt.isEmpty()) return false;
            return keyOpt.get().toString().contains("pu_dragon:plutonium_dragon");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts worn armour pieces that are RadiationSuitItem at 0.25 each, so four pieces give 1.0
     * and three give 0.75; the value is only displayed here.
     */
    private static float getClientProtection() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        int count = 0;
        for (ItemStack stack : mc.player.getArmorSlots()) {
            if (stack.getItem() instanceof RadiationSuitItem) count++;
        }
        return count == 4 ? 1.0f : count * 0.25f;
    }

    public static boolean isHudEnabled() {
        return hudEnabled;
    }
}
