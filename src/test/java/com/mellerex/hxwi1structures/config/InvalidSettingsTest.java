/*
 * Checks that a mod_settings.json that cannot be read as settings is logged as invalid and leaves
 * the defaults: grid interval 2, two backups and commands on. An empty file is tried through a
 * full mod load. A number written as text is then tried through ModSettings.init alone.
 */
package com.mellerex.hxwi1structures.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.hxwi1structures.TestGame;

import host.ExampleHost;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class InvalidSettingsTest {

    @Test
    void anEmptyOrNonNumericSettingsFileIsLoggedAndLeavesTheDefaults() throws Exception {
        Path game = TestGame.freshDir(InvalidSettingsTest.class);
        // The folder is created first so that the empty file already exists when the mod starts.
        Files.createDirectories(TestGame.cfg(game));
        Files.writeString(TestGame.cfg(game).resolve("mod_settings.json"), "");
        String log = TestGame.printed(() -> ExampleHost.loadMod(game));
        assertTrue(log.contains("Invalid mod_settings.json"), log);
        assertEquals(2, ModSettings.getGridInterval());
        assertEquals(2, ModSettings.getMaxBackups());
        assertTrue(ModSettings.isCommandsEnabled());

        // A number written as text; init runs once a game, so it is let run again.
        Files.writeString(TestGame.cfg(game).resolve("mod_settings.json"), "{\"grid_interval\": \"two\"}");
        // Reflection reaches the private static flag. Without resetting it, the second init would
        // not read the new file, and the log check would fail.
        Field initialized = ModSettings.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        log = TestGame.printed(ModSettings::init);
        assertTrue(log.contains("Invalid mod_settings.json"), log);
        assertEquals(2, ModSettings.getGridInterval());
    }
}
