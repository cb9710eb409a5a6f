// Stand-in for Minecraft 1.21.1's Blocks: those that the mod names and that a flat world, a tree, a
// shore and a chest need, with their traits and tags as in the game.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Block AIR = new Block("air", true, false, false, false, Set.of(BlockTags.REPLACEABLE));
    public static final Block WATER = new Block("water", true, false, true, false, Set.of(BlockTags.REPLACEABLE));
    public static final Block OAK_LOG = new Block("oak_log", false, true, false, false, Set.of(BlockTags.LOGS));
    public static final Block OAK_LEAVES = new Block("oak_leaves", false, true, false, false, Set.of(BlockTags.LEAVES));
    public static final Block BEDROCK = solid("bedrock");
    public static final Block STONE = solid("stone");
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block SAND = solid("sand");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block STONE_BRICKS = solid("stone_bricks");
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block SPRUCE_PLANKS = solid("spruce_planks");
    public static final Block OAK_FENCE = solid("oak_fence");
    public static final Block GLASS_PANE = solid("glass_pane");
    public static final Block CHEST = new Block("chest", false, true, false, true, Set.of());

    private static Block solid(String id) {
        return new Block(id, false, true, false, false, Set.of());
    }
}
