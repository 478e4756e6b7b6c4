/*
 * Adds a settings button to the title screen each time the screen's init returns. The position
 * comes from the screen size, placing the button just left of a reference point and vertically
 * centred on a 20-pixel row. A label match against existing buttons keeps the button from being
 * added twice. Clicking it opens the settings screen with the title screen as its parent.
 */
package by.FenriVex.pud.mixin;

import by.FenriVex.pud.client.gui.PuDragonSettingsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    @Inject(method = "init", at = @At("RETURN"))
    private void puDragon$addSettingsButton(CallbackInfo ci) {
        TitleScreen screen = (TitleScreen) (Object) this;
        Minecraft mc = Minecraft.getInstance();

        // Worked example for an 854x480 screen: rowY 168, langX 377, langY 240, which gives the
        // button at x 293, y 242.
        int rowY = screen.height / 4 + 48;
        int btnWidth = 80;
        int btnHeight = 16;

        int langX = (screen.width / 2 - 100) + 50;
        int langY = rowY + 24 * 3;
        int x = langX - btnWidth - 4;
        // (20 - 16) / 2 = 2 centres the 16-pixel button on a 20-pixel row.
        int y = langY + (20 - btnHeight) / 2;

        // The existing buttons are compared by translated label text, so the check only works if
        // the lookup below uses the same translation key.
        boolean exists = screen.children().stream()
            .filter(w -> w instanceof Button)
            .map(w -> (Button) w)
            .anyMatch(btn -> btn.getMessage().getString().equals(Component.translatable("gui.pud.settings.title").getString()));

        if (!exists) {
            Button btn = Button.builder(
                    Component.translatable("gui.pud.settings.title"),
                    ctx -> mc.setScreen(new PuDragonSettingsScreen(screen)))
                .bounds(x, y, btnWidth, btnHeight)
                .build();
            ((ScreenAccessor) (Object) screen).invokeAddRenderableWidget(btn);
        }
    }
}
