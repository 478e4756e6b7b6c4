/*
 * Draws a client HUD for the overload effect and a render-mode indicator, and handles two key
 * bindings that control them. registerKeyMappings must run so the K and F6 mappings exist;
 * onKeyInput then flips the static hudEnabledByKey flag or asks PuDragonIrisDetector to cycle its
 * display mode. onRenderGui reads that flag together with ModConfigClient settings each frame.
 * With both on, it draws the indicator at the top right and, only while the player has the
 * overload effect, a bordered panel at the top left listing remaining time, attack damage, speed
 * multiplier and current speed.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.effect.ModEffects;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public class OverloadHUD {

    // 半透明黑色背景
    private static final int BACKGROUND_COLOR = 0xAA000000;
    // 边框颜色（半透明黄色）
    private static final int BORDER_COLOR = 0x88FFFF00;

    /**
     * Toggled only by the K key and never saved, so it starts as true each time the client loads
     * this class; rendering needs both this flag and ModConfigClient.enableOverloadHUD.
     */
    private static boolean hudEnabledByKey = true; // 按键切换状态，默认开启

    // 注册按键绑定
    public static final KeyMapping TOGGLE_HUD_KEY = new KeyMapping(
            "key.pu_dragon.toggle_overload_hud",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K, // 默认按键 K
            "key.category.pu_dragon"
    );

    // 添加循环渲染显示模式的快捷键 (默认F6)
    public static final KeyMapping CYCLE_RENDER_MODE_KEY = new KeyMapping(
            "key.pu_dragon.cycle_render_display",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F6,
            "key.category.pu_dragon"
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_HUD_KEY);
        event.register(CYCLE_RENDER_MODE_KEY);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // 按住设置键（F4）时不处理本类的快捷键
        boolean f4Held = PuDragonKeyHandler.KEY_OPEN_SETTINGS.get().isDown();

        // Returning here leaves K and F6 clicks unconsumed, so they stay queued in their mappings
        // while F4 is held.
        if (f4Held) return;

        // K 切换 HUD 显示
        if (TOGGLE_HUD_KEY.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            if (player == null) return;
            // When the config disables the HUD, the flag is left unchanged and the player is told
            // why instead.
            if (ModConfigClient.enableOverloadHUD) {
                hudEnabledByKey = !hudEnabledByKey;
                player.displayClientMessage(Component.translatable(hudEnabledByKey ? "hud.pud.overload.enabled" : "hud.pud.overload.disabled"), true);
            } else {
                player.displayClientMessage(Component.translatable("hud.pud.overload.config_disabled"), true);
            }
        }
        // F6 循环切换显示模式 （允许在关闭 HUD 后也能切换）
        else if (CYCLE_RENDER_MODE_KEY.consumeClick()) {
            PuDragonIrisDetector.cycleDisplayMode();
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return; // F1 隐藏所有 UI

        // 配置关闭或按键关闭时不渲染任何内容
        if (ModConfigClient.enableOverloadHUD && hudEnabledByKey) {
            LocalPlayer player = mc.player;
            if (player == null) return;

            GuiGraphics gui = event.getGuiGraphics();

            // 添加渲染模式指示器（在右上角）
            if (ModConfigClient.showRenderModeIndicator) {
                Component renderInfo = PuDragonIrisDetector.getRenderModeInfo();
                String rawText = renderInfo.getString();
                String[] lines = rawText.split("\n");
                // 计算最大宽度
                int maxWidth = 0;
                for (String line : lines) {
                    int w = mc.font.width(line);
                    if (w > maxWidth) maxWidth = w;
                }
                int screenWidth = mc.getWindow().getGuiScaledWidth();
                // Right-aligns the block with an 8-pixel margin, and each line takes 10 pixels.
                // With a 320-wide screen and a longest line of 100 pixels, the text starts at x =
                // 212.
                int rx = screenWidth - maxWidth - 8;
                int ry = 4;
                // 绘制半透明背景
                int totalHeight = lines.length * 10;
                // The background extends 2 pixels beyond the text on every side.
                gui.fill(rx - 2, ry - 2, rx + maxWidth + 2, ry + totalHeight + 2, 0x66000000);
                // 逐行绘制
                for (int i = 0; i < lines.length; i++) {
                    gui.drawString(mc.font, lines[i], rx, ry + i * 10, 0xFFFFFF, false);
                }
            }

            // 检查过载效果是否存在
            MobEffectInstance overloadEffect = player.getEffect(ModEffects.overloadHolder());
            boolean hasOverload = overloadEffect != null;

            // 没有过载效果时不继续执行过载渲染
            if (!hasOverload) return;

            // 获取数据
            int seconds = overloadEffect.getDuration() / 20;

            AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            double attackDamage = attack == null ? 0.0 : attack.getValue();

            double speedMultiplier = 1.0;
            if (speedAttr != null) {
                double base = speedAttr.getBaseValue();
                // Ratio of current to base movement speed, so 0.13 / 0.10 gives 1.30. It stays at
                // 1.0 when the attribute is missing or its base is not positive, which also avoids
                // dividing by zero.
                if (base > 0.0) speedMultiplier = speedAttr.getValue() / base;
            }

            Vec3 motion = player.getDeltaMovement();
            // Motion is in blocks per tick. Times 20 ticks per second gives metres per second, and
            // times 3.6 gives km/h, hence 72; so 0.5 blocks per tick shows 36.0.
            double speedKmh = motion.length() * 72.0;

            // 显示位置：屏幕左上角
            int x = 10;
            int y = 10;

            Component l1 = Component.translatable("hud.pud.overload.title");
            Component l2 = Component.translatable("hud.pud.overload.duration", seconds);
            Component l3 = Component.translatable("hud.pud.overload.attack", String.format(Locale.ROOT, "%.1f", attackDamage));
            Component l4 = Component.translatable("hud.pud.overload.speed", String.format(Locale.ROOT, "%.2f", speedMultiplier));
            Component l5 = Component.translatable("hud.pud.overload.kmh", String.format(Locale.ROOT, "%.1f", speedKmh));

            // Panel width is the widest of the five lines plus 16 pixels; height allows 14 pixels
            // per line plus 12, which gives 82.
            int width = Math.max(mc.font.width(l1), Math.max(mc.font.width(l2), Math.max(mc.font.width(l3), Math.max(mc.font.width(l4), mc.font.width(l5)))))
                    + 16; // padding
            int height = 5 * 14 + 12; // lines * lineheight + padding

            // 背景 + 边框
            gui.fill(x - 4, y - 4, x + width + 4, y + height + 4, BACKGROUND_COLOR);
            // 边框（简单实现为四条细线）
            gui.fill(x - 4, y - 4, x + width + 4, y - 3, BORDER_COLOR);
            gui.fill(x - 4, y + height + 3, x + width + 4, y + height + 4, BORDER_COLOR);
            gui.fill(x - 4, y - 4, x - 3, y + height + 4, BORDER_COLOR);
            gui.fill(x + width + 3, y - 4, x + width + 4, y + height + 4, BORDER_COLOR);

            // 绘制文本
            int yy = y;
            // Lines are spaced 14 pixels apart to match the height computed above.
            gui.drawString(mc.font, l1, x, yy, 0xFFFF00, false);
            yy += 14;
            gui.drawString(mc.font, l2, x, yy, 0xFFFFFF, false);
            yy += 14;
            gui.drawString(mc.font, l3, x, yy, 0xFFAA44, false);
            yy += 14;
            gui.drawString(mc.font, l4, x, yy, 0x66FF66, false);
            yy += 14;
            gui.drawString(mc.font, l5, x, yy, 0x55CCFF, false);
        }
    }
}
