// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the block registry, air for an unknown id.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("air"));

    static {
        // Blocks register themselves as they are made; reading one makes them all.
        Block air = Blocks.AIR;
    }
}
