// Stand-in for Minecraft's ClientLevel (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;

/** The level the client shows. Its chunks would come from the server, and the stand-in receives none. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, LevelData levelData) {
        super(dimension, DimensionType.forDimension(dimension), registryAccess, levelData);
    }

    /** No chunk is ever loaded on the stand-in client, so there is none to return. */
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        return null;
    }
}
