// Stand-in for Minecraft 1.21.1: LootTable, written from what the mod calls (only its registry key is used).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
