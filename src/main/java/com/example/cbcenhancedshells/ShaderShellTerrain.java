package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.compat.ChunkProtectionCache;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Terrain helpers shared by the prototype shells' server effects: column surfaces, the one rule
 * for which blocks an effect may change, and the deterministic shapes of the disintegration
 * fissures.
 */
public final class ShaderShellTerrain {

    private ShaderShellTerrain() {}

    /** Top ground block of the column, below plants and leaves; MIN_VALUE when empty or unloaded. */
    public static int surfaceY(Level level, int x, int z) {
        return topOf(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /** Top block of any kind in the column, canopy included; MIN_VALUE when empty or unloaded. */
    public static int worldSurfaceY(Level level, int x, int z) {
        return topOf(level, Heightmap.Types.WORLD_SURFACE, x, z);
    }

    private static int topOf(Level level, Heightmap.Types type, int x, int z) {
        // The heightmap is only read for a loaded chunk.
        if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) return Integer.MIN_VALUE;
        int h = level.getHeight(type, x, z);
        // The heightmap gives the floor for a column with nothing in it.
        return h <= level.getMinBuildHeight() ? Integer.MIN_VALUE : h - 1;
    }

    /** Turns the block to air when an effect may change it; true if it changed. */
    public static boolean setAir(Level level, BlockPos pos, ChunkProtectionCache cache) {
        BlockState state = level.getBlockState(pos);
        if (!modifiable(level, pos, state, cache)) return false;
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Not air, breakable, not a block structures need, and not in a claimed chunk. */
    public static boolean modifiable(Level level, BlockPos pos, BlockState state, ChunkProtectionCache cache) {
        // A negative destroy speed marks an unbreakable block.
        return !state.isAir()
                && state.getDestroySpeed(level, pos) >= 0
                && !state.is(BlockTags.FEATURES_CANNOT_REPLACE)
                && cache.canModify(pos);
    }

    /** Plants, flowers, leaves, snow layers and other soft cover; fluids are not fragile. */
    public static boolean isFragile(BlockState state) {
        // Liquids and waterlogged blocks never count as fragile, even when their tags match.
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        return state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.CROPS) || state.is(BlockTags.REPLACEABLE) || state.is(Blocks.SNOW);
    }

    /** Angular offset (radians) of a main fissure at range r: two sine waves, so it zig-zags. */
    public static float disintJag(float angle, int r) {
        return 0.06f * Mth.sin(r * 0.45f + angle * 7.3f) + 0.03f * Mth.sin(r * 1.7f + angle * 3.1f);
    }

    /** Angular offset of a branch fissure: livelier than the main one. */
    public static float disintBranchJag(float angle, int r) {
        return 0.10f * Mth.sin(r * 0.6f + angle * 5.1f) + 0.05f * Mth.sin(r * 2.3f + angle * 1.9f);
    }

    /**
     * A 0..1 value per three-block segment of a branch; segments under 0.5 stay uncut. Toward the
     * rim values fall, so branches break up as they thin out.
     */
    public static float disintBranchSeg(float angle, int r, float radius) {
        // r / 3 is integer division, so ranges 0 to 2, 3 to 5 and so on share one hash. This is
        // what makes three-block segments.
        float h = Mth.sin(angle * 12.9898f + (r / 3) * 78.233f) * 43758.547f;
        float hash = h - Mth.floor(h);
        // At the centre the factor is 1.15, so a hash of 0.435 or more cuts. At the rim it is
        // 0.65, which needs 0.77 or more.
        return Mth.clamp(hash * (1.15f - 0.5f * r / radius), 0f, 1f);
    }
}
