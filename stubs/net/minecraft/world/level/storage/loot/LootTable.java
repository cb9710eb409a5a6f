// Stand-in for Minecraft 1.21.1's LootTable: only named, through the keys of Registries.LOOT_TABLE.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
