// Stand-in for the game (Minecraft).
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;

/** The loaded chunks of a dimension, shared by its server and client levels. */
public final class ChunkSource {
    private final Set<LevelChunk> loaded = new HashSet<>();

    public ChunkSource(int radius) {
        for (int x = -radius; x < radius; x++) {
            for (int z = -radius; z < radius; z++) loaded.add(new LevelChunk(x, z));
        }
    }

    public LevelChunk getChunkNow(int x, int z) {
        return hasChunk(x, z) ? new LevelChunk(x, z) : null;
    }

    public boolean hasChunk(int x, int z) {
        return loaded.contains(new LevelChunk(x, z));
    }
}
