// Stand-in for Minecraft 1.21.1's NbtUtils: a block state as {Name: "<block id>"}.
package net.minecraft.nbt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.put("Name", StringTag.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()));
        return tag;
    }
}
