// Stand-in for Minecraft 1.21.1's BlockState: here each block has one state, which answers for it.
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean replaceable, blocksMotion, fluid, container;
    private final Set<TagKey<Block>> tags;

    public BlockState(Block block, boolean replaceable, boolean blocksMotion, boolean fluid, boolean container,
                      Set<TagKey<Block>> tags) {
        this.block = block;
        this.replaceable = replaceable;
        this.blocksMotion = blocksMotion;
        this.fluid = fluid;
        this.container = container;
        this.tags = tags;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return tags.contains(tag); }

    /**
     * Only Blocks.AIR counts as air in this stub, unlike Minecraft, where cave air and void air
     * also count.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public boolean canBeReplaced() { return replaceable; }

    public boolean blocksMotion() { return blocksMotion; }

    public FluidState getFluidState() { return new FluidState(!fluid); }

    public boolean hasBlockEntity() { return container; }
}
