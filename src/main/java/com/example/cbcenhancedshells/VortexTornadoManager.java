/*
 * Runs server-side tornado effects that drift around a fixed spawn point, pull and damage living
 * entities, lift terrain blocks into orbit, and end in a blast that digs a pit and throws
 * everything outward. A single shared instance holds a list of active vortexes: start adds one,
 * the post-tick handler advances each one's counter, runs its update every fourth tick, and runs
 * its finale once the counter reaches its duration, and the server-stopped handler empties the
 * list. Each vortex rebuilds its current track position from its tick counter whenever it needs
 * it, so update and finale always agree on where the tornado is.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.compat.ChunkProtectionCache;
import com.example.cbcenhancedshells.compat.ClaimProtectionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "cbc_enhanced_shells")
public class VortexTornadoManager {

    /**
     * The static event handlers forward to this one instance, so every vortex shares the one list
     * below.
     */
    public static final VortexTornadoManager INSTANCE = new VortexTornadoManager();

    /**
     * Entries leave this list only in tick, at finale or when the level has no server, or all at
     * once through clearAll.
     */
    private final List<ActiveVortex> activeVortexes = new ArrayList<>();

    /**
     * Tier sets duration, wander, height and every radius and force below; nothing happens until
     * the next server tick.
     */
    public void start(ServerLevel level, double x, double y, double z, int tier) {
        activeVortexes.add(new ActiveVortex(level, x, y, z, tier));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        INSTANCE.tick();
    }

    /**
     * The counter is incremented before the duration check, so with durationTicks of 100 update
     * runs on ticks 4, 8 through 96 and the finale replaces the update on tick 100.
     */
    private void tick() {
        // An explicit Iterator is used so entries can be removed while looping without a
        // ConcurrentModificationException.
        Iterator<ActiveVortex> it = activeVortexes.iterator();
        while (it.hasNext()) {
            ActiveVortex v = it.next();
            // A vortex whose level has lost its server is dropped without a finale.
            if (v.level.getServer() == null) {
                it.remove();
                continue;
            }
            v.tickCounter++;

            if (v.tickCounter >= v.durationTicks) {
                v.doFinale();
                it.remove();
                continue;
            }

            // Physics only runs every 4 ticks
            if (v.tickCounter % 4 == 0) {
                v.update();
            }
        }
    }

    public void clearAll() {
        activeVortexes.clear();
    }

    /**
     * Clearing on stop keeps vortexes from a stopped server from being ticked by a later one.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        INSTANCE.clearAll();
    }

    // Deterministic pseudo-random value in [0, 1) derived from the position
    public static float computeSeed(float x, float z) {
        // Taking the fractional part twice keeps the result in [0, 1) for finite input, and the
        // large multiplier turns small position differences into unrelated seeds.
        float v = x * 12.9898f + z * 78.233f;
        v -= (float) Math.floor(v);
        v *= 43758.547f;
        v -= (float) Math.floor(v);
        return v;
    }

    // Horizontal wander offset built from three overlapping sine/cosine waves
    public static float[] tornadoOffset(float timeSec, float seed, float wanderRadius) {
        // These are cycles per second, giving periods of roughly 27, 17 and 79 seconds; the
        // weights 0.55, 0.30 and 0.15 sum to 1, so each axis stays within plus or minus
        // wanderRadius.
        float f1 = 0.0371f;
        float f2 = 0.0593f;
        float f3 = 0.0127f;

        float ox = wanderRadius * (
                0.55f * (float) Math.sin(f1 * timeSec * Mth.TWO_PI + seed * 1.0f) +
                        0.30f * (float) Math.sin(f2 * timeSec * Mth.TWO_PI + seed * 2.7f) +
                        0.15f * (float) Math.sin(f3 * timeSec * Mth.TWO_PI + seed * 4.1f));
        // Different seed multipliers on the cosine side make the x and z motions drift out of
        // step, so the path is not a plain circle.
        float oz = wanderRadius * (
                0.55f * (float) Math.cos(f1 * timeSec * Mth.TWO_PI + seed * 1.5f) +
                        0.30f * (float) Math.cos(f2 * timeSec * Mth.TWO_PI + seed * 3.2f) +
                        0.15f * (float) Math.cos(f3 * timeSec * Mth.TWO_PI + seed * 5.3f));
        return new float[]{ox, oz};
    }

    /**
     * Per-vortex state; the centre is fixed and the moving track position is recomputed from
     * tickCounter rather than stored.
     */
    private static class ActiveVortex {
        final ServerLevel level;
        final double cx, cy, cz;
        final int tier;
        final int durationTicks;
        final float wanderRadius;
        final double tornadoHeight;
        final double pullRadius;
        final int captureRadius;
        final float seed;

        /**
         * Filled by captureBlocksIntoOrbit, steered by applyOrbitalMotion and released by
         * doFinale; once 64 entries are reached, each new capture evicts the oldest.
         */
        final List<FallingBlockEntity> orbitingBlocks = new ArrayList<>();
        static final int MAX_ORBITING = 64;

        int tickCounter = 0;

        ActiveVortex(ServerLevel level, double x, double y, double z, int tier) {
            this.level = level;
            this.cx = x;
            this.cy = y;
            this.cz = z;
            this.tier = tier;
            this.durationTicks = ShaderShellSpec.durationTicks(ShaderShellSpec.VORTEX, tier);
            this.wanderRadius = ShaderShellSpec.vortexWanderRadius(tier);
            this.tornadoHeight = ShaderShellSpec.vortexHeight(tier);
            // For tier 2 the pull radius is 25 blocks and the capture radius 8.
            this.pullRadius = 15.0 + tier * 5.0;
            this.captureRadius = 4 + tier * 2;
            // Seeding from the spawn x and z makes the same position always produce the same path.
            this.seed = VortexTornadoManager.computeSeed((float) x, (float) z);
        }

        void update() {
            float timeSec = tickCounter / 20.0f;
            // The wander ramps up linearly over the first 8 seconds, so at tick 80 the offset is
            // half of full size and the tornado starts at its centre.
            float wanderRamp = Math.min(timeSec / 8.0f, 1.0f);
            float effectiveWander = wanderRadius * wanderRamp;
            float[] offset = VortexTornadoManager.tornadoOffset(timeSec, seed, effectiveWander);
            double tx = cx + offset[0], tz = cz + offset[1];
            // When the track position is unloaded the whole update is skipped, though the counter
            // still advances.
            if (!level.isLoaded(BlockPos.containing(tx, cy, tz))) return;

            float tn = (float) tickCounter / durationTicks;
            boolean grounded = tn >= ShaderShellSpec.VORTEX_TOUCHDOWN && tn < ShaderShellSpec.VORTEX_ROPEOUT;
            // Strength is 0.25 before touchdown, 1.0 while grounded and 0.4 after rope-out.
            float strength = grounded ? 1.0f : (tn < ShaderShellSpec.VORTEX_TOUCHDOWN ? 0.25f : 0.4f);

            pullEntitiesToward(tx, tz, strength);

            // Pruning first means the capacity check during capture counts only live blocks.
            orbitingBlocks.removeIf(e -> !e.isAlive() || e.isRemoved());

            if (grounded) {
                captureBlocksIntoOrbit(tx, tz);
            }

            // Orbital steering runs in every phase, so blocks captured while grounded keep
            // circling after rope-out until the finale.
            applyOrbitalMotion(tx, tz);
        }

        void doFinale() {
            float timeSec = tickCounter / 20.0f;
            float wanderRamp = Math.min(timeSec / 8.0f, 1.0f);
            float effectiveWander = wanderRadius * wanderRamp;
            float[] offset = VortexTornadoManager.tornadoOffset(timeSec, seed, effectiveWander);
            double tx = cx + offset[0], tz = cz + offset[1];
            // If the final position is unloaded, every finale effect is skipped.
            if (!level.isLoaded(BlockPos.containing(tx, cy, tz))) return;

            level.playSound(null, tx, cy, tz, CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.get(), SoundSource.BLOCKS, 7.0f, 0.9f);
            // For tier 2 the pit radius is 5.4.
            scourPit(tx, tz, 3.0f + tier * 1.2f);

            // Ejection runs before the loop below, so orbiting blocks end up with that loop's
            // velocity rather than the ejection velocity.
            ejectEntitiesOutward(tx, tz);

            for (FallingBlockEntity block : orbitingBlocks) {
                if (block.isAlive()) {
                    block.setNoGravity(false);
                    Vec3 dir = block.position().subtract(new Vec3(tx, cy, tz));
                    // A fixed direction replaces a near-zero offset so normalize gets a usable
                    // vector.
                    if (dir.length() < 0.5) dir = new Vec3(1, 0.5, 0);
                    dir = dir.normalize();
                    block.setDeltaMovement(dir.scale(2.0 + tier * 0.5).add(0, 0.5, 0));
                    block.hurtMarked = true;
                }
            }
            orbitingBlocks.clear();
        }

        /**
         * Scans a square of side 2R+1 and keeps cells within the radius; depth shrinks with the
         * squared distance ratio, and each block survives only when the roll exceeds 1 minus d/2,
         * so centre blocks are always removed and rim blocks about half the time. For tier 2 the
         * centre column loses round(3.2) = 3 blocks and a column at d = 0.5 loses 2.
         */
        void scourPit(double tx, double tz, float radius) {
            // One protection cache is built per pit and shared by every setAir call.
            ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int R = (int) Math.ceil(radius);
            for (int dx = -R; dx <= R; dx++) {
                for (int dz = -R; dz <= R; dz++) {
                    float d = (float) Math.sqrt(dx * dx + dz * dz) / radius;
                    if (d > 1.0f) continue;
                    int x = (int) Math.floor(tx) + dx, z = (int) Math.floor(tz) + dz;
                    int top = ShaderShellTerrain.surfaceY(level, x, z);
                    if (top == Integer.MIN_VALUE) continue;
                    int depth = Math.round((1.0f - d * d) * (2.0f + tier * 0.6f));
                    for (int y = top; y > top - depth; y--) {
                        if (level.random.nextFloat() > 1.0f - d * 0.5f) continue;
                        pos.set(x, y, z);
                        ShaderShellTerrain.setAir(level, pos, cache);
                    }
                }
            }
        }

        /**
         * The box is square, so the distXZ check trims it to a circle; velocity is added rather
         * than set, so the pull builds up over successive updates.
         */
        void pullEntitiesToward(double tx, double tz, float strength) {
            net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                    tx - pullRadius, cy - 5, tz - pullRadius,
                    tx + pullRadius, cy + tornadoHeight, tz + pullRadius);
            // For tier 2 while grounded this gives a pull of 0.5, a lift of 0.2 and 2 damage per
            // update; damage applies only above strength 0.5, which in practice means only while
            // grounded.
            double pullStrength = (0.3 + tier * 0.1) * strength;
            double lift = (0.1 + tier * 0.05) * strength;
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
                double distXZ = Math.sqrt(Math.pow(entity.getX() - tx, 2) + Math.pow(entity.getZ() - tz, 2));
                if (distXZ > pullRadius) continue;
                Vec3 pull = new Vec3(tx - entity.getX(), 0, tz - entity.getZ());
                // Within 0.1 blocks of the axis the small raw offset is used instead of a scaled
                // unit vector.
                if (pull.length() > 0.1) pull = pull.normalize().scale(pullStrength);
                entity.setDeltaMovement(entity.getDeltaMovement().add(pull.x, lift, pull.z));
                entity.hurtMarked = true;
                if (strength > 0.5f) {
                    entity.hurt(level.damageSources().magic(), 1.0f + tier * 0.5f);
                }
            }
        }

        /**
         * For tier 2 up to 7 blocks are taken from 21 random points in the capture disk; uniform
         * distance sampling puts more points near the centre.
         */
        void captureBlocksIntoOrbit(double tx, double tz) {
            int toCapture = 3 + tier * 2;
            int captureDepth = 3 + tier;
            int maxAttempts = toCapture * 3;
            int captured = 0;

            for (int attempt = 0; attempt < maxAttempts && captured < toCapture; attempt++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                double dist = level.random.nextDouble() * captureRadius;
                double bx = tx + Math.cos(angle) * dist;
                double bz = tz + Math.sin(angle) * dist;

                int blockX = (int) Math.floor(bx);
                int blockZ = (int) Math.floor(bz);
                if (!level.isLoaded(new BlockPos(blockX, 0, blockZ))) continue;

                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ) - 1;
                if (surfaceY < level.getMinBuildHeight()) continue;

                // Scans downward from the top of the heightmap column through captureDepth + 1
                // blocks and takes the first block that passes every check, then breaks.
                for (int sy = surfaceY; sy >= surfaceY - captureDepth && sy >= level.getMinBuildHeight(); sy--) {
                    BlockPos pos = new BlockPos(blockX, sy, blockZ);
                    BlockState state = level.getBlockState(pos);

                    if (state.isAir() || !state.getFluidState().isEmpty()) continue;
                    // A negative destroy speed marks unbreakable blocks such as bedrock.
                    if (state.getDestroySpeed(level, pos) < 0) continue;
                    if (state.is(BlockTags.FEATURES_CANNOT_REPLACE)) continue;
                    if (!ClaimProtectionHelper.canModifyBlock(level, pos)) continue;

                    // At capacity: fling the oldest orbiting block away to make room
                    if (orbitingBlocks.size() >= MAX_ORBITING) {
                        FallingBlockEntity oldest = orbitingBlocks.remove(0);
                        if (oldest.isAlive()) {
                            oldest.setNoGravity(false);
                            Vec3 ejectDir = oldest.position().subtract(new Vec3(tx, cy, tz));
                            if (ejectDir.length() < 0.5) ejectDir = new Vec3(1, 0.5, 0);
                            ejectDir = ejectDir.normalize();
                            oldest.setDeltaMovement(ejectDir.scale(1.5 + tier * 0.3).add(0, 0.3, 0));
                            oldest.hurtMarked = true;
                        }
                    }

                    // Flag 3 notifies neighbours and sends the change to clients.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));

                    // captured counts removed blocks, so it still rises when no entity is created.
                    FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
                    if (falling != null) {
                        falling.setNoGravity(true);
                        falling.time = 1;
                        // The new entity starts 5 blocks above the removed block.
                        falling.setPos(falling.getX(), sy + 5.0, falling.getZ());
                        double initAngle = level.random.nextDouble() * Math.PI * 2;
                        falling.setDeltaMovement(Math.cos(initAngle) * 0.5, 0.8 + level.random.nextDouble() * 0.5, Math.sin(initAngle) * 0.5);
                        falling.hurtMarked = true;
                        orbitingBlocks.add(falling);
                    }
                    captured++;
                    break;
                }
            }
        }

        /**
         * Replaces each block's velocity with a radial spring toward targetRadius, a fixed
         * tangential speed and a vertical spring toward a bobbing height. For tier 2 the target
         * radius is 8, so a block at 12 gets 0.6 inward plus 1.1 tangential.
         */
        void applyOrbitalMotion(double tx, double tz) {
            double targetRadius = 5.0 + tier * 1.5;
            double tangentialSpeed = 0.8 + tier * 0.15;

            for (FallingBlockEntity block : orbitingBlocks) {
                if (!block.isAlive()) continue;
                double dx = block.getX() - tx;
                double dz = block.getZ() - tz;
                double distXZ = Math.sqrt(dx * dx + dz * dz);

                // Clamping avoids dividing by zero for a block on the axis.
                if (distXZ < 0.5) distXZ = 0.5;
                double nx = dx / distXZ;
                double nz = dz / distXZ;

                double tanX = -nz;
                double tanZ = nx;

                double radialForce = (distXZ - targetRadius) * -0.15;

                // The entity id shifts each block's bobbing phase, so blocks rise and fall out of
                // step.
                double targetY = cy + tornadoHeight * 0.3 + Math.sin(block.tickCount * 0.08 + block.getId() * 0.7) * tornadoHeight * 0.25;
                double verticalForce = (targetY - block.getY()) * 0.08;

                block.setDeltaMovement(new Vec3(
                        nx * radialForce + tanX * tangentialSpeed,
                        verticalForce,
                        nz * radialForce + tanZ * tangentialSpeed
                ));
                block.setNoGravity(true);
                block.hurtMarked = true;
                block.time = 1;
            }
        }

        /**
         * Affects every entity type in the box, including items, with no falloff by distance; the
         * velocity is replaced, and living entities take 5 + 3 × tier damage, 11 for tier 2.
         */
        void ejectEntitiesOutward(double tx, double tz) {
            double radius = 30.0 + tier * 10.0;
            net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                    tx - radius, cy - 10, tz - radius,
                    tx + radius, cy + 100, tz + radius);
            for (Entity entity : level.getEntitiesOfClass(Entity.class, area)) {
                Vec3 dir = entity.position().subtract(new Vec3(tx, cy, tz));
                if (dir.length() < 0.1) dir = new Vec3(1, 0, 0);
                dir = dir.normalize();
                double force = 2.0 + tier * 0.5;
                entity.setDeltaMovement(dir.scale(force));
                entity.hurtMarked = true;
                if (entity instanceof LivingEntity living) {
                    living.hurt(level.damageSources().magic(), 5.0f + tier * 3.0f);
                }
            }
        }
    }
}
