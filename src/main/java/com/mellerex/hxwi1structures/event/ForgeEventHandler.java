/*
 * Passes Forge chunk-load and level-tick events to StructureGenerator, but only for server-side
 * levels, so client worlds never trigger generation.
 */
package com.mellerex.hxwi1structures.event;

import com.mellerex.hxwi1structures.generation.StructureGenerator;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation registers the static handlers on the Forge event bus, so they need no instance.
 */
@Mod.EventBusSubscriber(modid = "hxwi1structures", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ForgeEventHandler {

    // ── 區塊載入 ──────────────────────────────────────────────

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            StructureGenerator.onChunkLoad(level, event.getChunk());
        }
    }

    // ── 按關卡 Tick（僅在 END 階段處理伺服器端世界）─────────

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Level ticks fire in both START and END phases; keeping only END runs the generator once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level instanceof ServerLevel level) {
            StructureGenerator.onLevelTick(level);
        }
    }
}
