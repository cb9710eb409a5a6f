/*
 * Checks that opening the title screen rewrites readme.txt only when the language in options.txt
 * differs from the one stored in .readme_lang. An edited readme survives while nothing has
 * changed. Once lang:de_de is written, the readme is replaced by German text, the stored language
 * becomes de_de, and no fallback is logged.
 */
package com.mellerex.hxwi1structures.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellerex.hxwi1structures.TestGame;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

class ReadmeLanguageTest {

    @Test
    void theTitleScreenRewritesTheReadmeOnlyWhenTheLanguageChanged() throws Exception {
        Path game = TestGame.freshDir(ReadmeLanguageTest.class);
        ExampleHost.loadMod(game);
        Path readme = TestGame.cfg(game).resolve("readme.txt");
        Files.writeString(readme, "edited");
        Minecraft.getInstance().setScreen(new TitleScreen());
        assertEquals("edited", Files.readString(readme));

        Files.writeString(game.resolve("options.txt"), "version:3955\nlang:de_de\n");
        String log = TestGame.printed(() -> Minecraft.getInstance().setScreen(new TitleScreen()));
        assertFalse(log.contains("falling back"), log);
        assertTrue(Files.readString(readme).contains("Konfigurationsordner"));
        assertEquals("de_de", Files.readString(TestGame.cfg(game).resolve(".readme_lang")));
    }
}
