// Example host: plays the part of Minecraft with NeoForge, which can't be had here. It loads the mod
// as the loader does, opens the title screen, starts a flat single-player world on the stand-ins of
// stubs/, and reads chat lines from standard input.
package host;

import com.mellerex.hxwi1structures.Hxwi1StructuresNeo;
import com.mellerex.hxwi1structures.event.NeoEventHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ExampleHost {
    public static final long SEED = 20260801L;
    private static final int LOAD_RADIUS = 8, TICKS = 300;

    /** Arguments: the game directory [run] and the world's biome [minecraft:plains]. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        loadMod(gameDir);
        Minecraft.getInstance().setScreen(new TitleScreen());
        ServerLevel level = startWorld(gameDir, args.length > 1 ? args[1] : "minecraft:plains");
        generate(level);
        CommandDispatcher<CommandSourceStack> dispatcher = registerCommands();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("quit"); line = in.readLine()) {
            chat(dispatcher, line);
        }
        level.getDataStorage().save();
    }

    /** The loader's part: paths and side, then the mod's constructor and its event subscriber. */
    public static void loadMod(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLLoader.setDist(Dist.CLIENT);
        new Hxwi1StructuresNeo();
        NeoForge.EVENT_BUS.register(NeoEventHandler.class);
    }

    /**
     * A flat overworld of the biome (bedrock at -64, stone, dirt, grass_block up to 63), its saved
     * data under saves/world, joined by a player standing at spawn on the surface.
     */
    public static ServerLevel startWorld(Path gameDir, String biome) {
        List<BlockState> layers = new ArrayList<>();
        layers.add(Blocks.BEDROCK.defaultBlockState());
        layers.addAll(Collections.nCopies(123, Blocks.STONE.defaultBlockState()));
        layers.addAll(Collections.nCopies(3, Blocks.DIRT.defaultBlockState()));
        layers.add(Blocks.GRASS_BLOCK.defaultBlockState());
        ServerLevel level = new ServerLevel(Level.OVERWORLD, ResourceLocation.tryParse(biome), SEED, layers,
                gameDir.resolve("saves/world/data"));
        BlockPos spawn = new BlockPos(0, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
        Minecraft.getInstance().doWorldLoad(new IntegratedServer(level), new LocalPlayer(level, spawn));
        Minecraft.getInstance().setScreen(null);
        return level;
    }

    /** Loads the chunks around spawn, then ticks the level as a running game would. */
    public static void generate(ServerLevel level) {
        for (int cx = -LOAD_RADIUS; cx <= LOAD_RADIUS; cx++) {
            for (int cz = -LOAD_RADIUS; cz <= LOAD_RADIUS; cz++) level.getChunk(cx, cz);
        }
        for (int i = 0; i < TICKS; i++) level.tick();
    }

    public static CommandDispatcher<CommandSourceStack> registerCommands() {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        return dispatcher;
    }

    /**
     * A line that starts with '/' runs as a command, and a screen that it opens is printed; one
     * that ends with a tab prints the completions instead, as the chat's Tab offers them.
     */
    public static void chat(CommandDispatcher<CommandSourceStack> dispatcher, String line) throws Exception {
        if (!line.startsWith("/")) return;
        Minecraft mc = Minecraft.getInstance();
        if (line.endsWith("\t")) {
            String partial = line.substring(1, line.length() - 1);
            List<String> options = dispatcher.getCompletionSuggestions(partial, new CommandSourceStack()).get().getList();
            System.out.println("[TAB] " + String.join("  ", options));
            return;
        }
        Screen before = mc.screen;
        try {
            dispatcher.execute(line.substring(1), new CommandSourceStack());
        } catch (CommandSyntaxException e) {
            mc.player.displayClientMessage(Component.literal(e.getMessage()), false);
        }
        if (mc.screen != null && mc.screen != before) {
            GuiGraphics graphics = new GuiGraphics();
            mc.screen.render(graphics, 0, 0, 0);
            for (String text : graphics.getStrings()) System.out.println("[SCREEN] " + text);
        }
    }
}
