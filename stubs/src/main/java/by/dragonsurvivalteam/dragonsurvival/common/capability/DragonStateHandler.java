// Stand-in for Dragon Survival: DragonStateHandler, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.common.capability;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.DragonSpecies;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A player's dragon state: its species (none = human) and its growth, a fraction from 0 to 1. */
public class DragonStateHandler {
    private final boolean clientSide;
    private final UUID owner;
    private Holder<DragonSpecies> species;
    private double growth;

    DragonStateHandler(boolean clientSide, UUID owner) {
        this.clientSide = clientSide;
        this.owner = owner;
    }

    /** null for a human. */
    public Holder<DragonSpecies> species() {
        return species;
    }

    public boolean isDragon() {
        return species != null;
    }

    public double getGrowth() {
        return growth;
    }

    /** Makes the player a dragon of this species at this growth (clamped to 0..1); null makes it human. */
    public void setSpecies(ResourceKey<DragonSpecies> species, double growth) {
        setSpecies(species == null ? null : species.location(), growth);
    }

    /** What is saved with the player: the species id (none for a human) and the growth. */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        if (species != null) tag.putString("species", DragonSpecies.REGISTRY.getKey(species.value()).toString());
        tag.putDouble("growth", growth);
        return tag;
    }

    /** Reads back what serializeNBT saved. */
    public void deserializeNBT(CompoundTag tag) {
        setSpecies(tag.contains("species") ? ResourceLocation.parse(tag.getString("species")) : null, tag.getDouble("growth"));
    }

    /** As above by species id; null makes the player human (growth 0). The client copy follows. */
    public void setSpecies(ResourceLocation speciesId, double growth) {
        this.species = speciesId == null ? null : DragonSpecies.holder(speciesId);
        this.growth = speciesId == null ? 0 : Math.max(0, Math.min(1, growth));
        if (!clientSide) {
            DragonStateHandler c = DragonStateProvider.STORE.get(true, owner);
            c.species = this.species;
            c.growth = this.growth;
        }
    }
}
