package com.mellerex.hxwi1structures;

import com.mellerex.hxwi1structures.config.StructureConfig;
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

    /**
     * A rule for structures/example.nbt that places at y=64 wherever it is tried, turned by 0, with
     * keys added or overridden by those given.
     */
    public static String rule(String keys) {
        return "{\"biomes\":[],\"nbt_file\":\"structures/example.nbt\",\"chance\":1.0,\"min_y\":64,\"max_y\":64,"
                + "\"allowed_rotations\":[0],\"min_chunk_distance\":0" + (keys.isEmpty() ? "" : "," + keys) + "}";
    }

    /** Writes these rules to structure_rules.json and reloads them. */
    public static void useRules(Path gameDir, String... rules) throws IOException {
        Files.writeString(cfg(gameDir).resolve("structure_rules.json"), "{\"rules\":[" + String.join(",", rules) + "]}");
        StructureConfig.reload();
    }

    /** Runs a chat line through the host and returns what it printed. */
    public static String chat(CommandDispatcher<CommandSourceStack> dispatcher, String line) throws Exception {
        return printed(() -> ExampleHost.chat(dispatcher, line));
    }

    public interface Action {
        void run() throws Exception;
    }

    /** What the action printed: chat lines, screens, completions and the log. */
    public static String printed(Action action) throws Exception {
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(out, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
