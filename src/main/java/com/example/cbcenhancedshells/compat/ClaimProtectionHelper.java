package com.example.cbcenhancedshells.compat;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Claim protection: a block in a chunk claimed in FTB Chunks is never modified. Without FTB
 * Chunks nothing is protected, and its classes are never loaded (see {@link Impl}).
 */
public final class ClaimProtectionHelper {
	/**
	 * Checked once, when the class loads.
	 */
	private static final boolean LOADED = ModList.get().isLoaded("ftbchunks");

	private ClaimProtectionHelper() {}

	public static boolean canModifyBlock(Level level, BlockPos pos) {
		// Impl is only reached when FTB Chunks is loaded, so its classes are never resolved
		// without the mod.
		return !LOADED || Impl.unclaimed(level, pos);
	}

	/** A cache for one pass over many blocks: each chunk is looked up once. */
	public static ChunkProtectionCache createCache(Level level) {
		return new ChunkProtectionCache(level);
	}

	/** FTB Chunks access isolated so its classes only load when the mod is present. */
	private static final class Impl {
		static boolean unclaimed(Level level, BlockPos pos) {
			// A chunk with no claim entry counts as unclaimed and may be modified.
			return FTBChunksAPI.api().getManager().getChunk(new ChunkDimPos(level, pos)) == null;
		}
	}
}
