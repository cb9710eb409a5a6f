/*
 * Holds global switches in static fields with built-in defaults and fills them once from
 * mod_settings.json. init creates the folder, writes a default file when the folder or file is
 * missing, then loads it; the getters and debug read the current field values. The settings path
 * is computed when the class is first loaded, so the platform config directory must be set before
 * any member here is touched, or class initialization fails.
 */
package com.mellerex.hxwi1structures.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mellerex.hxwi1structures.PlatformPaths;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Mod-level global settings — debug logging switch, etc.
 * Loaded from mod_settings.json in the "hxwi1structures" subfolder of the config directory.
 */
public class ModSettings {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The config directory set at startup already ends in hxwi1structures, and this adds a further
     * hxwi1structures subfolder inside it.
     */
    private static final Path SETTINGS_FILE = PlatformPaths.getConfigDir().resolve("hxwi1structures").resolve("mod_settings.json");

    /**
     * These defaults stay in force whenever the file is unreadable, invalid or lacks a key.
     */
    private static int gridInterval = 2;
    private static boolean debugLogging = false;
    private static boolean commandsEnabled = true;
    private static int maxBackups = 2;
    private static boolean initialized = false;

    public static void init() {
        // The flag is set before any I/O, so later calls do nothing even if the first attempt
        // failed.
        if (initialized) return;
        initialized = true;

        Path dir = SETTINGS_FILE.getParent();
        boolean firstRun = !Files.exists(dir);
        try { Files.createDirectories(dir); } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to create config directory: {}", e.getMessage());
            // If the folder cannot be created, neither the default file nor the load runs and
            // every field keeps its default.
            return;
        }

        if (firstRun || !Files.exists(SETTINGS_FILE)) {
            generateDefault();
        }

        load();
    }

    public static int getGridInterval() { return gridInterval; }
    public static boolean isDebugLogging() { return debugLogging; }
    public static boolean isCommandsEnabled() { return commandsEnabled; }
    public static int getMaxBackups() { return maxBackups; }

    /**
     * Conditional debug log — only logs when debug_logging is enabled.
     */
    public static void debug(String format, Object... args) {
        // Output also needs the logger's own debug level enabled; with either off nothing is
        // printed.
        if (debugLogging) {
            PlatformPaths.LOGGER.debug(format, args);
        }
    }

    private static void load() {
        String json;
        try {
            json = Files.readString(SETTINGS_FILE, StandardCharsets.UTF_8);
        } catch (IOException e) {
            PlatformPaths.LOGGER.warn("Failed to read mod_settings.json: {}", e.getMessage());
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (root.has("grid_interval")) {
                int val = root.get("grid_interval").getAsInt();
                // Values below 1 are raised to 1, so 0 or -5 becomes 1.
                gridInterval = Math.max(1, val);
            }
            if (root.has("debug_logging")) {
                debugLogging = root.get("debug_logging").getAsBoolean();
            }
            if (root.has("commands_enabled")) {
                commandsEnabled = root.get("commands_enabled").getAsBoolean();
            }
            if (root.has("max_backups")) {
                int val = root.get("max_backups").getAsInt();
                // Clamped to the range 0 to 20: 25 becomes 20 and -3 becomes 0.
                maxBackups = Math.max(0, Math.min(val, 20));
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException
                 | UnsupportedOperationException e) {
            // Keys applied before a parse error or a value of the wrong type keep their new
            // values; the rest keep their defaults.
            PlatformPaths.LOGGER.warn("Invalid mod_settings.json: {}", e.getMessage());
        }
        // Reached after any successful read, including when parsing failed partway.
        PlatformPaths.LOGGER.info("Mod settings loaded: grid_interval={}, debug_logging={}", gridInterval, debugLogging);
    }

    /**
     * Writes the same values as the field defaults, pretty-printed; init calls this only when the
     * folder or the file was missing, so an existing file is not replaced.
     */
    private static void generateDefault() {
        JsonObject root = new JsonObject();
        root.addProperty("grid_interval", 2);
        root.addProperty("debug_logging", false);
        root.addProperty("commands_enabled", true);
        root.addProperty("max_backups", 2);
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(SETTINGS_FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(root, w);
            PlatformPaths.LOGGER.info("Generated default mod_settings.json");
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to write mod_settings.json: {}", e.getMessage());
        }
    }
}
