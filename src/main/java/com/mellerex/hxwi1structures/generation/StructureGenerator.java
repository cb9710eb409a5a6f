/*
 * Places configured NBT structure templates into the world at chunks whose coordinates fall on a
 * configurable grid, spreading the work across server ticks. onChunkLoad filters each newly loaded
 * chunk, marks it in the per-level StructureGenerationData and adds a task to the static PENDING
 * queue for its dimension; onLevelTick later drains that queue. For each task, processOneChunk
 * tries the configured rules in order with a seeded Random, and tryPlaceRule runs the rule's
 * filters, chooses a position and rotation, prepares the terrain, checks for conflicts, places the
 * template and fills its loot. After a successful placement, the structure's footprint and the
 * rule's chunk are recorded in StructureGenerationData.
 */
package com.mellerex.hxwi1structures.generation;

import com.mellerex.hxwi1structures.PlatformPaths;
import com.mellerex.hxwi1structures.config.ModSettings;
import com.mellerex.hxwi1structures.config.StructureConfig;
import com.mellerex.hxwi1structures.config.StructureRule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * Main structure generation engine.
 */
public class StructureGenerator {

    /**
     * Only tasks that actually placed a structure count toward this limit, so one tick may poll
     * and discard many more tasks than this.
     */
    private static final int MAX_PER_TICK = 2;
    private static final long TASK_TIMEOUT_TICKS = 200; // 10 seconds
    /**
     * Keyed by dimension id and shared by every level. onChunkLoad adds tasks and onLevelTick
     * removes them, and the concurrent map and queues let both run without extra locking.
     */
    private static final ConcurrentMap<ResourceLocation, Queue<PendingTask>> PENDING = new ConcurrentHashMap<>();

    /**
     * enqueueTick is the level's game time when the task was queued and is compared against
     * TASK_TIMEOUT_TICKS when the task is polled.
     */
    private record PendingTask(ResourceLocation dimension, int chunkX, int chunkZ, long enqueueTick) {}

    /**
     * Called when a new chunk is loaded in the ServerLevel.
     * If the chunk is on a grid-aligned position, enqueues it for structure generation.
     */
    public static void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
        if (StructureConfig.isDisabled()) return;
        ChunkPos pos = chunk.getPos();

        int gridInterval = ModSettings.getGridInterval();
        // floorMod keeps negative coordinates on the same grid. With an interval of 4, chunk x =
        // -8 gives 0 and passes, while chunk x = -7 gives 1 and is skipped.
        if (Math.floorMod(pos.x, gridInterval) != 0 || Math.floorMod(pos.z, gridInterval) != 0) {
            return;
        }

        ResourceLocation dimension = level.dimension().location();
        StructureGenerationData genData = StructureGenerationData.get(level);

        if (genData.isGenerated(dimension, pos.toLong())) {
            return;
        }
        // The chunk is marked before it is queued, so a reload of the same chunk is rejected by
        // the check above, whether or not the queued task ends up placing anything.
        genData.markGenerated(dimension, pos.toLong());

        // computeIfAbsent creates the dimension's queue the first time a grid chunk in that
        // dimension loads.
        final Queue<PendingTask> queue = PENDING.computeIfAbsent(dimension,
                k -> new ConcurrentLinkedQueue<>());
        queue.add(new PendingTask(dimension, pos.x, pos.z, level.getGameTime()));
    }

    /**
     * Called each tick on the ServerLevel. Processes up to MAX_PER_TICK pending tasks.
     */
    public static void onLevelTick(ServerLevel level) {
        ResourceLocation dimension = level.dimension().location();
        Queue<PendingTask> queue = PENDING.get(dimension);
        // Returning here, before StructureGenerationData.get is called, keeps the tick cheap while
        // nothing is waiting.
        if (queue == null || queue.isEmpty()) return;

        StructureGenerationData genData = StructureGenerationData.get(level);
        long currentTick = level.getGameTime();
        int processed = 0;

        while (processed < MAX_PER_TICK) {
            PendingTask task = queue.poll();
            if (task == null) break;

            // Task timeout
            if (currentTick - task.enqueueTick > TASK_TIMEOUT_TICKS) {
                // A task queued at tick 1000 is still processed at tick 1200 (a difference of 200)
                // but is dropped at tick 1201. Dropped tasks are not re-queued.
                continue;
            }

            // Chunk unloaded check
            if (!level.isLoaded(new BlockPos(task.chunkX << 4, 0, task.chunkZ << 4))) {
                continue;
            }

            // Tasks where no rule placed anything do not count toward MAX_PER_TICK, so the loop
            // moves straight on to the next task.
            if (processOneChunk(level, genData, task)) {
                processed++;
            }
        }
    }

    /**
     * Returns true as soon as one rule places a structure, so later rules never run for that
     * chunk. Because rules are tried in list order, rules earlier in the configuration take
     * priority.
     */
    private static boolean processOneChunk(ServerLevel level, StructureGenerationData genData,
                                            PendingTask task) {
        // Try each structure rule in order
        List<StructureRule> rules = StructureConfig.getRules();
        for (int ruleIdx = 0; ruleIdx < rules.size(); ruleIdx++) {
            StructureRule rule = rules.get(ruleIdx);

            // Create per-rule deterministic RNG
            long ruleSeed = level.getSeed()
                    ^ ((long) task.chunkX * 341873128712L)
                    ^ ((long) task.chunkZ * 132897987541L)
                    ^ ((long) ruleIdx * 0x9E3779B97F4A7C15L);
            // The seed depends only on the world seed, the chunk coordinates and the rule's index,
            // so the same chunk gives the same random choices whatever order chunks load in.
            // Reordering the rules changes the seed each rule receives.
            Random rng = new Random(ruleSeed);

            if (tryPlaceRule(level, genData, task.chunkX, task.chunkZ, task.dimension, rule, rng)) {
                return true; // Only one rule per chunk
            }
        }
        return false;
    }

    /**
     * Runs the rule's checks from cheapest to most costly and returns false on the first one that
     * fails. Flattening and tree clearing change the world before the conflict check and before
     * placement. Returns true only after placeInWorld, loot assignment and the recording in
     * genData have all completed.
     */
    private static boolean tryPlaceRule(ServerLevel level, StructureGenerationData genData,
                                         int chunkX, int chunkZ, ResourceLocation dimension,
                                         StructureRule rule, Random rng) {
        // Basic rule checks
        if (!rule.enabled) return false;
        // An empty dimensions set means the rule applies in every dimension. Otherwise the full id
        // string of the dimension must be in the set.
        if (!rule.dimensions.isEmpty() && !rule.dimensions.contains(dimension.toString())) return false;

        // Spacing check (server-side authoritative)
        if (rule.minChunkDistance > 0 && genData.isRuleTooClose(
                dimension, rule.nbtFile, chunkX, chunkZ, rule.minChunkDistance)) {
            return false;
        }

        // Find placement position
        int localX = rng.nextInt(16);
        int localZ = rng.nextInt(16);
        int worldX = (chunkX << 4) + localX;
        int worldZ = (chunkZ << 4) + localZ;

        // Biome check
        BlockPos biomeCheckPos = new BlockPos(worldX, level.getMinBuildHeight() + 1, worldZ);
        // Biomes are sampled one block above the bottom of the world, not at the height where the
        // structure is placed. A biome with no registry key skips the biome filter entirely.
        Holder<Biome> biomeHolder = level.getBiome(biomeCheckPos);
        ResourceLocation biomeKey = level.registryAccess().registryOrThrow(Registries.BIOME).getKey(biomeHolder.value());
        if (biomeKey != null && !rule.biomes.isEmpty()) {
            if (!matchesBiome(rule.biomes, biomeHolder, biomeKey)) {
                return false;
            }
        }

        // Chance check
        if (rng.nextDouble() > rule.chance) return false;

        // Resolve clear-blocks once and share them with the surface scan, tree clearing and conflict check.
        Set<Block> extraClear = resolveClearBlocks(rule.clearBlocks);

        // Find Y position: surface detection or random within range
        int y;
        if (rule.snapToSurface) {
            // The heightmap gives the first free position above the highest motion-blocking
            // non-leaf block, so surfaceY is where the template's bottom layer will sit.
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ);
            if (surfaceY < level.getMinBuildHeight() || surfaceY > level.getMaxBuildHeight()) return false;

            // If clearTrees is on, scan downward from MOTION_BLOCKING_NO_LEAVES Y to find
            // the true ground, skipping tree blocks (logs/leaves). This ensures build works
            // correctly under trees in forests.
            if (rule.clearTrees) {
                BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();
                for (int scanY = surfaceY; scanY >= level.getMinBuildHeight(); scanY--) {
                    scanPos.set(worldX, scanY, worldZ);
                    BlockState s = level.getBlockState(scanPos);
                    if (!rule.placeOnWater && s.is(Blocks.WATER)) {
                        break; // hit water, stop scanning
                    }
                    // Skip air, tree blocks and replaceable blocks, continue looking for ground
                    if (s.isAir() || s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                            || s.is(BlockTags.FLOWERS) || s.is(BlockTags.REPLACEABLE)
                            || extraClear.contains(s.getBlock())
                            || s.canBeReplaced()) {
                        continue;
                    }
                    // Found solid ground
                    surfaceY = scanY + 1; // place on top of this solid block
                    // If the scan stops on water, or reaches the bottom without finding ground,
                    // surfaceY keeps the heightmap value.
                    break;
                }
            }

            // If not allowed on water, check the block below surface position
            if (!rule.placeOnWater) {
                // Looks at the block the structure would rest on. A water block there rejects the
                // rule.
                BlockState belowSurface = level.getBlockState(new BlockPos(worldX, surfaceY - 1, worldZ));
                if (belowSurface.is(Blocks.WATER)) return false;
            }
            y = surfaceY;
        } else {
            // Range mode intersects the rule's minY..maxY with the level's build limits. For
            // example, minY 40 and maxY 60 give range 21 and y values from 40 to 60 inclusive.
            int clampedMinY = Math.max(rule.minY, level.getMinBuildHeight());
            int clampedMaxY = Math.min(rule.maxY, level.getMaxBuildHeight());
            if (clampedMinY > clampedMaxY) return false;
            int range = clampedMaxY - clampedMinY + 1;
            y = clampedMinY + rng.nextInt(range);
        }

        // Apply per-rule Y offset
        y += rule.yOffset;

        // Re-clamp after offset
        if (y < level.getMinBuildHeight() || y > level.getMaxBuildHeight()) return false;

        // Underwater mode: require water in the column up to 8 blocks above the placement position
        if (rule.underwaterMode) {
            boolean hasWater = false;
            // Checks nine positions, from y to y+8, but stops before the level's max build height.
            // Finding one water block is enough.
            for (int scanY = y; scanY <= y + 8 && scanY < level.getMaxBuildHeight(); scanY++) {
                BlockState s = level.getBlockState(new BlockPos(worldX, scanY, worldZ));
                if (s.is(Blocks.WATER)) {
                    hasWater = true;
                    break;
                }
            }
            if (!hasWater) return false;
        }

        // Determine rotation
        int rotDegrees;
        // In dock mode the rotation comes from the nearby terrain, and allowedRotations is
        // ignored.
        if (rule.dockMode) {
            // Dock mode: auto-rotate for water placement
            int dockRotation = findDockRotation(level, worldX, y, worldZ);
            if (dockRotation < 0) return false; // no water face in any direction
            rotDegrees = dockRotation;
        } else {
            List<Integer> rotations = new ArrayList<>(rule.allowedRotations);
            rotDegrees = rotations.get(rng.nextInt(rotations.size()));
        }

        // Apply per-rule rotation offset, snapped to a multiple of 90 degrees
        if (rule.rotationOffset != 0) {
            // The sum is wrapped into 0..359 and then rounded to the nearest quarter turn. For
            // example, 270 plus an offset of 45 gives 315, which rounds to 360 and wraps to 0; 90
            // plus 100 gives 190, which rounds to 180.
            rotDegrees = ((rotDegrees + rule.rotationOffset) % 360 + 360) % 360;
            rotDegrees = Math.round(rotDegrees / 90f) * 90;
            if (rotDegrees >= 360) rotDegrees -= 360;
        }
        Rotation rotation = angleToRotation(rotDegrees);

        // Load template
        StructureTemplate template = TemplateCache.getInstance().getTemplate(rule.nbtFile);
        // A missing template stops only this rule, so processOneChunk goes on to the next rule for
        // the same chunk.
        if (template == null) {
            PlatformPaths.LOGGER.warn("Failed to load NBT template '{}', skipping rule.", rule.nbtFile);
            return false;
        }

        // The template's minimum corner goes at the random column and chosen Y, and the footprint
        // extends toward +X and +Z from there.
        BlockPos placePos = new BlockPos(worldX, y, worldZ);

        // Flatten ground at natural height if enabled
        if (rule.flattenGround) {
            // Runs before tree clearing, so flattenGround sees the columns with their trees still
            // standing.
            flattenGround(level, template, placePos, rotation, rule.groundBlock);
        }

        // Clear trees first if enabled (before conflict check, so we can place in forest)
        if (rule.clearTrees) {
            // Runs before the conflict check so that cleared positions read as air. The conflict
            // check also ignores tree blocks when clearTrees is on.
            clearConnectedTrees(level, template, placePos, rotation, extraClear);
        }

        // Conflict check: skip placement if too many blocks are in the way.
        if (rule.maxConflictRatio < 1.0
                && hasConflict(level, template, placePos, rotation, rule.maxConflictRatio, rule.clearTrees, extraClear)) {
            // This point is reached only when maxConflictRatio is below 1.0. A ratio of 1.0 or
            // more skips the conflict check, because the blocked fraction can never be above 1.
            ModSettings.debug("Conflict ratio exceeded for rule (nbt: {}) at ({}, {}, {}), skipping.",
                    rule.nbtFile, worldX, y, worldZ);
            return false;
        }

        // Force loading of all chunks covered by the template footprint
        ensureChunksLoaded(level, template, placePos, rotation);

        // Place structure
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation);
        try {
            // The random source is seeded from the world seed and the placement position, so the
            // template's own randomness repeats for the same world and position.
            template.placeInWorld(level, placePos, placePos, settings,
                    new XoroshiroRandomSource(level.getSeed() + placePos.asLong()), 6);

            // Apply loot tables before recording the placement; if this throws,
            // the bounding box and rule chunk are not recorded.
            if (rule.lootTable != null && !rule.lootTable.isEmpty()) {
                // Expects the form namespace:path; an id with no colon takes the minecraft namespace.
                // The id is split at its first colon only, so any later colons stay in the path.
                String[] parts = rule.lootTable.split(":", 2);
                ResourceLocation lootTableId = parts.length < 2 ? ResourceLocation.withDefaultNamespace(parts[0])
                        : ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
                ResourceKey<LootTable> lootKey = ResourceKey.create(Registries.LOOT_TABLE, lootTableId);
                // Walks every position in the rotated footprint from placePos toward positive X, Y
                // and Z. Every randomizable container found there gets the rule's loot table,
                // including containers that were already standing in that area.
                Vec3i templateSize = template.getSize(rotation);
                BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
                for (int lx = 0; lx < templateSize.getX(); lx++) {
                    for (int ly = 0; ly < templateSize.getY(); ly++) {
                        for (int lz = 0; lz < templateSize.getZ(); lz++) {
                            mp.set(placePos.getX() + lx, placePos.getY() + ly, placePos.getZ() + lz);
                            BlockEntity be = level.getBlockEntity(mp);
                            if (be instanceof RandomizableContainerBlockEntity container) {
                                // Each container's loot seed mixes the world seed with that
                                // container's position, so different chests in one structure roll
                                // different loot.
                                container.setLootTable(lootKey, level.getSeed() ^ mp.asLong());
                            }
                        }
                    }
                }
            }

            // Only reached if placeInWorld and loot table both succeeded
            Vec3i size = template.getSize(rotation);
            // Only the horizontal extent is recorded, with the max corner exclusive. For example,
            // placement at x=100 with a size of 12 gives 100 to 112.
            genData.markBoundingBox(dimension,
                    placePos.getX(), placePos.getZ(),
                    placePos.getX() + size.getX(), placePos.getZ() + size.getZ());
            // Rule chunks are stored only for rules with a spacing limit, because isRuleTooClose
            // is consulted only for those rules.
            if (rule.minChunkDistance > 0) {
                genData.addRuleChunk(dimension, rule.nbtFile, chunkX, chunkZ);
            }

            ModSettings.debug("Placed structure '{}' at ({}, {}, {}) dim={} rotation={}",
                    rule.nbtFile, worldX, y, worldZ, dimension, rotDegrees);
            return true;
        } catch (Exception e) {
            // Any exception from placement or loot assignment turns into a false result, so
            // processOneChunk goes on to try the next rule.
            PlatformPaths.LOGGER.warn("Error placing structure '{}': {}", rule.nbtFile, e.getMessage());
            return false;
        }
    }

    /**
     * Finds a rotation angle that faces into a water body for dock placement.
     * Checks 4 horizontal directions (0/90/180/270) from the surface position.
     * Returns the best rotation angle (in degrees) or -1 if no valid direction found.
     */
    private static int findDockRotation(ServerLevel level, int worldX, int surfaceY, int worldZ) {
        // Check 4 facing directions: direction offset + rotation angle
        // Direction: 0/90/180/270 -> (dx, dz), Rotation: 0/90/180/270 deg
        int[][] dirs = {
            { 0,  1 },  // south
            { -1, 0 },  // west
            { 0, -1 },  // north
            { 1,  0 },  // east
        };
        // Entry i of rotations goes with entry i of dirs, so facing south gives 0, west gives 90,
        // north gives 180 and east gives 270.
        int[] rotations = { 0, 90, 180, 270 };

        int bestDir = -1;
        // bestScore starts at 0 and the comparison is strict, so when two directions tie the
        // earlier one in dirs is kept.
        int bestScore = 0;

        // A direction is scored by looking ahead of the position along it and behind it in the
        // opposite direction.
        for (int d = 0; d < 4; d++) {
            int dx = dirs[d][0];
            int dz = dirs[d][1];
            // Behind = opposite direction
            int bx = -dx;
            int bz = -dz;

            // Count water positions 1-5 blocks ahead (at surface level and up to 2 blocks below surface)
            int waterScore = 0;
            int landBehind = 0;

            // Check front: should be water (allowing surface to be slightly deeper)
            for (int dist = 1; dist <= 5; dist++) {
                boolean foundWater = false;
                // Looks at the surface level and up to two blocks below it, so a step down to the
                // water still counts.
                for (int dy = 0; dy >= -2; dy--) {
                    BlockPos checkPos = new BlockPos(worldX + dx * dist, surfaceY + dy, worldZ + dz * dist);
                    BlockState bs = level.getBlockState(checkPos);
                    if (bs.is(Blocks.WATER)) {
                        waterScore++;
                        foundWater = true;
                        break;
                    }
                }
                // A column ahead that is neither water nor solid, such as air over a shore, is
                // passed over without adding to the score. The first solid column ends the forward
                // count.
                if (!foundWater) {
                    // Also allow non-water but not solid ground (could be shallow edge)
                    BlockState surfaceBs = level.getBlockState(new BlockPos(worldX + dx * dist, surfaceY, worldZ + dz * dist));
                    // Called with no tree ignoring and an empty extra set, so logs and leaves
                    // count as solid here.
                    if (!canReplace(surfaceBs, false, Collections.emptySet())) {
                        break; // solid ground, stop
                    }
                }
            }

            // Check behind: should be land
            for (int dist = 1; dist <= 3; dist++) {
                // A column counts as land if any of its three checked heights is a solid non-water
                // block.
                boolean hasLand = false;
                for (int dy = 0; dy >= -2; dy--) {
                    BlockPos checkPos = new BlockPos(worldX + bx * dist, surfaceY + dy, worldZ + bz * dist);
                    BlockState bs = level.getBlockState(checkPos);
                    if (!bs.is(Blocks.WATER) && !canReplace(bs, false, Collections.emptySet())) {
                        hasLand = true;
                        landBehind++;
                        break;
                    }
                }
                // Land must be continuous: the first gap ends the count, so landBehind runs from 0
                // to 3.
                if (!hasLand) break;
            }

            // Water ahead is weighted three times as heavily as land behind. For example, 5 water
            // and 1 land give 16, while 4 water and 3 land give 15.
            int score = waterScore * 3 + landBehind;
            // Need at least 2 water front + 1 land behind to be valid
            if (waterScore >= 2 && landBehind >= 1 && score > bestScore) {
                bestScore = score;
                bestDir = d;
            }
        }

        // -1 makes tryPlaceRule reject the rule. Any other result is a multiple of 90 that can be
        // passed straight to the rotation step.
        if (bestDir < 0) return -1;
        return rotations[bestDir];
    }

    /**
     * Clears tree blocks connected to the structure bounding box using BFS.
     * Replaces logs, leaves and extra clear-blocks with air, expanding outward from detected seeds.
     * Also clears all such blocks within an expanded radius around the template
     * to prevent exposed log ends on the structure exterior.
     */
    private static void clearConnectedTrees(ServerLevel level, StructureTemplate template,
                                              BlockPos placePos, Rotation rotation, Set<Block> extraClear) {
        // Takes the rotated size so the cleared box matches the box the template will occupy. The
        // max coordinates are exclusive.
        Vec3i size = template.getSize(rotation);
        int minX = placePos.getX(), minY = placePos.getY(), minZ = placePos.getZ();
        int maxX = minX + size.getX(), maxY = minY + size.getY(), maxZ = minZ + size.getZ();

        // Phase 1: BFS seeded from tree blocks inside the bounding box
        Deque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Every tree block inside the footprint becomes a seed. The visited set keeps each
        // position from being queued twice.
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    mp.set(x, y, z);
                    if (isTreeBlock(level, mp, extraClear)) {
                        BlockPos immutable = mp.immutable();
                        if (visited.add(immutable)) {
                            queue.add(immutable);
                        }
                    }
                }
            }
        }
        // Each position is set to air when it is polled. Its neighbours are the 26 surrounding
        // positions, and the search has no distance limit, so a tree that touches the footprint is
        // removed along with everything connected to it.
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        mp.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                        if (!isTreeBlock(level, mp, extraClear)) continue;
                        BlockPos n = mp.immutable();
                        if (visited.add(n)) {
                            queue.add(n);
                        }
                    }
                }
            }
        }

        // Phase 2: Broad sweep — clear ALL tree/leaf blocks within the template bounding box
        // expanded by a small margin. This catches remaining blocks that the BFS missed
        // (fragmented leaf clusters near walls/corners etc.)
        int margin = 2;
        // Widens the box by the margin on every side. For example, a box 10 wide is swept across
        // 14 columns, from minX-2 through maxX+1.
        for (int x = minX - margin; x < maxX + margin; x++) {
            for (int y = minY - margin; y < maxY + margin; y++) {
                for (int z = minZ - margin; z < maxZ + margin; z++) {
                    mp.set(x, y, z);
                    if (isTreeBlock(level, mp, extraClear)) {
                        level.setBlock(mp, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }

        // The count covers only blocks reached by the search in phase 1, not blocks removed by the
        // sweep.
        ModSettings.debug("Tree clearing: removed {} connected blocks + sweep", visited.size());
    }

    /**
     * Shared by both clearing phases. Unlike canReplace, flowers and replaceable plants do not
     * count here unless they are listed in the extra set.
     */
    private static boolean isTreeBlock(ServerLevel level, BlockPos.MutableBlockPos pos, Set<Block> extra) {
        BlockState state = level.getBlockState(pos);
        return state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || extra.contains(state.getBlock());
    }

    /**
     * Checks conflict: whether too many blocks at the template footprint will be replaced.
     * Also checks the center of the template for occupancy — prevents placing structure
     * inside/below an existing building.
     */
    private static boolean hasConflict(ServerLevel level, StructureTemplate template,
                                       BlockPos placePos, Rotation rotation, double maxRatio,
                                       boolean ignoreTrees, Set<Block> extraClear) {
        // Uses the rotated size, matching the footprint that tryPlaceRule places and records.
        Vec3i size = template.getSize(rotation);

        // Center check: if the center block is occupied, there's likely something built here
        BlockPos center = placePos.offset(size.getX() / 2, size.getY() / 2, size.getZ() / 2);
        BlockState centerState = level.getBlockState(center);
        // The center position is checked first, so a single solid block there rejects the
        // placement whatever the overall ratio would be.
        if (!canReplace(centerState, ignoreTrees, extraClear)) {
            return true;
        }

        AABB box = new AABB(
                placePos.getX(), placePos.getY(), placePos.getZ(),
                placePos.getX() + size.getX(),
                placePos.getY() + size.getY(),
                placePos.getZ() + size.getZ());

        // blocked is compared with the whole footprint, so the early exit comes once the share of
        // blocked positions in the footprint exceeds maxRatio, whatever order they are read in.
        int volume = size.getX() * size.getY() * size.getZ();
        int total = 0, blocked = 0;
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();

        for (int x = (int) box.minX; x < box.maxX; x++) {
            for (int y = (int) box.minY; y < box.maxY; y++) {
                for (int z = (int) box.minZ; z < box.maxZ; z++) {
                    checkPos.set(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    total++;
                    if (!canReplace(state, ignoreTrees, extraClear)) {
                        blocked++;
                        if ((double) blocked / volume > maxRatio) {
                            return true; // early exit
                        }
                    }
                }
            }
        }

        // When the loops never ran because a dimension is zero, total is 0 and the result is
        // false, so there is no division by zero.
        return total > 0 && (double) blocked / total > maxRatio;
    }

    /**
     * Resolves the clear-blocks list (registered block IDs) into a Set for O(1) scan checks.
     */
    private static Set<Block> resolveClearBlocks(Set<String> clearBlocks) {
        // Returns an empty set when no ids are configured, so callers can always call contains
        // without a null check.
        if (clearBlocks.isEmpty()) return Collections.emptySet();
        Set<Block> resolved = new HashSet<>();
        for (String blockId : clearBlocks) {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(blockId));
            // The air check drops every id that resolves to air, which is also the block
            // registry's default entry.
            if (block != null && block != Blocks.AIR) {
                resolved.add(block);
            }
        }
        return resolved;
    }

    /**
     * A biome matches if any selector matches it. A selector starting with '#' names a biome tag,
     * for example #minecraft:is_forest, and any other selector must equal the biome's full id, for
     * example minecraft:plains.
     */
    private static boolean matchesBiome(Set<String> ruleBiomes, Holder<Biome> biomeHolder,
                                        ResourceLocation biomeKey) {
        String biomeName = biomeKey.toString();
        for (String selector : ruleBiomes) {
            if (selector.startsWith("#")) {
                // Tag selector
                ResourceLocation tagId = ResourceLocation.tryParse(selector.substring(1));
                // A tag id that cannot be parsed is skipped quietly rather than failing the whole
                // rule.
                if (tagId != null && biomeHolder.is(
                        TagKey.create(Registries.BIOME, tagId))) {
                    return true;
                }
            } else {
                // Exact biome name
                if (selector.equals(biomeName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills air and replaceable blocks below the structure footprint, column by column,
     * down to the first solid block. Fluid blocks are skipped without being filled.
     */
    private static void flattenGround(ServerLevel level, StructureTemplate template, BlockPos placePos,
                                       Rotation rotation, String flattenGroundBlock) {
        // "Auto" mode (no block configured): fill each column with the natural ground block found below it
        boolean autoMode = flattenGroundBlock == null || flattenGroundBlock.isEmpty();
        // A configured id that cannot be resolved, or that resolves to air, falls back to dirt, so
        // every column always has a solid block to fill with.
        Block fillBlock = autoMode ? null
                : BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(flattenGroundBlock));
        if (!autoMode && (fillBlock == null || fillBlock == Blocks.AIR)) {
            fillBlock = Blocks.DIRT;
        }
        final Block resolved = fillBlock;

        Vec3i size = template.getSize(rotation);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        for (int x = 0; x < size.getX(); x++) {
            for (int z = 0; z < size.getZ(); z++) {
                int worldX = placePos.getX() + x;
                int worldZ = placePos.getZ() + z;

                // In auto mode, find the natural ground block underneath this column
                Block effectiveFill = resolved;
                // In auto mode the fill block is chosen separately for each column, so a footprint
                // that spans sand and grass fills each column with its own ground block.
                if (autoMode) {
                    effectiveFill = findGroundBlock(level, worldX, placePos.getY() - 1, worldZ);
                    if (effectiveFill == null || effectiveFill == Blocks.AIR) {
                        effectiveFill = Blocks.DIRT;
                    }
                }
                BlockState fillState = effectiveFill.defaultBlockState();

                // Works downward from the layer just under the template and stops at the first
                // solid block. For example, air, then water, then stone gives one filled block,
                // one skipped water block, and a stop at the stone.
                for (int y = placePos.getY() - 1; y >= level.getMinBuildHeight(); y--) {
                    mp.set(worldX, y, worldZ);
                    BlockState state = level.getBlockState(mp);
                    // Fluids such as water are skipped rather than filled, but the scan goes on
                    // beneath them, so air or replaceable blocks under a fluid still get filled.
                    if (state.isAir() || state.is(BlockTags.FLOWERS)
                            || (state.canBeReplaced() && state.getFluidState().isEmpty())) {
                        level.setBlock(mp, fillState, 3);
                    } else if (!state.getFluidState().isEmpty()) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the first solid, non-fluid, non-replaceable block below a given position (the natural ground block).
     */
    private static Block findGroundBlock(ServerLevel level, int worldX, int startY, int worldZ) {
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // Uses the same rule as flattenGround for what counts as ground, so the block returned is
        // the one that column's fill loop will stop on. Returns null when the column has no ground
        // down to the bottom of the world.
        for (int y = startY; y >= level.getMinBuildHeight(); y--) {
            mp.set(worldX, y, worldZ);
            BlockState state = level.getBlockState(mp);
            if (!state.isAir() && state.getFluidState().isEmpty()
                    && !state.is(BlockTags.FLOWERS)
                    && !state.canBeReplaced()) {
                return state.getBlock();
            }
        }
        return null;
    }

    /**
     * A block counts as replaceable if it is air, can be replaced, is a flower or has the
     * replaceable tag. When ignoreTrees is true, logs, leaves and the extra clear-blocks also
     * count.
     */
    private static boolean canReplace(BlockState state, boolean ignoreTrees, Set<Block> extraClear) {
        if (state.isAir() || state.canBeReplaced()) return true;
        if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.REPLACEABLE)) return true;
        if (ignoreTrees && (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || extraClear.contains(state.getBlock()))) return true;
        return false;
    }

    /**
     * Forces chunk loading at all chunks overlapped by the structure template footprint.
     */
    private static void ensureChunksLoaded(ServerLevel level, StructureTemplate template,
                                             BlockPos placePos, Rotation rotation) {
        Vec3i size = template.getSize(rotation);
        int maxX = placePos.getX() + size.getX();
        int maxZ = placePos.getZ() + size.getZ();

        // An arithmetic shift rounds toward negative infinity, so x = -5 falls in chunk -1 and not
        // chunk 0.
        int minCX = placePos.getX() >> 4;
        int minCZ = placePos.getZ() >> 4;
        // Subtracting 1 makes the max exclusive. For example, x = 30 with a size of 20 gives
        // chunks 1 through 3, because (50-1)>>4 = 3.
        int maxCX = (maxX - 1) >> 4;
        int maxCZ = (maxZ - 1) >> 4;

        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                // getChunk with only chunk coordinates loads or generates the chunk to its full
                // status before returning.
                level.getChunk(cx, cz);
            }
        }
    }

    /**
     * Angles other than 90, 180 and 270 map to no rotation. That includes any allowedRotations
     * value that is not a multiple of 90, since such values are only rounded when rotationOffset
     * is nonzero.
     */
    private static Rotation angleToRotation(int degrees) {
        return switch (degrees) {
            case 90 -> Rotation.CLOCKWISE_90;
            case 180 -> Rotation.CLOCKWISE_180;
            // A clockwise turn of 270 degrees is the same as a counterclockwise turn of 90
            // degrees, the name the rotation type uses for that case.
            case 270 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

}
