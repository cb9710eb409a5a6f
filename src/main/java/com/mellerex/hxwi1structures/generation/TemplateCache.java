/*
 * Loads structure templates from compressed NBT files under the mod's config subfolder and keeps
 * the five most recently used in one shared, access-ordered map. getTemplate checks the map under
 * the instance lock, reads and parses the file with no lock held, then stores the result under the
 * lock again. A missing file, read error or bad data returns null and nothing is cached, so the
 * next call for that path reads the file again.
 */
package com.mellerex.hxwi1structures.generation;

import com.mellerex.hxwi1structures.PlatformPaths;
import com.mellerex.hxwi1structures.config.ModSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * LRU cache for loaded {@link StructureTemplate} instances (max 5 entries).
 *
 * <p>Eliminates per-generation file I/O for repeated template loads. The cache is a
 * {@link LinkedHashMap} in access-order mode; the eldest entry is evicted when the
 * capacity is exceeded.
 */
public class TemplateCache extends LinkedHashMap<String, StructureTemplate> {
    private static final int MAX_CACHE_SIZE = 5;
    private static final TemplateCache INSTANCE = new TemplateCache();
    private static final Path CONFIG_DIR =
        PlatformPaths.getConfigDir().resolve("hxwi1structures");

    private TemplateCache() {
        super(MAX_CACHE_SIZE, 0.75f, true); // access-ordered LRU
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, StructureTemplate> eldest) {
        // Checked by put after each insert: with five entries, a sixth path makes the size 6, so
        // the least recently read entry is dropped.
        return size() > MAX_CACHE_SIZE;
    }

    public static TemplateCache getInstance() {
        return INSTANCE;
    }

    public StructureTemplate getTemplate(String nbtFilePath) {
        synchronized (this) {
            if (containsKey(nbtFilePath)) {
                return get(nbtFilePath);
            }
        }
        // The cache key is resolved against the config subfolder, and the read below runs without
        // holding the lock.
        Path fullPath = CONFIG_DIR.resolve(nbtFilePath);
        StructureTemplate template = new StructureTemplate();

        try {
            if (!Files.exists(fullPath)) {
                PlatformPaths.LOGGER.warn("NBT file not found: {}. Skipping this structure.", fullPath);
                return null;
            }
            try (InputStream in = Files.newInputStream(fullPath)) {
                // unlimitedHeap puts no size limit on the decoded tag data.
                CompoundTag tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
                template.load(BuiltInRegistries.BLOCK.asLookup(), tag);
            }
            synchronized (this) {
                // If two threads both missed on the same key, each loads its own copy and the
                // later put replaces the earlier one.
                put(nbtFilePath, template);
            }
            ModSettings.debug("Loaded NBT template: {}", nbtFilePath);
            return template;
        } catch (IOException e) {
            PlatformPaths.LOGGER.warn("Failed to read NBT file: {}. Error: {}",
                fullPath, e.getMessage());
            return null;
        } catch (RuntimeException e) {
            PlatformPaths.LOGGER.warn("Invalid NBT format in file: {}. Error: {}",
                fullPath, e.getMessage());
            return null;
        }
    }
}
