/*
 * Feeds generated chunks to Xaero's World Map by handing them to the write bridge, tagged with the
 * map processor's current world, dimension and multiworld ids. A processor counts only when the
 * session is usable, the processor is bound to the client's current level, and its map world and
 * current multiworld are writable. isLive, hasData and receive all repeat this check on every
 * call.
 */
package com.example.seedgen.xaero;

import com.example.seedgen.voxy.GeneratedChunkReceiver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.region.MapTile;

public final class XaeroWorldMapGeneratedChunkReceiver implements GeneratedChunkReceiver {
    public static final XaeroWorldMapGeneratedChunkReceiver INSTANCE =
            new XaeroWorldMapGeneratedChunkReceiver();

    private XaeroWorldMapGeneratedChunkReceiver() {
    }

    @Override
    public Object destinationKey() {
        // The class object is the destination key, so the singleton always reports the same key.
        return XaeroWorldMapGeneratedChunkReceiver.class;
    }

    @Override
    public boolean isLive() {
        return currentProcessor() != null;
    }

    @Override
    public boolean hasData(LevelHeightAccessor level, int chunkX, int chunkZ) {
        MapProcessor processor = currentProcessor();
        if (processor == null) {
            return false;
        }
        // A chunk counts as present only if its tile in the current cave layer has been written at
        // least once; a missing tile reads as absent.
        MapTile tile = processor.getMapTile(processor.getCurrentCaveLayer(), chunkX, chunkZ);
        return tile != null && tile.wasWrittenOnce();
    }

    @Override
    public int receive(ProtoChunk chunk, LevelLightEngine lightEngine) {
        MapProcessor processor = currentProcessor();
        // Callers must check isLive first; otherwise this throws.
        if (processor == null) {
            throw new IllegalStateException("Xaero's World Map is not ready to receive chunks");
        }

        ClientLevel level = Minecraft.getInstance().level;
        XaeroWorldMapWriteBridge.enqueue(
                level,
                processor.getCurrentWorldId(),
                processor.getCurrentDimId(),
                processor.getCurrentMWId(),
                chunk);
        // Returns 0 because the chunk is only queued with the bridge here, not written to the map.
        return 0;
    }

    private static MapProcessor currentProcessor() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (level == null || session == null || !session.isUsable()) {
            return null;
        }
        MapProcessor processor = session.getMapProcessor();
        // The identity comparison with the client level rejects a processor still attached to a
        // previous world.
        return processor != null
                && processor.getWorld() == level
                && processor.isMapWorldUsable()
                && processor.isCurrentMultiworldWritable()
                ? processor
                : null;
    }
}
