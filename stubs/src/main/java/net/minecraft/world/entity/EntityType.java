// Stand-in for Minecraft 1.21.1: EntityType, written from what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one, its category and its box size. */
public class EntityType<T extends Entity> {
    /**
     * Vanilla builds PLAYER with a factory that returns null, so create gives null there; this
     * stub throws UnsupportedOperationException instead.
     */
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>of((t, l) -> {
        throw new UnsupportedOperationException("players join the server, they are not spawned");
    }, MobCategory.MISC).sized(0.6f, 1.8f));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    /** A plain monster for /summon and attacks (no AI). */
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", Builder.<LivingEntity>of(LivingEntity::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    /** More plain monsters, named by the mod's entity radiation data. */
    public static final EntityType<LivingEntity> CREEPER = register("creeper", Builder.<LivingEntity>of(LivingEntity::new, MobCategory.MONSTER).sized(0.6f, 1.7f));
    /**
     * Skeleton and wither make a plain LivingEntity here, where vanilla makes its own Skeleton and
     * WitherBoss classes with their AI.
     */
    public static final EntityType<LivingEntity> SKELETON = register("skeleton", Builder.<LivingEntity>of(LivingEntity::new, MobCategory.MONSTER).sized(0.6f, 1.99f));
    public static final EntityType<LivingEntity> WITHER = register("wither", Builder.<LivingEntity>of(LivingEntity::new, MobCategory.MONSTER).sized(0.9f, 3.5f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = "entity." + id.replace(':', '.');
    }

    /** A new entity of this type in the level (not yet added to it). */
    public T create(Level level) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public String getDescriptionId() { return descriptionId; }
    public Component getDescription() { return Component.translatable(descriptionId); }
    @Override public String toString() { return descriptionId; }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", name), builder.build("minecraft:" + name));
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** id is the type's registry name, such as "pu_dragon:beam". */
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, id); }
    }
}
