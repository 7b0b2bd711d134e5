package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.compat.ChunkProtectionCache;
import com.example.cbcenhancedshells.compat.ClaimProtectionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The thermal pulse of a nuclear detonation (see the thermal_pulse section of
 * {@link CBCESCommonConfig}): living entities in reach are set on fire and thrown away at once;
 * the terrain columns within the scorch radius are scorched from ground zero outward,
 * columnsPerTick a server tick. Claimed chunks are never modified.
 */
@EventBusSubscriber(modid = "cbc_enhanced_shells")
public class NukeThermalPulse {

    public static final NukeThermalPulse INSTANCE = new NukeThermalPulse();

    /** Terrain passes still running, oldest first; touched only from the server thread. */
    private final List<Pass> passes = new ArrayList<>();

    /**
     * Entities are hit at once, while the terrain is only queued. For example, a cloudRadius of 60
     * with a scorch multiplier of 0.5 gives a radius of 30, unless scorchMaxRadius is smaller.
     */
    public void start(ServerLevel level, double x, double y, double z, NukeFxProfile profile) {
        if (CBCESCommonConfig.entityThermalPulse()) {
            burnEntities(level, new Vec3(x, y, z), profile.cloudRadius * CBCESCommonConfig.entityRadiusMultiplier());
        }
        float radius = Math.min(profile.cloudRadius * CBCESCommonConfig.scorchRadiusMultiplier(),
                CBCESCommonConfig.scorchMaxRadius());
        // A multiplier of 0 gives radius 0, which is how scorching is turned off besides enabled.
        if (CBCESCommonConfig.scorchEnabled() && radius >= 1f) {
            // A radius under 1 would scorch the ground-zero column alone, so no pass is queued for
            // it.
            passes.add(new Pass(level, Mth.floor(x), Mth.floor(z), radius));
        }
    }

    public void clearAll() { passes.clear(); }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        INSTANCE.tick();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Each queued pass holds its ServerLevel, so passes must not outlive the server that made
        // them.
        INSTANCE.clearAll();
    }

    private void tick() {
        if (passes.isEmpty()) return;
        // The budget is shared: two detonations at once still cost columnsPerTick a tick.
        int budget = CBCESCommonConfig.columnsPerTick();
        Iterator<Pass> it = passes.iterator();
        // An unfinished pass stops the loop with the budget spent, so later detonations wait until
        // older ones are done.
        while (it.hasNext() && budget > 0) {
            Pass pass = it.next();
            // run takes at most the budget it is given, so the budget never goes below 0.
            budget -= pass.run(budget);
            // A pass is dropped only once every column has been scorched.
            if (pass.next >= pass.columns.length) it.remove();
        }
    }

    private static void burnEntities(ServerLevel level, Vec3 c, float reach) {
        if (reach <= 0f) return;
        // The box reaches the corners beyond the sphere; the distance check below trims it back to
        // the sphere.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(reach))) {
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            double d = e.position().distanceTo(c);
            if (d > reach) continue;
            // near is 1 at the blast and 0 at the edge: 4 to 12 seconds of fire, 0.6 to 3.0 of
            // outward push and 0.3 to 0.9 of lift.
            float near = 1f - (float) (d / reach);
            e.igniteForSeconds(4f + 8f * near);
            // Thrown outward along the ground; one standing at ground zero goes straight up.
            double dx = e.getX() - c.x, dz = e.getZ() - c.z;
            double h = Math.sqrt(dx * dx + dz * dz);
            double push = 0.6 + 2.4 * near;
            double ox = h < 1.0e-3 ? 0 : dx / h * push, oz = h < 1.0e-3 ? 0 : dz / h * push;
            e.setDeltaMovement(e.getDeltaMovement().add(ox, 0.3 + 0.6 * near, oz));
            // Marks the entity so the server sends its new velocity to the client.
            e.hurtMarked = true;
        }
    }

    /** One detonation's terrain scorch, spread over ticks. */
    private static final class Pass {
        final ServerLevel level;
        final int cx, cz;
        /** Column offsets nearest first: squared distance in the high int, dx and dz as shorts below. */
        final long[] columns;
        int next;

        Pass(ServerLevel level, int cx, int cz, float radius) {
            this.level = level;
            this.cx = cx;
            this.cz = cz;
            int r = Mth.floor(radius);
            float r2 = radius * radius;
            // Sized for the full square, and copyOf trims the part outside the circle. For r = 30
            // that is 3721 slots, of which about 2830 are kept.
            long[] all = new long[(2 * r + 1) * (2 * r + 1)];
            int n = 0;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    int d2 = dx * dx + dz * dz;
                    // Masking dx and dz to 16 bits keeps their sign bits out of d2. Sorting the
                    // longs then orders by d2 first, and ties always fall in the same order.
                    if (d2 <= r2) all[n++] = ((long) d2 << 32) | ((dx & 0xFFFFL) << 16) | (dz & 0xFFFFL);
                }
            }
            columns = Arrays.copyOf(all, n);
            Arrays.sort(columns);
        }

        /** Scorches up to {@code budget} columns; returns how many it took. */
        int run(int budget) {
            int end = Math.min(columns.length, next + budget);
            int taken = end - next;
            // A fresh cache for each tick's share: claims may change while the pass runs.
            ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
            boolean leaves = CBCESCommonConfig.burnLeaves();
            boolean snow = CBCESCommonConfig.meltSnow();
            float fire = CBCESCommonConfig.fireChance();
            for (; next < end; next++) {
                long c = columns[next];
                // (short) takes the low 16 bits back as a signed offset, so negative dx and dz
                // come back intact.
                scorchColumn(cx + (short) (c >> 16), cz + (short) c, cache, leaves, snow, fire);
            }
            return taken;
        }

        private void scorchColumn(int x, int z, ChunkProtectionCache cache, boolean leaves, boolean snow, float fire) {
            int top = ShaderShellTerrain.worldSurfaceY(level, x, z);
            // Empty or unloaded columns are skipped for good; the pass does not come back to them.
            if (top == Integer.MIN_VALUE) return;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
            // Claims are checked before the block is read, and leaves stop the column here, so
            // nothing under a canopy is scorched.
            if (!cache.canModify(pos)) return;
            BlockState state = level.getBlockState(pos);
            if (state.is(BlockTags.LEAVES)) {
                // The canopy takes the flash and shades the ground under it.
                if (leaves) ShaderShellTerrain.setAir(level, pos, cache);
                return;
            }
            if (state.is(BlockTags.ICE)) {
                if (snow && ShaderShellTerrain.modifiable(level, pos, state, cache)) {
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
                }
                return;
            }
            // Snow and plants lying on the ground go first; the ground below then takes the flash.
            boolean snowCover = state.is(BlockTags.SNOW);
            if (snowCover || ShaderShellTerrain.isFragile(state)) {
                if (snowCover && !snow) return;
                // When the cover stays, the ground under it is left alone.
                if (!ShaderShellTerrain.setAir(level, pos, cache)) return;
                pos.move(Direction.DOWN);
                state = level.getBlockState(pos);
            }
            if (state.is(Blocks.GRASS_BLOCK) && ShaderShellTerrain.modifiable(level, pos, state, cache)) {
                state = Blocks.COARSE_DIRT.defaultBlockState();
                level.setBlock(pos, state, 3);
            }
            // Fire only goes into air above a sturdy top face. With a chance of 0 no random number
            // is drawn.
            if (fire > 0f && level.getRandom().nextFloat() < fire) {
                BlockPos above = pos.above();
                if (level.getBlockState(above).isAir() && state.isFaceSturdy(level, pos, Direction.UP)) {
                    level.setBlock(above, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
    }
}
