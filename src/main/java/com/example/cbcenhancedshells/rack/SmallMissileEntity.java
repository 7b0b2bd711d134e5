package com.example.cbcenhancedshells.rack;

import com.example.cbcenhancedshells.CBCESEntityTypes;
import com.example.cbcenhancedshells.CBCESParticleTypes;
import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.compat.SableCompat;
import com.example.cbcenhancedshells.network.SmallBlastPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A small (rocket) missile. Warhead family and tier are synced datafields, so one
 * entity type serves every warhead and tier.
 *
 * Flight model:
 *  - For the first {@link MissileSpec#burnTicks()} ticks the motor burns: it
 *    accelerates along its heading up to {@link MissileSpec#cruise()}. Past burnout
 *    it coasts and falls.
 *  - CLUSTER warheads open after burnout once the fall to the ground is short,
 *    scattering bomblets.
 *  - ANTI_AIR adds a seeker (see {@link #seekerTick}): it looks for hostile airborne
 *    mobs and ships inside {@link MissileSpec#seekerRange()} and steers toward them
 *    with a lead estimate, never turning more than {@link MissileSpec#turnRate()}
 *    degrees per tick. Only this family seeks.
 *
 * The seeker arms only after {@value #ARM_TICKS} ticks of flight and
 * {@value #ARM_DISTANCE} blocks from the launch point, and ships the missile was
 * launched from are remembered as friendly and never targeted.
 */
public class SmallMissileEntity extends Projectile {

	private static final EntityDataAccessor<Byte> FAMILY =
		SynchedEntityData.defineId(SmallMissileEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Byte> TIER =
		SynchedEntityData.defineId(SmallMissileEntity.class, EntityDataSerializers.BYTE);

	/**
	 * Ticks of flight before a forced non-contact detonation.
	 */
	private static final int MAX_LIFE = 260;
	/** Flight ticks before the guidance system may arm. */
	private static final int ARM_TICKS = 15;
	/** Distance from the launch point required to arm. */
	private static final double ARM_DISTANCE = 20.0;
	/** Seeker cone half-angle for acquiring a new target. */
	private static final double ACQUIRE_HALF_ANGLE = Math.toRadians(25);
	/** Seeker cone once locked — wider, so it keeps a lock through a manoeuvring target. */
	private static final double LOSE_ANGLE = Math.toRadians(70);

	@Nullable
	private Vec3 heading;
	private int flightTicks;
	@Nullable
	private UUID ownerId;
	/** Where the missile was when its heading was first set; arming is measured from here. */
	@Nullable
	private Vec3 launchPoint;
	/** Ships at the launch point — never targeted. */
	private final Set<UUID> friendlyShips = new HashSet<>();
	// ── Seeker state (ANTI_AIR only) ───────────────────────────────────────────
	@Nullable
	private UUID targetShip;
	/** Air-target entity id, or -1. */
	private int targetEntity = -1;
	/** Last aim point and range, for closing-speed fuzing and lead estimation. */
	@Nullable
	private Vec3 lastAim;
	/**
	 * Starts at the maximum so the first fuze check counts as closing.
	 */
	private double lastDist = Double.MAX_VALUE;
	/** Once locked, losing the target for more than 20 ticks self-destructs. */
	private boolean everLocked;
	private int lostTicks;

	public SmallMissileEntity(EntityType<? extends SmallMissileEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Create and spawn a missile in one step, and play its launch sound.
	 */
	public static void launch(Level level, Vec3 pos, Vec3 dir, MissileSpec spec, @Nullable UUID ownerId) {
		SmallMissileEntity m = CBCESEntityTypes.SMALL_MISSILE.get().create(level);
		if (m == null)
			return;
		m.setSpec(spec);
		// Offsets by half the box height so the box is centred vertically on the given point.
		m.setPos(pos.x, pos.y - m.getBbHeight() * 0.5, pos.z);
		m.setDeltaMovement(dir.normalize().scale(spec.family() == MissileFamily.HEAVY ? 0.7 : 0.9));
		m.ownerId = ownerId;
		Player p = ownerId != null ? level.getPlayerByUUID(ownerId) : null;
		if (p != null)
			m.setOwner(p);
		// The ship the missile is launched from is never a target.
		UUID ship = SableCompat.shipAt(level, pos);
		// Ship found at the launch point is added before spawn, so even non-anti-air missiles
		// carry it.
		if (ship != null)
			m.friendlyShips.add(ship);
		m.faceAlong(dir);
		level.addFreshEntity(m);
		// Heavy rounds launch louder and deeper.
		boolean heavy = spec.family() == MissileFamily.HEAVY;
		level.playSound(null, pos.x, pos.y, pos.z, CBCESSoundEvents.ROCKET_LAUNCH.get(),
			SoundSource.NEUTRAL, heavy ? 2.2f : 1.4f, (heavy ? 0.9f : 1.5f) + level.random.nextFloat() * 0.3f);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(FAMILY, (byte) 0);
		builder.define(TIER, (byte) 1);
	}

	public MissileSpec getSpec() {
		return MissileSpec.of(entityData.get(FAMILY), entityData.get(TIER));
	}

	public void setSpec(MissileSpec spec) {
		entityData.set(FAMILY, (byte) spec.family().ordinal());
		entityData.set(TIER, (byte) spec.tier());
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		// Heavy missiles use a larger box. The family can arrive on the client after spawn, so the
		// dimensions must be refreshed then.
		if (FAMILY.equals(key))
			refreshDimensions();
	}

	@Override
	public EntityDimensions getDimensions(Pose pose) {
		// 0.7 by 0.7 for heavy. Every other family uses the entity type's size.
		return MissileFamily.byOrdinal(entityData.get(FAMILY)) == MissileFamily.HEAVY
			? EntityDimensions.fixed(0.7f, 0.7f)
			: super.getDimensions(pose);
	}

	private void faceAlong(Vec3 d) {
		double h = Math.sqrt(d.x * d.x + d.z * d.z);
		// Yaw uses atan2(x, z) to match the game's yaw convention.
		setYRot((float) (Mth.atan2(d.x, d.z) * Mth.RAD_TO_DEG));
		setXRot((float) (Mth.atan2(d.y, h) * Mth.RAD_TO_DEG));
		// Setting the previous rotation too avoids a one-frame swing from zero on the first
		// render.
		yRotO = getYRot();
		xRotO = getXRot();
	}

	/** True while the motor is still burning — gates thrust and the trail. */
	public boolean isBurning() {
		// Uses the same <= rule as tick(), so the trail and thrust stop together. flightTicks is
		// counted separately on each side, not synced.
		return flightTicks <= getSpec().burnTicks();
	}

	@Override
	public void tick() {
		super.tick();
		flightTicks++;
		MissileSpec spec = getSpec();
		MissileFamily family = spec.family();
		boolean server = level() instanceof ServerLevel;

		Vec3 v = getDeltaMovement();
		// Fix the heading once the missile is moving fast enough, or after 8 ticks at most.
		if (heading == null && (v.lengthSqr() > 0.25 || flightTicks > 8)) {
			// If the missile is at rest there is no direction to normalize, so it climbs straight
			// up instead.
			heading = v.lengthSqr() > 1.0e-6 ? v.normalize() : new Vec3(0, 1, 0);
			if (server)
				onLaunched();
		}

		// Anti-air seeker: it steers the velocity, and the heading follows it.
		if (family == MissileFamily.ANTI_AIR && heading != null) {
			// seekerTick may have discarded the missile, so movement and hit tests must not run
			// after it.
			if (server && seekerTick((ServerLevel) level()))
				return; // its fuze went off this tick
			v = getDeltaMovement();
			if (v.lengthSqr() > 1.0e-6)
				heading = v.normalize();
		}

		boolean burning = flightTicks <= spec.burnTicks();
		if (burning && heading != null) {
			// Small unguided bodies wobble; the guided line flies true.
			double w = family == MissileFamily.ANTI_AIR ? 0.0
				: family == MissileFamily.HEAVY ? 0.006 : 0.012;
			Vec3 wob = new Vec3(
				Math.sin(flightTicks * 0.9 + getId()),
				Math.cos(flightTicks * 0.7 + getId() * 1.3),
				Math.sin(flightTicks * 1.1 + getId() * 0.7)
			).scale(w);
			v = v.add(heading.add(wob).scale(spec.accel()));
			double len = v.length();
			if (len > spec.cruise())
				v = v.scale(spec.cruise() / len);
			// Pull the velocity toward the heading.
			v = v.scale(0.9).add(heading.scale(v.length() * 0.1));
		} else if (family == MissileFamily.ANTI_AIR && hasTarget()) {
			// Guided coast toward a target: less gravity than the plain ballistic fall.
			v = v.scale(0.99).add(0.0, -0.02, 0.0);
		} else {
			// Coast: plain ballistic fall. No thrust, no wobble.
			v = v.scale(0.992).add(0.0, -0.05, 0.0);
		}
		setDeltaMovement(v);

		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
		// A hit stops the tick before the move, on both sides. Only the server detonates.
		if (hit.getType() != HitResult.Type.MISS) {
			if (server)
				detonate((ServerLevel) level(), hit.getLocation(), true);
			return;
		}

		// Clusters are checked after the hit test, so a missile that strikes something on the same
		// tick detonates on contact instead.
		if (server && family == MissileFamily.CLUSTER && !burning && shouldOpen((ServerLevel) level(), v)) {
			openCluster((ServerLevel) level(), position(), false);
			return;
		}

		Vec3 from = position();
		setPos(from.add(v));
		updateRotation();

		// Trail particles are client only, drawn along the segment just flown.
		if (!server) {
			spawnTrail(from, position());
		} else if (flightTicks > MAX_LIFE || getY() < level().getMinBuildHeight() - 16) {
			detonate((ServerLevel) level(), position(), false);
		}
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		return super.canHitEntity(target)
			&& !(target instanceof SmallMissileEntity)
			&& !(target instanceof ClusterBombletEntity);
	}

	/** Rocket trail particles behind the missile; sparse smoke once the motor is out. */
	private void spawnTrail(Vec3 from, Vec3 to) {
		Vec3 seg = to.subtract(from);
		// With no movement this tick, back is zero and all particles sit on the current position.
		Vec3 back = seg.lengthSqr() > 1.0e-6 ? seg.normalize().scale(-1.0) : Vec3.ZERO;
		boolean heavy = getSpec().family() == MissileFamily.HEAVY;
		Vec3 tail = to.add(back.scale(heavy ? 1.0 : 0.5));

		if (isBurning()) {
			// Smoke along the path plus one flame particle at the tail; each puff gets its own spread.
			int n = heavy ? 4 : 2;
			for (int i = 0; i < n; i++) {
				Vec3 p = from.add(seg.scale((double) i / n)).add(back.scale(heavy ? 1.0 : 0.5));
				double s = heavy ? 0.08 : 0.04;
				level().addParticle(CBCESParticleTypes.ROCKET_TRAIL.get(), p.x, p.y, p.z,
					back.x * 0.05 + (random.nextDouble() - 0.5) * s,
					back.y * 0.05 + 0.01,
					back.z * 0.05 + (random.nextDouble() - 0.5) * s);
			}
			level().addParticle(CBCESParticleTypes.ROCKET_FLAME.get(), tail.x, tail.y, tail.z,
				back.x * 0.2, back.y * 0.2, back.z * 0.2);
		} else if (random.nextInt(4) == 0) {
			level().addParticle(CBCESParticleTypes.ROCKET_TRAIL.get(), tail.x, tail.y, tail.z, 0.0, 0.01, 0.0);
		}
	}

	// ── Heat seeker (ANTI_AIR) ────────────────────────────────────────────────

	/** Record the launch point; anti-air missiles also mark ships around it as friendly. */
	private void onLaunched() {
		launchPoint = position();
		if (getSpec().family() == MissileFamily.ANTI_AIR) {
			// Anti-air missiles also add every ship within 2 blocks of where the heading was
			// fixed.
			for (SableCompat.Ship s : SableCompat.shipsIn(level(), new AABB(launchPoint, launchPoint).inflate(2.0)))
				friendlyShips.add(s.id());
		}
	}

	/** @return the player who fired this, if still online and in this level */
	@Nullable
	private Player ownerPlayer() {
		return ownerId != null ? level().getPlayerByUUID(ownerId) : null;
	}

	private boolean hasTarget() {
		return targetShip != null || targetEntity >= 0;
	}

	private void clearTarget() {
		targetShip = null;
		targetEntity = -1;
		lastAim = null;
		lastDist = Double.MAX_VALUE;
	}

	/**
	 * @return true once the seeker has ended the flight on its own (a fuze went off,
	 *         or it threw itself away after losing lock).
	 */
	private boolean seekerTick(ServerLevel level) {
		MissileSpec spec = getSpec();
		Vec3 pos = position();
		Vec3 v = getDeltaMovement();
		double speed = v.length();
		// Arm only after enough flight time and distance from the launch point.
		boolean armed = flightTicks >= ARM_TICKS && launchPoint != null
			&& pos.distanceToSqr(launchPoint) >= ARM_DISTANCE * ARM_DISTANCE;
		if (!armed || speed < 1.0e-3)
			return false;
		Vec3 fwd = v.scale(1.0 / speed);

		// Existing lock: has the quarry left the seeker cone?
		AABB box = targetBox(level, pos);
		// The lock is kept inside a 70° cone but only taken inside a 25° one. A target that swings
		// off the nose is not dropped at once.
		if (box != null && angle(fwd, box.getCenter().subtract(pos)) > LOSE_ANGLE)
			box = null;

		if (box == null) {
			clearTarget();
			// Scan for a new target every fourth tick.
			if (flightTicks % 4 == 0)
				box = acquire(level, spec, pos, fwd);
		}

		if (box == null) {
			// Self-destruct after losing a lock for over 20 ticks, or if nothing was
			// found by 20 ticks past burnout.
			boolean lost = everLocked && ++lostTicks > 20;
			// A missile that never locks gives up 20 ticks after burnout, even if MAX_LIFE is far
			// off.
			boolean nothing = !everLocked && flightTicks > spec.burnTicks() + 20;
			if (lost || nothing) {
				detonate(level, pos, false);
				return true;
			}
			return false;
		}
		everLocked = true;
		lostTicks = 0;

		// ── Fuze ─────────────────────────────────────────────────────────────
		// Entities: inside the proximity radius, or within 2.5 times it and receding.
		// Ships: inside the ship's bounding box and no longer closing on its centre.
		Vec3 aim = box.getCenter();
		double dist = aim.distanceTo(pos);
		double hull = distanceToBox(box, pos);
		// lastDist starts at Double.MAX_VALUE after every clearTarget, so the first tick of a new
		// lock always counts as closing. A receding fuze can therefore only fire from the second
		// locked tick onward.
		boolean closing = dist <= lastDist;
		// Ships fuze only once the missile is inside or touching the hull box (distance 0) and the
		// distance to the centre has started to grow. Mobs fuze at any range under proximity, or
		// under 2.5 times proximity once receding.
		boolean fuze = targetShip != null
			? hull <= 0.0 && !closing
			: hull < spec.proximity() || (hull < spec.proximity() * 2.5 && !closing);
		if (fuze) {
			detonate(level, pos, false);
			return true;
		}

		// ── Lead ─────────────────────────────────────────────────────────────
		// Aim ahead by the target's movement per tick times the estimated ticks to go.
		Vec3 tv = lastAim != null ? aim.subtract(lastAim) : Vec3.ZERO;
		// 9.0 is 3 squared, compared against the squared step length.
		if (tv.lengthSqr() > 9.0) // more than 3 blocks per tick is treated as a jump, not motion
			tv = Vec3.ZERO;
		lastAim = aim;
		lastDist = dist;

		// Time to go is range over speed, with speed floored at 0.5 and the result capped at 40
		// ticks. At 30 blocks and 1.5 blocks per tick that is 20 ticks, so the lead is 20 times
		// the target's last per-tick step.
		double tgo = Math.min(40.0, dist / Math.max(0.5, speed));
		Vec3 want = aim.add(tv.scale(tgo)).subtract(pos);
		if (want.lengthSqr() < 1.0e-6)
			return false;

		// Cap how far the heading can swing this tick.
		Vec3 dir = rotateToward(fwd, want.normalize(), Math.toRadians(spec.turnRate()));
		setDeltaMovement(dir.scale(speed)); // keep speed, change direction
		heading = dir;
		return false;
	}

	/** AABB of the current lock, or null if it has been lost. */
	@Nullable
	private AABB targetBox(ServerLevel level, Vec3 pos) {
		if (targetShip != null)
			return SableCompat.shipBounds(level, targetShip, lastAim != null ? lastAim : pos, 16.0);
		// The mob must still pass every air-target rule each tick. A target that lands, dies or
		// becomes allied drops the lock.
		if (targetEntity >= 0 && level.getEntity(targetEntity) instanceof Mob m && isAirTarget(level, m, ownerPlayer()))
			return m.getBoundingBox();
		return null;
	}

	/**
	 * Scan for the best new quarry inside the seeker cone.
	 *
	 * Targets are scored by distance, weighted up by their angle off the nose; mobs
	 * also need a clear line of sight.
	 */
	@Nullable
	private AABB acquire(ServerLevel level, MissileSpec spec, Vec3 pos, Vec3 fwd) {
		double range = spec.seekerRange();
		AABB area = new AABB(pos, pos).inflate(range);
		Player owner = ownerPlayer();

		double best = Double.MAX_VALUE;
		Mob bestMob = null;
		SableCompat.Ship bestShip = null;
		for (Mob m : level.getEntitiesOfClass(Mob.class, area, e -> isAirTarget(level, e, owner))) {
			Vec3 c = m.getBoundingBox().getCenter();
			double score = score(pos, fwd, c, range);
			// The ray test runs only for a mob that would beat the current best. This keeps the
			// block clips to the candidates that matter.
			if (score < best && clearLine(level, pos, c)) {
				best = score;
				bestMob = m;
				bestShip = null;
			}
		}
		for (SableCompat.Ship s : SableCompat.shipsIn(level, area)) {
			// Friendly ships, and any ship whose box already contains the missile, are never
			// candidates.
			if (friendlyShips.contains(s.id()) || s.bounds().contains(pos))
				continue;
			double score = score(pos, fwd, s.bounds().getCenter(), range);
			// Ships and mobs compete on the same score. Only mobs need a clear line of sight.
			if (score < best) {
				best = score;
				bestShip = s;
				bestMob = null;
			}
		}

		if (bestMob != null) {
			targetEntity = bestMob.getId();
			return bestMob.getBoundingBox();
		}
		if (bestShip != null) {
			targetShip = bestShip.id();
			return bestShip.bounds();
		}
		return null;
	}

	private static double score(Vec3 pos, Vec3 fwd, Vec3 c, double range) {
		Vec3 to = c.subtract(pos);
		double d = to.length();
		if (d > range || d < 1.0e-3)
			return Double.MAX_VALUE;
		double a = angle(fwd, to);
		// Score is distance times (1 + 2 × angle in radians). A target 40 blocks away at 0.2 rad
		// scores 56, which loses to one 50 blocks away dead ahead. Anything outside the 25° cone
		// or the range is unscorable.
		return a > ACQUIRE_HALF_ANGLE ? Double.MAX_VALUE : d * (1.0 + 2.0 * a);
	}

	/**
	 * Hostile, airborne mobs that are not owned, not carrying or ridden by a player,
	 * not allied to the owner and not aboard a friendly ship.
	 */
	private boolean isAirTarget(ServerLevel level, Mob m, @Nullable Player owner) {
		// Must be a living Enemy, off the ground and out of water before any other rule applies.
		if (!m.isAlive() || !(m instanceof Enemy) || m.onGround() || m.isInWater())
			return false;
		if (m instanceof OwnableEntity o && o.getOwnerUUID() != null)
			return false; // tamed / summoned allies
		if (m.getRootVehicle() instanceof Player)
			return false; // ridden by a player
		// Never target a mob carrying a player.
		for (Entity p : m.getIndirectPassengers()) {
			if (p instanceof Player)
				return false;
		}
		if (owner != null && (owner.isAlliedTo(m) || m.isAlliedTo(owner)))
			return false; // allied to the owner
		// Known flyers count; anything else must be at least 4 blocks above the ground.
		boolean flyer = m instanceof FlyingMob || m instanceof EnderDragon
			|| m instanceof WitherBoss || m instanceof Blaze || m instanceof Vex
			|| m.isNoGravity();
		// Mobs not in the flyer list must stand 4 or more blocks above the motion-blocking
		// heightmap at their column.
		if (!flyer) {
			int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(m.getX()), Mth.floor(m.getZ()));
			if (m.getY() - ground < 4.0)
				return false;
		}
		UUID ship = SableCompat.shipOf(m);
		return ship == null || !friendlyShips.contains(ship);
	}

	private boolean clearLine(ServerLevel level, Vec3 from, Vec3 to) {
		return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
			.getType() == HitResult.Type.MISS;
	}

	private static double angle(Vec3 unit, Vec3 to) {
		double l = to.length();
		return l < 1.0e-9 ? 0.0 : Math.acos(Mth.clamp(unit.dot(to) / l, -1.0, 1.0));
	}

	private static double distanceToBox(AABB b, Vec3 p) {
		// Per-axis gap to the box, 0 on any axis where the point lies within the box's span. A
		// point inside the box gives 0.
		double dx = Math.max(Math.max(b.minX - p.x, 0.0), p.x - b.maxX);
		double dy = Math.max(Math.max(b.minY - p.y, 0.0), p.y - b.maxY);
		double dz = Math.max(Math.max(b.minZ - p.z, 0.0), p.z - b.maxZ);
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** Rotate {@code from} toward {@code to} by at most {@code max} radians, along the great circle. */
	private static Vec3 rotateToward(Vec3 from, Vec3 to, double max) {
		// Both vectors must be unit length for the dot product to be the cosine. Clamping keeps
		// acos defined despite rounding.
		double cos = Mth.clamp(from.dot(to), -1.0, 1.0);
		double a = Math.acos(cos);
		if (a <= max)
			return to;
		// Component of `to` perpendicular to `from`: the direction we rotate into.
		Vec3 perp = to.subtract(from.scale(cos));
		// Opposite directions have no unique perpendicular. This crosses with world up, or with
		// the X axis when the heading is nearly vertical, so the cross product is not near zero.
		if (perp.lengthSqr() < 1.0e-9) // already anti-parallel
			perp = Math.abs(from.y) < 0.9 ? from.cross(new Vec3(0, 1, 0)) : from.cross(new Vec3(1, 0, 0));
		perp = perp.normalize();
		// Steps exactly max radians off from, toward to. With max 0.1 rad the result is
		// cos(0.1)·from + sin(0.1)·perp.
		return from.scale(Math.cos(max)).add(perp.scale(Math.sin(max))).normalize();
	}

	/** Open when descending and fewer than 10 ticks from the ground below. */
	private boolean shouldOpen(ServerLevel level, Vec3 v) {
		// A missile still climbing, or sinking slower than 0.05 per tick, never opens.
		if (v.y > -0.05)
			return false;
		Vec3 pos = position();
		HitResult down = level.clip(new ClipContext(pos, pos.add(0.0, -48.0, 0.0),
			ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
		if (down.getType() == HitResult.Type.MISS)
			return false;
		double g = pos.y - down.getLocation().y;
		// Height over downward speed estimates ticks to impact. 8 blocks above ground falling 1
		// block per tick gives 8, which opens. Ground more than 48 blocks below never opens.
		return g / -v.y < 10.0; // ticks to impact
	}

	/** Burst into bomblets flung forward/outward, each carrying the missile's bomblet power and tier. */
	private void openCluster(ServerLevel level, Vec3 at, boolean contact) {
		MissileSpec spec = getSpec();
		Vec3 v = getDeltaMovement();
		// On contact, open slightly back along the flight path and above the hit point.
		Vec3 origin = contact ? at.subtract(v.normalize().scale(0.4)).add(0.0, 0.3, 0.0) : at;
		int n = spec.bomblets();
		for (int i = 0; i < n; i++) {
			// Bomblets are spread evenly around the circle, each jittered within 0.6 of its slot.
			// The sqrt pulls radii toward the outer end of 0.12 to 0.37.
			double a = (i + random.nextDouble() * 0.6) / n * Math.PI * 2.0;
			double r = 0.12 + 0.25 * Math.sqrt(random.nextDouble());
			Vec3 vel;
			if (contact) {
				// Contact burst: cast outward and up so they fall back to the ground.
				vel = new Vec3(Math.cos(a) * r, 0.25 + 0.2 * random.nextDouble(), Math.sin(a) * r);
			} else {
				// Falling burst: fling forward along the missile, fanned sideways.
				vel = v.scale(0.55).add(Math.cos(a) * r, (random.nextDouble() - 0.5) * 0.1, Math.sin(a) * r);
			}
			ClusterBombletEntity.spawn(level, origin, vel, spec.bombletPower(), spec.tier(), getOwner());
		}
		level.playSound(null, origin.x, origin.y, origin.z, CBCESSoundEvents.MISSILE_EXPLOSION_SMALL,
			SoundSource.NEUTRAL, 1.5f, 1.7f);
		// Mostly a smoke/flash puff; the bomblets do the damage.
		MissileWarheads.fx(level, origin, SmallBlastPayload.KIND_AIRBURST, spec.blastScale());
		discard();
	}

	private void detonate(ServerLevel level, Vec3 at, boolean contact) {
		// A missile can reach detonate from the seeker, a hit, or life/height expiry. Once
		// removed, it must not blow up twice.
		if (isRemoved())
			return;
		MissileSpec spec = getSpec();
		if (spec.family() == MissileFamily.CLUSTER) {
			// Cluster warheads always burst into bomblets, even on impact, instead of using the
			// blast path.
			openCluster(level, at, contact);
			return;
		}
		boolean blocks = MissileWarheads.breaksBlocks(level, at);
		Entity owner = getOwner();
		// kind selects the effect style in MissileWarheads.fx. KIND_HE is plain, and openCluster uses
		// KIND_AIRBURST.
		int kind = SmallBlastPayload.KIND_HE;
		switch (spec.family()) {
			case HE, HEAVY -> MissileWarheads.blast(level, this, at, spec.power(), false, blocks);
			case INCENDIARY -> {
				MissileWarheads.blast(level, this, at, spec.power(), true, blocks);
				MissileWarheads.igniteArea(level, at, spec.fireRadius(), spec.fires(), blocks, random);
				kind = SmallBlastPayload.KIND_INCENDIARY;
			}
			case FRAGMENTATION -> {
				MissileWarheads.blast(level, this, at, spec.power(), false, blocks);
				MissileWarheads.fragments(level, this, owner, at, spec.fragments(),
					spec.fragmentDamage(), spec.fragmentReach(), false, random);
				kind = SmallBlastPayload.KIND_FRAGMENTATION;
			}
			case ANTI_AIR -> {
				MissileWarheads.blast(level, this, at, spec.power(), false, blocks);
				MissileWarheads.fragments(level, this, owner, at, spec.fragments(),
					spec.fragmentDamage(), spec.fragmentReach(), true, random);
				kind = SmallBlastPayload.KIND_AIRBURST;
			}
			default -> {
			}
		}
		MissileWarheads.fx(level, at, kind, spec.blastScale());
		discard();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putByte("Family", (byte) getSpec().family().ordinal());
		tag.putByte("Tier", (byte) getSpec().tier());
		tag.putInt("FlightTicks", flightTicks);
		if (heading != null) {
			tag.putDouble("HX", heading.x);
			tag.putDouble("HY", heading.y);
			tag.putDouble("HZ", heading.z);
		}
		if (launchPoint != null) {
			tag.putDouble("LX", launchPoint.x);
			tag.putDouble("LY", launchPoint.y);
			tag.putDouble("LZ", launchPoint.z);
		}
		if (ownerId != null)
			tag.putUUID("RackOwner", ownerId);
		ListTag ships = new ListTag();
		for (UUID id : friendlyShips)
			ships.add(NbtUtils.createUUID(id));
		tag.put("FriendlyShips", ships);
		tag.putBoolean("EverLocked", everLocked);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// A missing Tier tag reads as 0, so it is raised to the defined default of 1.
		setSpec(MissileSpec.of(tag.getByte("Family"), Math.max(1, tag.getByte("Tier"))));
		flightTicks = tag.getInt("FlightTicks");
		if (tag.contains("HX"))
			heading = new Vec3(tag.getDouble("HX"), tag.getDouble("HY"), tag.getDouble("HZ"));
		if (tag.contains("LX"))
			launchPoint = new Vec3(tag.getDouble("LX"), tag.getDouble("LY"), tag.getDouble("LZ"));
		// Owner and seeker lock are not stored. A reloaded missile must reacquire, and setOwner is
		// not restored from this id.
		ownerId = tag.hasUUID("RackOwner") ? tag.getUUID("RackOwner") : null;
		friendlyShips.clear();
		// NbtUtils stores UUIDs as int arrays, so only entries of that tag type are read.
		for (Tag t : tag.getList("FriendlyShips", Tag.TAG_INT_ARRAY))
			friendlyShips.add(NbtUtils.loadUUID(t));
		everLocked = tag.getBoolean("EverLocked");
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double d) {
		// Renders out to 256 blocks, compared in squared distance.
		return d < 256.0 * 256.0;
	}
}
