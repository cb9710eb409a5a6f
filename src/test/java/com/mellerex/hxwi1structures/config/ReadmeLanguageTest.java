package com.mellerex.hxwi1structures.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
        Minecraft.getInstance().setScreen(new TitleScreen());
        assertTrue(Files.readString(readme).contains("structure_rules.json"));
        assertEquals("de_de", Files.readString(TestGame.cfg(game).resolve(".readme_lang")));
    }
}
