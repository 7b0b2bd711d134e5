// Stand-in for FTB Chunks' ClaimedChunk: a chunk some team has claimed.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public record ClaimedChunk(ChunkDimPos pos) {
}
