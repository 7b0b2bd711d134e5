// Stand-in for Minecraft's Level: blocks over a flat generated ground, block entities, entities,
// raycasts, explosions, and a record of the sounds, particles and level events it produced.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(
            ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    /**
     * Fixed seed, so every run draws the same numbers; Minecraft creates a level's random without
     * a set seed.
     */
    public final RandomSource random = RandomSource.create(20240601L);
    protected final Storage storage;
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final Map<String, String> teams = new HashMap<>();

    /** What the level produced, in order, for whoever watches it. */
    public final List<SoundRecord> sounds = new ArrayList<>();
    public final List<ParticleRecord> particles = new ArrayList<>();
    public final List<LevelEventRecord> levelEvents = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();

    public record SoundRecord(ResourceLocation sound, double x, double y, double z, SoundSource source, float volume, float pitch) {}
    public record ParticleRecord(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {}
    public record LevelEventRecord(int type, BlockPos pos, int data) {}

    /**
     * Blocks of one world; a client level shares its server level's storage, which stands in for
     * the block changes the server sends. Block entities are each level's own.
     */
    public static final class Storage {
        final Map<Long, BlockState> changes = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        /** Top of the generated ground: grass here, dirt below, stone down to bedrock at the bottom. */
        public final int groundY;
        /** Chunks within this many chunks of the origin count as loaded. */
        public final int loadedChunkRadius;

        public Storage(int groundY, int loadedChunkRadius) {
            this.groundY = groundY;
            this.loadedChunkRadius = loadedChunkRadius;
        }

        BlockState generated(int y) {
            if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
            if (y < MIN_Y || y > groundY) return Blocks.AIR.defaultBlockState();
            if (y == groundY) return Blocks.GRASS_BLOCK.defaultBlockState();
            return y >= groundY - 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
        }
    }

    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    protected Level(boolean clientSide, Storage storage) {
        this.isClientSide = clientSide;
        this.storage = storage;
    }

    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public int getMinBuildHeight() { return MIN_Y; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() >= MAX_Y; }

    // ---- chunks ----

    public boolean hasChunk(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= storage.loadedChunkRadius && Math.abs(chunkZ) <= storage.loadedChunkRadius;
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = storage.changes.get(pos.asLong());
        return s != null ? s : storage.generated(pos.getY());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        storage.changes.put(at.asLong(), state);
        if (!state.isAir()) storage.columnTop.merge(columnKey(at.getX(), at.getZ()), at.getY(), Math::max);
        old.onRemove(this, at, state, false);
        if (state.getBlock() instanceof EntityBlock eb && !blockEntities.containsKey(at.asLong())) {
            BlockEntity be = eb.newBlockEntity(at, state);
            if (be != null) setBlockEntity(be);
        } else if (getBlockEntity(at) != null) {
            getBlockEntity(at).setBlockState(state);
        }
        state.onPlace(this, at, old, false);
        if ((flags & 2) != 0) sendBlockUpdated(at, old, state, flags);
        // Only flag bits 1 and 2 are read; neighbours get a change notice but, unlike Minecraft,
        // no shape updates.
        if ((flags & 1) != 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = at.relative(d);
                getBlockState(n).handleNeighborChanged(this, n, state.getBlock(), at, false);
            }
        }
        return true;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos().asLong(), be);
    }

    /** Tells the clients of a server level that the block at {@code pos} changed; nothing on a client. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Every block entity of this world. */
    public java.util.Collection<BlockEntity> getBlockEntities() { return List.copyOf(blockEntities.values()); }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.asLong());
        if (be != null) be.setRemoved();
    }

    /** Signal reaching {@code pos} from the neighbour on side {@code side}. */
    public int getSignal(BlockPos pos, Direction side) {
        // Reads the neighbour at pos plus side, where Minecraft reads the block at pos itself and
        // also counts signal conducted through solid blocks.
        BlockPos n = pos.relative(side);
        return getBlockState(n).getSignal(this, n, side.getOpposite());
    }

    /** NeoForge's capability lookup on a block. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable C context) {
        // Only block entities are asked; NeoForge also lets a capability be served by a block that
        // has no block entity.
        BlockEntity be = getBlockEntity(pos);
        return be == null ? null : cap.query(be, context);
    }

    private static long columnKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /** One above the top block of the column that the heightmap type counts; the floor when none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(storage.groundY, storage.columnTop.getOrDefault(columnKey(x, z), MIN_Y));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    /** Walks the blocks the ray passes, in order, and stops at the first one the context stops at. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? (x + 1 - from.x) : (from.x - x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? (y + 1 - from.y) : (from.y - y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? (z + 1 - from.z) : (from.z - z));
        double t = 0;
        Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        while (t <= 1.0) {
            // Each block counts as a full cube, while Minecraft tests the ray against the state's
            // collision or outline shape, so partial blocks differ.
            if (ctx.stopsAt(getBlockState(p.set(x, y, z)))) {
                return new BlockHitResult(from.add(d.scale(t)), face, p.immutable(), t == 0);
            }
            if (tx <= ty && tx <= tz) {
                t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entitiesById.containsKey(entity.getId())) return false;
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e != null && !e.isRemoved() ? e : null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        }
        return out;
    }

    /** Every entity still in the level. */
    public List<Entity> getAllEntities() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    public abstract List<? extends Player> players();

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The scoreboard's team table: who plays for which team. */
    public void addToTeam(Entity entity, String team) { teams.put(entity.getScoreboardName(), team); }

    @Nullable
    public String getTeamOf(Entity entity) { return teams.get(entity.getScoreboardName()); }

    /** One game tick: block entity tickers, then every entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            // Client levels tick no block entities here, while Minecraft also runs client tickers
            // on client levels.
            if (be.isRemoved() || isClientSide) continue;
            if (be.getBlockState().getBlock() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.getTicker(this, be.getBlockState(), be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
            }
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && !e.isPassenger()) e.tick();
        }
        entities.removeIf(e -> {
            if (e.isRemoved()) entitiesById.remove(e.getId());
            return e.isRemoved();
        });
    }

    // ---- sounds, particles, events ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The except player is ignored and every call is recorded; in Minecraft a server leaves
        // that player out of the broadcast.
        sounds.add(new SoundRecord(sound.getLocation(), x, y, z, source, volume, pitch));
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    /**
     * Recorded on every level and without delay, whereas Minecraft plays local sounds only on a
     * client level.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        // Recorded on either side, while a Minecraft server level ignores addParticle.
        particles.add(new ParticleRecord(type, x, y, z, dx, dy, dz));
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEventRecord(type, pos.immutable(), data));
    }

    // ---- explosions ----

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable Object damageCalculator,
                             double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction,
                             ParticleOptions small, ParticleOptions large, Holder<SoundEvent> sound) {
        // Every interaction but NONE destroys; Minecraft picks decay, block triggering or keeping
        // by interaction and game rules, and the damage calculator and particle arguments go
        // unused here.
        Explosion.BlockInteraction blocks = interaction == ExplosionInteraction.NONE
                ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY;
        Explosion explosion = new Explosion(this, source, damageSource, x, y, z, power, power, fire, blocks);
        explosion.explode();
        explosion.finalizeExplosion(true);
        // Pitch is fixed at 1, where Minecraft varies it randomly around 0.7.
        playSound(null, x, y, z, sound, SoundSource.BLOCKS, 4.0f, 1.0f);
        return explosion;
    }

    // ---- sky (the client reads these for its effects) ----

    public float getSkyDarken(float partialTick) { return 1.0f; }

    /**
     * Always 0, where Minecraft derives the sun angle from the time of day.
     */
    public float getSunAngle(float partialTick) { return 0.0f; }
}
