// Stand-in for Minecraft 1.21.1's StructureTemplate: the size, palette and blocks of a template file,
// set into a level turned by a quarter-turn rotation.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

public class StructureTemplate {
    private record BlockInfo(BlockPos pos, BlockState state) {}

    private final List<BlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public void load(Registry<Block> blockLookup, CompoundTag tag) {
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2));
        List<BlockState> palette = new ArrayList<>();
        ListTag paletteTag = tag.getList("palette", Tag.TAG_COMPOUND);
        for (int i = 0; i < paletteTag.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(paletteTag.getCompound(i).getString("Name"));
            // Only each palette entry's Name is read, and its default state is used; Minecraft
            // also applies the entry's Properties.
            palette.add(blockLookup.get(id).defaultBlockState());
        }
        blocks.clear();
        ListTag blocksTag = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag block = blocksTag.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            blocks.add(new BlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    palette.get(block.getInt("state"))));
        }
    }

    /** A quarter turn swaps the x and z extent. */
    public Vec3i getSize(Rotation rotation) {
        boolean quarter = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        return quarter ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    /** Sets every block, air included, turned inside the footprint from pos to pos + getSize(rotation). */
    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                XoroshiroRandomSource random, int flags) {
        int lastX = size.getX() - 1, lastZ = size.getZ() - 1;
        for (BlockInfo info : blocks) {
            int x = info.pos.getX(), z = info.pos.getZ();
            BlockPos at = switch (settings.getRotation()) {
                case CLOCKWISE_90 -> pos.offset(lastZ - z, info.pos.getY(), x);
                case CLOCKWISE_180 -> pos.offset(lastX - x, info.pos.getY(), lastZ - z);
                case COUNTERCLOCKWISE_90 -> pos.offset(z, info.pos.getY(), lastX - x);
                case NONE -> pos.offset(x, info.pos.getY(), z);
            };
            // Each state is set as it was stored, unlike Minecraft, which also rotates the state
            // itself so that a facing block turns with the template.
            level.setBlock(at, info.state, flags);
        }
        return !blocks.isEmpty();
    }
}
