// Stand-in for Minecraft 1.21.1: ItemEntity, written from what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack: it falls and slides (the ground's friction slows it), and after 10 ticks the first player touching it picks it up. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay = 10;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    /**
     * Vanilla's constructor also gives a small random push (0.2 up, up to 0.1 sideways); here the
     * item starts still.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) { pickupDelay = tag.getInt("PickupDelay"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("PickupDelay", pickupDelay); }

    @Override
    public void tick() {
        if (!isNoGravity() && !onGround()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        super.tick();
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
        if (level().isClientSide() || isRemoved()) return;
        if (item.isEmpty()) { discard(); return; }
        if (pickupDelay > 0) { pickupDelay--; return; }
        // Unlike vanilla, stacks never merge, never despawn by age, and a stack is only picked up
        // whole.
        for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0), p -> p.isAlive() && !p.isSpectator())) {
            if (p.getInventory().add(item)) { discard(); return; }
        }
    }
}
