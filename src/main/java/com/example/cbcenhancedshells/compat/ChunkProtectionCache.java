package com.example.cbcenhancedshells.compat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;

/**
 * Claim answers per chunk for one pass of block changes, so a wave touching thousands of blocks
 * asks the claim mod once per chunk. Made fresh for each pass: claims may change between passes.
 */
public final class ChunkProtectionCache {
	private final Level level;
	/**
	 * One answer per chunk: the first block asked about in a chunk decides the answer for every
	 * later block in it.
	 */
	private final Map<Long, Boolean> byChunk = new HashMap<>();

	ChunkProtectionCache(Level level) {
		this.level = level;
	}

	public boolean canModify(BlockPos pos) {
		// Chunk X goes in the high 32 bits and chunk Z in the low 32. The mask stops a negative Z,
		// e.g. block z = -1 giving chunk -1, from overwriting X.
		long chunk = ((long) SectionPos.blockToSectionCoord(pos.getX()) << 32)
				| (SectionPos.blockToSectionCoord(pos.getZ()) & 0xFFFFFFFFL);
		// The position is copied because callers pass a mutable position they keep moving.
		return byChunk.computeIfAbsent(chunk, c -> ClaimProtectionHelper.canModifyBlock(level, pos.immutable()));
	}
}
