/*
 * Builds a client settings screen that lists each .nbt structure file found under the config's
 * structures folder, and edits the placement rule of the selected file in a scrollable panel of
 * text fields and on/off buttons. init lays out the widgets and records each edit widget's
 * unscrolled Y, so applyScroll can shift them all by editScroll. Building the list widget scans
 * the files and creates the rows. Clicking a row copies that rule into the fields. Save backs up
 * the JSON file, writes every rule (the selected one from the fields, the rest from stored rules),
 * reloads StructureConfig and rescans so the rows show the saved values.
 */
package com.mellerex.hxwi1structures.config.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellerex.hxwi1structures.PlatformPaths;
import com.mellerex.hxwi1structures.config.ModSettings;
import com.mellerex.hxwi1structures.config.StructureConfig;
import com.mellerex.hxwi1structures.config.StructureRule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ConfigScreen extends Screen {

    // ===== Layout constants =====
    private static final int PANEL_TOP = 45;
    private static final int PANEL_BOT = 15;
    private static final int GAP_MID = 20;
    private static final int RIGHT_PANEL_W = 320;
    private static final int FIELD_W = 160;
    private static final int EDIT_BOX_H = 18;
    private static final int LINE_H = 26;
    private static final int TOGGLE_H = 18;
    private static final int TOGGLE_ROW = 24;
    private static final int LABEL_GAP = 8;
    private static final int SCROLLBAR_W = 5;

    // Total scrollable height of the edit panel
    private static final int CONTENT_H = 546;

    // ===== State =====
    private final List<NbtEntry> nbtEntries = new ArrayList<>();

    // Editing panel: all widgets + their original Y positions
    private final List<LocatedWidget> editWidgets = new ArrayList<>();
    /**
     * Index into nbtEntries of the row shown in the fields; -1 means none. It survives init, so a
     * resize reselects the same row.
     */
    private int selectedIndex = -1;
    /**
     * Pixels the edit panel is shifted upward. applyScroll clamps it to 0 through CONTENT_H minus
     * the panel height.
     */
    private int editScroll = 0;

    // Widget refs
    private EditBox biomeField, nbtField, chanceField, minYField, maxYField;
    private EditBox rotField, rotOffsetField, conflictField, offsetField;
    private EditBox dimField, lootField, distField, groundBlockField;
    /**
     * These buttons hold their on/off state only in their label text, which isOn reads back.
     */
    private Button snapToggle, waterToggle, dockToggle, uwToggle, treesToggle, enabledToggle, flattenToggle;
    private Button saveBtn, doneBtn;
    private RuleListWidget ruleList;

    // Right panel bounds
    private int rightPanelL, rightPanelR, rightPanelT, rightPanelB;
    /**
     * Left edge of the fields and toggles, 140 px into the right panel. The labels are
     * right-aligned in that gap. With a width of 854: rightPanelR 844, rightPanelL 524, editX 664.
     */
    private int editX;

    public ConfigScreen() {
        super(Component.translatable("hxwi1structures.config.title"));
    }

    // ===== Screen lifecycle =====

    @Override
    protected void init() {
        // init runs again on every resize. Clearing here keeps applyScroll from moving widgets
        // left over from the previous layout.
        editWidgets.clear();

        // Right panel bounds
        rightPanelR = this.width - 10;
        rightPanelL = rightPanelR - RIGHT_PANEL_W;
        rightPanelT = PANEL_TOP;
        rightPanelB = this.height - PANEL_BOT;
        editX = rightPanelL + GAP_MID + 120;

        // NBT file list (left panel), same height as the right panel
        int listW = rightPanelL - 20 - 10;
        int listH = rightPanelB - rightPanelT;
        // The list's constructor runs scanNbtFiles, so nbtEntries is filled before the selection
        // code at the end of init reads it. Each row is 24 px tall.
        this.ruleList = new RuleListWidget(this.minecraft, listW, listH, rightPanelT, 24);
        this.addRenderableWidget(this.ruleList);

        // Edit panel widgets — create with base Y (will be adjusted after)
        int y = rightPanelT + 8;

        // Each field registers itself with its unscrolled Y. The order and spacing here must match
        // drawLabels, which walks the same steps to place each label beside its widget.
        biomeField = field(editX, y, FIELD_W); y += LINE_H;
        nbtField = field(editX, y, FIELD_W); y += LINE_H;
        chanceField = field(editX, y, FIELD_W); y += LINE_H;
        minYField = field(editX, y, FIELD_W); y += LINE_H;
        maxYField = field(editX, y, FIELD_W); y += LINE_H;
        rotField = field(editX, y, FIELD_W); y += LINE_H;
        rotOffsetField = field(editX, y, FIELD_W); y += LINE_H;
        conflictField = field(editX, y, FIELD_W); y += LINE_H;
        offsetField = field(editX, y, FIELD_W); y += LINE_H;
        dimField = field(editX, y, FIELD_W); y += LINE_H;
        lootField = field(editX, y, FIELD_W); y += LINE_H;
        distField = field(editX, y, FIELD_W); y += LINE_H;
        // The extra 8 px gap before the toggles is repeated in drawLabels.
        groundBlockField = field(editX, y, FIELD_W); y += LINE_H + 8;

        snapToggle = toggle(editX, y); y += TOGGLE_ROW;
        waterToggle = toggle(editX, y); y += TOGGLE_ROW;
        dockToggle = toggle(editX, y); y += TOGGLE_ROW;
        uwToggle = toggle(editX, y); y += TOGGLE_ROW;
        treesToggle = toggle(editX, y); y += TOGGLE_ROW;
        enabledToggle = toggle(editX, y); y += TOGGLE_ROW;
        // The extra 6 px separates the last toggle from the Save and Done row.
        flattenToggle = toggle(editX, y); y += TOGGLE_ROW + 6;

        saveBtn = addButton(Button.builder(
                Component.translatable("hxwi1structures.config.save"),
                b -> saveConfig()
        ).pos(editX, y).size(74, 20).build(), editX, y);

        doneBtn = addButton(Button.builder(
                CommonComponents.GUI_DONE,
                b -> onClose()
        ).pos(editX + 84, y).size(74, 20).build(), editX + 84, y);

        // Auto-select first; after a resize the new fields take the selected row's rule again
        if (!nbtEntries.isEmpty()) selectEntry(Math.max(selectedIndex, 0));
        // Highlights the row whose rule the fields now show, using the listEntry built by the
        // latest refreshEntries.
        if (selectedIndex >= 0 && selectedIndex < nbtEntries.size())
            ruleList.setSelected(nbtEntries.get(selectedIndex).listEntry);

        // Reapplies the kept scroll offset and clamps it to the new panel height, since a taller
        // window lowers the maximum.
        applyScroll();
    }

    // ===== Widget helpers =====

    private EditBox field(int x, int baseY, int w) {
        EditBox box = new EditBox(this.font, x, baseY, w, EDIT_BOX_H, Component.empty());
        // Limits typed input to 255 characters, which bounds long biome or dimension lists.
        box.setMaxLength(255);
        this.addRenderableWidget(box);
        editWidgets.add(new LocatedWidget(box, baseY));
        return box;
    }

    private Button toggle(int x, int baseY) {
        // Every toggle starts labelled off. fillFields sets the real state once a row is selected.
        Button b = Button.builder(
                Component.translatable("hxwi1structures.config.off"),
                btn -> flip(btn)
        ).pos(x, baseY).size(FIELD_W, TOGGLE_H).build();
        this.addRenderableWidget(b);
        editWidgets.add(new LocatedWidget(b, baseY));
        return b;
    }

    /**
     * Registers a prebuilt button and tracks its base Y so it scrolls with the panel.
     */
    private Button addButton(Button b, int x, int baseY) {
        this.addRenderableWidget(b);
        editWidgets.add(new LocatedWidget(b, baseY));
        return b;
    }

    private void flip(Button btn) {
        // Enforces exclusions when a toggle is clicked. Turning dock on forces water on and turns
        // underwater and flatten off. Turning underwater on clears dock and water. Turning water
        // on clears underwater. Turning flatten on clears dock. Turning water off also clears
        // dock, since dock needs water. fillFields loads stored values without these checks.
        boolean on = !isOn(btn);
        setToggle(btn, on);
        if (on) {
            if (btn == dockToggle) { setToggle(uwToggle, false); setToggle(waterToggle, true); setToggle(flattenToggle, false); }
            else if (btn == uwToggle) { setToggle(dockToggle, false); setToggle(waterToggle, false); }
            else if (btn == waterToggle) { setToggle(uwToggle, false); }
            else if (btn == flattenToggle) { setToggle(dockToggle, false); }
        } else {
            if (btn == waterToggle) setToggle(dockToggle, false);
        }
    }

    // ===== Scroll =====

    private void applyScroll() {
        // Example: with a height of 480 the panel is 480 - 15 - 45 = 420 px, so the maximum scroll
        // is 546 - 420 = 126. Any offset beyond that is pulled back before widgets move.
        int panelH = rightPanelB - rightPanelT;
        int maxScroll = Math.max(0, CONTENT_H - panelH);
        editScroll = Math.max(0, Math.min(editScroll, maxScroll));
        for (LocatedWidget lw : editWidgets) {
            // The scrolled Y is always recomputed from the base Y, so repeated calls never add up
            // drift.
            lw.widget.setY(lw.baseY - editScroll);
        }
    }

    // ===== Toggle helpers =====

    private static String t(String key) {
        // Resolves a translation key to text in the current language. Toggle labels are compared
        // through this.
        return Component.translatable(key).getString();
    }

    private static boolean isOn(Button btn) {
        // A toggle counts as on only if its label equals the translated on text. Any other label
        // reads as off.
        return btn.getMessage().getString().equals(t("hxwi1structures.config.on"));
    }

    private static void setToggle(Button btn, boolean on) {
        btn.setMessage(Component.translatable(on ? "hxwi1structures.config.on" : "hxwi1structures.config.off"));
    }

    // ===== NBT file scanning =====

    private void scanNbtFiles() {
        // Rebuilds the list from disk. If the folder is missing, the list stays empty.
        nbtEntries.clear();
        Path dir = PlatformPaths.getConfigDir().resolve("hxwi1structures/structures");
        if (!Files.exists(dir)) return;
        List<StructureRule> currentRules = StructureConfig.getRules();
        try (Stream<Path> stream = Files.walk(dir)) {
            // Files.walk descends into subfolders. Sorting keeps the row order stable, which
            // matters because selectedIndex and each row's index are positions in this list.
            stream.filter(p -> p.toString().endsWith(".nbt")).sorted().forEach(p -> {
                // Backslashes become forward slashes so Windows paths match the stored nbt_file
                // values. For example, dir/ships/boat.nbt gives name "ships/boat" and path
                // "structures/ships/boat.nbt".
                String rel = dir.relativize(p).toString().replace('\\', '/');
                String name = rel.substring(0, rel.length() - 4);
                String path = "structures/" + rel;
                StructureRule rule = null;
                // Linear search. The first stored rule with the same nbt_file wins.
                for (StructureRule r : currentRules) {
                    if (r.nbtFile.equals(path)) { rule = r; break; }
                }
                // Files with no stored rule get defaults, which are written out on the next save.
                // Stored rules whose file was not found get no row, so saveConfig does not write
                // them.
                if (rule == null) rule = defaultRule(path);
                nbtEntries.add(new NbtEntry(path, name, rule));
            });
        } catch (Exception e) {
            // Entries added before the failure stay in the list.
            PlatformPaths.LOGGER.error("Failed to scan NBT files: {}", e.getMessage());
        }
    }

    private static StructureRule defaultRule(String nbtPath) {
        // The literals match the fallbacks saveConfig uses for unparsable text (0.1, 60, 70, 0.2,
        // 5, "minecraft:dirt"). All four quarter-turn rotations are allowed.
        return new StructureRule(new HashSet<>(), new HashSet<>(), nbtPath,
                0.1, 60, 70, true,
                new HashSet<>(Arrays.asList(0, 90, 180, 270)),
                0.2, false, false, 0, false, false,
                "", 0, true, 5, false, "minecraft:dirt", new HashSet<>());
    }

    // ===== Select entry =====

    private void selectEntry(int idx) {
        // Out-of-range indices are ignored and leave the current selection and fields unchanged.
        if (idx < 0 || idx >= nbtEntries.size()) return;
        selectedIndex = idx;
        NbtEntry entry = nbtEntries.get(idx);
        // Overwrites every field. Edits typed for the previously selected row are discarded,
        // because only the row selected at save time is saved from the fields.
        fillFields(entry.rule);
    }

    private void fillFields(StructureRule r) {
        // Joined with ", " so strArr can split on commas and trim, giving the same set back.
        biomeField.setValue(String.join(", ", r.biomes));
        nbtField.setValue(r.nbtFile);
        chanceField.setValue(String.valueOf(r.chance));
        minYField.setValue(String.valueOf(r.minY));
        maxYField.setValue(String.valueOf(r.maxY));
        // Strips the brackets from the set's text form, e.g. "[0, 90]" becomes "0, 90", which
        // intArr parses back.
        rotField.setValue(r.allowedRotations.isEmpty() ? ""
                : r.allowedRotations.toString().replace("[", "").replace("]", ""));
        rotOffsetField.setValue(String.valueOf(r.rotationOffset));
        conflictField.setValue(String.valueOf(r.maxConflictRatio));
        offsetField.setValue(String.valueOf(r.yOffset));
        dimField.setValue(r.dimensions.isEmpty() ? "" : String.join(", ", r.dimensions));
        // A null loot table shows as empty. Saving then writes "".
        lootField.setValue(r.lootTable != null ? r.lootTable : "");
        setToggle(snapToggle, r.snapToSurface);
        setToggle(waterToggle, r.placeOnWater);
        setToggle(dockToggle, r.dockMode);
        setToggle(uwToggle, r.underwaterMode);
        setToggle(treesToggle, r.clearTrees);
        setToggle(enabledToggle, r.enabled);
        setToggle(flattenToggle, r.flattenGround);
        distField.setValue(String.valueOf(r.minChunkDistance));
        groundBlockField.setValue(r.groundBlock);
    }

    // ===== Backup =====

    private void backupConfig() {
        Path cfg = PlatformPaths.getConfigDir().resolve("hxwi1structures/structure_rules.json");
        // No backup is taken when there is no file yet or when the backup limit is zero or less.
        if (!Files.exists(cfg)) return;
        try {
            int maxBackups = ModSettings.getMaxBackups();
            if (maxBackups <= 0) return;
            Path dir = PlatformPaths.getConfigDir().resolve("hxwi1structures/backups");
            Files.createDirectories(dir);
            // This timestamp format sorts alphabetically in time order, so after sorting the
            // oldest backup is first. Two saves in the same second make Files.copy fail on the
            // existing target. That is logged below, and pruning is skipped.
            String ts = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
            Path dst = dir.resolve("structure_rules_" + ts + ".json");
            Files.copy(cfg, dst);
            try (var s = Files.list(dir)) {
                // Every .json in the backups folder counts toward the limit. With a limit of 3 and
                // 4 files, the single oldest is deleted.
                List<Path> backups = s.filter(p -> p.toString().endsWith(".json"))
                        .sorted().collect(Collectors.toList());
                while (backups.size() > maxBackups) Files.delete(backups.remove(0));
            }
        } catch (Exception e) {
            PlatformPaths.LOGGER.error("Backup failed: {}", e.getMessage());
        }
    }

    // ===== Save config =====

    private void saveConfig() {
        // The backup runs before the write, so it holds the previous contents.
        backupConfig();
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            var arr = new JsonArray();

            for (int i = 0; i < nbtEntries.size(); i++) {
                NbtEntry entry = nbtEntries.get(i);
                var obj = new JsonObject();

                // Only the selected row is read from the widgets. Every other row is written from
                // its stored rule.
                if (i == selectedIndex) {
                    obj.add("biomes", strArr(biomeField.getValue()));
                    obj.add("dimensions", strArr(dimField.getValue()));
                    // nbt_file always comes from the scanned path. Text edited in nbtField is not
                    // saved.
                    obj.addProperty("nbt_file", entry.nbtPath);
                    // Unparsable numbers fall back to defaults, e.g. chance "abc" saves as 0.1.
                    obj.addProperty("chance", parseDouble(chanceField.getValue(), 0.1));
                    obj.addProperty("min_y", parseInt(minYField.getValue(), 60));
                    obj.addProperty("max_y", parseInt(maxYField.getValue(), 70));
                    obj.addProperty("snap_to_surface", isOn(snapToggle));
                    // Non-integer parts are dropped, e.g. "0, 90, x" saves as [0, 90]. An empty
                    // field saves as [].
                    obj.add("allowed_rotations", intArr(rotField.getValue()));
                    obj.addProperty("max_conflict_ratio", parseDouble(conflictField.getValue(), 0.2));
                    obj.addProperty("place_on_water", isOn(waterToggle));
                    obj.addProperty("dock_mode", isOn(dockToggle));
                    obj.addProperty("y_offset", parseInt(offsetField.getValue(), 0));
                    obj.addProperty("underwater_mode", isOn(uwToggle));
                    obj.addProperty("clear_trees", isOn(treesToggle));
                    obj.addProperty("loot_table", lootField.getValue());
                    obj.addProperty("rotation_offset", parseInt(rotOffsetField.getValue(), 0));
                    obj.addProperty("enabled", isOn(enabledToggle));
                    obj.addProperty("min_chunk_distance", parseInt(distField.getValue(), 5));
                    obj.addProperty("flatten_ground", isOn(flattenToggle));
                    // Only a truly empty field falls back to dirt. Whitespace is saved as typed.
                    obj.addProperty("ground_block", groundBlockField.getValue().isEmpty()
                            ? "minecraft:dirt" : groundBlockField.getValue());
                    // No field edits clear_blocks, so the selected rule keeps the stored ones.
                    var clear = new JsonArray(); for (String b : entry.rule.clearBlocks) clear.add(b);
                    obj.add("clear_blocks", clear);
                } else {
                    copyRuleToJson(entry.rule, obj);
                }
                arr.add(obj);
            }

            var root = new JsonObject();
            root.add("rules", arr);
            Path file = PlatformPaths.getConfigDir().resolve("hxwi1structures/structure_rules.json");
            // The whole file is replaced with the rebuilt rule list.
            Files.writeString(file, gson.toJson(root));
            PlatformPaths.LOGGER.info("Config saved: {} rules", arr.size());
            // The reload must come after the write, so that scanNbtFiles below reads the
            // just-saved rules through StructureConfig.getRules.
            StructureConfig.reload();
            // The rows take the reloaded rules, so a later save writes this one's edits again.
            scanNbtFiles();
            // Rebuilding creates new row objects. The highlight must then point at the new
            // listEntry, not the old one.
            ruleList.refreshEntries();
            if (selectedIndex >= 0 && selectedIndex < nbtEntries.size())
                ruleList.setSelected(nbtEntries.get(selectedIndex).listEntry);
            // The confirmation chat message only shows when a player exists, as in a world.
            // Otherwise only the log line records the save.
            if (this.minecraft != null && this.minecraft.player != null)
                this.minecraft.player.displayClientMessage(
                        Component.translatable("hxwi1structures.config.reload_success", arr.size()), false);
        } catch (Exception e) {
            // If writing fails, the backup taken above is still on disk.
            PlatformPaths.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }

    /**
     * Writes the same keys as the selected-row branch of saveConfig. A new rule field must be
     * added in both places or it is lost for one kind of row.
     */
    private static void copyRuleToJson(StructureRule r, JsonObject obj) {
        var biomes = new JsonArray(); for (String b : r.biomes) biomes.add(b);
        obj.add("biomes", biomes);
        var dims = new JsonArray(); for (String d : r.dimensions) dims.add(d);
        obj.add("dimensions", dims);
        obj.addProperty("nbt_file", r.nbtFile);
        obj.addProperty("chance", r.chance);
        obj.addProperty("min_y", r.minY);
        obj.addProperty("max_y", r.maxY);
        obj.addProperty("snap_to_surface", r.snapToSurface);
        var rots = new JsonArray(); for (int a : r.allowedRotations) rots.add(a);
        obj.add("allowed_rotations", rots);
        obj.addProperty("max_conflict_ratio", r.maxConflictRatio);
        obj.addProperty("place_on_water", r.placeOnWater);
        obj.addProperty("dock_mode", r.dockMode);
        obj.addProperty("y_offset", r.yOffset);
        obj.addProperty("underwater_mode", r.underwaterMode);
        obj.addProperty("clear_trees", r.clearTrees);
        obj.addProperty("loot_table", r.lootTable != null ? r.lootTable : "");
        obj.addProperty("rotation_offset", r.rotationOffset);
        obj.addProperty("enabled", r.enabled);
        obj.addProperty("min_chunk_distance", r.minChunkDistance);
        obj.addProperty("flatten_ground", r.flattenGround);
        obj.addProperty("ground_block", r.groundBlock);
        var clear = new JsonArray(); for (String b : r.clearBlocks) clear.add(b);
        obj.add("clear_blocks", clear);
    }

    /**
     * Splits on commas, trims and drops blanks, e.g. " a, ,b " gives ["a","b"]. An empty string
     * gives [].
     */
    private static JsonArray strArr(String csv) {
        var a = new JsonArray();
        for (String s : csv.split(",")) { String t = s.trim(); if (!t.isEmpty()) a.add(t); }
        return a;
    }

    private static JsonArray intArr(String csv) {
        var a = new JsonArray();
        // Each part that is not an integer is skipped silently rather than failing the save.
        for (String s : csv.split(",")) { try { a.add(Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) {} }
        return a;
    }

    private static double parseDouble(String s, double def) {
        // Surrounding spaces are trimmed before parsing. Any parse failure returns the caller's
        // default.
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    // ===== Render =====

    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
        // Replaces the default background with a translucent dark fill over the whole screen.
        gfx.fill(0, 0, this.width, this.height, 0xC0101010);
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
        // Drawing order: background, panel fill, title, clipped labels and widgets, then border
        // and scrollbar on top, so the border is never covered by scrolled widgets.
        renderBackground(gfx, mouseX, mouseY, partial);

        // Right panel background
        gfx.fill(rightPanelL, rightPanelT, rightPanelR, rightPanelB, 0xBB1E1E1E);

        // Title
        gfx.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);

        // Labels and widgets — scissored to panel height
        gfx.enableScissor(0, rightPanelT, rightPanelR, rightPanelB);
        // Runs inside the same clip as super.render, so labels and widgets scrolled above or below
        // the panel are both cut off.
        drawLabels(gfx);
        super.render(gfx, mouseX, mouseY, partial);
        gfx.disableScissor();

        // Panel border
        gfx.fill(rightPanelL, rightPanelT, rightPanelR, rightPanelT + 1, 0xFF555555);
        gfx.fill(rightPanelL, rightPanelB - 1, rightPanelR, rightPanelB, 0xFF333333);
        gfx.fill(rightPanelL, rightPanelT, rightPanelL + 1, rightPanelB, 0xFF555555);
        gfx.fill(rightPanelR - 1, rightPanelT, rightPanelR, rightPanelB, 0xFF333333);

        // Scrollbar
        drawScrollbar(gfx);
    }

    // ===== Labels =====

    private void drawLabels(GuiGraphics gfx) {
        // Starts at the same base Y as init minus the scroll. The +5 for fields and +2 for toggles
        // place text beside the 18 px widgets.
        int labelRightX = editX - LABEL_GAP;
        // Labels relative to base positions + scroll offset
        int y = rightPanelT + 8 - editScroll;

        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.biomes")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.nbt_file")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.chance")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.min_y")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.max_y")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.rotations")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.rotation_offset")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.conflict")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.y_offset")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.dimensions")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.loot_table")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.min_chunk_distance")); y += LINE_H;
        drawLabel(gfx, labelRightX, y + 5, t("hxwi1structures.config.ground_block")); y += LINE_H + 8;

        drawLabel(gfx, labelRightX, y + 2, t("hxwi1structures.config.snap_to_surface")); y += TOGGLE_ROW;
        drawLabel(gfx, labelRightX, y + 2, t("hxwi1structures.config.place_on_water")); y += TOGGLE_ROW;
        drawLabel(gfx, labelRightX, y + 2, t("hxwi1structures.config.dock_mode")); y += TOGGLE_ROW;
        drawLabel(gfx, labelRightX, y + 2, t("hxwi1structures.config.underwater_mode")); y += TOGGLE_ROW;
        drawLabel(gfx, labelRightX, y + 2, t("hxwi1structures.config.clear_trees")); y += TOGGLE_ROW;
        drawLabel(gfx, labelRightX, y + 2, t("hxwi1structures.config.enabled")); y += TOGGLE_ROW;
        drawLabel(gfx, labelRightX, y + 2, t("hxwi1structures.config.flatten_ground"));
    }

    private void drawLabel(GuiGraphics gfx, int rightX, int y, String text) {
        int textW = font.width(text);
        int x = rightX - textW;
        // Skips labels that lie fully outside the panel. A 12 px height is assumed for text.
        if (y + 12 > rightPanelT && y < rightPanelB)
            gfx.drawString(font, text, x, y, 0xCCCCCC);
    }

    // ===== Scrollbar =====

    private void drawScrollbar(GuiGraphics gfx) {
        int panelH = rightPanelB - rightPanelT;
        // Returning when the content fits also keeps maxScroll above zero for the division below.
        if (CONTENT_H <= panelH) return;
        int trackL = rightPanelR - SCROLLBAR_W - 3;
        int trackR = rightPanelR - 3;
        gfx.fill(trackL, rightPanelT, trackR, rightPanelB, 0x44000000);
        // The thumb size is the visible share of the content, at least 24 px. With a 420 px panel:
        // 420*420/546 = 323. At scroll 63, barY = top + 63*97/126 = top + 48.
        int barH = Math.max(24, panelH * panelH / CONTENT_H);
        int maxScroll = CONTENT_H - panelH;
        int barY = rightPanelT + editScroll * (panelH - barH) / maxScroll;
        gfx.fill(trackL, barY, trackR, barY + barH, 0xBBAAAAAA);
    }

    // ===== Input =====

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling left of the panel's 20 px margin goes to the file list. Anything to the right
        // scrolls the edit panel.
        if (mx < rightPanelL - 20) return super.mouseScrolled(mx, my, sx, sy);
        // One wheel notch moves the panel 16 px. Positive sy lowers the offset, toward the top.
        editScroll -= (int) (sy * 16);
        applyScroll();
        return true;
    }

    @Override
    public void onClose() {
        // Closes to no screen at all rather than a parent screen. Unsaved field edits are dropped.
        if (this.minecraft != null) this.minecraft.setScreen(null);
    }

    // ===== Inner classes =====

    private record LocatedWidget(AbstractWidget widget, int baseY) {}

    /**
     * List of structure files. Its rows are rebuilt from nbtEntries whenever refreshEntries runs.
     */
    private class RuleListWidget extends ObjectSelectionList<RuleListEntry> {
        RuleListWidget(Minecraft mc, int width, int height, int top, int itemHeight) {
            super(mc, width, height, top, itemHeight);
            // Scans before building rows, so every init reloads rules from StructureConfig.
            scanNbtFiles();
            refreshEntries();
        }

        /**
         * Each row stores its position in nbtEntries, and each entry points back to its row for
         * highlighting.
         */
        void refreshEntries() {
            this.clearEntries();
            for (int i = 0; i < nbtEntries.size(); i++) {
                NbtEntry entry = nbtEntries.get(i);
                entry.listEntry = new RuleListEntry(i, entry);
                this.addEntry(entry.listEntry);
            }
        }

        @Override
        public int getRowWidth() { return this.width - 14; }

        @Override
        protected int getScrollbarPosition() { return this.getRight() - 6; }
    }

    public class RuleListEntry extends ObjectSelectionList.Entry<RuleListEntry> {
        private final int index;
        private final NbtEntry data;

        public RuleListEntry(int index, NbtEntry data) {
            this.index = index;
            this.data = data;
        }

        @Override
        public void render(GuiGraphics gfx, int idx, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partial) {
            // The highlight compares by identity, so only the current row object counts as
            // selected.
            boolean sel = ruleList != null && ruleList.getSelected() == this;
            int bg = sel ? 0xFF707070 : hovering ? 0xFF505050 : 0xFF333333;
            gfx.fill(left, top, left + width, top + height, bg);
            if (sel) gfx.fill(left, top, left + 3, top + height, 0xFF66AAFF);
            // Shows the first biome in the rule's set iteration order, or "?" when the set is
            // empty.
            String biome = data.rule.biomes.isEmpty() ? "?" : data.rule.biomes.iterator().next();
            gfx.drawString(font, data.displayName, left + 8, top + 4, 0xE0E0E0);
            // The §7 formatting code and the colour argument both render the biome in grey.
            gfx.drawString(font, "§7" + biome, left + 8, top + 14, 0x888888);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Fills the fields before highlighting the row, and returns true so the click is
            // consumed.
            selectEntry(index);
            ruleList.setSelected(this);
            return true;
        }

        @Override
        public Component getNarration() {
            return Component.literal(data.displayName);
        }

        @Override
        public void updateNarration(NarrationElementOutput output) {}
    }

    /**
     * Pairs a scanned file with its rule. Both the rule and the row reference are replaced by the
     * next scan or refresh.
     */
    private static class NbtEntry {
        final String nbtPath, displayName;
        StructureRule rule;
        RuleListEntry listEntry;
        NbtEntry(String path, String name, StructureRule r) {
            nbtPath = path;
            displayName = name;
            rule = r;
        }
    }
}
