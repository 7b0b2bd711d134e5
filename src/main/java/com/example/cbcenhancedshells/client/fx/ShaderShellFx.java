package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.ShaderShellSpec;
import com.example.cbcenhancedshells.client.PrototypeShellShaderManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Shared base for the client-side shader shell effects (see
 * {@link com.example.cbcenhancedshells.ShaderShellSpec}): a frozen origin,
 * the tier's lifetime, the player distance at spawn, a looped sound
 * source bound to the effect's lifetime, ground sampling and benchmark
 * overrides.
 * <p>
 * {@link #benchGround} overrides ground sampling and {@link #benchShaderOn}
 * forces the shader-path check; with them set, the level may be null.
 */
public abstract class ShaderShellFx extends FxEffect implements LoopSoundSource {

    /** Ground height sampler: (x, z, fallback y) -&gt; ground y. */
    public interface GroundSampler {
        float ground(float x, float z, float fallbackGy);
    }

    /** Benchmark override for ground sampling; null uses the level. */
    public static GroundSampler benchGround = null;

    /** Benchmark override for {@link #shaderOn()}; null uses the real check. */
    public static Boolean benchShaderOn = null;

    protected final ClientLevel level;

    /** Frozen origin (detonation-time position, never re-read) */
    protected final float ox, oy, oz;

    /** Ground height under the detonation point, never above it */
    protected final float gy;
    protected final int tier;

    /** Tier lifetime in ticks, as float for phase math */
    protected final float lifeF;

    /** Player distance to the detonation point at spawn */
    protected final float playerDist;

    /** Colour tint, white by default */
    protected float cr = 1f, cg = 1f, cb = 1f;

    private boolean gone = false;

    protected ShaderShellFx(double x, double y, double z, int effect, int tier, int afterTicks) {
        // Seed comes from the position bits, effect and tier, so the same detonation gives the
        // same particle layout.
        super(x, y, z, ShaderShellSpec.durationTicks(effect, tier) + afterTicks,
                Double.doubleToLongBits(x) * 31L + Double.doubleToLongBits(z) * 7L + effect * 131L + tier);

        Minecraft mc = Minecraft.getInstance();

        // Minecraft may be null in benchmarks; the level is then null and ground sampling uses the
        // fallback.
        this.level = mc != null ? mc.level : null;
        this.tier = tier;
        this.ox = (float) x;
        this.oy = (float) y;
        this.oz = (float) z;
        this.lifeF = ShaderShellSpec.durationTicks(effect, tier);
        // Min with oy keeps the ground at or below the origin; the fallback is one block below it.
        this.gy = Math.min(oy, groundY(ox, oz, oy - 1f));
        // With no player, a huge distance makes falloff 0 and stops the loop sound.
        this.playerDist = mc != null && mc.player != null ? (float) mc.player
                .position()
                .distanceTo(new Vec3(x, y, z)) : 1e6f;
    }

    // -----------------------------------------------------------------
    // LoopSoundSource
    // -----------------------------------------------------------------
    @Override
    public boolean tick() {
        boolean alive = super.tick();
        // Latches once the effect dies, so the sound system sees it done even if nothing ticks it
        // again.
        if (!alive) gone = true;
        return alive;
    }

    @Override
    public boolean soundDone() {
        return gone;
    }

    @Override
    public double soundX() {
        return ox;
    }

    @Override
    public double soundY() {
        return oy;
    }

    @Override
    public double soundZ() {
        return oz;
    }

    // -----------------------------------------------------------------
    // shared helpers
    // -----------------------------------------------------------------
    /** Age fraction from the fractional-tick getter: advances in frames. */
    protected float tn(float t) {
        return t / lifeF;
    }

    /** True when the shader-based rendering path is available. */
    protected static boolean shaderOn() {
        if (benchShaderOn != null) return benchShaderOn;
        return PrototypeShellShaderManager.INSTANCE.isAvailable();
    }

    /**
     * Distance attenuation from the player distance at spawn: 1 at the
     * detonation, 0 at range and beyond
     */
    protected float falloff(float range) {
        return FxGeom.clamp01(1f - playerDist / range);
    }

    /** Same attenuation from any point to the player's current position. */
    protected static float playerFalloff(float x, float y, float z, float range) {
        Minecraft mc = Minecraft.getInstance();

        if (mc == null || mc.player == null) return 0f;

        float dx = (float) mc.player.getX() - x, dy = (float) mc.player.getY() - y, dz = (float) mc.player
                .getZ() - z;

        return FxGeom.clamp01(1f - Mth.sqrt(dx * dx + dy * dy + dz * dz) / range);
    }

    /** Ground at (x,z): motion-blocking heightmap, one column. */
    protected float groundY(float x, float z, float fallbackGy) {
        if (benchGround != null) return benchGround.ground(x, z, fallbackGy);
        if (level == null) return fallbackGy;
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // Unloaded chunks use the fallback instead of reading an empty column.
        if (!level.hasChunk(SectionPos.blockToSectionCoord(bx), SectionPos.blockToSectionCoord(bz)))
            return fallbackGy;

        int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // Heights at or just above the world floor mean an empty column, so the fallback is used.
        return h > level.getMinBuildHeight() + 1 ? h : fallbackGy;
    }

    /** True if there is fluid in the block just below the given ground height. */
    protected boolean waterAt(float x, float z, float groundHeight) {
        if (level == null) return false;
        BlockPos p = BlockPos.containing(x, groundHeight - 0.5f, z);
        return !level.getFluidState(p).isEmpty();
    }

    /** Cheap sine hash in [0,1) for per-particle variety. */
    protected static float hash(int i, float salt) {
        return FxGeom.frac(Mth.sin(i * 12.9898f + salt * 78.233f) * 43758.5453f);
    }
}
