/*
 * Forwards NeoForge chunk-load events and post-tick level events to StructureGenerator; the
 * annotation registers these static handlers for the hxwi1structures mod.
 */
package com.mellerex.hxwi1structures.event;

import com.mellerex.hxwi1structures.generation.StructureGenerator;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "hxwi1structures")
public class NeoEventHandler {

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Non-server levels are skipped, so only ServerLevel instances reach the generator.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            StructureGenerator.onChunkLoad(serverLevel, event.getChunk());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Post fires after the level has finished its tick.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            StructureGenerator.onLevelTick(serverLevel);
        }
    }
}
