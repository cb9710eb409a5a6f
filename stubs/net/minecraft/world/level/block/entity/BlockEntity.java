// Stand-in for Minecraft 1.21.1's BlockEntity: the extra data of a block at a position.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
