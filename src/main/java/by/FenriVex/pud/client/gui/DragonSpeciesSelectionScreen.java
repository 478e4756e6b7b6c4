/*
 * Lets the player switch each dragon species on or off and save the choices to the client config.
 * The constructor reads the species ids and flags once into SpeciesEntry objects. init then
 * rebuilds all widgets, placing one toggle and one label per entry shifted up by scrollOffset, so
 * scrolling works by changing the offset and calling init again. The toggles change only the
 * in-memory entries: the save button writes every entry to ModConfigClient and saves, while the
 * close button returns without writing. render draws the rows clipped to a band between the top
 * and bottom buttons.
 */
package by.FenriVex.pud.client.gui;

import by.FenriVex.pud.config.ModConfigClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class DragonSpeciesSelectionScreen extends Screen {
    private final Screen parent;
    /**
     * Filled once from the config and kept across init calls, so toggle states persist while the
     * player scrolls or resizes the window.
     */
    private final List<SpeciesEntry> entries = new ArrayList<>();
    private int scrollOffset = 0;
    private int contentStartY = 30;
    private int contentEndY = 0;
    private int totalContentHeight = 0;

    public DragonSpeciesSelectionScreen(Screen parent) {
        super(Component.translatable("gui.pud.dragon_species.title"));
        this.parent = parent;
        loadEntries();
    }

    private void loadEntries() {
        entries.clear();
        List<String> allIds = ModConfigClient.getAllDragonSpeciesIds();
        for (String id : allIds) {
            boolean enabled = ModConfigClient.isDragonSpeciesEnabled(id);
            entries.add(new SpeciesEntry(id, enabled));
        }
    }

    @Override
    protected void init() {
        super.init();
        // The old widgets must be dropped first, because init runs again on every scroll step and
        // would otherwise stack duplicate rows.
        clearWidgets();
        int cx = this.width / 2;
        int topY = 10;

        Button backBtn = Button.builder(Component.translatable("gui.pud.close"), b -> minecraft.setScreen(parent))
                .bounds(cx - 50, topY, 100, 16).build();
        addRenderableWidget(backBtn);

        contentStartY = topY + 20;
        contentEndY = this.height - 30;
        int y = contentStartY - scrollOffset;
        y = buildContent(cx, y);
        // This equals 22 px per row built, so 10 rows give 220, whatever the current offset is.
        totalContentHeight = y - (contentStartY - scrollOffset);

        Button saveBtn = Button.builder(Component.translatable("gui.pud.save_settings"), b -> {
            for (SpeciesEntry entry : entries) {
                ModConfigClient.setDragonSpeciesEnabled(entry.id, entry.enabled);
            }
            ModConfigClient.saveClientConfig();
            minecraft.setScreen(parent);
        }).bounds(cx - 50, this.height - 25, 100, 20).build();
        addRenderableWidget(saveBtn);
        clampScrollOffset();
    }

    private int buildContent(int cx, int y) {
        for (SpeciesEntry entry : entries) {
            int labelWidth = this.font.width(entry.displayName);
            // Labels are capped at 160 px, or less on narrow windows: a window 300 px wide gives
            // 300 - 220 = 80.
            int maxLabelWidth = Math.min(160, this.width - 220);
            if (labelWidth > maxLabelWidth) {
                String shortened = this.font.plainSubstrByWidth(entry.displayName.getString(), maxLabelWidth - 6) + "...";
                // The shortened name replaces the entry's name, so later rebuilds measure and draw
                // the truncated text.
                entry.displayName = Component.literal(shortened);
            }

            CycleButton<Boolean> toggle = CycleButton.onOffBuilder(entry.enabled)
                    .create(cx - 80, y, 70, 18, Component.empty(),
                            (btn, val) -> entry.enabled = val);
            addRenderableWidget(toggle);

            int nameX = cx - 110;
            int nameY = y + 3;
            addRenderableWidget(new AbstractWidget(nameX, nameY, 100, 14, entry.displayName) {
                @Override
                public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    g.drawString(DragonSpeciesSelectionScreen.this.font, entry.displayName,
                            this.getX(), this.getY(), 0xCCCCCC);
                }
                @Override
                public void updateWidgetNarration(NarrationElementOutput n) {}
            });

            y += 22;
            // Stops adding rows once y is more than 100 px below the band, so rows further down
            // get no widgets and are not counted in the returned height.
            if (y > contentEndY + 100) break;
        }
        return y;
    }

    private void clampScrollOffset() {
        // In a 240 px window the band is 210 - 30 - 10 = 170 px, so 220 px of rows allows an
        // offset of up to 50.
        int availableHeight = contentEndY - contentStartY - 10;
        int maxScroll = Math.max(0, totalContentHeight - availableHeight);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    private void scrollUp() {
        scrollOffset = Math.max(0, scrollOffset - 30);
        clampScrollOffset();
        // Widget positions are fixed when the widgets are built, so the rows are rebuilt at the
        // new offset.
        init();
    }

    private void scrollDown() {
        scrollOffset += 30;
        clampScrollOffset();
        init();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel input is ignored when all built rows fit in the band. A negative scrollY (wheel
        // down) moves the content up by 30 px.
        if (totalContentHeight > (contentEndY - contentStartY - 10)) {
            if (scrollY < 0) scrollDown();
            else if (scrollY > 0) scrollUp();
        }
        return true;
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        gui.fill(0, 0, this.width, this.height, 0xCC0A0A1A);
        gui.fill(0, 0, this.width, 1, 0xFF66AAFF);
        gui.fill(0, this.height - 1, this.width, this.height, 0xFF66AAFF);
        gui.fill(0, 0, 1, this.height, 0xFF66AAFF);
        gui.fill(this.width - 1, 0, this.width, this.height, 0xFF66AAFF);

        gui.drawString(this.font, Component.translatable("gui.pud.dragon_species.title"),
                this.width / 2 - 80, 8, 0xFFFFFF);

        // Rows that straddle the band edges are drawn and then cut off by the scissor, and rows
        // wholly outside the band are skipped.
        gui.enableScissor(0, contentStartY, this.width, contentEndY);
        for (GuiEventListener widget : children()) {
            if (widget instanceof AbstractWidget w) {
                if (w.getY() + w.getHeight() >= contentStartY && w.getY() <= contentEndY) {
                    w.render(gui, mouseX, mouseY, partialTick);
                }
            }
        }
        gui.disableScissor();

        // The back and save buttons lie outside the band and are drawn unclipped. The rows are not
        // drawn again, so none shows outside the band.
        for (GuiEventListener widget : children()) {
            if (widget instanceof Button button) {
                button.render(gui, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {}

    private static class SpeciesEntry {
        public final String id;
        public Component displayName;
        public boolean enabled;
        SpeciesEntry(String id, boolean enabled) {
            this.id = id;
            // An id such as "a:b" looks up the key "dragon_species.a.b".
            String key = "dragon_species." + id.replace(':', '.');
            try {
                // An id with no translation entry shows the id itself.
                this.displayName = Component.translatableWithFallback(key, id);
            } catch (Exception e) {
                // If building the translatable name throws, the raw id is shown as plain text.
                this.displayName = Component.literal(id);
            }
            this.enabled = enabled;
        }
    }
}
