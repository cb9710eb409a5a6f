/*
 * Starts the mod in an empty game directory through the example host and checks what a first run
 * leaves behind: the seven files in the mod's config folder, exactly three loaded rules, an
 * English readme that mentions min_chunk_distance with en_us stored beside it, and a /mellerex
 * reload command that reports those three rules.
 */
package com.mellerex.hxwi1structures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.hxwi1structures.config.StructureConfig;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ModStartTest {

    @Test
    void firstRunWritesItsFilesLoadsThreeRulesAndRegistersTheClientCommands() throws Exception {
        Path game = TestGame.freshDir(ModStartTest.class);
        ExampleHost.loadMod(game);

        Path cfg = TestGame.cfg(game);
        for (String file : new String[] {"structure_rules.json", "structures/example.nbt", "structures/dock_example.nbt",
                "structures/forest_cabin.nbt", "readme.txt", ".readme_lang", "mod_settings.json"}) {
            assertTrue(Files.exists(cfg.resolve(file)), file);
        }
        assertEquals(3, StructureConfig.getRules().size());
        assertTrue(Files.readString(cfg.resolve("readme.txt")).contains("min_chunk_distance"));
        assertEquals("en_us", Files.readString(cfg.resolve(".readme_lang")));
        // A world must be started before any chat line, because chat reports command syntax errors
        // through Minecraft's player, and only startWorld sets one.
        ExampleHost.startWorld(game, "minecraft:plains");
        assertTrue(TestGame.chat(ExampleHost.registerCommands(), "/mellerex reload").contains("3 rule(s)"));
    }
}
