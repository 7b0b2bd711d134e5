// Stand-in for Minecraft's Entity: position, motion, rotation, box, fire, riding, synched data
// and NBT save/load; movement with collision against the level's blocks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    public int tickCount;
    public boolean hurtMarked;
    public float fallDistance;
    protected boolean onGround;
    private boolean noGravity;
    private int remainingFireTicks;
    private boolean removed;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    /** A client's copy takes the id and UUID the server gave the entity. */
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public String getScoreboardName() { return uuid.toString(); }

    // ---- position and box ----

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public AABB getBoundingBox() { return bb; }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.height() * 0.85f; }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public Pose getPose() { return Pose.STANDING; }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        setPos(position.x, position.y, position.z);
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public float distanceTo(Entity e) { return (float) position.distanceTo(e.position); }

    // ---- motion and rotation ----

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float v) { yRot = v; }
    public void setXRot(float v) { xRot = v; }
    public boolean onGround() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }

    /** The unit vector this entity looks along. */
    public Vec3 getLookAngle() {
        float f = xRot * Mth.DEG_TO_RAD, g = -yRot * Mth.DEG_TO_RAD;
        return new Vec3(Mth.sin(g) * Mth.cos(f), -Mth.sin(f), Mth.cos(g) * Mth.cos(f));
    }

    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(getLookAngle().scale(distance)), ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /**
     * Any non-empty fluid at the block position counts here, lava included; Minecraft checks the
     * box against water only.
     */
    public boolean isInWater() { return !level.getBlockState(blockPosition()).getFluidState().isEmpty(); }

    /** Moves by {@code delta}, stopping at solid blocks axis by axis (Y first). */
    public void move(Vec3 delta) {
        // Only whole-block cubes collide here, with no stepping up; Minecraft uses block shapes
        // and step height, and resolves the larger of X and Z first.
        AABB box = bb;
        double dy = collide(box, delta.y, 1);
        box = box.move(0, dy, 0);
        double dx = collide(box, delta.x, 0);
        box = box.move(dx, 0, 0);
        double dz = collide(box, delta.z, 2);
        if (delta.y != 0) onGround = delta.y < 0 && dy != delta.y;
        if (dy != delta.y) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        if (dx != delta.x) deltaMovement = new Vec3(0, deltaMovement.y, deltaMovement.z);
        if (dz != delta.z) deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0);
        if (onGround) fallDistance = 0; else if (dy < 0) fallDistance -= (float) dy;
        setPos(position.x + dx, position.y + dy, position.z + dz);
    }

    private double collide(AABB box, double d, int axis) {
        if (d == 0) return 0;
        AABB swept = switch (axis) {
            case 0 -> box.expandTowards(new Vec3(d, 0, 0));
            case 1 -> box.expandTowards(new Vec3(0, d, 0));
            default -> box.expandTowards(new Vec3(0, 0, d));
        };
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(swept.minX); x < Mth.ceil(swept.maxX); x++)
            for (int y = Mth.floor(swept.minY); y < Mth.ceil(swept.maxY); y++)
                for (int z = Mth.floor(swept.minZ); z < Mth.ceil(swept.maxZ); z++) {
                    BlockState s = level.getBlockState(p.set(x, y, z));
                    if (!s.blocksMotion()) continue;
                    d = switch (axis) {
                        case 0 -> clip(d, box.minX, box.maxX, x, x + 1, box.minY < y + 1 && box.maxY > y && box.minZ < z + 1 && box.maxZ > z);
                        case 1 -> clip(d, box.minY, box.maxY, y, y + 1, box.minX < x + 1 && box.maxX > x && box.minZ < z + 1 && box.maxZ > z);
                        default -> clip(d, box.minZ, box.maxZ, z, z + 1, box.minX < x + 1 && box.maxX > x && box.minY < y + 1 && box.maxY > y);
                    };
                }
        return d;
    }

    private static double clip(double d, double min, double max, double bMin, double bMax, boolean overlaps) {
        if (!overlaps) return d;
        if (d > 0 && max <= bMin) return Math.min(d, bMin - max);
        if (d < 0 && min >= bMax) return Math.max(d, bMax - min);
        return d;
    }

    // ---- life ----

    public void tick() { baseTick(); }

    public void baseTick() {
        xo = position.x; yo = position.y; zo = position.z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0) hurt(level.damageSources().onFire(), 1.0f);
            remainingFireTicks--;
        }
        if (getY() < level.getMinBuildHeight() - 64) discard();
    }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }

    public void discard() {
        removed = true;
        ejectPassengers();
        stopRiding();
    }

    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public boolean isOnFire() { return remainingFireTicks > 0; }

    /**
     * A fixed 64-block radius here; Minecraft scales the radius by the box size and the view
     * distance setting.
     */
    public boolean shouldRenderAtSqrDistance(double distanceSq) { return distanceSq < 64.0 * 64.0; }

    // ---- teams and riding ----

    public boolean isAlliedTo(Entity other) {
        String team = level.getTeamOf(this);
        return team != null && team.equals(level.getTeamOf(other));
    }

    public boolean startRiding(Entity vehicle) {
        // Always succeeds here; Minecraft returns false, for example when the vehicle is this
        // entity or cannot take the passenger.
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() { new ArrayList<>(passengers).forEach(Entity::stopRiding); }

    public boolean isPassenger() { return vehicle != null; }
    @Nullable public Entity getVehicle() { return vehicle; }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public Iterable<Entity> getIndirectPassengers() {
        List<Entity> out = new ArrayList<>();
        for (Entity p : passengers) {
            out.add(p);
            p.getIndirectPassengers().forEach(out::add);
        }
        return out;
    }

    // ---- save and load ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(position.x, position.y, position.z));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putFloat("FallDistance", fallDistance);
        // Stored as an int here; Minecraft writes Fire as a short.
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Saves with the type's registry id, as a chunk stores the entity. */
    public boolean save(CompoundTag tag) {
        // Always true here; Minecraft returns false and writes nothing for a passenger, a removed
        // entity or a type that is not saved.
        tag.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6), motion = tag.getList("Motion", 6);
        setPos(d(pos, 0), d(pos, 1), d(pos, 2));
        // Motion is not limited here; Minecraft zeroes components above 10 blocks per tick and
        // rejects a non-finite position.
        deltaMovement = new Vec3(d(motion, 0), d(motion, 1), d(motion, 2));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(NumericTag.ofDouble(v));
        return list;
    }

    private static double d(ListTag list, int i) {
        return i < list.size() && list.get(i) instanceof NumericTag t ? t.getAsDouble() : 0.0;
    }
}
