// Stand-in for Minecraft 1.21.1's Block: a block type with the traits that the mod asks about.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    /**
     * replaceable: placing a block there replaces it (air, water, grass); blocksMotion: solid to
     * walk into; fluid: has a fluid state; container: keeps an inventory in a block entity.
     */
    Block(String id, boolean replaceable, boolean blocksMotion, boolean fluid, boolean container, Set<TagKey<Block>> tags) {
        defaultState = new BlockState(this, replaceable, blocksMotion, fluid, container, tags);
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
