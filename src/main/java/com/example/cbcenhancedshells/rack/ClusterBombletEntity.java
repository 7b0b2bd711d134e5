package com.example.cbcenhancedshells.rack;

import com.example.cbcenhancedshells.CBCESEntityTypes;
import com.example.cbcenhancedshells.network.SmallBlastPayload;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A single free-flying bomblet scattered by a cluster missile. It falls under drag + gravity and
 * detonates on first contact with a block or an entity. Bomblets and small missiles are never hit
 * (see {@link #canHitEntity}), so bomblets do not set each other off.
 *
 * <p>Power, tier and age are saved with the entity, so a chunk reload mid-flight keeps them.
 */
public class ClusterBombletEntity extends Projectile {

	/** Hard cap on ticks in flight so a bomblet that never hits anything still goes off. */
	private static final int MAX_LIFE = 200;

	private float power = 1.8f;
	private int tier = 1;
	private int life;

	public ClusterBombletEntity(EntityType<? extends ClusterBombletEntity> type, Level level) {
		super(type, level);
	}

	/** Spawn one bomblet at {@code pos} with the given velocity. */
	public static void spawn(ServerLevel level, Vec3 pos, Vec3 vel, float power, int tier, @Nullable Entity owner) {
		ClusterBombletEntity b = CBCESEntityTypes.CLUSTER_BOMBLET.get().create(level);
		if (b == null)
			return;
		b.power = power;
		b.tier = tier;
		b.setPos(pos.x, pos.y, pos.z);
		b.setDeltaMovement(vel);
		b.setOwner(owner);
		level.addFreshEntity(b);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {}

	@Override
	public void tick() {
		super.tick();
		life++;

		// Drag then gravity each tick: a bomblet at rest reaches -0.06 after one tick, and speed
		// settles near 0.06/0.015 = 4 blocks per tick downward.
		Vec3 v = getDeltaMovement().scale(0.985).add(0, -0.06, 0);  // drag + gravity
		setDeltaMovement(v);

		// The hit test runs on the updated velocity before moving, so the bomblet detonates at the
		// contact point instead of passing through.
		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
		if (hit.getType() != HitResult.Type.MISS) {
			if (level() instanceof ServerLevel level)
				detonate(level, hit.getLocation());
			// Returns on any hit, even client-side, so the client stops moving the entity and
			// waits for the server to remove it.
			return;
		}
		setPos(position().add(v));
		// Detonates after MAX_LIFE ticks or 16 blocks below the world floor, so a bomblet that
		// hits nothing still goes off and never falls forever.
		if (level() instanceof ServerLevel level && (life > MAX_LIFE || getY() < level().getMinBuildHeight() - 16))
			detonate(level, position());
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		return super.canHitEntity(target)
				&& !(target instanceof ClusterBombletEntity)        // no chain-detonation on sister bomblets
				&& !(target instanceof SmallMissileEntity);
	}

	private void detonate(ServerLevel level, Vec3 at) {
		// Guards against a second blast when a hit and the timeout coincide, or after removal.
		if (isRemoved())
			return;
		MissileWarheads.blast(level, this, at, power, false, MissileWarheads.breaksBlocks(level, at));
		MissileWarheads.fx(level, at, SmallBlastPayload.KIND_HE, MissileSpec.bombletBlastScale(tier));
		discard();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putFloat("Power", power);
		tag.putInt("Tier", tier);
		tag.putInt("Life", life);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		power = tag.getFloat("Power");
		// Tier is kept at least 1 because a missing tag reads as 0.
		tier = Math.max(1, tag.getInt("Tier"));
		life = tag.getInt("Life");
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double d) {
		// 160-block render distance, compared squared to avoid a square root.
		return d < 160 * 160;
	}
}
