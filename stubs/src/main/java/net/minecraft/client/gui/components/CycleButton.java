// Stand-in for Minecraft 1.21.1: CycleButton, written from what the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A button that steps through a list of values on each click (back with Shift) and reports the new value. */
public class CycleButton<T> extends AbstractWidget {
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component caption, List<T> values, int index,
                        Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.caption = caption;
        this.values = values;
        this.index = index;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(v -> Component.literal(v ? "ON" : "OFF"))
                .withValues(true, false).withInitialValue(initialValue);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public T getValue() {
        return values.get(index);
    }

    public void setValue(T value) {
        int i = values.indexOf(value);
        // A value not in the list is ignored here; Minecraft's CycleButton still takes it as its
        // value.
        if (i >= 0) {
            index = i;
            updateMessage();
        }
    }

    private void updateMessage() {
        String value = valueStringifier.apply(getValue()).getString();
        String name = caption.getString();
        setMessage(Component.literal(name.isEmpty() ? value : name + ": " + value));
    }

    private void cycle(int delta) {
        index = Math.floorMod(index + delta, values.size());
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        long window = net.minecraft.client.Minecraft.getInstance().getWindow().getWindow();
        boolean shift = com.mojang.blaze3d.platform.InputConstants.isKeyDown(window, 340)
                || com.mojang.blaze3d.platform.InputConstants.isKeyDown(window, 344);
        cycle(shift ? -1 : 1);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || !isFocused()) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            cycle((modifiers & 1) != 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    /**
     * Scrolling over this button does nothing, since it keeps GuiEventListener's mouseScrolled;
     * Minecraft's CycleButton steps back or forward on scroll.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderButtonBox(graphics);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = new ArrayList<>(Arrays.asList(values));
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component caption, OnValueChange<T> onValueChange) {
            // Minecraft's builder throws IllegalStateException for an empty list; this stub throws
            // IllegalArgumentException.
            if (values.isEmpty()) throw new IllegalArgumentException("No values for cycle button");
            int index = initialValue == null ? 0 : Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, caption, values, index, valueStringifier, onValueChange);
        }
    }
}
