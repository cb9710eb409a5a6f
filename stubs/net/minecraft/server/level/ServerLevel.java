// Stand-in for Minecraft 1.21.1's ServerLevel: blocks kept by position over flat layers of terrain,
// build height -64 to 320, chunks whose first load posts ChunkEvent.Load, a game clock whose tick
// posts LevelTickEvent.Post, and the world's saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private static final int MIN_Y = -64, MAX_Y = 320;

    private final long seed;
    private final List<BlockState> layers;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    private final DimensionDataStorage dataStorage;
    private long gameTime;

    /** layers: the terrain from the bottom of the world up, the same in every column. */
    public ServerLevel(ResourceKey<Level> dimension, ResourceLocation biome, long seed, List<BlockState> layers, Path dataFolder) {
        super(dimension, biome);
        this.seed = seed;
        this.layers = layers;
        this.dataStorage = new DimensionDataStorage(dataFolder, registryAccess());
    }

    public long getSeed() { return seed; }

    public long getGameTime() { return gameTime; }

    public int getMinBuildHeight() { return MIN_Y; }

    public int getMaxBuildHeight() { return MAX_Y; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        int layer = pos.getY() - MIN_Y;
        return layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.AIR.defaultBlockState();
    }

    /** A container block gets a new block entity of its own. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return false;
        BlockPos at = pos.immutable();
        blocks.put(at, state);
        blockEntities.remove(at);
        if (state.hasBlockEntity()) blockEntities.put(at, new RandomizableContainerBlockEntity());
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** One above the highest block that is solid or a fluid, and not leaves. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            BlockState state = getBlockState(pos.set(x, y, z));
            if ((state.blocksMotion() || !state.getFluidState().isEmpty()) && !state.is(BlockTags.LEAVES)) return y + 1;
        }
        return MIN_Y;
    }

    /** Loads the chunk; its first load posts ChunkEvent.Load on the game bus. */
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        long key = new ChunkPos(chunkX, chunkZ).toLong();
        ChunkAccess chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new ChunkAccess(new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        }
        return chunk;
    }

    public boolean isLoaded(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4).toLong());
    }

    /** Advances the game time by one and posts LevelTickEvent.Post. */
    public void tick() {
        gameTime++;
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
