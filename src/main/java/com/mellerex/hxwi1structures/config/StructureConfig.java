/*
 * Sets up and loads the structure-generation config under the platform config directory. On the
 * first run, meaning the directory did not exist yet, it writes a default JSON rule file and three
 * example NBT structure templates. It keeps a classpath readme in step with the game language from
 * options.txt, then parses the JSON rules into StructureRule objects. Results are held in static
 * state: rules is read through getRules, disabled through isDisabled, and initialized guards init.
 * init must run before getRules returns anything but an empty list, and reload re-parses the file
 * without recreating it.
 */
package com.mellerex.hxwi1structures.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mellerex.hxwi1structures.PlatformPaths;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StructureConfig {
    /**
     * Used only to pretty-print the generated default config; parsing goes through JsonParser
     * instead.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * These paths are resolved once, when the class is initialized, so PlatformPaths must be able
     * to answer getConfigDir and getGameDir by then.
     */
    private static final Path CONFIG_DIR = PlatformPaths.getConfigDir().resolve("hxwi1structures");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("structure_rules.json");
    private static final Path STRUCTURES_DIR = CONFIG_DIR.resolve("structures");
    private static final Path README_FILE = CONFIG_DIR.resolve("readme.txt");
    /**
     * Holds the language code the current readme.txt was generated for, so checkReadmeLanguage can
     * tell when the game language has changed.
     */
    private static final Path README_LANG_FILE = CONFIG_DIR.resolve(".readme_lang");
    /**
     * Read only to find the game's "lang:" line, not written.
     */
    private static final Path OPTIONS_FILE = PlatformPaths.getGameDir().resolve("options.txt");

    /**
     * Replaced only by a parse that yields at least one valid rule. A later failed parse leaves
     * the previous list in place while setting disabled.
     */
    private static List<StructureRule> rules = Collections.emptyList();
    /**
     * Set by a directory-creation failure or by any parse failure, and cleared only by a parse
     * that loads at least one rule.
     */
    private static boolean disabled = false;
    private static boolean initialized = false;

    /**
     * Initializes the config module: ensures directories exist, generates
     * default config and example NBT on first run, and loads rules.
     * Safe to call multiple times (only initializes once).
     */
    public static void init() {
        // The flag is set before any work, so a failed init is not retried by later calls; only
        // reload can re-parse afterwards.
        if (initialized) return;
        initialized = true;

        // Checked before createDirectories, which would otherwise make the directory always exist.
        // If the directory exists but structure_rules.json was deleted, no default is written and
        // parseConfig disables generation.
        boolean firstRun = !Files.exists(CONFIG_DIR);

        try {
            Files.createDirectories(CONFIG_DIR);
            Files.createDirectories(STRUCTURES_DIR);
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to create config directories: {}", e.getMessage());
            disabled = true;
            return;
        }

        // Each generator catches and logs its own IOException, so one failed file does not stop
        // the others or the parse below.
        if (firstRun) {
            generateDefaultConfig();
            generateExampleNbt();
            generateDockExampleNbt();
            generateForestCabinNbt();
        }

        // Check if game language changed and readme needs regeneration
        checkReadmeLanguage();

        // Parsing runs after generation so that a first run loads the defaults just written.
        parseConfig();
    }

    /**
     * Checks if the game language has changed since the last readme generation.
     * If so, regenerates the readme.txt in the new language.
     */
    public static void checkReadmeLanguage() {
        String currentLang = detectGameLanguage(OPTIONS_FILE);
        String storedLang = readStoredReadmeLang(README_LANG_FILE);

        // The stored code is recorded even if generateReadme could not find or write a template. A
        // failed write leaves readme.txt absent, so it is tried again on the next call.
        if (!Files.exists(README_FILE) || !currentLang.equals(storedLang)) {
            generateReadme(currentLang, README_FILE);
            writeStoredReadmeLang(README_LANG_FILE, currentLang);
        }
    }

    /**
     * Returns the current list of loaded structure rules.
     *
     * @return unmodifiable list of {@link StructureRule}
     */
    public static List<StructureRule> getRules() {
        // Empty before init or until a parse succeeds. After a failed reload it still returns the
        // previous rules while isDisabled reports true.
        return rules;
    }

    /**
     * Whether structure generation is disabled due to config errors.
     *
     * @return {@code true} if generation should not proceed
     */
    public static boolean isDisabled() {
        return disabled;
    }

    /**
     * Reloads the config file from disk.
     */
    public static void reload() {
        // Does not recreate directories or default files, so a missing config file here just sets
        // disabled.
        parseConfig();
    }

    // -----------------------------------------------------------------------
    // Parsing
    // -----------------------------------------------------------------------

    private static void parseConfig() {
        String jsonString;
        try {
            // Malformed UTF-8 surfaces as an IOException subclass from readString, so it takes the
            // same disable path as a missing file.
            jsonString = Files.readString(CONFIG_FILE, StandardCharsets.UTF_8);
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to read config file: {}", e.getMessage());
            disabled = true;
            return;
        }

        JsonObject root;
        try {
            // getAsJsonObject throws IllegalStateException, not JsonParseException, for an empty
            // file or valid JSON whose top level is not an object, such as an array.
            root = JsonParser.parseString(jsonString).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            PlatformPaths.LOGGER.error("Invalid JSON in config file '{}': {}", CONFIG_FILE, e.getMessage());
            disabled = true;
            return;
        }

        // A "rules" key of any other JSON type, such as an object, is treated the same as a
        // missing key.
        if (!root.has("rules") || !root.get("rules").isJsonArray()) {
            PlatformPaths.LOGGER.error("Config file missing 'rules' array: {}", CONFIG_FILE);
            disabled = true;
            return;
        }

        JsonArray rulesArray = root.getAsJsonArray("rules");
        List<StructureRule> parsedRules = new ArrayList<>();

        // Log messages number rules from 1 (i + 1), matching the order they appear in the file.
        for (int i = 0; i < rulesArray.size(); i++) {
            JsonElement elem = rulesArray.get(i);
            if (!elem.isJsonObject()) {
                PlatformPaths.LOGGER.warn("Rule #{} is not a JSON object, skipping.", i + 1);
                continue;
            }
            try {
                // Only IllegalArgumentException is caught, so fromJson must report a bad rule that
                // way for the loop to skip it and continue.
                StructureRule rule = StructureRule.fromJson(elem.getAsJsonObject());
                parsedRules.add(rule);
            } catch (IllegalArgumentException e) {
                PlatformPaths.LOGGER.warn("Skipping rule #{}: {}", i + 1, e.getMessage());
            }
        }

        // Example: with three rules of which two fail, one rule is loaded and disabled becomes
        // false. An empty array or all-invalid rules disables generation and keeps the old list.
        if (parsedRules.isEmpty()) {
            PlatformPaths.LOGGER.warn("No valid rules loaded from config. Structure generation is disabled.");
            disabled = true;
        } else {
            // A successful parse turns generation back on after an earlier failure.
            disabled = false;
            // Wrapped as unmodifiable so callers of getRules cannot alter the shared list.
            rules = Collections.unmodifiableList(parsedRules);
            PlatformPaths.LOGGER.info("Loaded {} structure generation rule(s) from config.", parsedRules.size());
        }
    }

    // -----------------------------------------------------------------------
    // Default config generation
    // -----------------------------------------------------------------------

    private static void generateDefaultConfig() {
        // Rule 1: example structure in plains
        var rule = new JsonObject();
        // Each rule sets every key explicitly, giving users a complete template to edit. Rule 1
        // allows all four quarter-turn rotations.
        var biomes = new JsonArray();
        biomes.add("minecraft:plains");
        rule.add("biomes", biomes);
        rule.addProperty("nbt_file", "structures/example.nbt");
        rule.addProperty("chance", 0.2);
        rule.addProperty("min_y", 60);
        rule.addProperty("max_y", 70);
        rule.addProperty("snap_to_surface", true);
        var rotations = new JsonArray();
        rotations.add(0); rotations.add(90); rotations.add(180); rotations.add(270);
        rule.add("allowed_rotations", rotations);
        var dims = new JsonArray();
        dims.add("minecraft:overworld");
        rule.add("dimensions", dims);
        rule.addProperty("max_conflict_ratio", 0.2);
        rule.addProperty("place_on_water", false);
        rule.addProperty("dock_mode", false);
        rule.addProperty("y_offset", 0);
        rule.addProperty("underwater_mode", false);
        rule.addProperty("clear_trees", false);
        rule.addProperty("loot_table", "");
        rule.addProperty("rotation_offset", 0);
        rule.addProperty("enabled", true);
        rule.addProperty("min_chunk_distance", 5);

        // Rule 2: dock on water
        var dockRule = new JsonObject();
        var dockBiomes = new JsonArray();
        dockBiomes.add("minecraft:beach");
        dockRule.add("biomes", dockBiomes);
        dockRule.addProperty("nbt_file", "structures/dock_example.nbt");
        dockRule.addProperty("chance", 0.15);
        dockRule.addProperty("min_y", 60);
        dockRule.addProperty("max_y", 63);
        dockRule.addProperty("snap_to_surface", true);
        // The dock rule writes allowed_rotations as an empty array rather than omitting the key;
        // how that is read is decided by StructureRule.fromJson.
        dockRule.add("allowed_rotations", new JsonArray());
        var dockDims = new JsonArray();
        dockDims.add("minecraft:overworld");
        dockRule.add("dimensions", dockDims);
        dockRule.addProperty("max_conflict_ratio", 0.6);
        dockRule.addProperty("place_on_water", true);
        dockRule.addProperty("dock_mode", true);
        dockRule.addProperty("y_offset", 0);
        dockRule.addProperty("underwater_mode", false);
        dockRule.addProperty("clear_trees", false);
        dockRule.addProperty("loot_table", "");
        dockRule.addProperty("rotation_offset", 0);
        dockRule.addProperty("enabled", true);
        dockRule.addProperty("min_chunk_distance", 5);

        // Rule 3: forest cabin with tree clearing
        var forestRule = new JsonObject();
        var forestBiomes = new JsonArray();
        forestBiomes.add("minecraft:forest");
        forestBiomes.add("minecraft:birch_forest");
        forestBiomes.add("minecraft:dark_forest");
        forestRule.add("biomes", forestBiomes);
        forestRule.addProperty("nbt_file", "structures/forest_cabin.nbt");
        forestRule.addProperty("chance", 0.10);
        forestRule.addProperty("min_y", 60);
        forestRule.addProperty("max_y", 70);
        forestRule.addProperty("snap_to_surface", true);
        var cabinRot = new JsonArray();
        cabinRot.add(0); cabinRot.add(90); cabinRot.add(180); cabinRot.add(270);
        forestRule.add("allowed_rotations", cabinRot);
        var forestDims = new JsonArray();
        forestDims.add("minecraft:overworld");
        forestRule.add("dimensions", forestDims);
        forestRule.addProperty("max_conflict_ratio", 0.2);
        forestRule.addProperty("place_on_water", false);
        forestRule.addProperty("dock_mode", false);
        forestRule.addProperty("y_offset", 0);
        forestRule.addProperty("underwater_mode", false);
        forestRule.addProperty("clear_trees", true);
        forestRule.addProperty("loot_table", "");
        forestRule.addProperty("rotation_offset", 0);
        forestRule.addProperty("enabled", true);
        forestRule.addProperty("min_chunk_distance", 5);

        // Array order is the order parseConfig reads the rules and numbers them in its logs, #1 to
        // #3.
        var root = new JsonObject();
        var rulesArray = new JsonArray();
        rulesArray.add(rule);
        rulesArray.add(dockRule);
        rulesArray.add(forestRule);
        root.add("rules", rulesArray);

        // newOutputStream creates or truncates the file. If this write fails, no readable file
        // exists and the following parseConfig disables generation.
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            PlatformPaths.LOGGER.info("Generated default config file at: {}", CONFIG_FILE);
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to write default config: {}", e.getMessage());
        }
    }

    // -----------------------------------------------------------------------
    // Example NBT structure generation
    // -----------------------------------------------------------------------

    private static void generateExampleNbt() {
        // writeCompressed writes GZIP-compressed NBT, the format structure templates are stored
        // in. Any IOException is logged, and init moves on to the next example.
        try {
            CompoundTag template = buildExampleStructure();
            Path examplePath = STRUCTURES_DIR.resolve("example.nbt");
            try (OutputStream out = Files.newOutputStream(examplePath)) {
                NbtIo.writeCompressed(template, out);
            }
            PlatformPaths.LOGGER.info("Generated example structure at: {}", examplePath);
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to write example NBT: {}", e.getMessage());
        }
    }

    private static void generateDockExampleNbt() {
        try {
            CompoundTag template = buildDockStructure();
            Path dockPath = STRUCTURES_DIR.resolve("dock_example.nbt");
            try (OutputStream out = Files.newOutputStream(dockPath)) {
                NbtIo.writeCompressed(template, out);
            }
            PlatformPaths.LOGGER.info("Generated dock example structure at: {}", dockPath);
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to write dock example NBT: {}", e.getMessage());
        }
    }

    /**
     * Builds a 3-wide, 2-tall, 6-long dock: a plank deck with fence posts at its four corners, for
     * a total of 18 + 4 = 22 block entries.
     */
    private static CompoundTag buildDockStructure() {
        CompoundTag root = new CompoundTag();
        // Stamping the running game's data version marks the template as current, so no data
        // upgrade is applied when it is loaded in this version.
        root.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());

        // The size list is ordered x, y, z, like every pos list built by newIntList.
        root.put("size", newIntList(3, 2, 6));

        // Palette order defines the state indices that blockEntry uses: 0 is the oak fence and 1
        // is the oak planks.
        ListTag palette = new ListTag();
        palette.add(writeBlockState(Blocks.OAK_FENCE.defaultBlockState()));
        palette.add(writeBlockState(Blocks.OAK_PLANKS.defaultBlockState()));
        root.put("palette", palette);

        ListTag blocks = new ListTag();
        // Deck planks at y=0
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 6; z++) {
                blocks.add(blockEntry(x, 0, z, 1));
            }
        }
        // Dock posts at corners (y=1)
        blocks.add(blockEntry(0, 1, 0, 0));
        blocks.add(blockEntry(2, 1, 0, 0));
        blocks.add(blockEntry(0, 1, 5, 0));
        blocks.add(blockEntry(2, 1, 5, 0));
        root.put("blocks", blocks);

        // An empty entities list is still written so the template carries all the usual top-level
        // keys.
        root.put("entities", new ListTag());
        return root;
    }

    private static void generateForestCabinNbt() {
        try {
            CompoundTag template = buildForestCabin();
            Path path = STRUCTURES_DIR.resolve("forest_cabin.nbt");
            try (OutputStream out = Files.newOutputStream(path)) {
                NbtIo.writeCompressed(template, out);
            }
            PlatformPaths.LOGGER.info("Generated forest cabin structure at: {}", path);
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to write forest cabin NBT: {}", e.getMessage());
        }
    }

    /**
     * Builds a 5x4x5 cabin with a plank floor, log corner posts, plank walls two blocks high, a
     * door gap, glass-pane windows and a plank roof.
     */
    private static CompoundTag buildForestCabin() {
        CompoundTag root = new CompoundTag();
        root.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());
        root.put("size", newIntList(5, 4, 5));

        // State indices: 0 is the oak log, 1 is the spruce planks, 2 is the glass pane and 3 is
        // the cobblestone.
        ListTag palette = new ListTag();
        palette.add(writeBlockState(Blocks.OAK_LOG.defaultBlockState()));
        palette.add(writeBlockState(Blocks.SPRUCE_PLANKS.defaultBlockState()));
        palette.add(writeBlockState(Blocks.GLASS_PANE.defaultBlockState()));
        palette.add(writeBlockState(Blocks.COBBLESTONE.defaultBlockState()));
        root.put("palette", palette);

        // The floor adds 25 entries at y=0.
        ListTag blocks = new ListTag();
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(blockEntry(x, 0, z, 1));
        // Each wall layer adds 4 logs plus 6 front/back planks plus 6 side planks, so 16 entries
        // per layer and 32 for y=1 and y=2.
        for (int y = 1; y <= 2; y++) {
            blocks.add(blockEntry(0, y, 0, 0));
            blocks.add(blockEntry(4, y, 0, 0));
            blocks.add(blockEntry(0, y, 4, 0));
            blocks.add(blockEntry(4, y, 4, 0));
            for (int x = 1; x <= 3; x++) {
                blocks.add(blockEntry(x, y, 0, 1));
                blocks.add(blockEntry(x, y, 4, 1));
            }
            for (int z = 1; z <= 3; z++) {
                blocks.add(blockEntry(0, y, z, 1));
                blocks.add(blockEntry(4, y, z, 1));
            }
        }
        // Door opening on front wall (z=0, x=2)
        for (int i = blocks.size() - 1; i >= 0; i--) {
            CompoundTag bt = blocks.getCompound(i);
            // Positions are built by newIntList as IntTags, so reading them with any other type
            // would yield an empty list.
            ListTag pos = bt.getList("pos", Tag.TAG_INT);
            int px = pos.getInt(0), py = pos.getInt(1), pz = pos.getInt(2);
            if (px == 2 && pz == 0 && (py == 1 || py == 2))
                blocks.remove(i);
        }
        // Front and back windows (z=0, z=4)
        blocks.add(blockEntry(1, 2, 0, 2));
        blocks.add(blockEntry(3, 2, 0, 2));
        blocks.add(blockEntry(1, 2, 4, 2));
        blocks.add(blockEntry(3, 2, 4, 2));
        // Left-side windows (x=0, side walls)
        blocks.add(blockEntry(0, 2, 1, 2));
        blocks.add(blockEntry(0, 2, 3, 2));
        // Right-side windows (x=4, side walls)
        blocks.add(blockEntry(4, 2, 1, 2));
        blocks.add(blockEntry(4, 2, 3, 2));
        // Full roof
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(blockEntry(x, 3, z, 1));
        // One cobblestone entry is added on the roof layer at (1,3,1), after the 25 roof planks.
        blocks.add(blockEntry(1, 3, 1, 3));
        root.put("blocks", blocks);
        root.put("entities", new ListTag());
        return root;
    }

    /**
     * Builds a 5x4x5 stone hut: a cobblestone floor, stone-brick walls and roof, and an air-filled
     * door at x=2 on the z=0 wall.
     */
    private static CompoundTag buildExampleStructure() {
        CompoundTag root = new CompoundTag();
        root.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());

        root.put("size", newIntList(5, 4, 5));

        // 0=stone_bricks, 1=air, 2=cobblestone
        ListTag palette = new ListTag();
        palette.add(writeBlockState(Blocks.STONE_BRICKS.defaultBlockState()));
        palette.add(writeBlockState(Blocks.AIR.defaultBlockState()));
        palette.add(writeBlockState(Blocks.COBBLESTONE.defaultBlockState()));
        root.put("palette", palette);

        // The floor adds 25 entries. Each wall layer adds 10 front/back and 6 side entries, so 32
        // over two layers. With the 25 roof entries below, the total is 82.
        ListTag blocks = new ListTag();
        // Floor: 5x5 at y=0
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(blockEntry(x, 0, z, 2));
        // Walls: y=1-2
        for (int y = 1; y <= 2; y++) {
            for (int x = 0; x < 5; x++) {
                blocks.add(blockEntry(x, y, 0, 0));
                blocks.add(blockEntry(x, y, 4, 0));
            }
            for (int z = 1; z < 4; z++) {
                blocks.add(blockEntry(0, y, z, 0));
                blocks.add(blockEntry(4, y, z, 0));
            }
        }
        // Door opening: replace front-wall blocks at y=1-2, x=2, z=0 with air
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag bt = blocks.getCompound(i);
            ListTag pos = bt.getList("pos", Tag.TAG_INT);
            if (pos.getInt(0) == 2 && pos.getInt(2) == 0 && (pos.getInt(1) == 1 || pos.getInt(1) == 2))
                bt.putInt("state", 1);
        }
        // Roof: y=3
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < 5; z++)
                blocks.add(blockEntry(x, 3, z, 0));
        root.put("blocks", blocks);

        root.put("entities", new ListTag());
        return root;
    }

    // -----------------------------------------------------------------------
    // NBT helpers
    // -----------------------------------------------------------------------

    private static CompoundTag blockEntry(int x, int y, int z, int stateIdx) {
        // stateIdx must be a valid index into the palette of the template being built; nothing
        // here checks it.
        CompoundTag tag = new CompoundTag();
        tag.put("pos", newIntList(x, y, z));
        tag.putInt("state", stateIdx);
        return tag;
    }

    /**
     * Serves both the template size and each block pos, always as three IntTags in x, y, z order.
     */
    private static ListTag newIntList(int x, int y, int z) {
        ListTag list = new ListTag();
        list.add(IntTag.valueOf(x));
        list.add(IntTag.valueOf(y));
        list.add(IntTag.valueOf(z));
        return list;
    }

    private static CompoundTag writeBlockState(BlockState state) {
        // NbtUtils.writeBlockState produces the Name/Properties compound that a palette entry
        // expects.
        return NbtUtils.writeBlockState(state);
    }

    // -----------------------------------------------------------------------
    // Readme management
    // -----------------------------------------------------------------------

    private static String detectGameLanguage(Path optionsFile) {
        // Returns the value after the first "lang:" line, trimmed; for example, "lang:de_de" gives
        // "de_de". A missing file, no such line, or a read error all fall back to "en_us".
        if (!Files.exists(optionsFile)) return "en_us";
        try {
            for (String line : Files.readAllLines(optionsFile, StandardCharsets.UTF_8)) {
                if (line.startsWith("lang:")) {
                    return line.substring(5).trim();
                }
            }
        } catch (IOException e) {
            ModSettings.debug("Could not read options.txt: {}", e.getMessage());
        }
        return "en_us";
    }

    private static String readStoredReadmeLang(Path langFile) {
        if (!Files.exists(langFile)) return "";
        try {
            // Trimmed so that a trailing newline added by hand does not cause a needless mismatch
            // with the detected code.
            return Files.readString(langFile, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    private static void writeStoredReadmeLang(Path langFile, String lang) {
        try {
            // writeString creates or truncates the file. A failure is only debug-logged, so the
            // stored code stays stale and the readme may be regenerated again on the next check.
            Files.writeString(langFile, lang, StandardCharsets.UTF_8);
        } catch (IOException e) {
            ModSettings.debug("Could not write readme lang file: {}", e.getMessage());
        }
    }

    private static void generateReadme(String lang, Path readmeFile) {
        // The game code is first mapped to one of the bundled readme names, then looked up on the
        // classpath.
        String resourceName = resolveReadmeLang(lang);
        InputStream in = StructureConfig.class.getClassLoader()
                .getResourceAsStream("assets/hxwi1structures/readme/" + resourceName + ".txt");
        if (in == null) {
            PlatformPaths.LOGGER.warn("Readme template not found for {}, falling back to en_us", resourceName);
            in = StructureConfig.class.getClassLoader()
                    .getResourceAsStream("assets/hxwi1structures/readme/en_us.txt");
        }
        // If even the en_us template is missing, nothing is written and readme.txt keeps whatever
        // it held before.
        if (in == null) {
            PlatformPaths.LOGGER.error("Default readme template not found");
            return;
        }
        try {
            // The resource is decoded as UTF-8 and written back as UTF-8, so the text is copied as
            // it is in the template.
            String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(readmeFile, content, StandardCharsets.UTF_8);
            PlatformPaths.LOGGER.info("Generated readme ({}) at: {}", lang, readmeFile);
        } catch (IOException e) {
            PlatformPaths.LOGGER.error("Failed to write readme: {}", e.getMessage());
        } finally {
            // The stream is closed on both the success and failure paths; a close error is ignored
            // since the write outcome has already been logged.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String resolveReadmeLang(String lang) {
        if (lang.equals("lzh")) return "lzh";
        // This check must come before the generic "zh" prefix, or zh_tw and zh_hk would map to
        // zh_cn.
        if (lang.equals("zh_tw") || lang.equals("zh_hk")) return "zh_tw";
        if (lang.startsWith("zh")) return "zh_cn";
        // Matching is by prefix, so regional variants fold together: for example, "es_mx" gives
        // es_es, "pt_pt" gives pt_br, and an unmatched code such as "it_it" gives en_us.
        if (lang.startsWith("ja")) return "ja_jp";
        if (lang.startsWith("ko")) return "ko_kr";
        if (lang.startsWith("de")) return "de_de";
        if (lang.startsWith("fr")) return "fr_fr";
        if (lang.startsWith("es")) return "es_es";
        if (lang.startsWith("pt")) return "pt_br";
        return "en_us";
    }
}
