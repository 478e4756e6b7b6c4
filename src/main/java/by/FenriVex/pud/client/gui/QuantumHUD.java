/*
 * Draws a text panel in the top-left corner of the game HUD while the local player has the
 * quantumized effect. The panel lists the effect's remaining time and level and the counts tracked
 * by QuantumHighlightHandler. onRenderGui runs after the normal GUI and returns early unless the
 * GUI is shown, a player exists, both the config switch and the runtime toggle are on, and the
 * effect is present. It builds each line as a translatable component, sizes the panel to the
 * widest line, then draws the background, a one-pixel frame and the lines from top to bottom.
 */
package by.FenriVex.pud.client.gui;

import by.FenriVex.pud.client.QuantumHighlightHandler;
import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public class QuantumHUD {

    private static final int BG_COLOR = 0xAA000000;
    private static final int BORDER_COLOR = 0x8888AAFF;
    /**
     * Runtime on/off switch flipped by toggleHud. It lives only in this static field, so it starts
     * true on every launch, and it is checked alongside the config flag.
     */
    private static boolean hudEnabled = true;

    public static void toggleHud() {
        hudEnabled = !hudEnabled;
    }

    public static boolean isHudEnabled() {
        return hudEnabled;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {

        Minecraft mc = Minecraft.getInstance();

        if (mc.options.hideGui) {

            return;

        }

        LocalPlayer player = mc.player;

        if (player == null) {

            return;

        }

        if (!ModConfigClient.enableOverloadHUD || !hudEnabled) {

            return;

        }

        MobEffectInstance effect = player.getEffect(ModEffects.quantumizedHolder());

        if (effect == null) {

            return;

        }

        GuiGraphics gui = event.getGuiGraphics();

        // Duration is in ticks at 20 per second and the division truncates, so 250 ticks show as
        // 12.
        int seconds = effect.getDuration() / 20;

        // Amplifier 0 is the first level, so it is shown as 1 out of a fixed maximum of 5.
        int amplifier = effect.getAmplifier() + 1;

        int entities = QuantumHighlightHandler.getEntityCount();
        int chests = QuantumHighlightHandler.getChestCount();
        int ores = QuantumHighlightHandler.getOreCount();
        int players = QuantumHighlightHandler.getPlayerCount();
        int radBlocks = QuantumHighlightHandler.getRadBlockCount();

        boolean hasLockedTarget = QuantumHighlightHandler.getLockedTargetUUID() != null;

        Component title = Component.translatable("hud.pud.quantum.title");
        Component duration = Component.translatable("hud.pud.quantum.duration", seconds);
        Component stacks = Component.translatable("hud.pud.quantum.stacks", amplifier, 5);
        Component entLine = Component.translatable("hud.pud.quantum.entities", entities);
        Component oreLine = Component.translatable("hud.pud.quantum.ores", ores);
        Component chtLine = Component.translatable("hud.pud.quantum.containers", chests);
        Component plyLine = Component.translatable("hud.pud.quantum.players", players);
        Component radLine = Component.translatable("hud.pud.quantum.rad_blocks", radBlocks);

        Component lockLine = null;
        if (hasLockedTarget) {
            lockLine = Component.translatable("hud.pud.quantum.locked_target",
                    QuantumHighlightHandler.getLockedTargetName(),
                    String.format("#%06X", QuantumHighlightHandler.getLockedTargetColor() & 0xFFFFFF));
        }

        int x = 10;
        int y = 10;
        int w1 = mc.font.width(title);
        int w2 = mc.font.width(duration);
        int w3 = mc.font.width(stacks);
        int w4 = mc.font.width(entLine);
        int w5 = mc.font.width(oreLine);
        int w6 = mc.font.width(chtLine);
        int w7 = mc.font.width(plyLine);
        int w8 = mc.font.width(radLine);
        int w9 = lockLine != null ? mc.font.width(lockLine) : 0;
        // Adds 16 px of padding to the widest line. An absent lock line counts as 0.
        int width = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(w1, w2), w3), w4), w5), w6), w7), w8), w9) + 16;
        // Eight 14 px rows take 112 px, and the lock line adds one more 14 px row.
        int height = lockLine != null ? 140 : 126;

        // The background and frame extend 4 px beyond the content box on every side, and the frame
        // lines are 1 px thick on the outer edge.
        gui.fill(x - 4, y - 4, x + width + 4, y + height + 4, BG_COLOR);
        gui.fill(x - 4, y - 4, x + width + 4, y - 3, BORDER_COLOR);
        gui.fill(x - 4, y + height + 3, x + width + 4, y + height + 4, BORDER_COLOR);
        gui.fill(x - 4, y - 4, x - 3, y + height + 4, BORDER_COLOR);
        gui.fill(x + width + 3, y - 4, x + width + 4, y + height + 4, BORDER_COLOR);

        int yy = y;
        gui.drawString(mc.font, title, x, yy, 0x88AAFF, false); yy += 14;
        gui.drawString(mc.font, duration, x, yy, 0xFFFFFF, false); yy += 14;
        gui.drawString(mc.font, stacks, x, yy, 0xAAAAAA, false); yy += 14;
        gui.drawString(mc.font, entLine, x, yy, 0xFF4444, false); yy += 14;
        gui.drawString(mc.font, oreLine, x, yy, 0x00FFFF, false); yy += 14;
        gui.drawString(mc.font, chtLine, x, yy, 0xFFAA00, false); yy += 14;
        gui.drawString(mc.font, plyLine, x, yy, -1, false); yy += 14;
        gui.drawString(mc.font, radLine, x, yy, 0x66FF33, false); yy += 14;
        if (lockLine != null) {
            // The lock line uses the target's own color without the mask, so its alpha byte passes
            // through to drawString.
            gui.drawString(mc.font, lockLine, x, yy, QuantumHighlightHandler.getLockedTargetColor(), false);
        }
    }
}
