/*
 * Turns the detonation of a Create Big Cannons high-explosive shell into one of five long-running
 * area effects, chosen by the entity type, each with a tier from 1 to 5. detonate runs on the
 * server only: it fires an ordinary shell explosion where claims allow (not for the singularity),
 * starts the chosen effect, plays a sound and sends a payload to players in range. The
 * singularity, disintegration and plasma effects queue their later stages as tick-stamped
 * TickTasks in the shared static STAGES list, and the server-tick handler drains them as they come
 * due. Vortex and gravitational effects hand off to their own managers. Every stage lambda keeps
 * the ServerLevel and centre it was created with, and returns early if that centre is no longer
 * loaded.
 */
package com.example.cbcenhancedshells.shells;

import com.example.cbcenhancedshells.CBCESEntityTypes;
import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.GravitationalWellManager;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.example.cbcenhancedshells.ShaderShellTerrain;
import com.example.cbcenhancedshells.VortexTornadoManager;
import com.example.cbcenhancedshells.compat.ChunkProtectionCache;
import com.example.cbcenhancedshells.compat.ClaimProtectionHelper;
import com.example.cbcenhancedshells.network.PrototypeShellDetonationPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.SectionPos;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;

@EventBusSubscriber(modid = "cbc_enhanced_shells")
public class PrototypeShellProjectile extends HEShellProjectile {

    /**
     * Later stages of every running effect, each run from the server tick that its TickTask names.
     * MinecraftServer.tell would run them as soon as the server has time, all right after the
     * detonation tick.
     */
    private static final List<TickTask> STAGES = new ArrayList<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        // Tick stamps in STAGES come from this same counter, so a stage runs on the first tick
        // whose count has reached its stamp; a stamp already in the past runs on the next tick.
        int now = event.getServer().getTickCount();
        List<TickTask> due = new ArrayList<>();
        // due.add always returns true, so the predicate removes exactly the tasks that are due
        // while copying them out in list order.
        STAGES.removeIf(t -> t.getTick() <= now && due.add(t));
        // They run only after removeIf has finished, so the list is not being iterated while a
        // task executes.
        due.forEach(TickTask::run);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // STAGES is static and outlives any one server, so pending stages, which hold that
        // server's ServerLevel, are dropped when it stops rather than run against a later server's
        // tick count.
        STAGES.clear();
    }

    /**
     * Only forwards to the high-explosive shell; every per-kind difference comes from the entity
     * type at detonation.
     */
    public PrototypeShellProjectile(EntityType<? extends HEShellProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Maps this entity's registered type to {effect number, tier}; detonate compares the effect
     * number with ShaderShellSpec's effect constants, and the client payload carries it. A type
     * matching none of the twenty-five entries falls back to {1, 1}, the same pair as the first
     * plasma shell type.
     */
    private int[] getEffectAndTier() {
        EntityType<?> t = this.getType();
        if (t == CBCESEntityTypes.PLASMA_SHELL_MK1.get()) return new int[]{1, 1};
        if (t == CBCESEntityTypes.PLASMA_SHELL_MK2.get()) return new int[]{1, 2};
        if (t == CBCESEntityTypes.PLASMA_SHELL_MK3.get()) return new int[]{1, 3};
        if (t == CBCESEntityTypes.PLASMA_SHELL_MK4.get()) return new int[]{1, 4};
        if (t == CBCESEntityTypes.PLASMA_SHELL_MK5.get()) return new int[]{1, 5};
        if (t == CBCESEntityTypes.GRAVITATIONAL_SHELL_MK1.get()) return new int[]{2, 1};
        if (t == CBCESEntityTypes.GRAVITATIONAL_SHELL_MK2.get()) return new int[]{2, 2};
        if (t == CBCESEntityTypes.GRAVITATIONAL_SHELL_MK3.get()) return new int[]{2, 3};
        if (t == CBCESEntityTypes.GRAVITATIONAL_SHELL_MK4.get()) return new int[]{2, 4};
        if (t == CBCESEntityTypes.GRAVITATIONAL_SHELL_MK5.get()) return new int[]{2, 5};
        if (t == CBCESEntityTypes.VORTEX_SHELL_MK1.get()) return new int[]{3, 1};
        if (t == CBCESEntityTypes.VORTEX_SHELL_MK2.get()) return new int[]{3, 2};
        if (t == CBCESEntityTypes.VORTEX_SHELL_MK3.get()) return new int[]{3, 3};
        if (t == CBCESEntityTypes.VORTEX_SHELL_MK4.get()) return new int[]{3, 4};
        if (t == CBCESEntityTypes.VORTEX_SHELL_MK5.get()) return new int[]{3, 5};
        if (t == CBCESEntityTypes.DISINTEGRATION_SHELL_MK1.get()) return new int[]{4, 1};
        if (t == CBCESEntityTypes.DISINTEGRATION_SHELL_MK2.get()) return new int[]{4, 2};
        if (t == CBCESEntityTypes.DISINTEGRATION_SHELL_MK3.get()) return new int[]{4, 3};
        if (t == CBCESEntityTypes.DISINTEGRATION_SHELL_MK4.get()) return new int[]{4, 4};
        if (t == CBCESEntityTypes.DISINTEGRATION_SHELL_MK5.get()) return new int[]{4, 5};
        if (t == CBCESEntityTypes.SINGULARITY_SHELL_MK1.get()) return new int[]{5, 1};
        if (t == CBCESEntityTypes.SINGULARITY_SHELL_MK2.get()) return new int[]{5, 2};
        if (t == CBCESEntityTypes.SINGULARITY_SHELL_MK3.get()) return new int[]{5, 3};
        if (t == CBCESEntityTypes.SINGULARITY_SHELL_MK4.get()) return new int[]{5, 4};
        if (t == CBCESEntityTypes.SINGULARITY_SHELL_MK5.get()) return new int[]{5, 5};
        return new int[]{1, 1};
    }

    @Override
    protected void detonate(Position position) {
        // All block and entity changes and all stage scheduling happen on the server; on a client
        // level the shell does nothing here.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        int[] effectAndTier = this.getEffectAndTier();
        int effectType = effectAndTier[0];
        int tier = effectAndTier[1];

        // Only the singularity branch skips the ordinary shell explosion; its own stages do the
        // block damage.
        if (effectType == ShaderShellSpec.SINGULARITY) {
            detonateSingularity(position, serverLevel, tier);
        } else if (effectType == ShaderShellSpec.DISINTEGRATION) {
            // The claim check covers only the single block containing the blast point, and when it
            // fails only the explosion is skipped, not the effect that follows.
            if (ClaimProtectionHelper.canModifyBlock(serverLevel, BlockPos.containing(position.x(), position.y(), position.z()))) {
                ShellExplosion explosion = new ShellExplosion(this.level(), this, this.indirectArtilleryFire(false),
                    position.x(), position.y(), position.z(),
                    this.getAllProperties().explosion().blockDamagePower(),
                    this.getAllProperties().explosion().entityDamagePower(),
                    false, Explosion.BlockInteraction.DESTROY, true);
                CreateBigCannons.handleCustomExplosion(this.level(), explosion);
            }
            detonateDisintegration(position, serverLevel, tier);
        } else if (effectType == ShaderShellSpec.VORTEX) {
            if (ClaimProtectionHelper.canModifyBlock(serverLevel, BlockPos.containing(position.x(), position.y(), position.z()))) {
                ShellExplosion explosion = new ShellExplosion(this.level(), this, this.indirectArtilleryFire(false),
                    position.x(), position.y(), position.z(),
                    this.getAllProperties().explosion().blockDamagePower(),
                    this.getAllProperties().explosion().entityDamagePower(),
                    false, Explosion.BlockInteraction.DESTROY, true);
                CreateBigCannons.handleCustomExplosion(this.level(), explosion);
            }
            detonateVortex(position, serverLevel, tier);
        } else if (effectType == ShaderShellSpec.PLASMA) {
            if (ClaimProtectionHelper.canModifyBlock(serverLevel, BlockPos.containing(position.x(), position.y(), position.z()))) {
                ShellExplosion explosion = new ShellExplosion(this.level(), this, this.indirectArtilleryFire(false),
                    position.x(), position.y(), position.z(),
                    this.getAllProperties().explosion().blockDamagePower(),
                    this.getAllProperties().explosion().entityDamagePower(),
                    false, Explosion.BlockInteraction.DESTROY, true);
                CreateBigCannons.handleCustomExplosion(this.level(), explosion);
            }
            detonatePlasma(position, serverLevel, tier);
        } else {
            // Any effect number not matching the four constants above lands here, including the
            // gravitational shells, and gets half the configured block and entity power before the
            // well starts.
            if (ClaimProtectionHelper.canModifyBlock(serverLevel, BlockPos.containing(position.x(), position.y(), position.z()))) {
                ShellExplosion explosion = new ShellExplosion(this.level(), this, this.indirectArtilleryFire(false),
                    position.x(), position.y(), position.z(),
                    this.getAllProperties().explosion().blockDamagePower() * 0.5f,
                    this.getAllProperties().explosion().entityDamagePower() * 0.5f,
                    false, Explosion.BlockInteraction.DESTROY, true);
                CreateBigCannons.handleCustomExplosion(this.level(), explosion);
            }
            detonateGravitational(position, serverLevel, tier);
        }

        // Each effect has its own sound and pitch at volume 6, played once at the blast point
        // after its branch has run.
        if (effectType == ShaderShellSpec.SINGULARITY) {
            serverLevel.playSound(null, position.x(), position.y(), position.z(),
                CBCESSoundEvents.SINGULARITY_EXPLOSION.get(), SoundSource.BLOCKS, 6.0f, 0.7f);
        } else if (effectType == ShaderShellSpec.DISINTEGRATION) {
            serverLevel.playSound(null, position.x(), position.y(), position.z(),
                CBCESSoundEvents.DISINTEGRATION_EXPLOSION.get(), SoundSource.BLOCKS, 6.0f, 0.75f);
        } else if (effectType == ShaderShellSpec.VORTEX) {
            serverLevel.playSound(null, position.x(), position.y(), position.z(),
                CBCESSoundEvents.VORTEX_TORNADO.get(), SoundSource.BLOCKS, 6.0f, 0.8f);
        } else if (effectType == ShaderShellSpec.PLASMA) {
            serverLevel.playSound(null, position.x(), position.y(), position.z(),
                CBCESSoundEvents.PROTOTYPE_SHELL_DETONATION.get(), SoundSource.BLOCKS, 6.0f, 0.6f);
        } else {
            serverLevel.playSound(null, position.x(), position.y(), position.z(),
                CBCESSoundEvents.GRAVITATIONAL_IMPLOSION.get(), SoundSource.BLOCKS, 6.0f, 0.5f);
        }

        // The payload carries only the blast point, effect number and tier.
        PrototypeShellDetonationPayload payload =
            new PrototypeShellDetonationPayload(position.x(), position.y(), position.z(), effectType, tier);
        for (ServerPlayer player : serverLevel.players()) {
            double dist = player.distanceToSqr(position.x(), position.y(), position.z());
            // distanceToSqr is squared, so 16384 * 16 = 262144 is a radius of 512 blocks; players
            // farther away, or in other levels, get no payload.
            if (dist < 16384.0 * 16.0) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    // ===== Singularity =====
    //
    // A sphere above the blast point grows in waves and erases every block it
    // reaches. Entities nearby are pulled toward the centre and crushed, rings
    // of surface blocks are torn out around it, and at the end the collapse
    // leaves a crater and throws everything nearby back outward.
    private void detonateSingularity(Position position, ServerLevel level, int tier) {
        // Every stage stamp below is this tick plus an offset, on the same counter that
        // onServerTick checks.
        int baseTick = level.getServer().getTickCount();

        double cx = position.x();
        double groundY = position.y();
        double cz = position.z();
        // The sphere's centre sits above the impact by a tier-dependent height, while the ground
        // point is kept for the seismic rings and the loaded check.
        double cy = groundY + ShaderShellSpec.singularityHeight(tier);

        int durationTicks = ShaderShellSpec.durationTicks(ShaderShellSpec.SINGULARITY, tier);

        // Phase timings as fractions of the effect duration.
        int growthStart = (int)(durationTicks * ShaderShellSpec.SINGULARITY_GROW);
        // Phase fractions become tick counts by truncation: for example, a 400-tick duration and a
        // 0.1 fraction would give 40.
        int growthTicks = (int)(durationTicks * (ShaderShellSpec.SINGULARITY_FULL - ShaderShellSpec.SINGULARITY_GROW));
        // collapseStart stays a float because the pull stages compare their tick against it and
        // divide by the time past it.
        float collapseStart = durationTicks * ShaderShellSpec.SINGULARITY_COLLAPSE;
        int finalPullEnd = (int)(durationTicks * ShaderShellSpec.SINGULARITY_RELEASE);

        float maxRadius = ShaderShellSpec.singularityRadius(tier);

        // centerPos is at ground level, not at the raised sphere centre; every stage uses it for
        // its isLoaded check.
        BlockPos centerPos = BlockPos.containing(cx, groundY, cz);

        // ---- Layered event horizon: shells eating the world in waves ----
        // (Server: absorb blocks in shell periodically - 30 steps)
        int totalWaves = 30;
        // The floor of 1 keeps waves one tick apart when growth lasts under 30 ticks; otherwise
        // integer division can leave up to 29 ticks of the growth span after the last wave.
        int ticksPerWave = Math.max(1, growthTicks / totalWaves);

        for (int wave = 1; wave <= totalWaves; wave++) {
            // Wave w fires at growthStart + w * ticksPerWave + 4, so even wave 1 lands after
            // growth has begun.
            int delay = growthStart + (wave * ticksPerWave) + 4;
            // Each wave erases the shell between two eased radii; easeOutQuad front-loads the
            // growth, so wave 1 already reaches about 6.6% of maxRadius (1 - (29/30)^2) and wave
            // 30 reaches maxRadius.
            float prevRadius = maxRadius * easeOutQuad(((float) (wave - 1)) / totalWaves);
            float currentRadius = maxRadius * easeOutQuad(((float) wave) / totalWaves);

            STAGES.add(new TickTask(baseTick + delay, () -> {
                // Stages of a blast whose centre chunk has unloaded are skipped, and they are
                // still removed from the list.
                if (!level.isLoaded(centerPos)) return;
                absorbBlocksInShell(level, cx, cy, cz, prevRadius, currentRadius);
            }));
        }

        // ---- Ongoing gravity pull + crush (step-based) ----
        int pullInterval = 2; // every 2 ticks

        // With interval 2 and finalPullEnd = 334 (tier 1) this queues 167 tasks, each capturing its own tick
        // value.
        for (int tick = 0; tick < finalPullEnd; tick += pullInterval) {
            // tickValue is a fresh final copy per iteration, so each lambda keeps its own tick;
            // the changing loop variable itself cannot be captured.
            final int tickValue = tick;
            STAGES.add(new TickTask(baseTick + tick, () -> {
                if (!level.isLoaded(centerPos)) return;
                // progress is 0 before growth starts and 1 after it ends, matching the waves'
                // easing, but the radius never drops below 3, so entities are pulled from the very
                // first stage.
                float progress = (tickValue - growthStart) / (float) growthTicks;
                progress = Mth.clamp(progress, 0f, 1f);
                float radius = Math.max(3f, maxRadius * easeOutQuad(progress));
                // After collapseStart the pull strength rises linearly and reaches 4 times normal
                // once 7% of the duration has passed; with a 400-tick duration that is 28 ticks.
                // It keeps rising until the pulls stop at finalPullEnd.
                float collapse = tickValue > collapseStart
                    ? 1f + 3f * (tickValue - collapseStart) / (durationTicks * 0.07f)
                    : 1f;
                pullAndCrushEntities(level, cx, cy, cz, radius, tier, collapse);
            }));
        }

        // ---- Seismic rings rippling out across the surface ----
        int seismicCount = 4 + tier;
        // 4 + tier rings start at evenly spaced fractions from 0.1 onward; tier 1 gives five rings
        // starting at 0.1, 0.24, 0.38, 0.52 and 0.66 of the duration.
        for (int ring = 0; ring < seismicCount; ring++) {
            float ringStart = 0.1f + ring * (0.7f / seismicCount);
            // r0 is the sphere's radius when the ring starts, which is 0 if the sphere has not
            // begun growing; ringMax starts at 3 times maxRadius and adds 0.4 times per later
            // ring.
            float r0 = singRadiusAt(ringStart, maxRadius);
            float ringMax = maxRadius * (3.0f + ring * 0.4f);
            for (int step = 0; step < 6; step++) {
                float ringT = (step + 0.5f) / 6f;
                // ringT takes the values 1/12, 3/12, 5/12, 7/12 and 9/12, and the cut at 0.7 stops
                // at the fifth, so each ring is carved in four steps.
                if (ringT > 0.7f) break;
                // Steps are spread over 16% of the duration per unit of ringT, so a ring's four
                // steps span about 8% of it, each 3 ticks later than the fraction alone gives.
                int delay = (int)(durationTicks * (ringStart + ringT * 0.16f)) + 3;

                float ringRadius = Mth.lerp(easeOutExpo(ringT), r0, ringMax);
                float halfWidth = 2f + ringT * 3f;
                // Each step's band starts at the previous step's radius, since (step - 0.5)/6 is
                // the previous step's ringT, so the four bands join without gaps from r0 outward.
                float prevRingRadius = (step == 0) ? r0 : Mth.lerp(easeOutExpo((step - 0.5f) / 6f), r0, ringMax);

                STAGES.add(new TickTask(baseTick + delay, () -> {
                    if (!level.isLoaded(centerPos)) return;
                    // Rings are carved around the ground point, not the raised sphere centre.
                    carveSeismicRing(level, cx, groundY, cz, prevRingRadius, ringRadius, halfWidth);
                }));
            }
        }

        // ---- Roar (mid-effect) ----
        int roarTick = (int)(durationTicks * 0.6f);
        // A second singularity sound at 60% of the duration, lower in pitch than the one played at
        // detonation.
        STAGES.add(new TickTask(baseTick + roarTick, () ->
            level.playSound(null, cx, cy, cz,
                CBCESSoundEvents.SINGULARITY_EXPLOSION.get(), SoundSource.BLOCKS, 6.0f, 0.5f)
        ));

        // ---- Collapse → release: crater below, entities thrown back out ----
        int releaseTick = (int)(durationTicks * ShaderShellSpec.SINGULARITY_RELEASE) + 3;
        // Crater radius grows 4 blocks per tier, from 16 at tier 1 to 32 at tier 5.
        float blastRadius = 12.0f + tier * 4.0f;
        // The release lands 3 ticks after finalPullEnd, so it comes after every pull stage, all of
        // which are stamped below finalPullEnd.
        STAGES.add(new TickTask(baseTick + releaseTick, () -> {
            if (!level.isLoaded(centerPos)) return;
            // The crater centre sits 0.92 sphere radii below the sphere centre, near the sphere's
            // bottom, while entities are thrown from the sphere centre out to three times its
            // radius.
            releaseCrater(level, cx, cy - maxRadius * 0.92, cz, blastRadius);
            throwEntitiesOutward(level, cx, cy, cz, maxRadius * 3.0f, tier);
            level.playSound(null, cx, cy, cz,
                CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.get(), SoundSource.BLOCKS, 8.0f, 0.6f);
        }));
    }

    // Erase blocks in the shell between previous and current radius (server side).
    private void absorbBlocksInShell(ServerLevel level, double cx, double cy, double cz, float prevRadius, float currentRadius) {
        // Only the part of the sphere not erased by earlier waves is visited: for each (dx, dy)
        // column along z, the z range runs from the inner sphere's edge to the outer one's.
        int R = (int) Math.ceil(currentRadius);
        float prevR2 = prevRadius * prevRadius;
        float currR2 = currentRadius * currentRadius;

        // A new protection cache is made per stage, and it serves every block of this shell.
        ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Distances are measured between block indices, so the sphere is centred on the block that
        // contains the centre point.
        int bx = Mth.floor(cx), by = Mth.floor(cy), bz = Mth.floor(cz);

        for (int dx = -R; dx <= R; dx++) {
            for (int dy = -R; dy <= R; dy++) {
                float xy2 = dx * dx + dy * dy;
                // Columns whose x-y distance already exceeds the outer sphere have no blocks to
                // erase.
                if (xy2 > currR2) continue;

                int zOuter = (int) Math.floor(Math.sqrt(currR2 - xy2));
                // Columns that pass outside the inner sphere start at z offset 0, and those that
                // cross it start just beyond its edge. Example: prevRadius 4, currentRadius 5 and
                // dx = dy = 0 give dz from 4 to 5 on each side.
                int zInner = (xy2 < prevR2) ? (int) Math.ceil(Math.sqrt(prevR2 - xy2)) : 0;

                for (int dz = zInner; dz <= zOuter; dz++) {
                    pos.set(bx + dx, by + dy, bz + dz);
                    absorbBlock(level, pos, cache);

                    // Each dz is mirrored to -dz; dz 0 is the same block both ways, so it is done
                    // only once.
                    if (dz != 0) {
                        pos.set(bx + dx, by + dy, bz - dz);
                        absorbBlock(level, pos, cache);
                    }
                }
            }
        }
    }

    // Convert a block to air unless it's air, bedrock-like, or protected.
    private static void absorbBlock(ServerLevel level, BlockPos pos, ChunkProtectionCache cache) {
        // Checks run from the cheapest to the claim lookup, and air returns first, so empty space
        // never touches the cache.
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        if (state.getDestroySpeed(level, pos) < 0) return; // bedrock, barrier, etc.
        // Blocks tagged as not replaceable by features are also left standing, and this is checked
        // before the protection cache.
        if (state.is(BlockTags.FEATURES_CANNOT_REPLACE)) return;
        if (!cache.canModify(pos)) return;
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    // ===== Entity pull: strength grows with nearness; fall distance is reset while pulled. =====
    private void pullAndCrushEntities(ServerLevel level, double cx, double cy, double cz,
                                      float radius, int tier, float collapse) {
        // Entities are affected out to three times the current sphere radius; the query is a cube,
        // trimmed to a sphere by the distance check below.
        float reach = radius * 3.0f;
        AABB area = new AABB(cx - reach, cy - reach, cz - reach, cx + reach, cy + reach, cz + reach);
        Vec3 center = new Vec3(cx, cy, cz);

        for (Entity entity : level.getEntities((Entity) null, area, e -> e.isAlive() && !e.isSpectator())) {
            // Creative players are neither pulled nor hurt; spectators are already filtered out of
            // the query.
            if (entity instanceof Player p && p.isCreative()) continue;

            double dist = entity.position().distanceTo(center);
            // An entity almost exactly at the centre is skipped, since normalize of a near-zero
            // vector gives no direction.
            if (dist > reach || dist < 0.01) continue;

            // Force scales with the square of nearness.
            float falloff = 1.0f - (float)(dist / reach);
            // Strength runs from 0.25 at the edge to 1.0 at the centre, times a tier factor (0.85
            // at tier 1, 1.45 at tier 5) and the collapse factor. A tier 1 entity halfway out,
            // before collapse, gets (0.25 + 0.75 * 0.25) * 0.85 ≈ 0.37.
            double strength = (0.25 + 0.75 * falloff * falloff) * (0.7 + tier * 0.15) * collapse;

            Vec3 pull = center.subtract(entity.position()).normalize().scale(strength);
            // Existing motion is damped by 15% each stage before the pull is added, so within a
            // few stages the pull outweighs the entity's own momentum.
            Vec3 motion = entity.getDeltaMovement().scale(0.85).add(pull);
            entity.setDeltaMovement(motion);
            // hurtMarked makes the server send the new velocity to the client, which is what moves
            // players.
            entity.hurtMarked = true;
            // Resetting fall distance every stage keeps the ride itself from building up fall
            // damage.
            entity.fallDistance = 0f;

            if (entity instanceof LivingEntity living) {
                // Inside 45% of the radius the hit is a flat 40 + 10 * tier; from there to the
                // radius it falls off linearly to 0; beyond the radius there is pull but no
                // damage.
                if (dist < radius * 0.45) {
                    living.hurt(level.damageSources().magic(), 40.0f + tier * 10.0f);
                } else if (dist < radius) {
                    living.hurt(level.damageSources().magic(), (2.0f + tier) * (1.0f - (float)(dist / radius)));
                }
            } else {
                // Non-living entities close to the core vanish outright.
                if (dist < radius * 0.45) {
                    entity.discard();
                }
            }
        }
    }

    // ===== Release: entities are flung outward and take blast damage. =====
    private void throwEntitiesOutward(ServerLevel level, double cx, double cy, double cz,
                                      float reach, int tier) {
        AABB area = new AABB(cx - reach, cy - reach, cz - reach, cx + reach, cy + reach, cz + reach);
        Vec3 center = new Vec3(cx, cy, cz);

        for (Entity entity : level.getEntities((Entity) null, area, e -> e.isAlive() && !e.isSpectator())) {
            if (entity instanceof Player p && p.isCreative()) continue;

            double dist = entity.position().distanceTo(center);
            // Unlike the pull, an entity at the centre is not skipped; it is given a straight-up
            // direction instead.
            if (dist > reach) continue;

            float falloff = 1.0f - (float)(dist / reach);
            Vec3 away = entity.position().subtract(center);
            if (away.lengthSqr() < 1.0e-4) away = new Vec3(0, 1, 0);
            away = away.normalize();

            // Push runs from 1.0 at the edge to 3.5 at the centre, applied horizontally along the
            // outward direction, with an extra upward kick of 0.5 * push + 0.3 whatever the
            // entity's height relative to the centre.
            double push = 1.0 + 2.5 * falloff;
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.x * push, 0.5 * push + 0.3, away.z * push));
            entity.hurtMarked = true;

            if (entity instanceof LivingEntity living) {
                // Blast damage scales with nearness: 11 at the centre for tier 1 and nothing at
                // the edge.
                living.hurt(level.damageSources().explosion(null, null),
                    (8.0f + tier * 3.0f) * falloff);
            }
        }
    }

    /**
     * Maps 0..1 to 0..1 with a fast start: 0.5 gives 0.75.
     */
    private static float easeOutQuad(float t) {
        return 1.0f - (1.0f - t) * (1.0f - t);
    }

    /**
     * Exponential ease: 0 gives 0, 0.5 gives about 0.969, and 1 or more is pinned to exactly 1,
     * since the formula alone never reaches it.
     */
    private static float easeOutExpo(float t) {
        return t >= 1.0f ? 1.0f : 1.0f - (float) Math.pow(2.0, -10.0 * t);
    }

    // Singularity radius at normalised time tn: zero, then growing, then full size.
    private static float singRadiusAt(float tn, float maxRadius) {
        if (tn < ShaderShellSpec.SINGULARITY_GROW) return 0f;
        // Within the growth phase the eased input is the time since the growth fraction, measured
        // in units of 0.53 of the duration.
        if (tn < ShaderShellSpec.SINGULARITY_FULL) return maxRadius * easeOutQuad((tn - ShaderShellSpec.SINGULARITY_GROW) / 0.53f);
        return maxRadius;
    }

    // Tear random surface blocks out of a ring between the two radii.
    private void carveSeismicRing(ServerLevel level, double cx, double cy, double cz,
                                  float fromRadius, float toRadius, float halfWidth) {
        ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
        RandomSource rng = level.getRandom();
        float rMid = (fromRadius + toRadius) * 0.5f;
        // Samples about one point per 2.2 blocks of circumference at the band's mid radius, at
        // least 16: a mid radius of 35 gives round(219.9 / 2.2) = 100.
        int count = Math.max(16, (int) Math.round(Math.PI * 2.0 * rMid / 2.2));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < count; i++) {
            // Points are evenly spaced around the circle with up to 0.05 radians of jitter; each
            // point's radius is random across the band, plus or minus up to halfWidth.
            double angle = Math.PI * 2.0 * i / count + rng.nextFloat() * 0.05;
            float r = Mth.lerp(rng.nextFloat(), fromRadius, toRadius) + (rng.nextFloat() - 0.5f) * 2.0f * halfWidth;
            int x = Mth.floor(cx + Math.cos(angle) * r);
            int z = Mth.floor(cz + Math.sin(angle) * r);
            // Only columns in chunks already present are touched.
            if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) continue;

            // The heightmap gives the y just above the highest motion-blocking block that is not
            // leaves, so minus 1 is that block itself and leaves are passed over.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            // Columns at the bottom of the world or more than 48 blocks from the ground y are
            // skipped, and 30% of the rest are randomly left alone.
            if (top <= level.getMinBuildHeight() || Math.abs(top - cy) > 48 || rng.nextFloat() > 0.7f) continue;

            pos.set(x, top, z);
            absorbBlock(level, pos, cache);
            // 40% of the carved points also lose the block beneath.
            if (rng.nextFloat() < 0.4f) {
                pos.set(x, top - 1, z);
                absorbBlock(level, pos, cache);
            }
        }
    }

    // Sphere of erased blocks; the edge is thinned out randomly.
    private void releaseCrater(ServerLevel level, double cx, double cy, double cz, float radius) {
        ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
        RandomSource rng = level.getRandom();
        int R = (int) Math.ceil(radius);
        float r2 = radius * radius;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bx = Mth.floor(cx), by = Mth.floor(cy), bz = Mth.floor(cz);

        // The full cube of side 2R + 1 is walked: 274,625 positions at the tier 5 blast radius of
        // 32.
        for (int dx = -R; dx <= R; dx++) {
            for (int dy = -R; dy <= R; dy++) {
                for (int dz = -R; dz <= R; dz++) {
                    float d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 > r2) continue;
                    // f is the squared distance as a fraction of the squared radius; a block is
                    // erased with chance 1 - f^2, which is certain at the centre, about 94% at
                    // half radius (f = 0.25), and near zero at the rim.
                    float f = d2 / r2;
                    if (rng.nextFloat() > 1.0f - f * f) continue;
                    pos.set(bx + dx, by + dy, bz + dz);
                    absorbBlock(level, pos, cache);
                }
            }
        }
    }

    // ===== Disintegration =====
    //
    // A front expands outward from the blast point in waves. As it passes,
    // radial fissures with thinner branches are cut into the ground, fragile
    // blocks are vaporised, and living entities in the front are damaged.

    private void detonateDisintegration(Position position, ServerLevel level, int tier) {
        int baseTick = level.getServer().getTickCount();

        double cx = position.x();
        double cy = position.y();
        double cz = position.z();
        int durationTicks = ShaderShellSpec.durationTicks(ShaderShellSpec.DISINTEGRATION, tier);
        float radius = ShaderShellSpec.disintRadius(tier);

        BlockPos centerPos = BlockPos.containing(cx, cy, cz);

        // Pre-charge rumble.
        int chargeTick = Math.round(durationTicks * ShaderShellSpec.DISINT_CHARGE);
        // The rumble plays at the charge fraction, before any destruction wave.
        STAGES.add(new TickTask(baseTick + chargeTick, () ->
            level.playSound(null, cx, cy, cz,
                CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.get(), SoundSource.BLOCKS, 7.0f, 1.3f)));

        // ---- Server: destruction waves, chasing the visual front ----
        int waves = 20;
        // Twenty waves split the span from the charge fraction to the wave-end fraction evenly;
        // each wave destroys the ring between the front's radius at its start and at its end.
        for (int w = 1; w <= waves; w++) {
            float tPrev = ShaderShellSpec.DISINT_CHARGE
                + (ShaderShellSpec.DISINT_WAVE_END - ShaderShellSpec.DISINT_CHARGE) * (w - 1) / waves;
            float tCur = ShaderShellSpec.DISINT_CHARGE
                + (ShaderShellSpec.DISINT_WAVE_END - ShaderShellSpec.DISINT_CHARGE) * w / waves;
            // The first wave starts at radius 0, so the ground around the blast point is included.
            float r0 = (w == 1) ? 0f : ShaderShellSpec.disintFrontAt(tPrev, tier);
            float r1 = ShaderShellSpec.disintFrontAt(tCur, tier);
            // Each wave runs 6 ticks after its end fraction, when the front has reached r1.
            int delay = Math.round(durationTicks * tCur) + 6;

            STAGES.add(new TickTask(baseTick + delay, () -> {
                if (!level.isLoaded(centerPos)) return;
                // One cache serves both the fissure carving and the vaporising of this wave;
                // fissures are cut first, fragile blocks in the band are cleared next, and
                // entities are hit last.
                ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
                carveFissures(level, cache, cx, cy, cz, r0, r1, radius, tier);
                vaporiseFragile(level, cache, cx, cy, cz, r0, r1);
                disintegrateEntities(level, cx, cy, cz, r0, r1, tier);
            }));
        }

    }

    // ---- Pie fissures cutting deep as the front passes ----

    private void carveFissures(ServerLevel level, ChunkProtectionCache cache,
                               double cx, double cy, double cz,
                               float r0, float r1, float radius, int tier) {
        int n = ShaderShellSpec.disintCracks(tier);
        float sp = (float)(Math.PI * 2.0 / n);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Nothing closer than 3 blocks to the centre is carved, and each wave covers only whole
        // radii from its inner to its outer front.
        int start = Math.max(3, (int) Math.floor(r0));
        int end = (int) Math.ceil(r1);

        // Angles k * sp are kept only within [-π, π], which leaves k from -floor(n/2) to
        // floor(n/2): for n = 4 that is -π, -π/2, 0, π/2 and π, where -π and π point the same way.
        for (int k = -n; k <= n; k++) {
            float base = k * sp;
            if (Math.abs(base) > Math.PI + 1e-4) continue;

            // Main fissure: jagged centerline, width pinches toward the rim,
            // depth tapers outward.
            for (int r = start; r <= end; r++) {
                // Width shrinks from 3.2 + 0.5 * tier at the centre to 0.7 at the effect radius
                // and stays 0.7 beyond it; 90% of it is passed on as the slice's half-width.
                float width = Mth.lerp(Mth.clamp(r / radius, 0f, 1f), 3.2f + tier * 0.5f, 0.7f);
                // The jag offset from ShaderShellTerrain shifts the fissure's angle at each
                // radius.
                float a = base + ShaderShellTerrain.disintJag(base, r);
                // Depth tapers from 10 + 3 * tier: at tier 1 it is 13 blocks at the centre and
                // round(13 * 0.35) = 5 at the effect radius, never under 2.
                int depth = Math.max(2, Math.round((10.0f + tier * 3.0f) * (1f - 0.65f * r / radius)));
                carveTrenchSlice(level, cache, pos, cx, cy, cz, a, r, width * 0.9f, depth);
            }

            // Branch fissure between main fissures — slender, shallower, sparser.
            float branch = base + sp * 0.5f;
            // A branch angle past π is dropped; for even n that is the branch after the fissure at
            // π.
            if (Math.abs(branch) > Math.PI + 1e-4) continue;
            for (int r = start; r <= end; r++) {
                // Branch segments are cut only where disintBranchSeg reaches 0.5, so a branch can
                // have gaps.
                if (ShaderShellTerrain.disintBranchSeg(branch, r, radius) < 0.5f) continue;
                float width = Mth.lerp(Mth.clamp(r / radius, 0f, 1f), 3.2f + tier * 0.5f, 0.7f) * 0.45f;
                float a = branch + ShaderShellTerrain.disintBranchJag(branch, r);
                // Branches are shallower: 5 + 1.5 * tier, tapering by up to 60% and at least 1,
                // with a half-width of at least 0.6.
                int depth = Math.max(1, Math.round((5.0f + tier * 1.5f) * (1f - 0.6f * r / radius)));
                carveTrenchSlice(level, cache, pos, cx, cy, cz, a, r, Math.max(0.6f, width * 0.9f), depth);
            }
        }
    }

    // Hollow a cross-section of the fissure at range r: the span is perpendicular
    // to the radial direction.
    private void carveTrenchSlice(ServerLevel level, ChunkProtectionCache cache,
                                  BlockPos.MutableBlockPos pos,
                                  double cx, double cy, double cz,
                                  float a, int r, float halfWidth, int depth) {
        // The slice centre lies r blocks out along angle a; offsets w step across it along the
        // perpendicular (-sin a, cos a).
        double ca = Math.cos(a), sa = Math.sin(a);
        double px = -sa, pz = ca; // perpendicular
        int hw = (int) Math.ceil(halfWidth);

        for (int w = -hw; w <= hw; w++) {
            // Offsets are kept up to 0.35 beyond the half-width, so a half-width of 0.6 cuts only
            // the centre block while 0.7 cuts three.
            if (Math.abs(w) > halfWidth + 0.35f) continue;

            int x = Mth.floor(cx + ca * r + px * w);
            int z = Mth.floor(cz + sa * r + pz * w);

            int top = ShaderShellTerrain.worldSurfaceY(level, x, z);
            // Columns with no surface, or whose top is more than 40 blocks from the blast height,
            // are skipped.
            if (top == Integer.MIN_VALUE || Math.abs(top - cy) > 40) continue;

            // Depth falls toward the sides to a little over half at the edge: depth 13 with
            // half-width 3 gives 13 at w = 0 and round(13 * (1 - 1.5 / 3.5)) = 7 at w = 3.
            int dHere = Math.max(1, Math.round(depth * (1f - 0.5f * Math.abs(w) / (halfWidth + 0.5f))));
            int ground = ShaderShellTerrain.surfaceY(level, x, z);
            // Clearing runs from the top down to dHere blocks into the ground, so everything
            // between the top and the ground goes as well; without a ground value the depth counts
            // from the top.
            int bottom = (ground == Integer.MIN_VALUE ? top : ground) - dHere + 1;

            for (int y = top; y >= bottom; y--) {
                pos.set(x, y, z);
                ShaderShellTerrain.setAir(level, pos, cache);
            }
        }
    }

    // ---- Fragile matter boiling away under the front ----

    private void vaporiseFragile(ServerLevel level, ChunkProtectionCache cache,
                                 double cx, double cy, double cz, float r0, float r1) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int R = (int) Math.ceil(r1);
        float r0sq = r0 * r0;
        float r1sq = r1 * r1;
        int bx = Mth.floor(cx), bz = Mth.floor(cz);

        for (int dx = -R; dx <= R; dx++) {
            for (int dz = -R; dz <= R; dz++) {
                float d2 = dx * dx + dz * dz;
                // Only columns whose horizontal offset lies in the annulus from r0 to r1 are
                // scanned; the inner bound keeps each wave from redoing the columns of earlier
                // ones.
                if (d2 < r0sq || d2 > r1sq) continue;

                int x = bx + dx;
                int z = bz + dz;

                // A treetop shares a column with terrain but sits well above it,
                // so scan the whole band instead of stopping at the first block.
                int top = ShaderShellTerrain.worldSurfaceY(level, x, z);
                if (top == Integer.MIN_VALUE || Math.abs(top - cy) > 48) continue;
                int ground = ShaderShellTerrain.surfaceY(level, x, z);
                // With a ground value the scan ends at the ground block inclusive; without one
                // only the top two blocks are looked at.
                int stop = (ground == Integer.MIN_VALUE) ? top - 1 : ground;

                // No more than 24 blocks are scanned per column, even if the ground lies deeper.
                for (int y = top; y > stop - 1 && y > top - 24; y--) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Only fragile blocks go, and only where the cache allows.
                    if (ShaderShellTerrain.isFragile(state) && cache.canModify(pos)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    // ---- Anything caught in the wave is unmade ----

    private void disintegrateEntities(ServerLevel level, double cx, double cy, double cz,
                                      float r0, float r1, int tier) {
        // The query box is lopsided, 40 blocks below and 60 above the blast height, and the band
        // test uses horizontal distance only.
        float reach = r1 + 2.0f;
        AABB area = new AABB(cx - reach, cy - 40, cz - reach, cx + reach, cy + 60, cz + reach);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (entity instanceof Player p && p.isCreative()) continue;

            double dx = entity.getX() - cx;
            double dz = entity.getZ() - cz;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > reach || d < r0 - 3.0f) continue; // the front only

            // Each wave that still finds the entity in its band deals 8 + 4 * tier magic damage,
            // with 30 ticks of levitation and 60 of glowing.
            entity.hurt(level.damageSources().magic(), 8.0f + tier * 4.0f);
            entity.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 0));
            entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
        }
    }

    // ===== Vortex =====

    private void detonateVortex(Position position, ServerLevel level, int tier) {
        // The explosion and sound are already handled by detonate; only the lasting tornado is
        // handed to the shared manager, with the blast point and tier.
        VortexTornadoManager.INSTANCE.start(level, position.x(), position.y(), position.z(), tier);
    }

    // ===== Plasma burn =====
    //
    // A burning front races outward across the surface and vitrifies what it
    // touches: soil and sand to magma or glass, stone to basalt, wood to fire.
    // Entities in the front burn hard, those behind it burn lightly. A star
    // above the blast point scorches everything in reach, and at the end a
    // nova flings entities outward and sets the burnt land on fire.
    private void detonatePlasma(Position position, ServerLevel level, int tier) {
        int baseTick = level.getServer().getTickCount();

        double cx = position.x();
        double cy = position.y();
        double cz = position.z();

        int durationTicks = ShaderShellSpec.durationTicks(ShaderShellSpec.PLASMA, tier);
        float burnR = ShaderShellSpec.plasmaBurnRadius(tier);
        float starR = ShaderShellSpec.plasmaStarRadius(tier);

        BlockPos centerPos = BlockPos.containing(cx, cy, cz);

        // ---- Server: the burning front chasing the visual front ----
        int waves = 24;
        // Twenty-four waves split the span from the ignite fraction to the front-end fraction;
        // unlike disintegration, the first band starts at the front's radius at ignition rather
        // than at 0.
        for (int w = 1; w <= waves; w++) {
            float tPrev = ShaderShellSpec.PLASMA_IGNITE
                + (ShaderShellSpec.PLASMA_FRONT_END - ShaderShellSpec.PLASMA_IGNITE) * (w - 1) / waves;
            float tCur = ShaderShellSpec.PLASMA_IGNITE
                + (ShaderShellSpec.PLASMA_FRONT_END - ShaderShellSpec.PLASMA_IGNITE) * w / waves;
            float r0 = ShaderShellSpec.plasmaFrontAt(tPrev, tier);
            float r1 = ShaderShellSpec.plasmaFrontAt(tCur, tier);
            // Each wave runs 2 ticks after its end fraction.
            int delay = Math.round(durationTicks * tCur) + 2;

            STAGES.add(new TickTask(baseTick + delay, () -> {
                if (!level.isLoaded(centerPos)) return;
                // Surface conversion runs before entity burning in each wave.
                vitrifySurfaceBand(level, cx, cy, cz, r0, r1, burnR);
                burnEntitiesInBand(level, cx, cy, cz, r0, r1, tier);
            }));
        }

        // ---- The star keeps searing everything in reach ----
        int starStart = Math.round(durationTicks * ShaderShellSpec.PLASMA_IGNITE);
        int starEnd = Math.round(durationTicks * ShaderShellSpec.PLASMA_COLLAPSE);
        // A scorch stage runs every 20 ticks from ignition up to, but not including, the collapse
        // fraction; it is centred at the star's height with a reach 35% larger than the star's
        // radius.
        for (int tk = starStart; tk < starEnd; tk += 20) {
            STAGES.add(new TickTask(baseTick + tk, () -> {
                if (!level.isLoaded(centerPos)) return;
                scorchNearStar(level, cx, cy + ShaderShellSpec.plasmaStarHeight(tier), cz, starR * 1.35f, tier);
            }));
        }

        // ---- Nova: final blast and burning ground ----
        int novaTick = Math.round(durationTicks * ShaderShellSpec.PLASMA_NOVA);
        // The nova plays two sounds, flings entities from the star's height out to 1.6 times the
        // burn radius, then sets fires within 1.1 times the burn radius.
        STAGES.add(new TickTask(baseTick + novaTick, () -> {
            if (!level.isLoaded(centerPos)) return;
            level.playSound(null, cx, cy, cz,
                CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.get(), SoundSource.BLOCKS, 8.0f, 0.8f);
            level.playSound(null, cx, cy, cz,
                CBCESSoundEvents.PROTOTYPE_SHELL_DETONATION.get(), SoundSource.BLOCKS, 6.0f, 0.9f);
            novaBlast(level, cx, cy + ShaderShellSpec.plasmaStarHeight(tier), cz, burnR * 1.6f, tier);
            igniteBurntLand(level, cx, cy, cz, burnR * 1.1f, tier);
        }));

    }

    // Convert one band of surface blocks to their vitrified form.
    private void vitrifySurfaceBand(ServerLevel level, double cx, double cy, double cz,
                                    float r0, float r1, float burnR) {
        ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int R = (int) Math.ceil(r1);
        float r0sq = r0 * r0;
        float r1sq = r1 * r1;
        int bx = Mth.floor(cx), bz = Mth.floor(cz);

        for (int dx = -R; dx <= R; dx++) {
            for (int dz = -R; dz <= R; dz++) {
                float d2 = dx * dx + dz * dz;
                if (d2 < r0sq || d2 > r1sq) continue;

                int x = bx + dx;
                int z = bz + dz;
                // Scan from the top surface (canopy included) down past the ground.
                int top = ShaderShellTerrain.worldSurfaceY(level, x, z);
                if (top == Integer.MIN_VALUE || Math.abs(top - cy) > 48) continue;

                // nd is distance over the burn radius; below 0.4 the column counts as core and is
                // burnt 5 blocks deep instead of 3.
                float nd = (float) Math.sqrt(d2) / burnR;
                boolean centre = nd < 0.4f;
                int ground = ShaderShellTerrain.surfaceY(level, x, z);
                int depth = centre ? 5 : 3; // the core burns deeper
                // bottom is depth blocks into the ground, counting the ground block itself: ground
                // 64 in the core gives 60.
                int bottom = (ground == Integer.MIN_VALUE ? top : ground) - depth + 1;

                for (int y = top; y >= bottom; y--) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // A block is converted if ShaderShellTerrain.modifiable allows it; water
                    // passes even when it does not, but then still needs the claim cache's
                    // permission.
                    if (!ShaderShellTerrain.modifiable(level, pos, state, cache)
                            && !state.is(Blocks.WATER)) continue;
                    if (state.is(Blocks.WATER) && !cache.canModify(pos)) continue;

                    // Magma is chosen only in the core, and only from one block below the ground
                    // upward; with ground 64, y 63 and up can become magma, while y 60 to 62 get
                    // the outer crust.
                    BlockState rep = getVitrifiedBlock(state, centre && y >= ground - 1, level, pos);
                    // Nothing is written when the block would stay the same, which avoids needless
                    // block updates.
                    if (rep != null && rep != state) {
                        level.setBlock(pos, rep, 3);
                    }
                }
            }
        }
    }

    // What the plasma leaves of each surface: the hot core turns to magma,
    // the edge to a scorched crust. Returns null to leave the block as it is.
    private BlockState getVitrifiedBlock(BlockState state, boolean isCenter, ServerLevel level, BlockPos pos) {
        // The checks run in order and the first match wins, so a block matching several groups
        // takes the earliest result.
        if (state.is(BlockTags.SAND)) {
            return isCenter ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.GLASS.defaultBlockState();
        }
        if (state.is(BlockTags.DIRT) || state.getBlock() instanceof FarmBlock) {
            return isCenter ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)) {
            return isCenter ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.TERRACOTTA.defaultBlockState();
        }
        if (state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(Blocks.COBBLESTONE) || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.DEEPSLATE) || state.is(Blocks.COBBLED_DEEPSLATE)
                || state.is(Blocks.STONE_BRICKS) || state.is(Blocks.MOSSY_STONE_BRICKS)
                || state.is(Blocks.CRACKED_STONE_BRICKS)) {
            return isCenter ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState();
        }
        if (state.is(BlockTags.LOGS_THAT_BURN) || state.is(BlockTags.PLANKS)
                || state.is(BlockTags.WOODEN_SLABS) || state.is(BlockTags.WOODEN_STAIRS)
                || state.is(BlockTags.WOODEN_FENCES) || state.is(BlockTags.WOODEN_DOORS)
                || state.is(BlockTags.LEAVES) || state.is(BlockTags.WOOL)) {
            // Wood, leaves and wool become fire directly, in the core as well as outside it.
            return Blocks.FIRE.defaultBlockState();
        }
        if (ShaderShellTerrain.isFragile(state)) {
            return Blocks.AIR.defaultBlockState(); // the flash sweeps flowers and brush away
        }
        if (state.is(BlockTags.ICE)) {
            // Ice becomes water rather than air, so melted ice stays as water after this pass.
            return Blocks.WATER.defaultBlockState();
        }
        if (state.is(Blocks.WATER)) {
            return Blocks.AIR.defaultBlockState(); // water boils off
        }
        return null; // anything else is left untouched
    }

    private void burnEntitiesInBand(ServerLevel level, double cx, double cy, double cz,
                                    float r0, float r1, int tier) {
        float reach = r1 + 2.0f;
        AABB area = new AABB(cx - reach, cy - 48, cz - reach, cx + reach, cy + 48, cz + reach);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (entity instanceof Player p && p.isCreative()) continue;

            double dx = entity.getX() - cx;
            double dz = entity.getZ() - cz;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > reach) continue;

            // Entities from 2 blocks inside the front to 2 beyond it take 6 + 3 * tier and burn
            // for 4 + 2 * tier seconds; everything farther in takes 1 + 0.5 * tier and 3 seconds
            // of fire from every wave. At tier 3 that is 15 damage and 10 s in the front, 2.5 and
            // 3 s behind.
            if (d >= r0 - 2.0f) {
                entity.hurt(level.damageSources().onFire(), 6.0f + tier * 3.0f);
                entity.igniteForSeconds(4 + tier * 2);
            } else {
                entity.hurt(level.damageSources().onFire(), 1.0f + tier * 0.5f);
                entity.igniteForSeconds(3.0f);
            }
        }
    }

    // ---- The star sears everything around it ----

    private void scorchNearStar(ServerLevel level, double cx, double cy, double cz,
                                float reach, int tier) {
        AABB area = new AABB(cx - reach, cy - reach, cz - reach, cx + reach, cy + reach, cz + reach);
        Vec3 c = new Vec3(cx, cy, cz);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (entity instanceof Player p && p.isCreative()) continue;
            double d = entity.position().distanceTo(c);
            if (d > reach) continue;

            float falloff = 1.0f - (float)(d / reach);
            // Damage scales from 0.3 of the base at the edge to 1.3 at the star: the base 4 + 3 *
            // tier is 7 at tier 1, so each stage deals 2.1 to 9.1, and fire lasts 6 + 2 * tier
            // seconds.
            entity.hurt(level.damageSources().onFire(), (4.0f + tier * 3.0f) * (0.3f + falloff));
            entity.igniteForSeconds(6 + tier * 2);
        }
    }

    // ---- Nova: entities are flung outward and set on fire ----

    private void novaBlast(ServerLevel level, double cx, double cy, double cz,
                           float reach, int tier) {
        AABB area = new AABB(cx - reach, cy - reach, cz - reach, cx + reach, cy + reach, cz + reach);
        Vec3 center = new Vec3(cx, cy, cz);
        for (Entity entity : level.getEntities((Entity) null, area, e -> e.isAlive() && !e.isSpectator())) {
            if (entity instanceof Player p && p.isCreative()) continue;
            double dist = entity.position().distanceTo(center);
            if (dist > reach) continue;

            float falloff = 1.0f - (float)(dist / reach);
            Vec3 away = entity.position().subtract(center);
            // An entity at the exact centre is pushed straight up instead.
            if (away.lengthSqr() < 1.0e-4) away = new Vec3(0, 1, 0);
            away = away.normalize();
            // Push goes from 0.8 at the edge to 3.2 at the centre, with an upward kick of 0.4 *
            // push + 0.2; damage is (10 + 6 * tier) times nearness, 0 at the edge.
            double push = 0.8 + 2.4 * falloff;
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.x * push, 0.4 * push + 0.2, away.z * push));
            entity.hurtMarked = true;

            if (entity instanceof LivingEntity living) {
                living.hurt(level.damageSources().onFire(), (10.0f + tier * 6.0f) * falloff);
                living.igniteForSeconds(5 + tier * 2);
            }
        }
    }

    // ---- Scattered fires across the burn zone ----

    private void igniteBurntLand(ServerLevel level, double cx, double cy, double cz,
                                 float radius, int tier) {
        ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
        RandomSource rng = level.getRandom();
        // About 6 fires are tried per 100 of radius squared: a radius of 30 tries round(900 *
        // 0.06) = 54 points.
        int count = Math.round(radius * radius * 0.06f);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < count; i++) {
            double a = rng.nextDouble() * Math.PI * 2.0;
            // The square root spreads points evenly by area instead of bunching them at the
            // centre.
            double r = radius * Math.sqrt(rng.nextDouble());
            int x = Mth.floor(cx + Math.cos(a) * r);
            int z = Mth.floor(cz + Math.sin(a) * r);
            int top = ShaderShellTerrain.surfaceY(level, x, z);
            if (top == Integer.MIN_VALUE || Math.abs(top - cy) > 48) continue;
            // Fire goes in the block above the surface, only if that block is air, the claim cache
            // allows it, and the block below has a sturdy top face.
            pos.set(x, top + 1, z);
            if (level.getBlockState(pos).isAir() && cache.canModify(pos)) {
                BlockState below = level.getBlockState(pos.below());
                if (below.isFaceSturdy(level, pos.below(), Direction.UP)) {
                    level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
    }

    // ===== Gravitational implosion =====

    private void detonateGravitational(Position position, ServerLevel level, int tier) {
        // Like the vortex, the lasting effect is handed to the shared manager after detonate's
        // half-power explosion.
        GravitationalWellManager.INSTANCE.start(level, position.x(), position.y(), position.z(), tier);
    }
}
