// Stand-in for Minecraft 1.21.1: Player, written from what the mod calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: a name (its UUID is derived from it, as offline servers do), an inventory and
 * abilities. Messages it is shown go to standard output through showMessage.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private boolean spectator;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override protected boolean hasAttribute(Holder<Attribute> attribute) { return true; }
    @Override public float getEyeHeight() { return 1.62f; }

    @Override public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    /**
     * Vanilla's Player leaves flying alone here; this stub turns it off when mayfly is false.
     */
    public void onUpdateAbilities() { if (!abilities.mayfly) abilities.flying = false; }
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    /**
     * Vanilla still lets damage tagged as bypassing invulnerability reach an invulnerable player;
     * here abilities.invulnerable blocks all damage.
     */
    @Override public boolean isInvulnerableTo(DamageSource source) { return super.isInvulnerableTo(source) || abilities.invulnerable; }
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(distance, multiplier, source);
    }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // No LivingEquipmentChangeEvent is fired for the main hand, which vanilla reports from its
        // tick.
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else super.setItemSlot(slot, stack);
    }

    /** Chat (actionBar false) or action-bar line shown to this player. */
    public void displayClientMessage(Component message, boolean actionBar) { showMessage(actionBar ? "ACTIONBAR" : "CHAT", message); }
    public void sendSystemMessage(Component message) { showMessage("CHAT", message); }

    /** The one way messages reach the player: "[CHAT] text" / "[ACTIONBAR] text" on standard output. */
    protected void showMessage(String channel, Component message) {
        System.out.println("[" + channel + "] " + message.getString().replaceAll("\u00a7.", ""));
    }
}
