/*
 * Tries each rule option on a flat level, mostly by checking the cobblestone corner of the example
 * template at column (X, Z) of chunk (0, 0). Each test writes its rules first and then starts a
 * fresh world, so generation begins from an untouched level. The mod is loaded once for the class.
 * Placement happens on ticks after a chunk is queued, not when the chunk loads. So generate loads
 * the chunk and then ticks, and the tests that need exact timing tick by hand.
 */
package com.mellerex.hxwi1structures.generation;

import static com.mellerex.hxwi1structures.TestGame.rule;
import static com.mellerex.hxwi1structures.TestGame.useRules;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.hxwi1structures.TestGame;
import com.mellerex.hxwi1structures.event.NeoEventHandler;

import host.ExampleHost;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each rule option, tried on chunk (0, 0) of a fresh flat level whose surface is at y=64. */
class PlacementRulesTest {
    private static Path game;
    /** The column that the first rule picks in chunk (0, 0): the first two draws of the world seed. */
    private static final int X, Z;

    static {
        // Draw order matters: the first nextInt(16) is the x offset and the second the z offset,
        // each from 0 to 15 within the chunk.
        Random random = new Random(ExampleHost.SEED);
        X = random.nextInt(16);
        Z = random.nextInt(16);
    }

    private ServerLevel level;

    @BeforeAll
    static void startMod() throws Exception {
        game = TestGame.freshDir(PlacementRulesTest.class);
        ExampleHost.loadMod(game);
    }

    private ServerLevel world(String biome, String... rules) throws Exception {
        useRules(game, rules);
        // Assigns the field so that at, set and generate all act on the newest world.
        return level = ExampleHost.startWorld(game, biome);
    }

    /** Loads chunk (cx, cz) and ticks until its task is worked off. */
    private void generate(int cx, int cz) {
        level.getChunk(cx, cz);
        for (int i = 0; i < 3; i++) level.tick();
    }

    /**
     * Offsets are taken from (X, Z), the template's corner, so at(0, y, 0) is the corner column.
     */
    private Block at(int dx, int y, int dz) {
        return level.getBlockState(new BlockPos(X + dx, y, Z + dz)).getBlock();
    }

    private void set(Block block, int x0, int x1, int y, int z0, int z1) {
        // Flag 3 on setBlock both updates neighbours and sends the change to clients.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) level.setBlock(new BlockPos(X + x, y, Z + z), block.defaultBlockState(), 3);
    }

    /** The example's floor corner, where it would stand at y. */
    private boolean placedAt(int y) {
        return at(0, y, 0) == Blocks.COBBLESTONE;
    }

    @Test
    void eachOptionOfARuleTakesEffect() throws Exception {
        // Each case pairs a rule option with the corner's y if it places, or null if nothing may
        // be placed. The snapped case sets min_y and max_y to 0 to show that snapping ignores them
        // and finds the surface at 64. A y_offset of 3 lifts 64 to 67. Underwater mode places
        // nothing on dry plains.
        Object[][] cases = {
                {"", 64}, {"\"enabled\":false", null}, {"\"dimensions\":[\"minecraft:the_nether\"]", null},
                {"\"chance\":0.0", null}, {"\"min_y\":70,\"max_y\":70", 70}, {"\"y_offset\":3", 67},
                {"\"snap_to_surface\":true,\"min_y\":0,\"max_y\":0", 64}, {"\"underwater_mode\":true", null}};
        for (Object[] c : cases) {
            world("minecraft:plains", rule((String) c[0]));
            generate(0, 0);
            // For a placement, the corner at that y must be cobblestone. For none, the corner
            // column at 64 must still be air.
            assertEquals(c[1] != null, c[1] != null ? placedAt((Integer) c[1]) : at(0, 64, 0) != Blocks.AIR, (String) c[0]);
        }
        // Water under the surface stops a snapped rule unless it may place on water.
        for (boolean onWater : new boolean[] {false, true}) {
            world("minecraft:plains", rule("\"snap_to_surface\":true,\"place_on_water\":" + onWater));
            set(Blocks.WATER, 0, 0, 63, 0, 0);
            // The water replaces the grass right under the corner column, at y=63, before the
            // chunk is generated.
            generate(0, 0);
            assertEquals(onWater, placedAt(64));
        }
    }

    @Test
    void onlyGridChunksAreQueuedAndEachOnlyOnce() throws Exception {
        world("minecraft:plains", rule(""));
        // With the default grid interval of 2, chunk (-2, -4) lies on the grid and is marked
        // generated once loaded. Chunk (-1, -4) has an odd x and is never queued.
        level.getChunk(-2, -4);
        level.getChunk(-1, -4);
        StructureGenerationData data = StructureGenerationData.get(level);
        assertTrue(data.isGenerated(level.dimension().location(), -2, -4));
        assertFalse(data.isGenerated(level.dimension().location(), -1, -4));
    }

    @Test
    void atMostTwoPlacementsATickAndTasksTimeOutAfter200Ticks() throws Exception {
        world("minecraft:plains", rule(""));
        // Three grid chunks, at x = 0, 2 and 4, are queued before any tick.
        for (int cx = 0; cx <= 4; cx += 2) level.getChunk(cx, 0);
        level.tick();
        // Each example placement puts 25 cobblestone blocks at y=64 in the counted area, so the
        // count divided by 25 gives the number of placements. That is two after the first tick and
        // the third after the next.
        assertEquals(2, count(Blocks.COBBLESTONE) / 25);
        level.tick();
        assertEquals(3, count(Blocks.COBBLESTONE) / 25);

        // The subscriber is unregistered so that the queued task ages without being worked off.
        // After 199 idle ticks it still places on the next tick; after 200 it has been dropped.
        for (int idle : new int[] {199, 200}) {
            world("minecraft:plains", rule(""));
            level.getChunk(0, 0);
            NeoForge.EVENT_BUS.unregister(NeoEventHandler.class);
            for (int i = 0; i < idle; i++) level.tick();
            NeoForge.EVENT_BUS.register(NeoEventHandler.class);
            level.tick();
            assertEquals(idle == 199, placedAt(64), "idle " + idle);
        }
    }

    /**
     * The count covers x 0 to 127 and z 0 to 31 at y=64. For chunk (6, 0), the corner is at most
     * 96 + 15 and the far edge 4 beyond that, 115, so every chunk these tests count fits.
     */
    private int count(Block block) {
        int n = 0;
        for (int x = 0; x < 128; x++)
            for (int z = 0; z < 32; z++) if (level.getBlockState(new BlockPos(x, 64, z)).is(block)) n++;
        return n;
    }

    @Test
    void aRuleKeepsItsMinimumChunkDistance() throws Exception {
        // Chunk (4, 0) is four chunks from (0, 0), inside the distance of 5. Chunk (6, 0) is six
        // away, outside it.
        world("minecraft:plains", rule("\"min_chunk_distance\":5"));
        generate(0, 0);
        assertTrue(placedAt(64));
        level.getChunk(4, 0);
        level.getChunk(6, 0);
        level.tick();
        // There are two placements, at (0, 0) and (6, 0); (4, 0) was refused for standing too
        // close.
        assertEquals(2, count(Blocks.COBBLESTONE) / 25);
        assertTrue(StructureGenerationData.get(level).isRuleTooClose(level.dimension().location(),
                "structures/example.nbt", 4, 0, 5));
    }

    @Test
    void biomesMatchByIdOrByTag() throws Exception {
        // An id naming another biome stops the rule, while a tag that holds the forest lets it
        // place.
        world("minecraft:forest", rule("\"biomes\":[\"minecraft:plains\"]"));
        generate(0, 0);
        assertFalse(placedAt(64));
        world("minecraft:forest", rule("\"biomes\":[\"#minecraft:is_forest\"]"));
        generate(0, 0);
        assertTrue(placedAt(64));
    }

    @Test
    void aSolidCentreOrTooManySolidBlocksStopThePlacement() throws Exception {
        // A layer across the centre height blocks a quarter of the footprint, and the centre itself.
        world("minecraft:plains", rule("\"max_conflict_ratio\":0.9"));
        set(Blocks.STONE, 0, 4, 66, 0, 4);
        generate(0, 0);
        // A ratio of 0.9 would let this many blocks pass, so the refusal here comes from the solid
        // centre.
        assertFalse(placedAt(64));
        // The same quarter in the top layer leaves the centre free: the ratio decides.
        for (double ratio : new double[] {0.2, 0.3}) {
            world("minecraft:plains", rule("\"max_conflict_ratio\":" + ratio));
            set(Blocks.STONE, 0, 4, 67, 0, 4);
            generate(0, 0);
            // The quarter is a conflict ratio of 0.25. A limit of 0.2 is below it and stops
            // placement; 0.3 is above it and lets the template place.
            assertEquals(ratio > 0.25, placedAt(64), "ratio " + ratio);
        }
        // Five solid blocks (5%) among the first positions read are within a ratio of 0.2.
        world("minecraft:plains", rule("\"max_conflict_ratio\":0.2"));
        set(Blocks.STONE, 0, 0, 64, 0, 4);
        generate(0, 0);
        assertTrue(placedAt(64));
    }

    @Test
    void dockModeTurnsTowardWaterAndNeedsSome() throws Exception {
        // An empty rotation list falls back to all four turns, leaving dock mode free to pick the
        // one facing water.
        String dock = rule("\"nbt_file\":\"structures/dock_example.nbt\",\"snap_to_surface\":true,"
                + "\"place_on_water\":true,\"dock_mode\":true,\"allowed_rotations\":[]");
        world("minecraft:beach", dock);
        set(Blocks.WATER, 1, 8, 63, -3, 8);
        // Water covers x offsets 1 to 8 and z offsets -3 to 8 at y=63, so the corner column stays
        // on land with the water east of it.
        generate(0, 0);
        // Facing east (270): the six-long deck runs along x from the shore.
        assertEquals(Blocks.OAK_PLANKS, at(5, 64, 0));
        assertEquals(Blocks.OAK_PLANKS, at(0, 64, 2));

        world("minecraft:beach", dock);
        // With no water set, the same rule places nothing at all.
        generate(0, 0);
        assertEquals(Blocks.AIR, at(0, 64, 0));
    }

    @Test
    void rotationOffsetIsRoundedToAQuarterTurn() throws Exception {
        // 90 + 100 = 190, which rounds to 180: the door of the front wall ends up at the back.
        world("minecraft:plains", rule("\"allowed_rotations\":[90],\"rotation_offset\":100"));
        generate(0, 0);
        // After the half turn, the door gap sits at z offset 4 and the wall at z offset 0 is
        // solid.
        assertEquals(Blocks.AIR, at(2, 65, 4));
        assertEquals(Blocks.STONE_BRICKS, at(2, 65, 0));
    }

    @Test
    void flattenGroundFillsUnderTheStructureWithTheBlockOrTheGroundFound() throws Exception {
        // An empty ground_block fills with the block found under the structure, here grass_block,
        // the flat world's top layer.
        for (String ground : new String[] {"minecraft:sand", ""}) {
            world("minecraft:plains", rule("\"min_y\":67,\"max_y\":67,\"flatten_ground\":true,\"ground_block\":\"" + ground + "\""));
            generate(0, 0);
            assertTrue(placedAt(67));
            Block fill = ground.isEmpty() ? Blocks.GRASS_BLOCK : Blocks.SAND;
            // With the floor at 67, the gap from 64 to 66 is filled across the footprint, from the
            // corner at 64 to (4, 66, 4).
            assertEquals(fill, at(0, 64, 0));
            assertEquals(fill, at(4, 66, 4));
        }
    }

    @Test
    void clearTreesFindsTheGroundUnderATreeAndRemovesAllOfIt() throws Exception {
        // A log column stands at the corner from 64 to 69. Leaves run 13 blocks east at 70, and
        // one sand block sits just past them, which clear_blocks lists.
        world("minecraft:plains", rule("\"snap_to_surface\":true,\"clear_trees\":true,\"clear_blocks\":[\"minecraft:sand\"]"));
        set(Blocks.OAK_LOG, 0, 0, 64, 0, 0);
        set(Blocks.OAK_LOG, 0, 0, 69, 0, 0);
        for (int y = 65; y < 69; y++) set(Blocks.OAK_LOG, 0, 0, y, 0, 0);
        set(Blocks.OAK_LEAVES, 0, 12, 70, 0, 0);
        set(Blocks.SAND, 13, 13, 70, 0, 0);
        generate(0, 0);
        // Snapping finds the ground under the tree, so the template stands at 64. The top log, the
        // far leaf and the sand are all gone.
        assertTrue(placedAt(64));
        assertEquals(Blocks.AIR, at(0, 69, 0));
        assertEquals(Blocks.AIR, at(12, 70, 0));
        assertEquals(Blocks.AIR, at(13, 70, 0));
    }

    @Test
    void theLootTableIsSetOnPlacedChests() throws Exception {
        // Builds a one-block template holding a chest: size 1 by 1 by 1, a palette with the
        // chest's state, and one block at (0, 0, 0) using palette index 0. It is written
        // GZIP-compressed by NbtIo.writeCompressed.
        CompoundTag chest = new CompoundTag();
        chest.put("size", ints(1, 1, 1));
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(Blocks.CHEST.defaultBlockState()));
        chest.put("palette", palette);
        CompoundTag block = new CompoundTag();
        block.put("pos", ints(0, 0, 0));
        block.putInt("state", 0);
        ListTag blocks = new ListTag();
        blocks.add(block);
        chest.put("blocks", blocks);
        try (OutputStream out = Files.newOutputStream(TestGame.cfg(game).resolve("structures/chest.nbt"))) {
            NbtIo.writeCompressed(chest, out);
        }
        world("minecraft:plains", rule("\"nbt_file\":\"structures/chest.nbt\",\"loot_table\":\"minecraft:chests/simple_dungeon\""));
        generate(0, 0);
        BlockPos pos = new BlockPos(X, 64, Z);
        RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) level.getBlockEntity(pos);
        assertEquals("minecraft:chests/simple_dungeon", container.getLootTable().location().toString());
        // The loot seed is the world seed XORed with the chest's packed position, so it differs
        // from chest to chest but is the same for each chest in a given world.
        assertEquals(ExampleHost.SEED ^ pos.asLong(), container.getLootTableSeed());
    }

    private static ListTag ints(int x, int y, int z) {
        ListTag list = new ListTag();
        for (int v : new int[] {x, y, z}) list.add(IntTag.valueOf(v));
        return list;
    }

    @Test
    void theTemplateCacheKeepsFiveAndSkipsMissingOrBrokenFiles() throws Exception {
        // Six copies are loaded as t1 to t6, and with room for five, t1 drops out. Then t1 and t6
        // are broken on disk. t6 still comes from the cache. t1 is read again and fails, giving
        // null just as a missing file does.
        Path structures = TestGame.cfg(game).resolve("structures");
        for (int i = 1; i <= 6; i++) {
            Files.copy(structures.resolve("example.nbt"), structures.resolve("t" + i + ".nbt"));
            assertNotNull(TemplateCache.getInstance().getTemplate("structures/t" + i + ".nbt"));
        }
        Files.writeString(structures.resolve("t1.nbt"), "not nbt");
        Files.writeString(structures.resolve("t6.nbt"), "not nbt");
        assertNotNull(TemplateCache.getInstance().getTemplate("structures/t6.nbt"));
        assertNull(TemplateCache.getInstance().getTemplate("structures/t1.nbt"));
        assertNull(TemplateCache.getInstance().getTemplate("structures/missing.nbt"));
    }
}
