/*
 * Builds and runs the client settings screen for this mod: five tabs of toggles, number boxes and
 * preset selectors that write straight into the static fields of ModConfigClient, plus reset, save
 * and close buttons. Every layout change (tab switch, scroll, resize, reset, preset pick or a
 * changed update status) clears all widgets and rebuilds them through init, which shifts the
 * scrolling rows up by scrollOffset. Widgets sit in two lists, fixed and scrolling, which render
 * and the mouse handlers walk themselves, clipping scrolling rows to a band between the tab row
 * and the bottom buttons. Keys go to one tracked edit box, and a background thread loads the
 * changelog into volatile fields.
 */
package by.FenriVex.pud.client.gui;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.client.UpdateChecker;
import by.FenriVex.pud.config.ModConfigClient;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;

/**
 * Client-only screen that hands control back to its parent on close, on the title button and on
 * the close button.
 */
@OnlyIn(Dist.CLIENT)
public class PuDragonSettingsScreen extends Screen {
    /**
     * Screen shown again when this one closes.
     */
    private final Screen parent;
    /**
     * Index into CLIENT_TABS and the case chosen in buildClientContent, from 0 to 4.
     */
    private int currentClientTab = 0;
    /**
     * Pixels the scrolling rows are shifted up; init subtracts it from the first row's y, and
     * clampScrollOffset keeps it between 0 and the largest useful offset.
     */
    private int scrollOffset = 0;
    /**
     * Top of the scrolling band, the y just below the tab row; render clips to it and the mouse
     * handlers only route scrolling widgets inside it.
     */
    private int contentStartY = 0;
    /**
     * Bottom of the scrolling band, 4 px above the reset button.
     */
    private int contentEndY = 0;
    /**
     * Height of the current tab's rows, measured by init as the returned y minus the starting y;
     * the scroll limits come from it.
     */
    private int totalContentHeight = 0;
    /**
     * Edit box that receives keyPressed and charTyped; set only by mouseClicked and cleared by a
     * click on empty space, a click on another box, its own tick button or a rebuild.
     */
    private net.minecraft.client.gui.components.EditBox focusedEditBox = null;
    /**
     * Last status text seen by tick; it starts empty, so the first non-empty status polled forces
     * one rebuild.
     */
    private String lastUpdateStatusCache = "";
    /**
     * Counts ticks so the status poll runs once every 20 ticks.
     */
    private int tickCounter = 0;

    /**
     * Title, tab and bottom buttons; never scrolled and hit-tested before the scrolling rows.
     */
    private final List<AbstractWidget> fixedWidgets = new ArrayList<>();
    /**
     * Rows of the current tab, placed with the scroll offset, drawn under the scissor and
     * hit-tested only inside the band.
     */
    private final List<AbstractWidget> scrollWidgets = new ArrayList<>();

    /**
     * Order must match the cases in buildClientContent; the tab x positions and the underline in
     * render assume five 74 px slots.
     */
    private static final Component[] CLIENT_TABS = {
            Component.translatable("gui.pud.tab.visual"),
            Component.translatable("gui.pud.tab.hud"),
            Component.translatable("gui.pud.tab.quantum"),
            Component.translatable("gui.pud.tab.effects"),
            Component.translatable("gui.pud.tab.performance")
    };

    /**
     * Read once in the constructor and drawn in the lower right corner by render.
     */
    private String modDisplayName = "";
    private String modDescription = "";
    private String modAuthors = "";

    /**
     * Lets init start an update check only on its first run for this screen object, since init
     * runs again on every rebuild.
     */
    private boolean firstInit = true;

    /**
     * Y positions of the bottom buttons, recomputed by each init from the screen height.
     */
    private int resetBtnY = 0;
    private int saveBtnY = 0;
    private int closeBtnY = 0;

    /**
     * Written by the changelog thread and read on the render thread, hence volatile. Loading stays
     * true while a fetch runs; loaded turns true after any outcome, so the content then holds
     * either the text or an error message.
     */
    private volatile String changelogContent = "";
    private volatile boolean changelogLoading = false;
    private volatile boolean changelogLoaded = false;

    /**
     * Fallback only; fetchChangelog reads the pud.changelogUrl system property first.
     */
    private static final String CHANGELOG_URL = "https://downloads.example/CHANGELOG.md";

    /**
     * Metadata is read here rather than in init, so it is looked up once per screen object and not
     * on each rebuild.
     */
    public PuDragonSettingsScreen(Screen parent) {
        super(Component.translatable("gui.pud.settings.title"));
        this.parent = parent;
        this.initModMetadata();
    }

    /**
     * Fills the name, description and author fields from the mod list entry, with fixed fallback
     * texts when the entry is absent, the lookup throws, or a value is missing or empty. The
     * description is then reduced to its first line and stripped of formatting markers so it fits
     * the single line that render draws.
     */
    private void initModMetadata() {
        try {
            var modList = ModList.get();
            var modContainer = modList.getModContainerById("pu_dragon");
            if (modContainer.isPresent()) {
                var modInfo = modContainer.get().getModInfo();
                modDisplayName = modInfo.getDisplayName();
                modDescription = modInfo.getDescription();
                try {
                    var props = modInfo.getModProperties();
                    var authorsValue = props.get("authors");
                    // Only a String property is taken; any other type leaves the authors field
                    // empty so the fallback below applies.
                    if (authorsValue instanceof String str) {
                        modAuthors = str;
                    }
                } catch (Exception ignored) {}
                // The inner catch lets a failing property lookup still reach this fallback.
                if (modAuthors == null || modAuthors.isEmpty()) {
                    modAuthors = "Example Author";
                }
            } else {
                // The description is left for the shared empty check below, which fills it on this
                // path too.
                modDisplayName = "Pu Dragon\uFF08\u949A\u9F99\uFF09";
                modAuthors = "Example Author";
            }
        } catch (Exception e) {
            modDisplayName = "Pu Dragon\uFF08\u949A\u9F99\uFF09";
            modAuthors = "Example Author";
        }
        // Runs after every path above, so a missing entry, a thrown exception and an empty
        // description all end with the fallback description.
        if (modDescription == null || modDescription.isEmpty()) {
            modDescription = "\u4E3A\u9F99\u4E4B\u751F\u5B58\u6DFB\u52A0\u949A\u9F99\u7269\u79CD\u3002";
        } else {
            // Keeps only the first line, e.g. "Adds dragons\nMore" becomes "Adds dragons"; with a
            // newline at index 0 nothing is cut and the trim below only removes the leading
            // whitespace.
            int idx = modDescription.indexOf('\n');
            if (idx > 0) {
                modDescription = modDescription.substring(0, idx);
            }
            // Removing the markers keeps the description's own colour codes from overriding the
            // grey prefix that render puts in front of it.
            modDescription = modDescription.replace("\u00A7", "").trim();
        }
    }

    /**
     * Rebuilds the whole screen from current state: title and tab buttons, the active tab's rows
     * starting at contentStartY minus scrollOffset, then the bottom buttons, and finally a clamp
     * of the offset against the measured height. Because it runs on every tab switch, scroll step,
     * resize, reset and status change, one-time work must be guarded, as the update check is with
     * firstInit.
     */
    @Override
    protected void init() {
        super.init();
        // Both lists are emptied along with the screen's widgets; otherwise old rows would keep
        // rendering and catching clicks after each rebuild.
        this.clearWidgets();
        this.fixedWidgets.clear();
        this.scrollWidgets.clear();
        // The focused edit box is among the removed widgets, so typing must not go to it.
        this.focusedEditBox = null;

        // The forced update check runs when the screen first opens; later rebuilds only read its
        // status.
        if (firstInit) {
            firstInit = false;
            UpdateChecker.checkForUpdate(true);
        }

        int cx = this.width / 2;
        int topY = 10;

        // Clicking the title behaves like the close button.
        Button titleBtn = Button.builder(Component.translatable("gui.pud.settings.title"), btn -> {
            this.minecraft.setScreen(this.parent);
        }).bounds(cx - 80, topY, 160, 16).build();
        addRenderableWidget(titleBtn);
        fixedWidgets.add(titleBtn);
        topY += 20;

        // Tab i starts at cx - 185 + 74 i and is 70 wide, leaving 4 px gaps; with cx 240 the tabs
        // start at 55, 129, 203, 277 and 351, the last ending at 421.
        for (int i = 0; i < CLIENT_TABS.length; i++) {
            final int tab = i;
            Button tabBtn = Button.builder(CLIENT_TABS[i], btn -> {
                currentClientTab = tab;
                scrollOffset = 0;
                // Switching tab resets the scroll to the top and rebuilds, so only the new tab's
                // rows exist.
                init();
            }).bounds(cx - 185 + i * 74, topY, 70, 16).build();
            addRenderableWidget(tabBtn);
            fixedWidgets.add(tabBtn);
        }
        topY += 20;

        // The bottom buttons stack upward from 24 px above the bottom edge, 20 high with 4 px
        // gaps. With height 240: close at 216, reset at 216 - 48 = 168, save at 192, and the
        // content band runs from 50 to 164.
        closeBtnY = this.height - 24;
        resetBtnY = closeBtnY - 20 - 4 - 20 - 4;
        // Keeps at least 40 px of content band; with height 100 the reset button would land at 28,
        // so it is pushed down to 90.
        if (resetBtnY < topY + 40) {
            resetBtnY = topY + 40;
        }
        saveBtnY = resetBtnY + 24;

        contentStartY = topY;
        contentEndY = resetBtnY - 4;

        // Rows start above the band top by the scroll offset; rows scrolled out of view still
        // exist as widgets, but render and the mouse handlers ignore them.
        int scrollY = contentStartY - scrollOffset;
        scrollY = buildClientContent(cx, scrollY);
        // Subtracting the starting y gives the height regardless of scroll, e.g. start 20 and end
        // 320 give 300.
        totalContentHeight = scrollY - (contentStartY - scrollOffset);

        // Resets every setting, saves, shows a notice above the hotbar and rebuilds so the widgets
        // show the default values.
        Button resetBtn = Button.builder(Component.translatable("gui.pud.reset_defaults"), btn -> {
            ModConfigClient.resetAllDefaults();
            ModConfigClient.saveClientConfig();
            LocalPlayer player = Minecraft.getInstance().player;
            // There is no player when the screen is opened outside a world, so the notice is
            // skipped there.
            if (player != null) player.displayClientMessage(
                    Component.translatable("gui.pud.settings.reset_done"), true);
            init();
        }).bounds(cx - 50, resetBtnY, 100, 20).build();
        addRenderableWidget(resetBtn);
        fixedWidgets.add(resetBtn);

        // Setting widgets change ModConfigClient at once; this button and the reset button are the
        // only places in this screen that call saveClientConfig.
        Button saveBtn = Button.builder(Component.translatable("gui.pud.save_settings"), btn -> {
            ModConfigClient.saveClientConfig();
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) player.displayClientMessage(
                    Component.translatable("gui.pud.settings.saved"), true);
        }).bounds(cx - 50, saveBtnY, 100, 20).build();
        addRenderableWidget(saveBtn);
        fixedWidgets.add(saveBtn);

        Button closeBtn = Button.builder(Component.translatable("gui.pud.close"),
                btn -> this.minecraft.setScreen(this.parent)).bounds(cx - 50, closeBtnY, 100, 20).build();
        addRenderableWidget(closeBtn);
        fixedWidgets.add(closeBtn);

        // Runs after totalContentHeight is set, so a tab that became shorter, a taller window or a
        // reset cannot leave the offset past the end.
        clampScrollOffset();
    }

    /**
     * Rebuilds the layout for the new size; scrollOffset is kept and clamped again by init.
     */
    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        super.resize(minecraft, width, height);
        this.init();
    }

    /**
     * Moves 30 px up, never below 0, and rebuilds so the rows are placed with the new offset.
     */
    private void scrollUp() {
        scrollOffset = Math.max(0, scrollOffset - 30);
        clampScrollOffset();
        init();
    }

    /**
     * Moves 30 px down; clampScrollOffset caps it at the largest valid offset before the rebuild.
     */
    private void scrollDown() {
        scrollOffset += 30;
        clampScrollOffset();
        init();
    }

    /**
     * The last 10 px of the band are left out of the usable height. With the band 50 to 164 the
     * usable height is 104, so 300 px of content allows offsets 0 to 196; content that fits gives
     * a maximum of 0.
     */
    private void clampScrollOffset() {
        int availableHeight = contentEndY - contentStartY - 10;
        int maxScroll = Math.max(0, totalContentHeight - availableHeight);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /**
     * Polls UpdateChecker once every 20 ticks and rebuilds only when the status text differs from
     * the cached one.
     */
    @Override
    public void tick() {
        super.tick();
        tickCounter++;

        if (tickCounter >= 20) {
            tickCounter = 0;
            String currentStatus = UpdateChecker.getStatusText();
            if (!currentStatus.equals(lastUpdateStatusCache)) {
                lastUpdateStatusCache = currentStatus;
                this.init();
            }
        }
    }

    /**
     * The wheel scrolls only when the content is taller than the usable height, negative scrollY
     * moving down; it returns true even when nothing moved.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int availableHeight = contentEndY - contentStartY - 10;
        if (totalContentHeight > availableHeight) {
            if (scrollY < 0) {
                scrollDown();
            } else if (scrollY > 0) {
                scrollUp();
            }
        }
        return true;
    }

    /**
     * Dispatches on the tab index and returns the y below the last row; an index outside 0 to 4
     * adds no rows.
     */
    private int buildClientContent(int cx, int y) {
        switch (currentClientTab) {
            case 0 -> y = buildVisual(cx, y);
            case 1 -> y = buildHUD(cx, y);
            case 2 -> y = buildQuantum(cx, y);
            case 3 -> y = buildEffects(cx, y);
            case 4 -> y = buildPerformance(cx, y);
        }
        return y;
    }

    /**
     * Each tab builder takes the first row's y and returns the next free y; action and toggle rows
     * advance 22 px, info and number rows 20.
     */
    private int buildVisual(int cx, int y) {
        y = addActionBtn(cx - 110, y, 220, Component.translatable("gui.pud.page_reset"), () -> {
            ModConfigClient.resetClientCategoryDefaults("visual"); init();
        });
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.particles"),
                ModConfigClient.radiationParticlesEnabled, v -> ModConfigClient.radiationParticlesEnabled = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.render_indicator"),
                ModConfigClient.showRenderModeIndicator, v -> ModConfigClient.showRenderModeIndicator = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.overload_hud"),
                ModConfigClient.enableOverloadHUD, v -> ModConfigClient.enableOverloadHUD = v);
        return y;
    }

    /**
     * Info rows show values read when the tab was built; they change only after a rebuild.
     */
    private int buildHUD(int cx, int y) {
        y = addActionBtn(cx - 110, y, 220, Component.translatable("gui.pud.page_reset"), () -> {
            ModConfigClient.resetClientCategoryDefaults("hud"); init();
        });
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.quantum_scan"),
                ModConfigClient.radiationParticlesEnabled, v -> ModConfigClient.radiationParticlesEnabled = v);
        // Its click handler is empty, so it is a display row that still counts as a hit target.
        y = addInfoBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.quantum_duration_label"), ModConfigClient.quantumMaxDuration + "s");
        y = addInfoBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.quantum_stacks_label"), String.valueOf(ModConfigClient.quantumMaxStacks));
        return y;
    }

    /**
     * The fields edited here are the ones the HUD tab displays; switching tabs rebuilds it with
     * the new values.
     */
    private int buildQuantum(int cx, int y) {
        y = addActionBtn(cx - 110, y, 220, Component.translatable("gui.pud.page_reset"), () -> {
            ModConfigClient.resetClientCategoryDefaults("quantum"); init();
        });
        // Typed values are clamped to these bounds when the tick button is pressed, for example
        // duration 10..600 and stacks 1..10.
        y = addIntEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.quantum_duration"),
                ModConfigClient.quantumMaxDuration, v -> ModConfigClient.quantumMaxDuration = v, 10, 600);
        y = addIntEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.quantum_stacks"),
                ModConfigClient.quantumMaxStacks, v -> ModConfigClient.quantumMaxStacks = v, 1, 10);
        return y;
    }

    /**
     * Holds far more rows than the band shows on most screens, so it depends on scrolling.
     */
    private int buildEffects(int cx, int y) {
        y = addActionBtn(cx - 110, y, 220, Component.translatable("gui.pud.page_reset"), () -> {
            ModConfigClient.resetClientCategoryDefaults("effects"); init();
        });
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effects_master"),
                ModConfigClient.effectsMasterEnabled, v -> ModConfigClient.effectsMasterEnabled = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_laser_guidance"),
                ModConfigClient.effectLaserGuidance, v -> ModConfigClient.effectLaserGuidance = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_laser_skybeam"),
                ModConfigClient.effectLaserSkyBeam, v -> ModConfigClient.effectLaserSkyBeam = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_flight_trail"),
                ModConfigClient.effectFlightTrail, v -> ModConfigClient.effectFlightTrail = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_flight_trail_particles"),
                ModConfigClient.effectFlightTrailParticles, v -> ModConfigClient.effectFlightTrailParticles = v);
        y = addIntEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_flight_trail_length"),
                ModConfigClient.effectFlightTrailLength, v -> ModConfigClient.effectFlightTrailLength = v, 16, 160);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_flight_trail_speed"),
                ModConfigClient.effectFlightTrailSpeedThreshold, v -> ModConfigClient.effectFlightTrailSpeedThreshold = v, 0.05, 1.0);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_flight_camera"),
                ModConfigClient.effectFlightCamera, v -> ModConfigClient.effectFlightCamera = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_flight_aim_control"),
                ModConfigClient.effectFlightAimControl, v -> ModConfigClient.effectFlightAimControl = v);
        // Dragon species management button
        Button dragonSpeciesBtn = Button.builder(
                Component.translatable("gui.pud.dragon_species.manage"),
                btn -> this.minecraft.setScreen(new DragonSpeciesSelectionScreen(this))
        ).bounds(cx - 110, y, 220, 18).build();
        // Added to scrollWidgets directly, so it scrolls and clips like the helper-built rows.
        addRenderableWidget(dragonSpeciesBtn);
        scrollWidgets.add(dragonSpeciesBtn);
        y += 22;

        // ========== 飞行动画设置 ==========
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.enable_flight_animations"),
                ModConfigClient.enableFlightAnimations, v -> ModConfigClient.enableFlightAnimations = v);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_base_distance"),
                ModConfigClient.fcBaseDistance, v -> ModConfigClient.fcBaseDistance = v, 2.0, 50.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_max_distance"),
                ModConfigClient.fcMaxDistance, v -> ModConfigClient.fcMaxDistance = v, 8.0, 80.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_speed_sensitivity"),
                ModConfigClient.fcSpeedSensitivity, v -> ModConfigClient.fcSpeedSensitivity = v, 2.0, 50.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_fov_max_boost"),
                ModConfigClient.fcFovMaxBoost, v -> ModConfigClient.fcFovMaxBoost = v, 5.0, 80.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_dive_tilt"),
                ModConfigClient.fcDiveTiltAmount, v -> ModConfigClient.fcDiveTiltAmount = v, 0.0, 45.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_bank_roll"),
                ModConfigClient.fcBankRollAmount, v -> ModConfigClient.fcBankRollAmount = v, 0.0, 30.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_max_total_roll"),
                ModConfigClient.fcMaxTotalRoll, v -> ModConfigClient.fcMaxTotalRoll = v, 5.0, 60.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_speed_threshold"),
                ModConfigClient.fcSpeedThreshold, v -> ModConfigClient.fcSpeedThreshold = v, 0.05, 2.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_max_model_pitch"),
                ModConfigClient.fcMaxModelPitch, v -> ModConfigClient.fcMaxModelPitch = v, 10.0, 90.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_lerp_speed"),
                ModConfigClient.fcLerpSpeed, v -> ModConfigClient.fcLerpSpeed = v, 0.05, 0.8);
        y = addDoubleEdit(cx - 110, y, 220, Component.translatable("gui.pud.client.fc_shake_base"),
                ModConfigClient.fcShakeBase, v -> ModConfigClient.fcShakeBase = v, 0.0, 2.0);

        // ========== 特效开关 ==========
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_nuclear_explosion"),
                ModConfigClient.effectNuclearExplosion, v -> ModConfigClient.effectNuclearExplosion = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_magic_circle"),
                ModConfigClient.effectMagicCircle, v -> ModConfigClient.effectMagicCircle = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_decay_zone"),
                ModConfigClient.effectDecayZone, v -> ModConfigClient.effectDecayZone = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_fission_beam"),
                ModConfigClient.effectFissionBeam, v -> ModConfigClient.effectFissionBeam = v);
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.client.effect_radiation_aura"),
                ModConfigClient.effectRadiationAura, v -> ModConfigClient.effectRadiationAura = v);

        // ========== 真实物理模拟 ==========
        y += 8;
        // 分隔线
        AbstractWidget sepPhysics = new AbstractWidget(cx - 110, y, 220, 4, Component.empty()) {
            // Draws a 1 px line across the row; the widget's height of 4 only reserves space.
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.fill(getX(), getY(), getX() + 220, getY() + 1, 0xFF55FF55);
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(sepPhysics); scrollWidgets.add(sepPhysics);
        y += 8;

        // These labels are literal texts rather than translation keys, so they read the same in
        // every language.
        y = addCycleBtn(cx - 110, y, 220, Component.literal("\u00A7b\u771F\u5B9E\u7269\u7406\u6A21\u62DF"),
                ModConfigClient.realisticPhysicsEnabled, v -> ModConfigClient.realisticPhysicsEnabled = v);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u4FEF\u4EF0\u7075\u654F\u5EA6"),
                ModConfigClient.physicsSensitivityPitch, v -> ModConfigClient.physicsSensitivityPitch = v, 0.1, 20.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u504F\u822A\u7075\u654F\u5EA6"),
                ModConfigClient.physicsSensitivityYaw, v -> ModConfigClient.physicsSensitivityYaw = v, 0.1, 20.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u6EDA\u8F6C\u7075\u654F\u5EA6"),
                ModConfigClient.physicsSensitivityRoll, v -> ModConfigClient.physicsSensitivityRoll = v, 0.1, 20.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u4FEF\u4EF0\u5E73\u6ED1"),
                ModConfigClient.physicsSmoothingPitch, v -> ModConfigClient.physicsSmoothingPitch = v, 0.0, 5.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u504F\u822A\u5E73\u6ED1"),
                ModConfigClient.physicsSmoothingYaw, v -> ModConfigClient.physicsSmoothingYaw = v, 0.0, 5.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u6EDA\u8F6C\u5E73\u6ED1"),
                ModConfigClient.physicsSmoothingRoll, v -> ModConfigClient.physicsSmoothingRoll = v, 0.0, 5.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u4FEF\u4EF0\u89D2\u9650\u5236(\u00B0)"),
                ModConfigClient.physicsPitchLimit, v -> ModConfigClient.physicsPitchLimit = v, 10.0, 180.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u5347\u529B\u7CFB\u6570"),
                ModConfigClient.physicsLiftCoefficient, v -> ModConfigClient.physicsLiftCoefficient = v, 0.0, 1.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u963B\u529B\u7CFB\u6570"),
                ModConfigClient.physicsDragCoefficient, v -> ModConfigClient.physicsDragCoefficient = v, 0.0, 0.1);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u80FD\u91CF\u4FDD\u6301\u7CFB\u6570"),
                ModConfigClient.physicsEnergyRetention, v -> ModConfigClient.physicsEnergyRetention = v, 0.0, 1.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u5931\u901F\u901F\u5EA6"),
                ModConfigClient.physicsStallSpeed, v -> ModConfigClient.physicsStallSpeed = v, 0.0, 1.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u6700\u5927\u901F\u5EA6"),
                ModConfigClient.physicsMaxSpeed, v -> ModConfigClient.physicsMaxSpeed = v, 0.5, 10.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u91CD\u529B\u7CFB\u6570"),
                ModConfigClient.physicsGravityFactor, v -> ModConfigClient.physicsGravityFactor = v, 0.0, 2.0);
        y = addDoubleEdit(cx - 110, y, 220, Component.literal("\u63A8\u529B\u6548\u7387"),
                ModConfigClient.physicsThrustEfficiency, v -> ModConfigClient.physicsThrustEfficiency = v, 0.0, 1.0);
        y = addCycleBtn(cx - 110, y, 220, Component.literal("\u5931\u901F\u8B66\u544A"),
                ModConfigClient.physicsStallWarning, v -> ModConfigClient.physicsStallWarning = v);

        // 提示信息
        AbstractWidget physHint = new AbstractWidget(cx - 110, y, 220, 12,
                Component.literal("\u00A77\u8C03\u8282\u7269\u7406\u53C2\u6570\u4EE5\u83B7\u5F97\u66F4\u771F\u5B9E\u7684\u98DE\u884C\u624B\u611F")) {
            // Draws its text directly; the message given to the constructor is only kept by the
            // widget.
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.drawString(font, "\u00A77\u8C03\u8282\u7269\u7406\u53C2\u6570\u4EE5\u83B7\u5F97\u66F4\u771F\u5B9E\u7684\u98DE\u884C\u624B\u611F", getX(), getY(), 0x888888);
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(physHint); scrollWidgets.add(physHint);
        // Advances 14 px, one text line plus spacing.
        y += 14;

        return y;
    }

    /**
     * Builds the preset selector and its hint, three level selectors and the camera shake toggle,
     * then the update section with a live status line, a check button and a changelog button.
     */
    private int buildPerformance(int cx, int y) {
        // Page reset button
        y = addActionBtn(cx - 110, y, 220, Component.translatable("gui.pud.page_reset"), () -> {
            ModConfigClient.resetClientCategoryDefaults("performance"); init();
        });

        // Quick presets cycle button
        String[] presets = {"standard", "quality", "balanced", "performance", "custom"};
        Component[] presetLabels = {
                Component.translatable("gui.pud.performance.preset.standard"),
                Component.translatable("gui.pud.performance.preset.quality"),
                Component.translatable("gui.pud.performance.preset.balanced"),
                Component.translatable("gui.pud.performance.preset.performance"),
                Component.translatable("gui.pud.performance.preset.custom")
        };
        // An unknown stored preset keeps index 0, so the selector starts on "standard" without
        // changing the stored string.
        int presetIndex = 0;
        String currentPreset = ModConfigClient.effectsQualityPreset;
        for (int i = 0; i < presets.length; i++) {
            if (presets[i].equals(currentPreset)) { presetIndex = i; break; }
        }
        // Maps each preset key to its label; a value outside the list is shown as its raw text.
        CycleButton<String> presetBtn = CycleButton.<String>builder(val -> {
            for (int i = 0; i < presets.length; i++) {
                if (presets[i].equals(val)) return presetLabels[i];
            }
            return Component.literal(val);
        }).withValues(presets)
          .withInitialValue(presets[presetIndex])
          .create(cx - 110, y, 220, 18, Component.translatable("gui.pud.performance.preset_title"),
              (button, value) -> {
                  // Stores the key first so the rebuild reads it for the hint rows, then applies
                  // its levels and rebuilds so the level selectors show them.
                  ModConfigClient.effectsQualityPreset = value;
                  applyPerformancePreset(value);
                  init();
              });
        addRenderableWidget(presetBtn); scrollWidgets.add(presetBtn);
        y += 22;

        // Preset hint text
        Component hint = switch (currentPreset) {
            // Based on the preset read when the tab was built, which matches the stored value
            // because picking a preset rebuilds.
            case "standard" -> Component.translatable("gui.pud.performance.preset.hint.standard");
            case "quality" -> Component.translatable("gui.pud.performance.preset.hint.quality");
            case "balanced" -> Component.translatable("gui.pud.performance.preset.hint.balanced");
            case "performance" -> Component.translatable("gui.pud.performance.preset.hint.performance");
            case "custom" -> Component.translatable("gui.pud.performance.preset.hint.custom");
            default -> Component.empty();
        };
        // An unknown preset gives an empty hint, so no row is added and y stays put.
        if (!hint.getString().isEmpty()) {
            AbstractWidget hintWidget = new AbstractWidget(cx - 110, y, 220, 12, hint) {
                @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    g.drawString(font, hint.getString(), getX(), getY(), 0x999999);
                }
                @Override public void updateWidgetNarration(NarrationElementOutput n) {}
            };
            addRenderableWidget(hintWidget); scrollWidgets.add(hintWidget);
            y += 14;
        }

        // ========== Section: Particle Effects ==========
        AbstractWidget sep1 = new AbstractWidget(cx - 110, y, 220, 4, Component.empty()) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.fill(getX(), getY(), getX() + 220, getY() + 1, 0xFF555555);
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(sep1); scrollWidgets.add(sep1);
        y += 8;

        // Particle density
        Component[] densityLabels = {
                Component.translatable("gui.pud.performance.density.low"),
                Component.translatable("gui.pud.performance.density.medium"),
                Component.translatable("gui.pud.performance.density.high")
        };
        // The label function indexes the array with the value, so the stored multiplier must be 0,
        // 1 or 2; the two selectors below follow the same rule.
        CycleButton<Integer> densityBtn = CycleButton.<Integer>builder(val -> densityLabels[val])
                .withValues(0, 1, 2).withInitialValue(ModConfigClient.particleDensityMultiplier)
                .create(cx - 110, y, 220, 18, Component.empty(),
                    (button, value) -> ModConfigClient.particleDensityMultiplier = value);
        addRenderableWidget(densityBtn); scrollWidgets.add(densityBtn);
        y += 22;

        // Effect render distance
        Component[] distLabels = {
                Component.translatable("gui.pud.performance.distance.near"),
                Component.translatable("gui.pud.performance.distance.medium"),
                Component.translatable("gui.pud.performance.distance.far")
        };
        CycleButton<Integer> distBtn = CycleButton.<Integer>builder(val -> distLabels[val])
                .withValues(0, 1, 2).withInitialValue(ModConfigClient.effectRenderDistance)
                .create(cx - 110, y, 220, 18, Component.empty(),
                    (button, value) -> ModConfigClient.effectRenderDistance = value);
        addRenderableWidget(distBtn); scrollWidgets.add(distBtn);
        y += 22;

        // Explosion complexity
        Component[] complexLabels = {
                Component.translatable("gui.pud.performance.complexity.low"),
                Component.translatable("gui.pud.performance.complexity.medium"),
                Component.translatable("gui.pud.performance.complexity.high")
        };
        CycleButton<Integer> complexBtn = CycleButton.<Integer>builder(val -> complexLabels[val])
                .withValues(0, 1, 2).withInitialValue(ModConfigClient.explosionEffectComplexity)
                .create(cx - 110, y, 220, 18, Component.empty(),
                    (button, value) -> ModConfigClient.explosionEffectComplexity = value);
        addRenderableWidget(complexBtn); scrollWidgets.add(complexBtn);
        y += 22;

        // Camera shake toggle
        y = addCycleBtn(cx - 110, y, 220, Component.translatable("gui.pud.performance.camera_shake"),
                ModConfigClient.cameraShakeEnabled,
                v -> ModConfigClient.cameraShakeEnabled = v);

        AbstractWidget sep2 = new AbstractWidget(cx - 110, y, 220, 4, Component.empty()) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.fill(getX(), getY(), getX() + 220, getY() + 1, 0xFF555555);
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(sep2); scrollWidgets.add(sep2);
        y += 8;

        // Hint shown unless the custom preset is active
        Component customHintText = Component.translatable("gui.pud.performance.custom_hint");
        // Shown for every stored value except "custom", including an unknown one.
        if (!currentPreset.equals("custom")) {
            AbstractWidget customHint = new AbstractWidget(cx - 110, y, 220, 12, customHintText) {
                @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                    g.drawString(font, customHintText.getString(), getX(), getY(), 0x888888);
                }
                @Override public void updateWidgetNarration(NarrationElementOutput n) {}
            };
            addRenderableWidget(customHint); scrollWidgets.add(customHint);
            y += 14;
        }

        // ========== Section: Update Management ==========
        AbstractWidget sep3 = new AbstractWidget(cx - 110, y, 220, 4, Component.empty()) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.fill(getX(), getY(), getX() + 220, getY() + 1, 0xFF555555);
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(sep3); scrollWidgets.add(sep3);
        y += 8;

        // Draws the section title and, 120 px to its right, the status text and colour read from
        // UpdateChecker each frame, so it updates without a rebuild.
        AbstractWidget updateTitle = new AbstractWidget(cx - 110, y, 220, 12, Component.translatable("gui.pud.update.management")) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.drawString(font, Component.translatable("gui.pud.update.management"),
                        getX(), getY(), 0x55FFFF);
                g.drawString(font, UpdateChecker.getStatusText(), getX() + 120, getY(), UpdateChecker.getStatusColor());
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(updateTitle); scrollWidgets.add(updateTitle);
        y += 16;

        // Forces a new check and shows a notice above the hotbar; the status lines pick up the
        // result as it changes.
        Button checkBtn = Button.builder(Component.translatable("gui.pud.update.check_button"), btn -> {
            UpdateChecker.checkForUpdate(true);
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) player.displayClientMessage(
                    Component.translatable("gui.pud.update.checking"), true);
        }).bounds(cx - 110, y, 105, 18).build();
        addRenderableWidget(checkBtn); scrollWidgets.add(checkBtn);

        // The first click only starts the download; once it finishes, a later click opens the
        // changelog screen, and clicks during the fetch do nothing.
        Button changelogBtn = Button.builder(Component.translatable("gui.pud.update.changelog"), btn -> {
            if (!changelogLoaded && !changelogLoading) {
                fetchChangelog();
            }
            if (changelogLoaded) {
                showChangelogScreen();
            }
        }).bounds(cx + 5, y, 105, 18).build();
        addRenderableWidget(changelogBtn); scrollWidgets.add(changelogBtn);
        y += 22;

        return y;
    }

    // ===========================================================
    //  Changelog
    // ===========================================================

    private void fetchChangelog() {
        // Both flags are set on the calling thread before the worker starts, so a second click
        // during the fetch cannot start another.
        changelogLoading = true;
        changelogLoaded = false;
        // Runs on a named background thread so the network wait, up to 10 s to connect and 10 s
        // per read, does not stall the render thread.
        new Thread(() -> {
            try {
                URI uri = new URI(System.getProperty("pud.changelogUrl", CHANGELOG_URL));
                HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("User-Agent", "PuDragon-Mod");
                // Only status 200 reads the body; any other status stores a message that includes
                // the code.
                if (conn.getResponseCode() == 200) {
                    StringBuilder sb = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Each line gets a trailing newline, so the content ends with one.
                            sb.append(line).append("\n");
                        }
                    }
                    // The content is written before the volatile loaded flag, so a thread that
                    // sees loaded as true also sees this content.
                    changelogContent = sb.toString();
                    changelogLoaded = true;
                } else {
                    changelogContent = "\u65E0\u6CD5\u83B7\u53D6\u66F4\u65B0\u65E5\u5FD7 (HTTP " + conn.getResponseCode() + ")";
                    changelogLoaded = true;
                }
            } catch (Exception e) {
                // Any failure, including a bad address from the system property, becomes the
                // content, so the changelog screen shows the error; with loaded now true this
                // screen object never fetches again.
                changelogContent = "\u83B7\u53D6\u66F4\u65B0\u65E5\u5FD7\u5931\u8D25: " + e.getMessage();
                changelogLoaded = true;
            }
            // Cleared last; loaded is already true, so the next click on the button opens the
            // screen.
            changelogLoading = false;
        }, "PuDragon-Changelog").start();
    }

    /**
     * Passes this screen and whatever content is stored at the moment of the call.
     */
    private void showChangelogScreen() {
        Minecraft.getInstance().setScreen(new ChangelogScreen(this, changelogContent));
    }

    // ===========================================================
    //  Apply performance preset
    // ===========================================================

    private void applyPerformancePreset(String preset) {
        // A known preset sets all nine level fields. Standard and quality differ only in magic
        // circle speed, 1 against 2; balanced sets every level to 1 with shake on, performance
        // every level to 0 with shake off.
        switch (preset) {
            case "standard" -> {
                ModConfigClient.particleDensityMultiplier = 2;
                ModConfigClient.effectRenderDistance = 2;
                ModConfigClient.explosionEffectComplexity = 2;
                ModConfigClient.cameraShakeEnabled = true;
                ModConfigClient.effectQualityLaser = 2;
                ModConfigClient.effectQualityFlightTrailOpacity = 2;
                ModConfigClient.effectQualityNuclearDensity = 2;
                ModConfigClient.effectQualityMagicCircleSpeed = 1;
                ModConfigClient.effectQualityMagicCircleGlow = 2;
            }
            case "quality" -> {
                ModConfigClient.particleDensityMultiplier = 2;
                ModConfigClient.effectRenderDistance = 2;
                ModConfigClient.explosionEffectComplexity = 2;
                ModConfigClient.cameraShakeEnabled = true;
                ModConfigClient.effectQualityLaser = 2;
                ModConfigClient.effectQualityFlightTrailOpacity = 2;
                ModConfigClient.effectQualityNuclearDensity = 2;
                ModConfigClient.effectQualityMagicCircleSpeed = 2;
                ModConfigClient.effectQualityMagicCircleGlow = 2;
            }
            case "balanced" -> {
                ModConfigClient.particleDensityMultiplier = 1;
                ModConfigClient.effectRenderDistance = 1;
                ModConfigClient.explosionEffectComplexity = 1;
                ModConfigClient.cameraShakeEnabled = true;
                ModConfigClient.effectQualityLaser = 1;
                ModConfigClient.effectQualityFlightTrailOpacity = 1;
                ModConfigClient.effectQualityNuclearDensity = 1;
                ModConfigClient.effectQualityMagicCircleSpeed = 1;
                ModConfigClient.effectQualityMagicCircleGlow = 1;
            }
            case "performance" -> {
                ModConfigClient.particleDensityMultiplier = 0;
                ModConfigClient.effectRenderDistance = 0;
                ModConfigClient.explosionEffectComplexity = 0;
                ModConfigClient.cameraShakeEnabled = false;
                ModConfigClient.effectQualityLaser = 0;
                ModConfigClient.effectQualityFlightTrailOpacity = 0;
                ModConfigClient.effectQualityNuclearDensity = 0;
                ModConfigClient.effectQualityMagicCircleSpeed = 0;
                ModConfigClient.effectQualityMagicCircleGlow = 0;
            }
            // Any unknown key lands here as well and leaves the fields unchanged.
            default -> {
                // custom - don't change anything
            }
        }
    }

    // ===========================================================
    //  Widget helpers
    // ===========================================================

    private int addInfoBtn(int x, int y, int w, Component label, String value) {
        // Shows the value after ": " with a white colour code; the empty click handler makes the
        // button inert.
        Button btn = Button.builder(
                Component.literal("").append(label).append(Component.literal(": \u00A7f" + value)),
                b -> {}).bounds(x, y, w, 18).build();
        addRenderableWidget(btn); scrollWidgets.add(btn); return y + 20;
    }

    /**
     * The Runnable becomes the click handler; the page reset actions call init themselves to show
     * the defaults.
     */
    private int addActionBtn(int x, int y, int w, Component label, Runnable action) {
        Button btn = Button.builder(label, b -> action.run()).bounds(x, y, w, 18).build();
        addRenderableWidget(btn); scrollWidgets.add(btn); return y + 22;
    }

    /**
     * On/off selector starting at the current value; each click passes the new boolean to the
     * setter, which writes the config field directly.
     */
    private int addCycleBtn(int x, int y, int w, Component label, boolean current, java.util.function.Consumer<Boolean> setter) {
        CycleButton<Boolean> btn = CycleButton.onOffBuilder(current)
                .create(x, y, w, 18, label, (button, value) -> setter.accept(value));
        addRenderableWidget(btn); scrollWidgets.add(btn); return y + 22;
    }

    /**
     * Lays out one row: a label sized to its text, an edit box after it and a 52 px tick button at
     * the right edge. The value is committed only by the tick button, which parses the text,
     * clamps it to min..max, stores it through the setter and writes the clamped value back into
     * the box.
     */
    private int addIntEdit(int x, int y, int w, Component label, int current,
                            java.util.function.Consumer<Integer> setter, int min, int max) {
        int lw = font.width(label);
        AbstractWidget labelWidget = new AbstractWidget(x, y, lw, 16, label) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.drawString(font, label, getX(), getY() + 3, 0xCCCCCC);
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(labelWidget); scrollWidgets.add(labelWidget);
        int editX = x + lw + 4;
        // The box gets what remains after the label, two 4 px gaps and the button. With w 220 and
        // a 100 px label it sits at x + 104 and is 60 wide. A label wider than 120 px would leave
        // less than 40, so the box is then fixed at 40 px and placed 96 px from the right edge,
        // ending 4 px before the button.
        int editW = w - lw - 56 - 4;
        if (editW < 40) { editW = 40; editX = x + w - 96; }
        // The box is inset 1 px on each side of its slot and is 14 high inside the 18 px row.
        net.minecraft.client.gui.components.EditBox editBox =
                new net.minecraft.client.gui.components.EditBox(font, editX + 1, y + 1, editW - 2, 14, Component.literal(""));
        editBox.setValue(String.valueOf(current));
        // Five characters hold at most 99999 or -9999, so parseInt cannot overflow.
        editBox.setMaxLength(5);
        editBox.setBordered(true);
        editBox.setVisible(true);
        // Focus is handled by mouseClicked through focusedEditBox, so the box starts unfocused.
        editBox.setFocused(false);
        addRenderableWidget(editBox); scrollWidgets.add(editBox);
        Button confirmBtn = Button.builder(Component.literal("\u2713"), btn -> {
            try {
                // Text that is not an integer throws and is ignored, leaving the field and the
                // typed text unchanged. For a range of 10 to 600, typing 700 stores 600 and the
                // box then shows 600.
                int val = Integer.parseInt(editBox.getValue());
                val = Math.max(min, Math.min(max, val));
                setter.accept(val);
                editBox.setValue(String.valueOf(val));
            } catch (Exception ignored) {}
            // Runs whether or not parsing succeeded, so pressing the tick always ends key routing
            // to this box.
            if (focusedEditBox == editBox) focusedEditBox = null;
        }).bounds(x + w - 52, y, 52, 18).build();
        addRenderableWidget(confirmBtn); scrollWidgets.add(confirmBtn);
        return y + 20;
    }

    /**
     * Same row layout and commit flow as addIntEdit, but the text is read as a double and rounded
     * to two decimals before clamping.
     */
    private int addDoubleEdit(int x, int y, int w, Component label, double current,
                               java.util.function.Consumer<Double> setter, double min, double max) {
        int lw = font.width(label);
        AbstractWidget labelWidget = new AbstractWidget(x, y, lw, 16, label) {
            @Override public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
                g.drawString(font, label, getX(), getY() + 3, 0xCCCCCC);
            }
            @Override public void updateWidgetNarration(NarrationElementOutput n) {}
        };
        addRenderableWidget(labelWidget); scrollWidgets.add(labelWidget);
        int editX = x + lw + 4;
        int editW = w - lw - 56 - 4;
        if (editW < 40) { editW = 40; editX = x + w - 96; }
        net.minecraft.client.gui.components.EditBox editBox =
                new net.minecraft.client.gui.components.EditBox(font, editX + 1, y + 1, editW - 2, 14, Component.literal(""));
        // The box shows the two decimal places the stored value keeps, with a '.' in every locale
        // so that Double.parseDouble reads it back.
        editBox.setValue(String.format(java.util.Locale.ROOT, "%.2f", current));
        // Eight characters admit inputs such as -123.456 or Infinity.
        editBox.setMaxLength(8);
        editBox.setBordered(true);
        editBox.setVisible(true);
        editBox.setFocused(false);
        addRenderableWidget(editBox); scrollWidgets.add(editBox);
        Button confirmBtn = Button.builder(Component.literal("\u2713"), btn -> {
            try {
                double val = Double.parseDouble(editBox.getValue());
                // Round to two decimal places
                val = Math.round(val * 100.0) / 100.0;
                // For a range of 0.05 to 1.0: 1.239 rounds to 1.24 and is clamped to 1.0, while
                // 0.047 rounds to 0.05 and stays. NaN rounds to 0 and is raised to the minimum,
                // and Infinity rounds to a huge value that is clamped to the maximum.
                val = Math.max(min, Math.min(max, val));
                setter.accept(val);
                editBox.setValue(String.format(java.util.Locale.ROOT, "%.2f", val));
            } catch (Exception ignored) {}
            if (focusedEditBox == editBox) focusedEditBox = null;
        }).bounds(x + w - 52, y, 52, 18).build();
        addRenderableWidget(confirmBtn); scrollWidgets.add(confirmBtn);
        return y + 20;
    }

    /**
     * Left empty because render paints its own translucent backdrop and border.
     */
    @Override
    public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {}

    /**
     * Paints everything itself instead of calling the base render: backdrop and border, the active
     * tab underline, the fixed widgets, then the scrolling widgets clipped to the band, and
     * finally the info block in the lower right corner.
     */
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // The 0xCC alpha leaves whatever lies behind the screen partly visible.
        gui.fill(0, 0, this.width, this.height, 0xCC0A0A1A);
        gui.fill(0, 0, this.width, 1, 0xFF66AAFF);
        gui.fill(0, this.height - 1, this.width, this.height, 0xFF66AAFF);
        gui.fill(0, 0, 1, this.height, 0xFF66AAFF);
        gui.fill(this.width - 1, 0, this.width, this.height, 0xFF66AAFF);

        // Uses the tab button x formula and sits at y 48, 2 px below the tab row that spans 30 to
        // 46.
        int tabX = this.width / 2 - 185 + currentClientTab * 74;
        gui.fill(tabX, 48, tabX + 70, 49, 0xFF66AAFF);

        for (AbstractWidget widget : fixedWidgets) {
            widget.render(gui, mouseX, mouseY, partialTick);
        }

        // The scissor clips rows that straddle the band edges; the check below skips rows lying
        // wholly outside.
        gui.enableScissor(0, contentStartY, this.width, contentEndY);
        for (AbstractWidget widget : scrollWidgets) {
            // A row is drawn when any part overlaps the band, e.g. a row at y 40 with height 18
            // ends at 58 and is drawn partly for a band starting at 50.
            if (widget.getY() + widget.getHeight() >= contentStartY && widget.getY() <= contentEndY) {
                widget.render(gui, mouseX, mouseY, partialTick);
            }
        }
        gui.disableScissor();

        // Right-side info
        int rightX = this.width - 6;
        // The info block is drawn bottom-up, right-aligned 6 px from the edge and moving up 11 px
        // per line: update status, description, version, author, then name.
        int infoY = this.height - 8;

        String updateText = UpdateChecker.getStatusText();
        int updateW = font.width(updateText);
        int updateTextLeft = rightX - updateW;
        int updateTextRight = rightX;
        // Uses the same left and right edges as the click area in mouseClicked; changing one
        // requires changing the other.
        gui.drawString(font, updateText, updateTextLeft, infoY - font.lineHeight + 2, UpdateChecker.getStatusColor());

        // After a check has finished, a dashed underline marks the status as clickable: 2 px
        // dashes every 4 px, with the colour's alpha byte masked by 0x66, so an opaque colour
        // becomes about 40% opaque.
        if (UpdateChecker.isCheckDone()) {
            int lineY = infoY + 1;
            for (int x = updateTextLeft; x < updateTextRight; x += 4) {
                gui.fill(x, lineY, x + 2, lineY + 1, UpdateChecker.getStatusColor() & 0x66FFFFFF);
            }
        }
        infoY -= 11;

        String desc = "\u00A77" + modDescription;
        int maxDescWidth = Math.min(this.width / 3, 200);
        // Drops characters from the end until the text plus "..." fits, then appends "..." and a
        // reset code. With a screen width of 480 the limit is min(160, 200) = 160 px.
        if (font.width(desc) > maxDescWidth) {
            while (font.width(desc + "...") > maxDescWidth) {
                desc = desc.substring(0, desc.length() - 1);
            }
            desc = desc + "...\u00A7r";
        }
        gui.drawString(font, desc, rightX - font.width(desc), infoY - font.lineHeight + 2, 0x888888);
        infoY -= 11;

        String verText = "\u00A77\u7248\u672C\uFF1A\u00A7fv" + Pu_Dragon.getVersion();
        gui.drawString(font, verText, rightX - font.width(verText), infoY - font.lineHeight + 2, 0x888888);
        infoY -= 11;

        String authorText = "\u00A77\u4F5C\u8005\uFF1A\u00A7f" + modAuthors;
        gui.drawString(font, authorText, rightX - font.width(authorText), infoY - font.lineHeight + 2, 0x888888);
        infoY -= 11;

        String nameText = "\u00A76\u25C6 " + modDisplayName;
        gui.drawString(font, nameText, rightX - font.width(nameText), infoY - font.lineHeight + 2, 0xCC8800);
    }

    // ===========================================================
    //  Input handling
    // ===========================================================

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Handles clicks by hand, in order: the update status text, fixed widgets, scrolling
        // widgets inside the band, then dropping edit box focus when nothing was hit. The first
        // widget under the mouse gets the click and its result is returned.
        int rightX = this.width - 6;
        int infoY = this.height - 8;

        String updateText = UpdateChecker.getStatusText();
        int updateW = font.width(updateText);
        int updateTextLeft = rightX - updateW;
        int updateTextRight = rightX;
        // A 16 px tall area centred on infoY, as wide as the status text drawn by render.
        int updateTextTop = infoY - 8;
        int updateTextBottom = infoY + 8;

        if (button == 0 && mouseX >= updateTextLeft && mouseX <= updateTextRight
                && mouseY >= updateTextTop && mouseY <= updateTextBottom) {
            // With an update available, a left click opens the releases page, which the
            // pud.releasesUrl property can override; if browsing fails, the address goes to the
            // clipboard with a notice instead. Without one, the click starts a new forced check.
            if (UpdateChecker.hasUpdate()) {
                try {
                    URI uri = new URI(System.getProperty("pud.releasesUrl", "https://downloads.example/releases"));
                    Desktop.getDesktop().browse(uri);
                } catch (Exception ignored) {
                    try {
                        minecraft.keyboardHandler.setClipboard(System.getProperty("pud.releasesUrl", "https://downloads.example/releases"));
                        minecraft.player.displayClientMessage(
                                Component.translatable("gui.pud.update.clipboard"), true);
                    } catch (Exception ignored2) {}
                }
            } else {
                UpdateChecker.checkForUpdate(true);
                LocalPlayer player = Minecraft.getInstance().player;
                if (player != null) player.displayClientMessage(
                        Component.translatable("gui.pud.update.checking"), true);
            }
            return true;
        }

        // Fixed widgets are tested first, so the title, tabs and bottom buttons take the click
        // before any scrolling row.
        for (AbstractWidget widget : fixedWidgets) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                return widget.mouseClicked(mouseX, mouseY, button);
            }
        }

        // Scrolling rows are hit-tested only inside the band, so rows scrolled out of view or
        // hidden by the scissor cannot be clicked.
        if (mouseY >= contentStartY && mouseY <= contentEndY) {
            for (AbstractWidget widget : scrollWidgets) {
                if (widget.isMouseOver(mouseX, mouseY)) {
                    // Clicking an edit box moves focus to it and unfocuses the previous one, so
                    // only one box receives keys.
                    if (widget instanceof net.minecraft.client.gui.components.EditBox editBox) {
                        if (focusedEditBox != null && focusedEditBox != editBox) {
                            focusedEditBox.setFocused(false);
                        }
                        focusedEditBox = editBox;
                        editBox.setFocused(true);
                    }
                    return widget.mouseClicked(mouseX, mouseY, button);
                }
            }
        }

        // A click that hit nothing drops keyboard focus.
        if (focusedEditBox != null) {
            focusedEditBox.setFocused(false);
            focusedEditBox = null;
        }

        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release events follow the same order and band rule as clicks and go to the first widget
        // under the mouse.
        for (AbstractWidget widget : fixedWidgets) {
            if (widget.isMouseOver(mouseX, mouseY)) return widget.mouseReleased(mouseX, mouseY, button);
        }
        if (mouseY >= contentStartY && mouseY <= contentEndY) {
            for (AbstractWidget widget : scrollWidgets) {
                if (widget.isMouseOver(mouseX, mouseY)) return widget.mouseReleased(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag events use the same routing as releases.
        for (AbstractWidget widget : fixedWidgets) {
            if (widget.isMouseOver(mouseX, mouseY)) return widget.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        if (mouseY >= contentStartY && mouseY <= contentEndY) {
            for (AbstractWidget widget : scrollWidgets) {
                if (widget.isMouseOver(mouseX, mouseY)) return widget.mouseDragged(mouseX, mouseY, button, dragX, dragY);
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The focused box gets keys first; keys it does not consume fall through to the base
        // handling.
        if (focusedEditBox != null && focusedEditBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Without a focused box, typed characters go to the base handler.
        if (focusedEditBox != null && focusedEditBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Returns to the parent screen rather than closing back to the game.
     */
    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }
}
