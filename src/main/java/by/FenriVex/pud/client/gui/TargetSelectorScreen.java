/*
 * Builds a client-side screen that lists living entities within a box around the local player. The
 * user can search them, sort them, pick an aim colour and range, and lock or clear one target.
 * Each tick rescans the client level into allEntities, sorted by sortMode, then applyFilter copies
 * the entries matching the search box into filteredEntities. Rendering, clicks and keys all read
 * filteredEntities through selectedIndex and scrollOffset. Locking or cancelling sends a
 * TargetSelectPayload to the server and shows a message in the action bar.
 */
package by.FenriVex.pud.client.gui;

import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.network.TargetSelectPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * 瞄准目标选择器 UI。
 * <p>
 * 功能：
 * - 扫描周围实体，列表显示
 * - 支持搜索过滤 / 名称排序 / 距离排序
 * - 色彩选择（8 种预设调色板）
 * - 扫描范围调整（8~64 格）
 * - 锁定 / 取消锁定目标
 * - 数据来源为客户端世界实体列表
 */
public class TargetSelectorScreen extends Screen {

    // 预设瞄准颜色
    private static final int[] PRESET_COLORS = {
            0xFFFF4444, // 红
            0xFF44FF44, // 绿
            0xFF4488FF, // 蓝
            0xFFFFFF44, // 黄
            0xFFFF44FF, // 紫
            0xFFFF8844, // 橙
            0xFF44FFFF, // 青
            0xFFFFFFFF, // 白
    };
    /**
     * Indexed in step with PRESET_COLORS, so COLOR_NAMES[selectedColorIndex] always names the
     * colour in selectedColor; both arrays must keep the same length and order.
     */
    private static final Component[] COLOR_NAMES = {
            Component.translatable("gui.pud.target_selector.color.red"),
            Component.translatable("gui.pud.target_selector.color.green"),
            Component.translatable("gui.pud.target_selector.color.blue"),
            Component.translatable("gui.pud.target_selector.color.yellow"),
            Component.translatable("gui.pud.target_selector.color.purple"),
            Component.translatable("gui.pud.target_selector.color.orange"),
            Component.translatable("gui.pud.target_selector.color.cyan"),
            Component.translatable("gui.pud.target_selector.color.white"),
    };

    // 扫描结果
    private record EntityEntry(UUID uuid, String name, double distance, Class<?> entityClass) {
    }

    /**
     * Rebuilt from scratch on every rescan and kept sorted by sortMode; the search box never
     * changes it.
     */
    private final List<EntityEntry> allEntities = new ArrayList<>();
    /**
     * Holds the entries of allEntities, in the same order, whose names match the current search
     * text; every index-based field refers to this list.
     */
    private final List<EntityEntry> filteredEntities = new ArrayList<>();

    // 选中状态
    private int selectedIndex = 0;
    /**
     * Index of the first visible row; applyFilter, scrolling and the arrow keys keep it between 0
     * and size minus the visible row count.
     */
    private int scrollOffset = 0;
    /**
     * Cached copy of PRESET_COLORS[selectedColorIndex]; prevColor and nextColor update both
     * together.
     */
    private int selectedColor = PRESET_COLORS[0];
    private int selectedColorIndex = 0;
    /**
     * Kept between 8 and 64 in steps of 2 by both the clickable arrows and the left/right keys.
     */
    private double scanRange = 24.0; // 默认扫描范围

    // 已选目标
    private UUID lockedTargetId = null;

    // UI widgets
    private EditBox searchBox;
    private Button lockButton;
    private Button cancelButton;

    public TargetSelectorScreen() {
        super(Component.translatable("gui.pud.target_selector.title"));
    }

    /**
     * Runs once the screen size is known, so all positions derive from width and height. It fills
     * only allEntities; filteredEntities stays empty until the first tick runs applyFilter.
     */
    @Override
    protected void init() {
        int cx = this.width / 2;
        int cy = centerY();

        // 搜索框
        this.searchBox = new EditBox(this.font, cx - 150, cy - 78, 300, 18,
                Component.translatable("gui.pud.target_selector.search"));
        this.searchBox.setMaxLength(64);
        this.searchBox.setHint(Component.translatable("gui.pud.target_selector.search_hint"));
        this.addRenderableWidget(this.searchBox);

        // 锁定按钮
        this.lockButton = Button.builder(Component.translatable("gui.pud.target_selector.lock"),
                b -> lockTarget()).bounds(cx - 80, this.height - 35, 160, 20).build();
        this.addRenderableWidget(this.lockButton);

        // 取消按钮
        this.cancelButton = Button.builder(Component.translatable("gui.pud.target_selector.cancel"),
                b -> cancelTarget()).bounds(cx + 90, this.height - 35, 100, 20).build();
        this.addRenderableWidget(this.cancelButton);

        refreshEntities();
    }

    private int centerY() {
        return this.height / 2;
    }

    @Override
    public void tick() {
        super.tick();
        // Rescanning every tick keeps distances and membership current while the game runs. The
        // filter must run afterwards, since it reads allEntities. The selected entity is looked up
        // again, since movement can re-sort the list under it.
        UUID selectedId = selectedIndex >= 0 && selectedIndex < filteredEntities.size() ? filteredEntities.get(selectedIndex).uuid() : null;
        refreshEntities();
        applyFilter();
        // If the previously selected entity has left the list, no match is found and selectedIndex
        // keeps the clamped value applyFilter gave it, pointing at whatever row now sits there.
        for (int i = 0; i < filteredEntities.size(); i++) {
            if (filteredEntities.get(i).uuid().equals(selectedId)) selectedIndex = i;
        }
    }

    /**
     * 刷新周围实体列表。
     */
    private void refreshEntities() {
        // Clearing comes before the null checks, so with no level or player the list ends up empty
        // rather than stale.
        allEntities.clear();

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        LocalPlayer player = mc.player;
        if (player == null) return;

        // Inflating the box grows it by scanRange on every axis, so the scan area is a box, not a
        // sphere. Entities near its corners can show a distance above scanRange; with range 24, a
        // corner entity can be about 41 blocks away.
        AABB scanBox = player.getBoundingBox().inflate(this.scanRange);

        // The predicate drops the player and any dead entity, so only living others are listed.
        for (var entityRef : level.getEntitiesOfClass(LivingEntity.class, scanBox,
                e -> e != player && e.isAlive() && e.getUUID() != player.getUUID())) {

            // Measures straight-line distance between the two entities' positions, which is what
            // the sort and the red under-10 colour in render use.
            double dist = player.distanceTo(entityRef);
            String name;
            if (entityRef.hasCustomName()) {
                name = entityRef.getCustomName().getString();
            } else {
                name = entityRef.getType().getDescription().getString();
            }

            // Falls back to the entity type's description when no custom name is set, so every
            // entry has a non-null name for sorting and searching.
            allEntities.add(new EntityEntry(entityRef.getUUID(), name, dist, entityRef.getClass()));
        }

        // 排序
        switch (this.sortMode) {
            // List.sort is stable, so entities with equal distance or equal names keep the order
            // the level returned them in.
            case DISTANCE_ASC -> allEntities.sort(Comparator.comparingDouble(EntityEntry::distance));
            case DISTANCE_DESC -> allEntities.sort(Comparator.comparingDouble(EntityEntry::distance).reversed());
            case NAME_ASC -> allEntities.sort(Comparator.comparing(EntityEntry::name, String.CASE_INSENSITIVE_ORDER));
            case NAME_DESC -> allEntities.sort(Comparator.comparing(EntityEntry::name, String.CASE_INSENSITIVE_ORDER).reversed());
        }
    }

    private void applyFilter() {
        // Lower-casing both sides with Locale.ROOT gives a case-insensitive substring match; for
        // example "zom" matches "Zombie". A blank or space-only query keeps every entry.
        String query = this.searchBox.getValue().toLowerCase(Locale.ROOT).trim();
        this.filteredEntities.clear();

        for (EntityEntry entry : this.allEntities) {
            if (!query.isEmpty() && !entry.name().toLowerCase(Locale.ROOT).contains(query)) continue;
            this.filteredEntities.add(entry);
        }

        // Selection is a position in the filtered list; tick() puts it back on its entity after a
        // rescan. Clamping keeps it in range, and an empty list leaves it at 0.
        if (this.selectedIndex >= filteredEntities.size()) {
            this.selectedIndex = Math.max(0, filteredEntities.size() - 1);
        }
        // A shorter list pulls the scroll offset back to the last one that still fills the view.
        this.scrollOffset = Math.min(this.scrollOffset, Math.max(0, filteredEntities.size() - maxVisibleEntities()));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // With 10 matches and 4 visible rows the offset can reach 6, so the last row shown is the
        // tenth; any list that fits the view gives 0.
        int maxScroll = Math.max(0, filteredEntities.size() - maxVisibleEntities());
        if (deltaY > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (deltaY < 0) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        return true;
    }

    /** 排序模式 */
    private enum SortMode {
        DISTANCE_ASC,    // 距离近→远
        DISTANCE_DESC,   // 距离远→近
        NAME_ASC,        // 名称 A→Z
        NAME_DESC        // 名称 Z→A
    }

    /**
     * Field initializers run when the screen is constructed, so this default is in place before
     * init() first calls refreshEntities.
     */
    private SortMode sortMode = SortMode.DISTANCE_ASC;

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets such as the search box and buttons get the click first; the custom hit areas
        // below are only checked when no widget took it.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        int cx = this.width / 2;
        int cy = centerY();

        // 检查调色板与范围箭头点击
        if (hoverColorPrev(mouseX, mouseY)) { prevColor(); return true; }
        if (hoverColorNext(mouseX, mouseY)) { nextColor(); return true; }
        // Changing the range rescans and refilters at once instead of waiting for the next tick,
        // so the list and count update in the same frame.
        if (hoverRangeDec(mouseX, mouseY)) { scanRange = Math.max(8, scanRange - 2); refreshEntities(); applyFilter(); return true; }
        if (hoverRangeInc(mouseX, mouseY)) { scanRange = Math.min(64, scanRange + 2); refreshEntities(); applyFilter(); return true; }

        // 检查列表头点击（header 区域）
        int headerTop = cy - 30;
        // These bounds match headerTop and headerBot in render, cy - 28 minus 2 and plus 12, so
        // the highlighted label and the clickable area line up.
        int headerBot = cy - 16;

        // "名称"列头 (cx-150 ~ cx-70)
        if (mouseX >= cx - 150 && mouseX <= cx - 70 && mouseY >= headerTop && mouseY <= headerBot) {
            // Clicking the name header while any distance mode is active starts at NAME_ASC;
            // further clicks alternate ascending and descending.
            sortMode = sortMode == SortMode.NAME_ASC ? SortMode.NAME_DESC : SortMode.NAME_ASC;
            refreshEntities();
            applyFilter();
            return true;
        }

        // "距离"列头 (cx-65 ~ cx+5)
        if (mouseX >= cx - 65 && mouseX <= cx + 5 && mouseY >= headerTop && mouseY <= headerBot) {
            sortMode = sortMode == SortMode.DISTANCE_ASC ? SortMode.DISTANCE_DESC : SortMode.DISTANCE_ASC;
            refreshEntities();
            applyFilter();
            return true;
        }

        // 列表项点击
        int listStartY = cy - 28 + 14; // 留给表头
        int entryHeight = 16;
        int maxVisible = maxVisibleEntities();
        // Row positions match render: the list starts at cy - 14 and each row is 16 pixels tall,
        // offset by scrollOffset into filteredEntities.
        for (int i = 0; i < maxVisible && (i + scrollOffset) < filteredEntities.size(); i++) {
            int idx = i + scrollOffset;
            int y = listStartY + i * entryHeight;
            // Both row edges are inclusive, so a click exactly on the line between two rows
            // selects the upper one, which the loop reaches first.
            if (mouseX >= cx - 150 && mouseX <= cx + 150 && mouseY >= y && mouseY <= y + entryHeight) {
                selectedIndex = idx;
                return true;
            }
        }

        return false;
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background, then the widgets. Both come before the custom
        // text, so the labels drawn below sit on top of them.
        super.render(gui, mouseX, mouseY, partialTick);

        int cx = this.width / 2;
        int cy = centerY();

        // 标题
        gui.drawCenteredString(this.font, this.title, cx, cy - 92, 0x88AAFF);

        // 右上角类型 tag — 显示当前生效的模式
        LocalPlayer player = Minecraft.getInstance().player;
        Component modeTag = null;
        int modeColor = 0;
        // The quantum effect is checked first, so when the player has both effects only the
        // quantum tag is shown.
        if (player != null && player.hasEffect(ModEffects.quantumizedHolder())) {
            modeTag = Component.translatable("gui.pud.target_selector.mode.quantum");
            modeColor = 0x88AAFF; // 淡蓝色
        } else if (player != null && player.hasEffect(ModEffects.gravityCompressionHolder())) {
            modeTag = Component.translatable("gui.pud.target_selector.mode.gravity");
            modeColor = 0xBB88FF; // 淡紫色
        }
        if (modeTag != null) {
            gui.drawString(this.font, modeTag, cx + 70, cy - 92, modeColor);
        }

        // 色彩选择
        gui.drawString(this.font, Component.translatable("gui.pud.target_selector.color"), cx - 150, cy - 52, 0xAAAAAA);
        int cbx = cx - 108;
        int cby = cy - 54;
        // 调色板背景
        gui.fill(cbx, cby, cbx + 148, cby + 14, 0xFF333333);
        // Draws a 2-pixel dark border by filling the inner rectangle, inset by 2 on each side,
        // with the chosen colour over the grey one.
        gui.fill(cbx + 2, cby + 2, cbx + 146, cby + 12, selectedColor);
        gui.drawCenteredString(this.font, COLOR_NAMES[selectedColorIndex], cbx + 74, cby + 2, 0xFFFFFFFF);
        // 左右箭头
        gui.drawString(this.font, "◀", cx + 46, cy - 52, hoverColorPrev(mouseX, mouseY) ? 0xFFFFAA : 0x88AAFF);
        gui.drawString(this.font, "▶", cx + 66, cy - 52, hoverColorNext(mouseX, mouseY) ? 0xFFFFAA : 0x88AAFF);

        // 范围
        gui.drawString(this.font, Component.translatable("gui.pud.target_selector.range", (int) this.scanRange), cx + 100, cy - 52, 0xAAAAAA);
        gui.drawString(this.font, "◀", cx + 168, cy - 52, hoverRangeDec(mouseX, mouseY) ? 0xFFFFAA : 0x88AAFF);
        gui.drawString(this.font, "▶", cx + 186, cy - 52, hoverRangeInc(mouseX, mouseY) ? 0xFFFFAA : 0x88AAFF);

        // 列表头（带悬停高亮和排序指示）
        int headerY = cy - 28;
        int headerTop = headerY - 2;
        int headerBot = headerY + 12;
        // The arrow appears only on the column that owns the current sortMode; the other column
        // gets a space.
        String nameArrow = sortMode == SortMode.NAME_ASC ? "↑" : sortMode == SortMode.NAME_DESC ? "↓" : " ";
        String distArrow = sortMode == SortMode.DISTANCE_ASC ? "↑" : sortMode == SortMode.DISTANCE_DESC ? "↓" : " ";
        boolean hoverName = mouseX >= cx - 150 && mouseX <= cx - 70 && mouseY >= headerTop && mouseY <= headerBot;
        boolean hoverDist = mouseX >= cx - 65 && mouseX <= cx + 5 && mouseY >= headerTop && mouseY <= headerBot;
        gui.drawString(this.font, Component.literal("名称" + nameArrow), cx - 150, headerY, hoverName ? 0xFFFFAA : 0xCCCCCC);
        gui.drawString(this.font, Component.literal("距离" + distArrow), cx - 65, headerY, hoverDist ? 0xFFFFAA : 0xCCCCCC);
        gui.drawString(this.font, Component.literal("共 " + filteredEntities.size() + " 个"), cx + 15, headerY, 0x888888);

        // 实体列表
        int entryHeight = 16;
        int listStartY = headerY + 14;
        int maxVisible = maxVisibleEntities();
        for (int i = 0; i < maxVisible && (i + scrollOffset) < filteredEntities.size(); i++) {
            int idx = i + scrollOffset;
            EntityEntry entry = filteredEntities.get(idx);
            int y = listStartY + i * entryHeight;

            boolean isSelected = idx == selectedIndex;
            boolean isLocked = entry.uuid().equals(lockedTargetId);

            // Selection wins over lock for the background, so a locked row that is also selected
            // shows blue; the lock still shows in the green name and lock mark.
            int bgColor = isSelected ? 0x664488FF : (isLocked ? 0x6644FF44 : 0x22000000);
            gui.fill(cx - 150, y, cx + 150, y + entryHeight, bgColor);

            String displayName = entry.name();
            // Names longer than 18 characters are cut to 17 plus an ellipsis, so at most 18
            // characters are drawn; a 20-character name keeps its first 17.
            if (displayName.length() > 18) displayName = displayName.substring(0, 17) + "…";

            int nameColor = isLocked ? 0x44FF44 : (isSelected ? 0xFFFFFF : 0xAAAAAA);
            gui.drawString(this.font, displayName, cx - 145, y + 3, nameColor);
            String distStr = String.format("%.1fm", entry.distance());
            int distColor = entry.distance() < 10 ? 0xFF4444 : 0xAAAAAA;
            gui.drawString(this.font, distStr, cx + 100, y + 3, distColor);

            // 锁定标记
            if (isLocked) {
                gui.drawString(this.font, "🔒", cx + 135, y + 3, 0x44FF44);
            }
        }

        // 滚动指示
        if (filteredEntities.size() > maxVisible) {
            String scrollInfo = String.format("%d / %d", scrollOffset + 1, filteredEntities.size());
            int scrollY = listStartY + maxVisible * entryHeight + 4;
            // The "n / total" line is skipped when it would reach within 40 pixels of the bottom,
            // where the buttons sit at height - 35.
            if (scrollY + 10 < this.height - 40) {
                gui.drawCenteredString(this.font, scrollInfo, cx, scrollY, 0x666666);
            }
        }

        // 当前锁定状态提示
        if (lockedTargetId != null) {
            gui.drawCenteredString(this.font, Component.translatable("gui.pud.target_selector.locked_status"),
                    cx, this.height - 55, 0x44FF44);
        }
    }

    // ====== 辅助判定 ======
    private boolean hitTest(double mx, double my, int x1, int y1, int x2, int y2) {
        // All four edges are inclusive.
        return mx >= x1 && mx <= x2 && my >= y1 && my <= y2;
    }

    private boolean hoverColorPrev(double mx, double my) {
        int cy = centerY();
        // The arrow glyph is drawn at cx + 46, cy - 52; its hit box spreads a few pixels around it
        // so the small character is easier to click. The other three arrow boxes follow the same
        // pattern at their own x offsets.
        return hitTest(mx, my, this.width / 2 + 44, cy - 56, this.width / 2 + 60, cy - 40);
    }

    private boolean hoverColorNext(double mx, double my) {
        int cy = centerY();
        return hitTest(mx, my, this.width / 2 + 64, cy - 56, this.width / 2 + 80, cy - 40);
    }

    private boolean hoverRangeDec(double mx, double my) {
        int cy = centerY();
        return hitTest(mx, my, this.width / 2 + 166, cy - 56, this.width / 2 + 180, cy - 40);
    }

    private boolean hoverRangeInc(double mx, double my) {
        int cy = centerY();
        return hitTest(mx, my, this.width / 2 + 184, cy - 56, this.width / 2 + 198, cy - 40);
    }

    // ====== 操作 ======

    private void prevColor() {
        // Adding the length before the modulo keeps the result non-negative, so going back from
        // index 0 gives (0 - 1 + 8) % 8 = 7, the last preset.
        selectedColorIndex = (selectedColorIndex - 1 + PRESET_COLORS.length) % PRESET_COLORS.length;
        selectedColor = PRESET_COLORS[selectedColorIndex];
    }

    private void nextColor() {
        selectedColorIndex = (selectedColorIndex + 1) % PRESET_COLORS.length;
        selectedColor = PRESET_COLORS[selectedColorIndex];
    }

    private void lockTarget() {
        // Guards against an empty or out-of-range selection, so Enter or the lock button does
        // nothing when no row exists.
        if (selectedIndex < 0 || selectedIndex >= filteredEntities.size()) return;

        EntityEntry target = filteredEntities.get(selectedIndex);
        // Stored locally only to mark the row in render; the server is told separately by the
        // packet below.
        this.lockedTargetId = target.uuid();

        // 发送数据包到服务端：目标、颜色与扫描范围
        PacketDistributor.sendToServer(
                new TargetSelectPayload(target.uuid(), this.selectedColor, this.scanRange));

        // 消息提示
        Minecraft.getInstance().player.displayClientMessage(
                Component.translatable("gui.pud.target_selector.lock_success",
                        target.name(),
                        COLOR_NAMES[selectedColorIndex].getString(),
                        (int) this.scanRange),
                true);
    }

    private void cancelTarget() {
        // Clears the local lock first so the next render drops the green highlight, lock mark and
        // status line, then sends a payload with zeroed fields.
        this.lockedTargetId = null;

        // 发送清除数据包
        PacketDistributor.sendToServer(
                new TargetSelectPayload(new UUID(0L, 0L), 0, 0.0));

        Minecraft.getInstance().player.displayClientMessage(
                Component.translatable("gui.pud.target_selector.lock_cancel"), true);
    }

    private int maxVisibleEntities() {
        // Uses the same list top as render and mouseClicked, cy - 14, and stops 8 pixels above
        // height - 55. For height 240: 185 - 106 - 8 = 71, 71 / 16 = 4 rows. The result is always
        // kept between 2 and 8.
        int listStartY = centerY() - 14;
        int bottomLimit = this.height - 55;
        int available = bottomLimit - listStartY - 8;
        return Math.max(2, Math.min(8, available / 16));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen, which the per-tick rescan
        // relies on for live distances.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The focused search box takes the keys it edits with, such as left and right.
        if (this.searchBox.isFocused() && this.searchBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        // 方向键调整范围
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { this.scanRange = Math.min(64, this.scanRange + 2); return true; }
        if (keyCode == GLFW.GLFW_KEY_LEFT) { this.scanRange = Math.max(8, this.scanRange - 2); return true; }
        // 上下方向键选择列表
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            // After moving down, the view scrolls just enough to keep the selection on the last
            // visible row; with 4 rows, offset 0 and selection reaching 4, the offset becomes 1.
            this.selectedIndex = Math.min(filteredEntities.size() - 1, this.selectedIndex + 1);
            if (this.selectedIndex >= this.scrollOffset + maxVisibleEntities())
                this.scrollOffset = this.selectedIndex - maxVisibleEntities() + 1;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP) {
            // Moving above the first visible row scrolls the view up so that row becomes the top
            // one.
            this.selectedIndex = Math.max(0, this.selectedIndex - 1);
            if (this.selectedIndex < this.scrollOffset)
                this.scrollOffset = this.selectedIndex;
            return true;
        }
        // Enter 锁定
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { lockTarget(); return true; }
        // Unhandled keys go to Screen, which for example closes the screen on Escape.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
