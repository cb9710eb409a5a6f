/*
 * Exercises how structure_rules.json is read. Single bad entries are skipped and named by their
 * 1-based position. A file that yields no usable rule turns generation off until a good reload.
 * StructureRule.fromJson rejects missing or out-of-range keys and fills defaults for the rest. The
 * mod is loaded once and every test shares its config folder.
 */
package com.mellerex.hxwi1structures.config;

import static com.mellerex.hxwi1structures.TestGame.rule;
import static com.mellerex.hxwi1structures.TestGame.useRules;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellerex.hxwi1structures.TestGame;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RulesFileTest {
    private static Path game;

    @BeforeAll
    static void startMod() throws Exception {
        game = TestGame.freshDir(RulesFileTest.class);
        ExampleHost.loadMod(game);
    }

    @Test
    void aBadRuleIsSkippedWithAWarningNamingItsNumber() throws Exception {
        // There are four entries: a good rule, one lacking biomes, a bare number, and a good rule
        // with chance 0.5. Entries 2 and 3 are dropped and the other two kept, so a bad entry does
        // not disable the whole file.
        String log = TestGame.printed(() -> useRules(game, rule(""), "{\"nbt_file\":\"x\"}", "3", rule("\"chance\":0.5")));
        assertEquals(2, StructureConfig.getRules().size());
        assertFalse(StructureConfig.isDisabled());
        assertTrue(log.contains("Skipping rule #2: Missing or invalid 'biomes' array"), log);
        assertTrue(log.contains("Rule #3 is not a JSON object"), log);
    }

    @Test
    void aBrokenFileTurnsGenerationOffUntilAGoodReload() throws Exception {
        Path file = TestGame.cfg(game).resolve("structure_rules.json");
        // A good reload follows every bad form, so each case starts from enabled. The forms are:
        // unparsable, empty, a top-level array, no rules key, an empty rules array, and a rules
        // array whose only entry is invalid. For null, the file is deleted.
        for (String bad : new String[] {"{", "", "[]", "{}", "{\"rules\":[]}", "{\"rules\":[{}]}", null}) {
            if (bad == null) Files.delete(file);
            else Files.writeString(file, bad);
            StructureConfig.reload();
            assertTrue(StructureConfig.isDisabled(), bad);
            useRules(game, rule(""));
            assertFalse(StructureConfig.isDisabled(), bad);
        }
    }

    @Test
    void fromJsonNeedsItsKeysInRangeAndFillsTheDefaults() {
        // Each required key is removed in turn from a rule that is otherwise valid.
        for (String key : new String[] {"biomes", "nbt_file", "chance", "min_y", "max_y"}) {
            JsonObject json = json("");
            json.remove(key);
            assertThrows(IllegalArgumentException.class, () -> StructureRule.fromJson(json), key);
        }
        // A chance above 1, a min_y above the max_y of 64, and a negative conflict ratio each
        // fail.
        for (String bad : new String[] {"\"chance\":1.5", "\"min_y\":65", "\"max_conflict_ratio\":-0.1"}) {
            assertThrows(IllegalArgumentException.class, () -> StructureRule.fromJson(json(bad)), bad);
        }
        // Only the five required keys are given, so each field checked below shows its default.
        StructureRule rule = StructureRule.fromJson(JsonParser.parseString(
                "{\"biomes\":[],\"nbt_file\":\"a.nbt\",\"chance\":1,\"min_y\":64,\"max_y\":64}").getAsJsonObject());
        assertTrue(rule.enabled);
        assertFalse(rule.snapToSurface || rule.placeOnWater || rule.dockMode || rule.clearTrees || rule.flattenGround);
        assertEquals(Set.of(0, 90, 180, 270), rule.allowedRotations);
        assertEquals(0.2, rule.maxConflictRatio);
        assertEquals(5, rule.minChunkDistance);
        assertEquals("minecraft:dirt", rule.groundBlock);
        assertNull(rule.lootTable);
        // An empty allowed_rotations list falls back to all four quarter turns.
        assertEquals(Set.of(0, 90, 180, 270), StructureRule.fromJson(json("\"allowed_rotations\":[]")).allowedRotations);
    }

    private static JsonObject json(String keys) {
        return JsonParser.parseString(rule(keys)).getAsJsonObject();
    }
}
