// Stand-in for Minecraft 1.21.1's Level: a world's dimension, its one biome and its registries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Holder<Biome> biome;

    public Level(ResourceKey<Level> dimension, ResourceLocation biomeId) {
        this.dimension = dimension;
        // Each level gets its own biome registry holding only its one biome, where the game shares
        // one registry of every biome.
        Registry<Biome> biomes = new Registry<>(null);
        registryAccess.add(Registries.BIOME, biomes);
        biome = new Holder<>(biomes.register(biomeId, new Biome()), Biome.tagsOf(biomeId));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Every position gives the same biome, unlike the game.
     */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
