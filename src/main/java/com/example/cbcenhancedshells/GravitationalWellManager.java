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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * The handler is static, so every server tick is routed to the single INSTANCE and its list of
 * active wells.
 */
@EventBusSubscriber(modid = "cbc_enhanced_shells")
public class GravitationalWellManager {

    public static final GravitationalWellManager INSTANCE = new GravitationalWellManager();

    /**
     * One running gravitational well. All timing is counted in server ticks from its start. For
     * tier 1 it lasts 600 ticks with a radius of 34.5 blocks; for tier 5 it lasts 1200 ticks with
     * a radius of 82.5 blocks.
     */
    private static class ActiveWell {
        final ServerLevel level;
        final double cx, cy, cz;
        final int tier;
        final int activeTicks;      // duração escalada com o tier
        final float maxRadius;
        final int totalWaves;
        final int ticksPerWave;
        final int pullInterval;

        int tickCounter = 0;
        int currentWave = 0;

        ActiveWell(ServerLevel level, double x, double y, double z, int tier) {
            this.level = level; this.cx = x; this.cy = y; this.cz = z;
            this.tier = tier;
            // Duração e raio escalam com o TIER.
            // Mesma curva do shader (ShaderShellSpec), só que em ticks.
            this.activeTicks = ShaderShellSpec.durationTicks(ShaderShellSpec.GRAVITY, tier);
            this.maxRadius = ShaderShellSpec.gravityRadius(tier);
            this.totalWaves = 40; // Waves mais suaves e distribuídas
            // Compression waves take about 74% of the well's life. For tier 1: round(600 * 0.74 /
            // 40) = 11 ticks per wave, starting at tick 36, so the last wave fires at tick 465,
            // before the crush at tick 480. The minimum of 1 stops all waves firing on the same
            // tick.
            this.ticksPerWave = Math.max(1, Math.round(activeTicks * 0.74f / totalWaves));
            // Entities are pulled only on ticks divisible by this value, which keeps the entity
            // queries and hurt calls to one in five ticks.
            this.pullInterval = 5;
        }

        /**
         * Called once per tick with tickCounter already incremented, so the values seen here run
         * from 1 to activeTicks - 1 and tn never reaches 1.
         */
        void update() {
            // While the centre chunk is unloaded, nothing happens, but the clock keeps advancing
            // in tick(). Any wave, crush or rebound tick that passes during that time is skipped
            // for good, because those checks use == or are advanced only once per call.
            if (!level.isLoaded(BlockPos.containing(cx, cy, cz))) return;

            // tn bruto do relógio da habilidade (0..1), na mesma curva de ShaderShellSpec.
            float tn = (float) tickCounter / activeTicks;

            // Fronteiras de fase convertidas de tn para ticks deste tier
            // (ShaderShellSpec: 0.06 / 0.80 / 0.90).
            int formTicks   = Math.round(activeTicks * ShaderShellSpec.GRAVITY_FORM);
            // For tier 1: crush is at tick 480 and rebound at tick 540.
            int crushTick   = Math.round(activeTicks * ShaderShellSpec.GRAVITY_CRUSH);
            int reboundTick = Math.round(activeTicks * ShaderShellSpec.GRAVITY_REBOUND);

            // Cascata de compressão em ondas por easeOutQuad (aceleração própria)
            if (currentWave < totalWaves && tickCounter >= formTicks + currentWave * ticksPerWave) {
                // At most one wave fires per tick. Each wave handles only the shell between the
                // previous eased radius and the next one, so no block is processed twice by the
                // cascade.
                float prevRadius = maxRadius * easeOutQuad((float) currentWave / totalWaves);
                float currentRadius = maxRadius * easeOutQuad((float) (currentWave + 1) / totalWaves);
                compressBlocksInShell(prevRadius, currentRadius);
                currentWave++;
            }

            // 1) COLAPSO (≈80%): baque grave.
            if (tickCounter == crushTick) {
                level.playSound(null, cx, cy, cz, CBCESSoundEvents.GRAVITATIONAL_IMPLOSION.get(), SoundSource.BLOCKS, 7.0f, 0.7f);
            }

            // 2) REBOTE (≈90%): estouro + impulso radial + empurrão pesado nas entidades.
            if (tickCounter == reboundTick) {
                level.playSound(null, cx, cy, cz, CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.get(), SoundSource.BLOCKS, 8.0f, 0.7f);
                rebound();
            }

            // Pull de entidades roda no COLAPSO com força crescente (sugar forte),
            // solta no rebote e fica parado após.
            if (tickCounter < reboundTick && tickCounter % pullInterval == 0) {
                // The pull multiplier ramps linearly from 1 at the crush tick toward 3.5 at the
                // rebound tick. For tier 1, at tick 510 it is 1 + 2.5 * 30 / 60 = 2.25. Before the
                // crush it stays at 1.
                float crush = tickCounter >= crushTick
                        ? 1f + 2.5f * (tickCounter - crushTick) / Math.max(1, reboundTick - crushTick)
                        : 1f;
                // The eased well radius is passed in, but the pull below works from fixed ranges
                // instead.
                pullEntitiesGravitational(ShaderShellSpec.gravityWellAt(tn, tier), crush);
            }
        }

        /** Rebote: empurra e fere o que estiver perto, para fora do centro do colapso. */
        void rebound() {
            float reach = maxRadius * 2.6f;
            AABB area = new AABB(cx-reach, cy-reach, cz-reach, cx+reach, cy+reach, cz+reach);
            Vec3 center = new Vec3(cx, cy + ShaderShellSpec.gravityCoreHeight(tier), cz);
            for (Entity e : level.getEntities((Entity) null, area, e -> e.isAlive() && !e.isSpectator())) {
                if (e instanceof Player p && p.isCreative()) continue;
                double dist = e.position().distanceTo(center);
                if (dist > reach) continue;
                float f = 1.0f - (float)(dist / reach);
                Vec3 away = e.position().subtract(center);
                // An entity sitting almost exactly on the core has no usable direction, so it is
                // sent straight up rather than normalizing a near-zero vector.
                away = away.lengthSqr() < 1.0e-4 ? new Vec3(0, 1, 0) : away.normalize();
                double push = 0.8 + 2.6 * f;
                // The vertical velocity is always at least 0.88, so every affected entity is
                // lifted. Push goes from 0.8 at the edge to 3.4 at the core.
                e.setDeltaMovement(away.x * push, 0.6 * push + 0.4, away.z * push);
                // hurtMarked makes the server send the new velocity to the client. Without it, the
                // launch would not show on players.
                e.hurtMarked = true;
                e.fallDistance = 0;
                if (e instanceof LivingEntity le) {
                    // Damage at the core is 9 for tier 1 and 21 for tier 5, scaled down by
                    // distance.
                    le.hurt(level.damageSources().magic(), (6.0f + tier * 3.0f) * f);
                }
            }
        }

        // Compressão: processa a casca entre os raios anterior e atual (elipsoide achatado em Y)
        void compressBlocksInShell(float prevRadius, float currentRadius) {
            int maxR = (int)Math.ceil(currentRadius);
            int maxY = (int)Math.ceil(currentRadius * 2);

            float prevR2 = prevRadius * prevRadius;
            float currR2 = currentRadius * currentRadius;

            // A single protection cache is shared across all blocks of this shell.
            ChunkProtectionCache cache = ClaimProtectionHelper.createCache(level);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

            int bx = (int)Math.floor(cx), by = (int)Math.floor(cy), bz = (int)Math.floor(cz);

            for (int dx = -maxR - 1; dx <= maxR; dx++) {
                for (int dy = -maxY - 1; dy <= maxY; dy++) {
                    double ex = bx + dx + 0.5 - cx;
                    double ey = (by + dy + 0.5 - cy) * 0.5;
                    double xy2 = ex * ex + ey * ey;

                    if (xy2 > currR2) continue;

                    double zOut = Math.sqrt(currR2 - xy2);
                    // A column that lies wholly outside the inner radius gets -1 here, so the az <
                    // zIn test never rejects it.
                    double zIn = xy2 < prevR2 ? Math.sqrt(prevR2 - xy2) : -1;
                    int zMax = (int)Math.ceil(zOut) + 1;

                    for (int dz = -zMax; dz <= zMax; dz++) {
                        double ez = bz + dz + 0.5 - cz;
                        double az = Math.abs(ez);

                        if (az > zOut) continue;
                        if (az < zIn) continue;

                        pos.set(bx + dx, by + dy, bz + dz);
                        double dist = Math.sqrt(xy2 + ez * ez);
                        compressBlock(pos, dist, cache);
                    }
                }
            }
        }

        // Comprime ou remove um bloco conforme a distância ao centro
        void compressBlock(BlockPos.MutableBlockPos pos, double dist, ChunkProtectionCache cache) {
            BlockState state = level.getBlockState(pos);

            if (state.isAir()) return;

            // NÃO destruir bedrock (hardness < 0 = indestrutível)
            if (state.getDestroySpeed(level, pos) < 0) return;

            // NÃO destruir blocos que estruturas precisam
            if (state.is(BlockTags.FEATURES_CANNOT_REPLACE)) return;

            // ⚠️ RESPEITA PROTEÇÃO DE TERRENO!
            if (!cache.canModify(pos)) return;

            // This is measured against the full well radius. Blocks inside half the radius become
            // air; those between 0.5 and 0.75 get the stronger "center" replacement.
            float normalizedDist = (float)dist / maxRadius;

            // DESTRÓI blocos muito perto do centro
            if (normalizedDist < 0.5f) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                return;
            }

            BlockState replacement = getCompressedBlock(state, normalizedDist < 0.75f);
            // A null result means the block is left alone. The identity check skips writing a
            // state that would not change.
            if (replacement != null && replacement != state) {
                level.setBlock(pos, replacement, 3);
            }
        }

        // Mapa de compressão - blocos fora do mapa ficam intactos (null)
        BlockState getCompressedBlock(BlockState state, boolean isCenter) {
            // TERRA → Cascalho/Terra Grossa (remove grama)
            if (state.is(BlockTags.DIRT) || state.getBlock() instanceof net.minecraft.world.level.block.FarmBlock) {
                return isCenter ? Blocks.GRAVEL.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
            }

            // AREIA/CASCALHO → Pedra/Arenito (remove gravidade)
            if (state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)) {
                return isCenter ? Blocks.STONE.defaultBlockState() : Blocks.SANDSTONE.defaultBlockState();
            }

            // PEDRA/COBBLESTONE/PEDRA TRABALHADA → Ardósia profunda comprimida
            if ((state.is(BlockTags.BASE_STONE_OVERWORLD) && !state.is(Blocks.DEEPSLATE)) || state.is(Blocks.COBBLESTONE) ||
                state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.STONE_BRICKS) ||
                state.is(Blocks.MOSSY_STONE_BRICKS) || state.is(Blocks.CRACKED_STONE_BRICKS)) {
                // Dentro do buraco = OBSIDIAN; fora = DEEPSLATE (mais forte)
                return isCenter ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
            }
            // Deepslate turns to obsidian at any distance from the centre. A later wave that
            // reaches an already compressed block can push it one step further.
            if (state.is(Blocks.DEEPSLATE) || state.is(Blocks.COBBLED_DEEPSLATE)) {
                return Blocks.OBSIDIAN.defaultBlockState(); // Ardósia → OBSIDIAN
            }

            // MADEIRA/TÁBUAS → REMOVE
            if (state.is(BlockTags.LOGS_THAT_BURN) || state.is(BlockTags.PLANKS) ||
                state.is(BlockTags.WOODEN_SLABS) || state.is(BlockTags.WOODEN_STAIRS) ||
                state.is(BlockTags.WOODEN_FENCES) || state.is(BlockTags.WOODEN_DOORS)) {
                return Blocks.AIR.defaultBlockState();
            }

            // FOLHAS → REMOVE
            if (state.is(BlockTags.LEAVES)) {
                return Blocks.AIR.defaultBlockState();
            }

            // LÃ → REMOVE
            if (state.is(BlockTags.WOOL)) {
                return Blocks.AIR.defaultBlockState();
            }

            // GELO/NEVE → REMOVE
            if (state.is(BlockTags.ICE) || state.is(BlockTags.SNOW)) {
                return Blocks.AIR.defaultBlockState();
            }

            // ÁGUA → REMOVE
            if (state.is(Blocks.WATER)) {
                return Blocks.AIR.defaultBlockState();
            }

            // Não destrói outros tipos
            return null;
        }

        // Atração FORTE: puxa entidades em direção ao centro
        void pullEntitiesGravitational(float compressionRadius, float crush) {
            float attractionRange = 128.0f;
            float damageRange = 64.0f;
            float coreRange = 5.0f;

            AABB area = new AABB(cx - attractionRange, cy - attractionRange, cz - attractionRange,
                                cx + attractionRange, cy + attractionRange, cz + attractionRange);
            Vec3 center = new Vec3(cx, cy + ShaderShellSpec.gravityCoreHeight(tier), cz);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area)) {
                // Puxa qualquer entidade viva, exceto jogadores no criativo
                if (entity instanceof Player p && p.isCreative()) continue;

                double dist = entity.position().distanceTo(center);

                // Entities closer than 0.5 blocks are skipped, which also avoids normalizing a
                // near-zero vector later.
                if (dist > attractionRange || dist < 0.5) continue;

                // 🩸 DANO PERTO DO NÚCLEO: MUITO ALTO (escala com o tier)
                if (dist < coreRange) {
                    float crushDamage = 3.0f + (tier * 3.0f);  // Tier 1: 6.0 (3 corações), Tier 5: 18.0 (9 corações)
                    entity.hurt(level.damageSources().magic(), crushDamage);

                    // GARANTE centro - força position exata
                    entity.setDeltaMovement(Vec3.ZERO);
                    // The entity is moved to the core point itself, matching the height used for
                    // the pull direction.
                    entity.teleportTo(cx, cy + ShaderShellSpec.gravityCoreHeight(tier), cz);
                    entity.hurtMarked = true;

                    // Slowness
                    entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 10, 255));
                    continue;
                }

                // Danos dentro do alcance de atração
                if (dist < damageRange) {
                    // ✅ PROXIMIDADE aumenta tudo: quanto mais perto, mais forte!
                    float normalizedDist = (float)(dist / damageRange);
                    float proximityFactor = 1.0f - normalizedDist; // Inverter: perto = alto

                    // Dano escala com tier E proximidade
                    float damage = (1.0f + tier) * (0.5f + proximityFactor);
                    entity.hurt(level.damageSources().magic(), damage);

                    // Puxão FORTE: ESCALA COM O ESMAGAMENTO
                    float pullStr = (0.6f + tier * 0.25f) * (0.3f + proximityFactor * 0.7f) * crush;
                    Vec3 pull = center.subtract(entity.position()).normalize().scale(pullStr);
                    // This replaces the current velocity rather than adding to it, so nearby
                    // entities cannot keep their own momentum.
                    entity.setDeltaMovement(pull);
                    entity.hurtMarked = true;  // ✅ FORÇA SINCRONIZAÇÃO INSTANTÂNEA

                    // Slowness
                    int amp = Math.min((int)(proximityFactor * (tier + 2)), 4);
                    entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 10, amp));
                }
                else {
                    // CONTINUA PUXANDO COM FORÇA REDUZIDA - INVERSO AO QUADRADO
                    // ESCALA COM O ESMAGAMENTO
                    float basePull = (0.15f + tier * 0.08f) * crush;
                    // For tier 1 at 128 blocks: 0.23 * (64 / 128)^2 is about 0.058 added per pull.
                    // The 1.5 cap limits the strength as the crush multiplier grows.
                    float distFactor = (float)(damageRange / dist);
                    float pullStr = basePull * distFactor * distFactor;
                    pullStr = Math.min(pullStr, 1.5f);  // Cap máximo
                    Vec3 pull = center.subtract(entity.position()).normalize().scale(pullStr);
                    entity.setDeltaMovement(entity.getDeltaMovement().add(pull));
                    entity.hurtMarked = true;  // ✅ FORÇA SINCRONIZAÇÃO INSTANTÂNEA

                    // Slowness leve
                    if (dist < 256.0) {
                        // Entities here are always farther than 64 and within 128 blocks, so this
                        // amplifier is 0 or 1 for tiers up to 3.
                        int amp = Math.min((int)((1.0f - (float)(dist / 256.0)) * tier), 2);
                        if (amp >= 0) {
                            entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 10, amp));
                        }
                    }
                }
            }
        }
    }

    /**
     * Accessed only from the server tick and from start/clearAll. ArrayList gives no protection
     * against use from other threads.
     */
    private final List<ActiveWell> activeWells = new ArrayList<>();

    public void start(ServerLevel level, double x, double y, double z, int tier) {
        activeWells.add(new ActiveWell(level, x, y, z, tier));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        INSTANCE.tick();
    }

    private void tick() {
        Iterator<ActiveWell> it = activeWells.iterator();
        while (it.hasNext()) {
            ActiveWell well = it.next();
            // ⚠️ SEGURANÇA: Se o servidor parou, limpa a entrada imediatamente
            if (well.level.getServer() == null) { it.remove(); continue; }

            well.tickCounter++;
            // The well is removed on the tick it reaches its duration, so its final update never
            // runs.
            if (well.tickCounter >= well.activeTicks) { it.remove(); continue; }
            well.update();
        }
    }

    public void clearAll() { activeWells.clear(); }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        INSTANCE.clearAll();
    }

    /**
     * Maps 0 to 0 and 1 to 1, rising fast at first. For example, 0.5 gives 0.75.
     */
    private static float easeOutQuad(float t) { return 1.0f - (1.0f - t) * (1.0f - t); }
}
