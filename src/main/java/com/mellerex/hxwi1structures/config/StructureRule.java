/*
 * Holds one immutable structure-placement rule and builds it from a JSON object. fromJson checks
 * the required keys (biomes, nbt_file, chance, min_y, max_y), validates ranges, fills a default
 * for each optional key, and passes the results to the constructor, which wraps every set in a
 * read-only view. Each snake_case JSON key maps onto the camelCase field of the same words.
 */
package com.mellerex.hxwi1structures.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StructureRule {

    public final Set<String> biomes;
    public final Set<String> dimensions;
    public final String nbtFile;
    public final double chance;
    public final int minY;
    public final int maxY;
    public final boolean snapToSurface;
    public final Set<Integer> allowedRotations;
    public final double maxConflictRatio;
    public final boolean placeOnWater;
    public final boolean dockMode;
    public final int yOffset;
    public final boolean underwaterMode;
    public final boolean clearTrees;
    public final String lootTable;
    public final int rotationOffset;
    public final boolean enabled;
    public final int minChunkDistance;
    public final boolean flattenGround;
    public final String groundBlock;
    public final Set<String> clearBlocks;

    /**
     * Used whenever allowed_rotations is absent, not an array, or an empty array; fromJson copies
     * it into a new HashSet instead of sharing this instance.
     */
    private static final Set<Integer> DEFAULT_ROTATIONS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(0, 90, 180, 270)));
    /**
     * Default for max_conflict_ratio when the key is absent.
     */
    private static final double DEFAULT_CONFLICT_RATIO = 0.2;

    public StructureRule(Set<String> biomes, Set<String> dimensions, String nbtFile, double chance,
                         int minY, int maxY, boolean snapToSurface, Set<Integer> allowedRotations,
                         double maxConflictRatio, boolean placeOnWater, boolean dockMode,
                         int yOffset, boolean underwaterMode, boolean clearTrees,
                         String lootTable, int rotationOffset, boolean enabled,
                         int minChunkDistance, boolean flattenGround, String groundBlock,
                         Set<String> clearBlocks) {
        // The four sets are unmodifiable views, not copies, of the sets passed in; a caller that
        // kept and later changed one would change this rule. fromJson always passes freshly built
        // sets.
        this.biomes = Collections.unmodifiableSet(biomes);
        this.dimensions = Collections.unmodifiableSet(dimensions);
        this.nbtFile = nbtFile;
        this.chance = chance;
        this.minY = minY;
        this.maxY = maxY;
        this.snapToSurface = snapToSurface;
        this.allowedRotations = Collections.unmodifiableSet(allowedRotations);
        this.maxConflictRatio = maxConflictRatio;
        this.placeOnWater = placeOnWater;
        this.dockMode = dockMode;
        this.yOffset = yOffset;
        this.underwaterMode = underwaterMode;
        this.clearTrees = clearTrees;
        this.lootTable = lootTable;
        this.rotationOffset = rotationOffset;
        this.enabled = enabled;
        this.minChunkDistance = minChunkDistance;
        this.flattenGround = flattenGround;
        this.groundBlock = groundBlock;
        this.clearBlocks = Collections.unmodifiableSet(clearBlocks);
    }

    /**
     * Throws IllegalArgumentException for a missing required key, a chance or max_conflict_ratio
     * outside 0.0 to 1.0, or min_y above max_y. Values of the wrong JSON type are not checked
     * first; the Gson getters throw on them instead.
     */
    public static StructureRule fromJson(JsonObject json) throws IllegalArgumentException {
        // biomes must be a JSON array; an empty array is accepted and yields an empty set.
        if (!json.has("biomes") || !json.get("biomes").isJsonArray()) {
            throw new IllegalArgumentException("Missing or invalid 'biomes' array");
        }
        if (!json.has("nbt_file"))
            throw new IllegalArgumentException("Missing 'nbt_file'");
        if (!json.has("chance"))
            throw new IllegalArgumentException("Missing 'chance'");
        if (!json.has("min_y"))
            throw new IllegalArgumentException("Missing 'min_y'");
        if (!json.has("max_y"))
            throw new IllegalArgumentException("Missing 'max_y'");

        // Duplicate names in the array collapse into one entry because the target is a set.
        Set<String> biomes = new HashSet<>();
        JsonArray biomesArr = json.getAsJsonArray("biomes");
        for (JsonElement elem : biomesArr) {
            biomes.add(elem.getAsString());
        }
        String nbtFile = json.get("nbt_file").getAsString();
        double chance = json.get("chance").getAsDouble();
        int minY = json.get("min_y").getAsInt();
        int maxY = json.get("max_y").getAsInt();

        // Both bounds are inclusive: 0.0 and 1.0 pass, 1.5 throws.
        if (chance < 0.0 || chance > 1.0) {
            throw new IllegalArgumentException("'chance' must be between 0.0 and 1.0, got " + chance);
        }
        // Equal bounds pass, e.g. min_y 64 with max_y 64; min_y 70 with max_y 64 throws.
        if (minY > maxY) {
            throw new IllegalArgumentException("'min_y' (" + minY + ") must be <= 'max_y' (" + maxY + ")");
        }

        // An absent key gives false; the optional booleans below follow the same pattern.
        boolean snapToSurface = json.has("snap_to_surface") && json.get("snap_to_surface").getAsBoolean();

        Set<String> dimensions = new HashSet<>();
        // A dimensions key that is not an array is ignored, leaving the set empty.
        if (json.has("dimensions") && json.get("dimensions").isJsonArray()) {
            JsonArray dimArr = json.getAsJsonArray("dimensions");
            for (JsonElement elem : dimArr) {
                dimensions.add(elem.getAsString());
            }
        }

        Set<Integer> rotations;
        if (json.has("allowed_rotations") && json.get("allowed_rotations").isJsonArray()) {
            rotations = new HashSet<>();
            JsonArray rotArr = json.getAsJsonArray("allowed_rotations");
            for (JsonElement elem : rotArr) {
                rotations.add(elem.getAsInt());
            }
            // An empty array falls back to the defaults 0, 90, 180 and 270, the same as an absent
            // key.
            if (rotations.isEmpty()) {
                rotations = new HashSet<>(DEFAULT_ROTATIONS);
            }
        } else {
            rotations = new HashSet<>(DEFAULT_ROTATIONS);
        }

        double maxConflictRatio = DEFAULT_CONFLICT_RATIO;
        if (json.has("max_conflict_ratio")) {
            maxConflictRatio = json.get("max_conflict_ratio").getAsDouble();
            // Checked only when the key is present; the 0.2 default needs no check.
            if (maxConflictRatio < 0.0 || maxConflictRatio > 1.0) {
                throw new IllegalArgumentException("'max_conflict_ratio' must be between 0.0 and 1.0, got " + maxConflictRatio);
            }
        }

        boolean placeOnWater = json.has("place_on_water") && json.get("place_on_water").getAsBoolean();

        boolean dockMode = json.has("dock_mode") && json.get("dock_mode").getAsBoolean();

        int yOffset = json.has("y_offset") ? json.get("y_offset").getAsInt() : 0;

        boolean underwaterMode = json.has("underwater_mode") && json.get("underwater_mode").getAsBoolean();

        boolean clearTrees = json.has("clear_trees") && json.get("clear_trees").getAsBoolean();

        // Stays null when the JSON has no loot_table key.
        String lootTable = json.has("loot_table") ? json.get("loot_table").getAsString() : null;

        int rotationOffset = json.has("rotation_offset") ? json.get("rotation_offset").getAsInt() : 0;

        // Inverted default: an absent key means enabled, a present one uses its value.
        boolean enabled = !json.has("enabled") || json.get("enabled").getAsBoolean();

        // Defaults to 5 when min_chunk_distance is absent; any given int is stored unchecked.
        int minChunkDistance = json.has("min_chunk_distance") ? json.get("min_chunk_distance").getAsInt() : 5;

        boolean flattenGround = json.has("flatten_ground") && json.get("flatten_ground").getAsBoolean();

        // Block id used when ground_block is absent.
        String groundBlock = json.has("ground_block") ? json.get("ground_block").getAsString() : "minecraft:dirt";

        Set<String> clearBlocks = new HashSet<>();
        // As with dimensions, a non-array clear_blocks is ignored and the set stays empty.
        if (json.has("clear_blocks") && json.get("clear_blocks").isJsonArray()) {
            for (var e : json.getAsJsonArray("clear_blocks")) clearBlocks.add(e.getAsString());
        }

        return new StructureRule(
                biomes, dimensions, nbtFile, chance, minY, maxY, snapToSurface,
                rotations, maxConflictRatio, placeOnWater, dockMode, yOffset, underwaterMode, clearTrees, lootTable, rotationOffset, enabled, minChunkDistance,
                flattenGround, groundBlock, clearBlocks
        );
    }
}
