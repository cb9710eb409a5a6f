/*
 * Generates a fresh plains world, checks that example structures were placed near spawn, then
 * restarts the world in the same game directory and generates again. The second pass places
 * nothing, and the saved data still treats the origin as too close to an earlier placement.
 */
package com.mellerex.hxwi1structures.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.hxwi1structures.TestGame;

import host.ExampleHost;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WorldGenerationTest {

    @Test
    void aPlainsWorldGetsExamplesThatItsSavedDataKeepsFromBeingPlacedAgain() throws Exception {
        Path game = TestGame.freshDir(WorldGenerationTest.class);
        ExampleHost.loadMod(game);
        ServerLevel level = ExampleHost.startWorld(game, "minecraft:plains");
        ExampleHost.generate(level);
        assertTrue(floors(level) > 1);
        // Writes the generation data to disk so the restarted level in the same directory starts
        // from it.
        level.getDataStorage().save();

        ServerLevel restarted = ExampleHost.startWorld(game, "minecraft:plains");
        ExampleHost.generate(restarted);
        assertEquals(0, floors(restarted));
        assertTrue(StructureGenerationData.get(restarted).isRuleTooClose(restarted.dimension().location(),
                "structures/example.nbt", 0, 0, 9));
    }

    /** Example structures found around spawn, by their 25 cobblestone floor blocks. */
    private static int floors(ServerLevel level) {
        int cobblestone = 0;
        for (int x = -144; x < 160; x++)
            for (int z = -144; z < 160; z++) if (level.getBlockState(new BlockPos(x, 64, z)).is(Blocks.COBBLESTONE)) cobblestone++;
        // Integer division: 50 cobblestone blocks on layer 64 give 2 structures and 49 give 1, so
        // the first assertion needs at least 50; the scan covers x and z from -144 to 159.
        return cobblestone / 25;
    }
}
