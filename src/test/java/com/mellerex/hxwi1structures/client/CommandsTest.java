/*
 * Drives the /mellerex reload, biomeinfo and spawn client commands through the host's chat, then
 * checks the printed chat lines and the blocks placed. The mod is loaded once for the class and
 * the dispatcher is built once. Each test starts its own world, so rules written by one test stay
 * in the shared config folder for whichever test runs next unless that test rewrites them.
 */
package com.mellerex.hxwi1structures.client;

import static com.mellerex.hxwi1structures.TestGame.chat;
import static com.mellerex.hxwi1structures.TestGame.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.hxwi1structures.TestGame;
import com.mellerex.hxwi1structures.config.StructureConfig;
import com.mojang.brigadier.CommandDispatcher;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest {
    private static Path game;
    private static CommandDispatcher<CommandSourceStack> commands;

    @BeforeAll
    static void startGame() throws Exception {
        game = TestGame.freshDir(CommandsTest.class);
        ExampleHost.loadMod(game);
        // One dispatcher serves every test, across all the worlds the tests start later.
        commands = ExampleHost.registerCommands();
    }

    @Test
    void reloadRereadsTheRulesAndSaysHowMany() throws Exception {
        ExampleHost.startWorld(game, "minecraft:plains");
        // The file is written without a reload, so only the command itself can bring the rule
        // count to 1.
        Files.writeString(TestGame.cfg(game).resolve("structure_rules.json"), "{\"rules\":[" + rule("") + "]}");
        assertTrue(chat(commands, "/mellerex reload").contains("[CHAT] Structure rules reloaded: 1 rule(s)"));
        assertEquals(1, StructureConfig.getRules().size());
    }

    @Test
    void biomeInfoListsTheEnabledRulesThatMayGenerateHere() throws Exception {
        // Five rules are checked against a forest: one by tag, one by the plains id, one disabled,
        // one nether-only, and one with no biomes. Only the tag rule and the empty-biomes rule are
        // listed, in file order. So an empty list matches any biome, while a disabled rule or one
        // for another dimension is left out.
        TestGame.useRules(game, rule("\"biomes\":[\"#minecraft:is_forest\"],\"nbt_file\":\"tag\""),
                rule("\"biomes\":[\"minecraft:plains\"],\"nbt_file\":\"plains\""),
                rule("\"biomes\":[\"minecraft:forest\"],\"nbt_file\":\"off\",\"enabled\":false"),
                rule("\"nbt_file\":\"nether\",\"dimensions\":[\"minecraft:the_nether\"]"),
                rule("\"nbt_file\":\"anywhere\""));
        ExampleHost.startWorld(game, "minecraft:forest");
        assertEquals("[CHAT] Biome: minecraft:forest\nStructures that can generate here:\n  - tag\n  - anywhere",
                chat(commands, "/mellerex biomeinfo").strip());

        // A tag rule alone, checked in plains, gives the single "none" line rather than an empty
        // list.
        TestGame.useRules(game, rule("\"biomes\":[\"#minecraft:is_forest\"]"));
        ExampleHost.startWorld(game, "minecraft:plains");
        assertTrue(chat(commands, "/mellerex biomeinfo").contains("Structures that can generate here: none"));
    }

    @Test
    void spawnPlacesATemplateAtThePlayerInSinglePlayerOnly() throws Exception {
        ServerLevel level = ExampleHost.startWorld(game, "minecraft:plains");
        // Tab on "ex" offers both names that contain it, without folder or extension, in
        // alphabetical order. forest_cabin does not contain it and is left out.
        assertEquals("[TAB] dock_example  example", chat(commands, "/mellerex spawn ex\t").strip());
        // The template's corner goes at the player's block, which is (0, 64, 0) on this flat
        // world's surface. The cobblestone there and the stone bricks at (4, 67, 4) show the
        // template was placed.
        assertEquals("[CHAT] Spawned structures/example.nbt at 0, 64, 0", chat(commands, "/mellerex spawn example").strip());
        assertEquals(Blocks.COBBLESTONE, level.getBlockState(new BlockPos(0, 64, 0)).getBlock());
        assertEquals(Blocks.STONE_BRICKS, level.getBlockState(new BlockPos(4, 67, 4)).getBlock());
        // A name with no file behind it is reported with the path it tried, built as
        // structures/<name>.nbt.
        assertTrue(chat(commands, "/mellerex spawn nothing").contains("[CHAT] NBT not found: structures/nothing.nbt"));

        // Loading with a null integrated server makes the game count as not single player, so
        // spawn answers with a chat line and places nothing.
        Minecraft.getInstance().doWorldLoad(null, new LocalPlayer(level, new BlockPos(0, 64, 0)));
        assertEquals("[CHAT] Spawn only available in single player", chat(commands, "/mellerex spawn example").strip());
    }
}
