// Stand-in for FTB Chunks' ClaimedChunkManager: the claimed chunks; claims are a host setting.
package dev.ftb.mods.ftbchunks.api;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> claims = new HashMap<>();

    @Nullable
    public ClaimedChunk getChunk(ChunkDimPos pos) { return claims.get(pos); }

    public void claim(ChunkDimPos pos) { claims.put(pos, new ClaimedChunk(pos)); }
}
