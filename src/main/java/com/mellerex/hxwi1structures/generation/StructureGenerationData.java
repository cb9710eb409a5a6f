/*
 * Persists two sets of string keys through the level's saved data: chunks marked as generated, and
 * chunks recorded per dimension and NBT file name. get loads or creates the instance, the mark and
 * add methods insert keys and flag the data dirty only when a key is new, and save and load write
 * and read both sets as string lists under entries and ruleChunks. Every key starts with the
 * dimension id and ends with the packed ChunkPos long.
 */
package com.mellerex.hxwi1structures.generation;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class StructureGenerationData extends SavedData {

    private static final String DATA_NAME = "hxwi1structures_generated";

    /**
     * The no-arg constructor makes an empty instance when nothing is saved; load rebuilds one from
     * stored NBT.
     */
    private static final Factory<StructureGenerationData> FACTORY = new Factory<>(
            StructureGenerationData::new,
            StructureGenerationData::load
    );

    /**
     * Keys look like "dimension:packedChunk", e.g. minecraft:overworld with chunk (1, 0) gives
     * "minecraft:overworld:1".
     */
    private final Set<String> generated = new HashSet<>();
    /**
     * Keys look like "dimension:nbtFile:packedChunk".
     */
    private final Set<String> ruleChunks = new HashSet<>();

    private StructureGenerationData() {
        super();
    }

    public static StructureGenerationData get(ServerLevel level) {
        // Returns the stored instance, loading it on first use or creating an empty one when
        // nothing exists under DATA_NAME.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Matches the int overload only when chunkPos is the ChunkPos.toLong packing of the same
     * coordinates.
     */
    public boolean isGenerated(ResourceLocation dimension, long chunkPos) {
        return generated.contains(dimToKey(dimension, chunkPos));
    }

    public boolean isGenerated(ResourceLocation dimension, int chunkX, int chunkZ) {
        return generated.contains(dimToKey(dimension, chunkX, chunkZ));
    }

    public void markGenerated(ResourceLocation dimension, long chunkPos) {
        // Set.add returns false for an existing key, so repeated marks do not schedule a needless
        // save.
        if (generated.add(dimToKey(dimension, chunkPos))) {
            setDirty();
        }
    }

    /**
     * Max block coordinates are exclusive: minBlockX 10 with maxBlockX 32 covers chunk columns 0
     * to 1, since (32 - 1) >> 4 is 1. The arithmetic shift floors negatives, so block -1 falls in
     * chunk -1.
     */
    public void markBoundingBox(ResourceLocation dimension, int minBlockX, int minBlockZ, int maxBlockX, int maxBlockZ) {
        int minCX = minBlockX >> 4;
        int minCZ = minBlockZ >> 4;
        int maxCX = (maxBlockX - 1) >> 4;
        int maxCZ = (maxBlockZ - 1) >> 4;
        boolean changed = false;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                if (generated.add(dimToKey(dimension, cx, cz))) {
                    changed = true;
                }
            }
        }
        if (changed) setDirty();
    }

    /**
     * Scans the square of chunks within distance on both axes around (cx, cz); distance 5 checks
     * 120 keys. Zero or a negative distance returns false without scanning.
     */
    public boolean isRuleTooClose(ResourceLocation dimension, String nbtFile, int cx, int cz, int distance) {
        if (distance <= 0) return false;
        String prefix = dimToRulePrefix(dimension, nbtFile);
        for (int dx = -distance; dx <= distance; dx++) {
            for (int dz = -distance; dz <= distance; dz++) {
                // A record in the centre chunk itself does not count as too close.
                if (dx == 0 && dz == 0) continue;
                long packed = new ChunkPos(cx + dx, cz + dz).toLong();
                if (ruleChunks.contains(prefix + ":" + packed)) return true;
            }
        }
        return false;
    }

    public void addRuleChunk(ResourceLocation dimension, String nbtFile, int cx, int cz) {
        long packed = new ChunkPos(cx, cz).toLong();
        if (ruleChunks.add(dimToRulePrefix(dimension, nbtFile) + ":" + packed)) setDirty();
    }

    /**
     * getList returns an empty list for an absent key, so data saved without ruleChunks still
     * loads.
     */
    public static StructureGenerationData load(CompoundTag tag, HolderLookup.Provider registries) {
        StructureGenerationData data = new StructureGenerationData();
        ListTag entries = tag.getList("entries", Tag.TAG_STRING);
        for (int i = 0; i < entries.size(); i++) {
            data.generated.add(entries.getString(i));
        }
        ListTag ruleChunkList = tag.getList("ruleChunks", Tag.TAG_STRING);
        for (int i = 0; i < ruleChunkList.size(); i++) {
            data.ruleChunks.add(ruleChunkList.getString(i));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        for (String e : generated) {
            entries.add(StringTag.valueOf(e));
        }
        tag.put("entries", entries);
        ListTag ruleChunkList = new ListTag();
        for (String e : ruleChunks) ruleChunkList.add(StringTag.valueOf(e));
        tag.put("ruleChunks", ruleChunkList);
        return tag;
    }

    /**
     * Both dimToKey overloads must build the same string for the same chunk, because markGenerated
     * uses the long form and markBoundingBox the int form.
     */
    private static String dimToKey(ResourceLocation dim, long chunkPos) {
        return dim.toString() + ":" + chunkPos;
    }

    private static String dimToKey(ResourceLocation dim, int cx, int cz) {
        return dim.toString() + ":" + new ChunkPos(cx, cz).toLong();
    }

    private static String dimToRulePrefix(ResourceLocation dim, String nbtFile) {
        return dim.toString() + ":" + nbtFile;
    }
}
