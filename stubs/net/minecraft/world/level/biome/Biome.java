// Stand-in for Minecraft 1.21.1's Biome: a registry value, with a small table of the game's biome tags.
package net.minecraft.world.level.biome;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Biome {
    private static final Map<String, List<String>> TAGS = Map.of(
            "minecraft:is_forest", List.of("minecraft:forest", "minecraft:flower_forest", "minecraft:birch_forest",
                    "minecraft:old_growth_birch_forest", "minecraft:dark_forest", "minecraft:grove"));

    /** The tags that hold the biome with this id. */
    public static Set<TagKey<Biome>> tagsOf(ResourceLocation id) {
        Set<TagKey<Biome>> tags = new HashSet<>();
        TAGS.forEach((tag, members) -> {
            if (members.contains(id.toString())) tags.add(TagKey.create(Registries.BIOME, ResourceLocation.tryParse(tag)));
        });
        return tags;
    }
}
