/*
 * Loads the mod with out-of-range settings and checks the clamped values: a grid interval of 0
 * becomes 1 and 50 backups become 20, while debug logging is kept. With commands_enabled false,
 * the mellerex root is never registered, so brigadier answers reload as unknown.
 */
package com.mellerex.hxwi1structures.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.hxwi1structures.TestGame;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ModSettingsTest {

    @Test
    void settingsAreClampedAndTurningCommandsOffLeavesMellerexOut() throws Exception {
        Path game = TestGame.freshDir(ModSettingsTest.class);
        Files.createDirectories(TestGame.cfg(game));
        Files.writeString(TestGame.cfg(game).resolve("mod_settings.json"),
                "{\"grid_interval\":0,\"debug_logging\":true,\"commands_enabled\":false,\"max_backups\":50}");
        ExampleHost.loadMod(game);
        assertEquals(1, ModSettings.getGridInterval());
        assertTrue(ModSettings.isDebugLogging());
        assertEquals(20, ModSettings.getMaxBackups());
        ExampleHost.startWorld(game, "minecraft:plains");
        // The dispatcher is built after loading, so the event subscriber sees commands turned off.
        assertTrue(TestGame.chat(ExampleHost.registerCommands(), "/mellerex reload").contains("Unknown or incomplete command"));
    }
}
