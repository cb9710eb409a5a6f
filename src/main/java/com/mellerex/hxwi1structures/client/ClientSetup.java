/*
 * Registers two client event listeners: one runs the structure config's readme-language check
 * whenever a title screen opens, the other builds the client-only mellerex command tree unless
 * commands are switched off in the mod settings. The tree's subcommands open the config screen,
 * reload the structure rules and report their count, list the enabled rules that fit the player's
 * current biome and dimension, and place a named template at the player's position. Spawning
 * fetches the template from the shared template cache and hands placement to the integrated
 * server's thread; biome info reads the client's own player and level.
 */
package com.mellerex.hxwi1structures.client;

import com.mellerex.hxwi1structures.PlatformPaths;
import com.mellerex.hxwi1structures.config.ModSettings;
import com.mellerex.hxwi1structures.config.StructureConfig;
import com.mellerex.hxwi1structures.config.StructureRule;
import com.mellerex.hxwi1structures.config.screen.ConfigScreen;
import com.mellerex.hxwi1structures.generation.TemplateCache;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side hooks: the title-screen readme check and the client-only /mellerex command tree.
 */
public class ClientSetup {

    /**
     * Each call adds both listeners to the event bus again, so this is meant to run once, on the
     * client only.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ClientSetup::onScreenOpen);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onRegisterCommands);
    }

    /**
     * Screen opening events fire every time a screen is set, so the readme check also runs when
     * the player returns to the title screen from a world, not only at startup.
     */
    private static void onScreenOpen(ScreenEvent.Opening event) {
        if (event.getScreen() instanceof TitleScreen) {
            StructureConfig.checkReadmeLanguage();
        }
    }

    private static void onRegisterCommands(RegisterClientCommandsEvent event) {
        // The setting is read each time the event fires, so ModSettings.init must already have run
        // and a changed value affects only later registrations.
        if (!ModSettings.isCommandsEnabled()) return;
        event.getDispatcher().register(
            Commands.literal("mellerex")
                .then(Commands.literal("config")
                    .executes(ctx -> {
                        Minecraft.getInstance().setScreen(new ConfigScreen());
                        return 1;
                    })
                )
                .then(Commands.literal("reload")
                    .executes(ctx -> {
                        // The count is read after the reload, so the message reports the size of
                        // the new rule list.
                        StructureConfig.reload();
                        ctx.getSource().sendSuccess(
                            () -> Component.translatable("hxwi1structures.config.reload_success", StructureConfig.getRules().size()), false);
                        return 1;
                    })
                )
                .then(Commands.literal("biomeinfo")
                    .executes(ctx -> biomeInfo(ctx.getSource()))
                )
                .then(Commands.literal("spawn")
                    .then(Commands.argument("nbt", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> suggestNbt(builder))
                        .executes(ctx -> {
                            // The greedy string takes the rest of the input, so a path containing
                            // slashes or spaces arrives as one argument.
                            String nbtArg = StringArgumentType.getString(ctx, "nbt");
                            return spawnStructure(nbtArg, ctx.getSource());
                        })
                    )
                )
        );
    }

    /**
     * Walks the structures folder and its subfolders, offering each .nbt file as a forward-slash
     * relative path without the extension, kept only if it contains the typed text ignoring case;
     * caves/hut.nbt is offered as caves/hut. An error while walking is swallowed, keeping the
     * suggestions already added.
     */
    private static CompletableFuture<Suggestions> suggestNbt(SuggestionsBuilder builder) {
        Path dir = PlatformPaths.getConfigDir().resolve("hxwi1structures/structures");
        if (Files.exists(dir)) {
            try (Stream<Path> stream = Files.walk(dir)) {
                stream.filter(p -> p.toString().endsWith(".nbt"))
                      .map(p -> dir.relativize(p).toString().replace('\\', '/'))
                      .map(s -> s.endsWith(".nbt") ? s.substring(0, s.length() - 4) : s)
                      .filter(s -> s.toLowerCase().contains(builder.getRemainingLowerCase()))
                      .forEach(builder::suggest);
            } catch (Exception ignored) {}
        }
        // Returned even when the folder is missing, so the client gets an empty suggestion list
        // instead of an error.
        return builder.buildFuture();
    }

    private static int spawnStructure(String nbtArg, CommandSourceStack source) {
        Minecraft mc = Minecraft.getInstance();
        // Placement goes into the integrated server's level, so it needs both a local server and a
        // player.
        if (mc.getSingleplayerServer() == null || mc.player == null) {
            source.sendFailure(Component.literal("Spawn only available in single player"));
            return 0;
        }

        ServerLevel level = mc.getSingleplayerServer().getLevel(mc.player.level().dimension());
        if (level == null) { source.sendFailure(Component.literal("Failed to get server level")); return 0; }

        // Normalizes the argument to a structures/ path with the .nbt extension: caves/hut becomes
        // structures/caves/hut.nbt, and structures/caves/hut.nbt stays unchanged.
        String raw = nbtArg.endsWith(".nbt") ? nbtArg : nbtArg + ".nbt";
        String nbtPath = raw.startsWith("structures/") ? raw : "structures/" + raw;

        // A null from the cache is reported with the normalized path, so the user sees exactly
        // what was looked up.
        StructureTemplate template = TemplateCache.getInstance().getTemplate(nbtPath);
        if (template == null) { source.sendFailure(Component.literal("NBT not found: " + nbtPath)); return 0; }

        // The position is captured now, so placement uses where the player stood when the command
        // ran, with default placement settings.
        BlockPos pos = mc.player.blockPosition();
        StructurePlaceSettings settings = new StructurePlaceSettings();
        // The random seed comes from the world seed plus the packed position, so the same template
        // at the same spot in the same world gives the same result. The server's thread places it.
        mc.getSingleplayerServer().execute(() ->
                template.placeInWorld(level, pos, pos, settings, new XoroshiroRandomSource(level.getSeed() + pos.asLong()), 6));

        // The success message is sent without waiting for the queued placement to finish.
        String msg = "Spawned " + nbtPath + " at " + pos.toShortString();
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * Lists one line per enabled rule whose biome set is empty or matches the player's biome and
     * whose dimension set is empty or contains the current dimension id. Returns 0 without any
     * message when there is no player or level.
     */
    private static int biomeInfo(CommandSourceStack source) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return 0;
        BlockPos pos = mc.player.blockPosition();
        Holder<Biome> holder = mc.level.getBiome(pos);
        ResourceLocation key = mc.level.registryAccess().registryOrThrow(Registries.BIOME).getKey(holder.value());
        // A biome without a registry key is shown as unknown, and that string is what exact biome
        // entries are compared against.
        String biomeKeyStr = key != null ? key.toString() : "unknown";

        String tBiome = Component.translatable("hxwi1structures.command.biomeinfo.biome").getString();
        String tGen = Component.translatable("hxwi1structures.command.biomeinfo.can_generate").getString();
        String tNone = Component.translatable("hxwi1structures.command.biomeinfo.none").getString();

        StringBuilder sb = new StringBuilder(tBiome).append(": ").append(biomeKeyStr).append("\n").append(tGen).append(":");
        int count = 0;
        for (StructureRule rule : StructureConfig.getRules()) {
            if (!rule.enabled) continue;
            if (!rule.biomes.isEmpty() && !matchesBiomeStr(rule.biomes, biomeKeyStr, holder, mc)) continue;
            if (!rule.dimensions.isEmpty()) {
                String dimKey = mc.level.dimension().location().toString();
                if (!rule.dimensions.contains(dimKey)) continue;
            }
            count++;
            sb.append("\n  - ").append(rule.nbtFile);
        }
        // With no matching rules the header line ends with the translated none text after the
        // colon.
        if (count == 0) sb.append(" ").append(tNone);
        String msg = sb.toString();
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * Entries starting with # are biome tag ids tested against the holder; any other entry must
     * equal the biome id exactly. A tag entry that does not parse as an id is skipped rather than
     * failing the check.
     */
    private static boolean matchesBiomeStr(Set<String> biomes, String keyStr, Holder<Biome> holder, Minecraft mc) {
        for (String b : biomes) {
            if (b.startsWith("#")) {
                ResourceLocation rl = ResourceLocation.tryParse(b.substring(1));
                if (rl != null && holder.is(TagKey.create(Registries.BIOME, rl))) return true;
            } else if (b.equals(keyStr)) return true;
        }
        return false;
    }
}
