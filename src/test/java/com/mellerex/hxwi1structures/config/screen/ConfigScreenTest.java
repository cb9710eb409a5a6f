/*
 * Drives the rules screen opened by /mellerex config through its widgets, found by their position
 * in the screen's children. The tests share one world and one config folder, so edits saved by one
 * test stay in structure_rules.json for the others. The checks cover these points: selecting a row
 * fills the fields, and Save backs up, writes and reloads. A later Save keeps earlier edits and
 * keys written straight into the file, and the placement toggles keep one another consistent.
 */
package com.mellerex.hxwi1structures.config.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellerex.hxwi1structures.TestGame;
import com.mellerex.hxwi1structures.config.StructureConfig;
import com.mellerex.hxwi1structures.config.StructureRule;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The widgets in the order the screen adds them: the list, 13 fields, 7 toggles, Save and Done. */
class ConfigScreenTest {
    /**
     * Following the class's widget order, WATER is the second toggle and FLATTEN the last. A
     * widget added before any of these shifts every later index.
     */
    private static final int BIOMES = 1, NBT = 2, CHANCE = 3, DISTANCE = 12, WATER = 15, DOCK = 16, UNDERWATER = 17,
            ENABLED = 19, FLATTEN = 20, SAVE = 21, DONE = 22;
    private static Path game;

    @BeforeAll
    static void startGame() throws Exception {
        game = TestGame.freshDir(ConfigScreenTest.class);
        ExampleHost.loadMod(game);
        ExampleHost.startWorld(game, "minecraft:plains");
    }

    /** Opens the screen with /mellerex config and selects the example's row, the second of three. */
    private static List<AbstractWidget> open() throws Exception {
        String shown = TestGame.chat(ExampleHost.registerCommands(), "/mellerex config");
        assertTrue(shown.contains("[SCREEN] Structure Rules") && shown.contains("[SCREEN] forest_cabin"), shown);
        // The assertions after Save and after a resize read this same list, so the screen must
        // keep filling these widgets.
        List<AbstractWidget> widgets = Minecraft.getInstance().screen.children();
        // The three rows are the three rules that a first run writes.
        assertEquals(3, ((ObjectSelectionList<?>) widgets.get(0)).children().size());
        click(widgets, 1);
        return widgets;
    }

    /** Clicks a row of the rule list: dock_example, example or forest_cabin. */
    private static void click(List<AbstractWidget> widgets, int row) {
        ((ObjectSelectionList.Entry<?>) ((ObjectSelectionList<?>) widgets.get(0)).children().get(row)).mouseClicked(0, 0, 0);
    }

    private static StructureRule loaded(String nbtFile) {
        return StructureConfig.getRules().stream().filter(r -> r.nbtFile.equals(nbtFile)).findFirst().orElseThrow();
    }

    private static boolean on(List<AbstractWidget> widgets, int toggle) {
        return widgets.get(toggle).getMessage().getString().equals("On");
    }

    @Test
    void aRowFillsTheFieldsAgainAfterAResizeAndSaveBacksUpWritesAndReloads() throws Exception {
        Path backups = TestGame.cfg(game).resolve("backups");
        Files.createDirectories(backups);
        try (Stream<Path> left = Files.list(backups)) { for (Path p : left.toList()) Files.delete(p); }
        // Three dated files whose names sort before the backup this save will create. With the
        // default limit of two, only the last of them and the new backup should remain.
        for (int i = 1; i <= 3; i++) Files.writeString(backups.resolve("structure_rules_20000101_00000" + i + ".json"), "{}");
        List<AbstractWidget> widgets = open();
        assertEquals("structures/example.nbt", ((EditBox) widgets.get(NBT)).getValue());
        assertEquals("0.2", ((EditBox) widgets.get(CHANCE)).getValue());

        ((EditBox) widgets.get(CHANCE)).setValue("0.5");
        ((EditBox) widgets.get(DISTANCE)).setValue("");
        ((Button) widgets.get(ENABLED)).onPress();
        // Save prints the reload message, so one press writes and reloads. The empty distance
        // field comes back as the default of 5, and the pressed Enabled toggle comes back as
        // false.
        String chat = TestGame.printed(((Button) widgets.get(SAVE))::onPress);
        assertTrue(chat.contains("[CHAT] Structure rules reloaded: 3 rule(s)"), chat);
        StructureRule example = loaded("structures/example.nbt");
        assertEquals(0.5, example.chance);
        assertEquals(5, example.minChunkDistance);
        assertFalse(example.enabled);
        try (Stream<Path> kept = Files.list(backups)) {
            List<String> names = kept.map(p -> p.getFileName().toString()).sorted().toList();
            // Two files are kept: the last dated file, and this save's backup, which holds the
            // file as it was before the save, with chance 0.2.
            assertEquals(2, names.size());
            assertEquals("structure_rules_20000101_000003.json", names.get(0));
            assertTrue(Files.readString(backups.resolve(names.get(1))).contains("\"chance\": 0.2"));
        }

        // Calling init with a new size rebuilds the screen as a window resize would. The selected
        // row must still fill the fields, now with the saved values.
        Minecraft.getInstance().screen.init(Minecraft.getInstance(), 1280, 800);
        assertEquals("structures/example.nbt", ((EditBox) widgets.get(NBT)).getValue());
        assertEquals("0.5", ((EditBox) widgets.get(CHANCE)).getValue());
        ((Button) widgets.get(DONE)).onPress();
        // Done closes the screen and leaves none open.
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void aSecondSaveKeepsTheFirstSavesEditsAndEveryRulesClearBlocks() throws Exception {
        Path file = TestGame.cfg(game).resolve("structure_rules.json");
        // A clear_blocks list is added to the dock rule straight in the file and reloaded. Both
        // saves below must carry it over.
        JsonObject rules = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (JsonElement rule : rules.getAsJsonArray("rules"))
            if (rule.getAsJsonObject().get("nbt_file").getAsString().equals("structures/dock_example.nbt"))
                rule.getAsJsonObject().add("clear_blocks", JsonParser.parseString("[\"minecraft:tall_grass\"]"));
        Files.writeString(file, rules.toString());
        StructureConfig.reload();
        List<AbstractWidget> widgets = open();
        // Row 2 is forest_cabin, edited here in chance and biomes.
        click(widgets, 2);
        ((EditBox) widgets.get(CHANCE)).setValue("0.35");
        ((EditBox) widgets.get(BIOMES)).setValue("minecraft:plains, minecraft:savanna");
        ((Button) widgets.get(SAVE)).onPress();
        ObjectSelectionList<?> list = (ObjectSelectionList<?>) widgets.get(0);
        // Save leaves the edited row selected.
        assertEquals(list.children().get(2), list.getSelected());
        click(widgets, 1);
        click(widgets, 2);
        // Switching away and back shows the saved chance rather than the old one.
        assertEquals("0.35", ((EditBox) widgets.get(CHANCE)).getValue());

        // A second save made from another row must keep the cabin's earlier edits and the dock's
        // clear_blocks.
        click(widgets, 0);
        ((Button) widgets.get(SAVE)).onPress();
        StructureRule cabin = loaded("structures/forest_cabin.nbt");
        assertEquals(0.35, cabin.chance);
        assertEquals(Set.of("minecraft:plains", "minecraft:savanna"), cabin.biomes);
        assertEquals(Set.of("minecraft:tall_grass"), loaded("structures/dock_example.nbt").clearBlocks);
        // The check string needs the file pretty-printed, with a space after each colon.
        assertTrue(Files.readString(file).contains("\"chance\": 0.35"));
    }

    @Test
    void togglesKeepThePlacementModesConsistent() throws Exception {
        // The checks run from the example rule. Dock turns water on and underwater and flatten
        // off. Flatten turns dock off. Underwater turns dock and water off. Water turns underwater
        // off. With dock and water both on, turning water off takes dock off too.
        List<AbstractWidget> w = open();
        ((Button) w.get(DOCK)).onPress();
        assertTrue(on(w, DOCK) && on(w, WATER) && !on(w, UNDERWATER) && !on(w, FLATTEN));
        ((Button) w.get(FLATTEN)).onPress();
        assertTrue(on(w, FLATTEN) && !on(w, DOCK));
        ((Button) w.get(UNDERWATER)).onPress();
        assertTrue(on(w, UNDERWATER) && !on(w, DOCK) && !on(w, WATER));
        ((Button) w.get(WATER)).onPress();
        assertTrue(on(w, WATER) && !on(w, UNDERWATER));
        ((Button) w.get(DOCK)).onPress();
        ((Button) w.get(WATER)).onPress();
        assertTrue(!on(w, WATER) && !on(w, DOCK));
    }
}
