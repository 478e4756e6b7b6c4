/*
 * Mixin accessor applied to Screen. Casting any Screen to ScreenAccessor and calling
 * invokeAddRenderableWidget runs the screen's own method, which adds the widget and returns it
 * typed as T.
 */
package by.FenriVex.pud.mixin;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Screen's protected addRenderableWidget, so TitleScreenMixin can add its button to a
 * screen it does not subclass.
 */
@Mixin(Screen.class)
public interface ScreenAccessor {

    @Invoker("addRenderableWidget")
    <T extends AbstractWidget> T invokeAddRenderableWidget(T widget);
}
