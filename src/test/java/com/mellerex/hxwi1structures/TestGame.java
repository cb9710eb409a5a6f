package com.mellerex.hxwi1structures;

import com.mojang.brigadier.CommandDispatcher;

import host.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;

/** Starts the mod through the example host in a fresh game directory under target/, and reads chat. */
public final class TestGame {

    private TestGame() {}

    /** A fresh game directory named for the test class; the mod is not started yet. */
    public static Path freshDir(Class<?> test) throws IOException {
        Path dir = Path.of("target", "games", test.getSimpleName());
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        return dir;
    }

    /** The folder the mod keeps its files in: config/hxwi1structures/hxwi1structures. */
    public static Path cfg(Path gameDir) {
        return gameDir.resolve("config/hxwi1structures/hxwi1structures");
    }

    /** Runs a chat line through the host and returns what it printed. */
    public static String chat(CommandDispatcher<CommandSourceStack> dispatcher, String line) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            ExampleHost.chat(dispatcher, line);
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
