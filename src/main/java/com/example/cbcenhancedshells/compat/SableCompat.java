package com.example.cbcenhancedshells.compat;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Sable (sablecompanion) integration: ship lookup and converting sub-level (ship) positions to
 * world positions. All calls are guarded by {@link #loaded()} and confined to an inner class, so
 * when sablecompanion is absent the {@code dev.ryanhcode.sable} classes are never loaded.
 */
public final class SableCompat {
	/**
	 * Read once at class load; every public entry point checks this flag before touching Impl, so
	 * the Sable classes stay unresolved when the mod is missing.
	 */
	private static final boolean LOADED = ModList.get().isLoaded("sablecompanion");

	private SableCompat() {}

	/** A ship's id and current world-space bounds. */
	public record Ship(UUID id, AABB bounds) {}

	public static boolean loaded() {
		return LOADED;
	}

	/** @return id of the ship whose volume contains the position, or null. */
	@Nullable
	public static UUID shipAt(Level level, Vec3 pos) {
		// Null both when Sable is absent and when no ship contains the point; callers cannot tell
		// the two apart.
		return LOADED ? Impl.shipAt(level, pos) : null;
	}

	/** @return id of the ship the entity is tracking or riding, or null. */
	@Nullable
	public static UUID shipOf(Entity entity) {
		return LOADED ? Impl.shipOf(entity) : null;
	}

	/** @return the world position of a (possibly ship-local) point, or `pos` unchanged. */
	public static Vec3 toWorld(Level level, Vec3 pos) {
		return LOADED ? Impl.toWorld(level, pos) : pos;
	}

	/** Ships whose bounds intersect {@code box}. Empty when unloaded or none. */
	public static List<Ship> shipsIn(Level level, AABB box) {
		return LOADED ? Impl.shipsIn(level, box) : List.of();
	}

	/** The bounds of the ship with {@code id} found within {@code reach} of {@code near}, or null. */
	@Nullable
	public static AABB shipBounds(Level level, UUID id, Vec3 near, double reach) {
		// A point box inflated by reach, e.g. reach 8 gives a 16-block cube centred on near; a
		// ship outside it returns null even if the id exists.
		if (!LOADED) return null;
		for (Ship s : Impl.shipsIn(level, new AABB(near, near).inflate(reach)))
			if (s.id().equals(id)) return s.bounds();
		return null;
	}

	/** Sable access isolated so its classes only load when the mod is present. */
	private static final class Impl {
		@Nullable
		static UUID shipAt(Level level, Vec3 pos) {
			SubLevelAccess s = SableCompanion.INSTANCE.getContaining(level, pos);
			return s != null ? s.getUniqueId() : null;
		}

		@Nullable
		static UUID shipOf(Entity e) {
			SubLevelAccess s = SableCompanion.INSTANCE.getTrackingOrVehicleSubLevel(e);
			return s != null ? s.getUniqueId() : null;
		}

		static Vec3 toWorld(Level level, Vec3 pos) {
			// Sable may return null for a point not in any sub-level; the input is then passed
			// through unchanged, so callers always get a non-null position.
			Vec3 out = SableCompanion.INSTANCE.projectOutOfSubLevel(level, pos);
			return out != null ? out : pos;
		}

		static List<Ship> shipsIn(Level level, AABB box) {
			List<Ship> out = new ArrayList<>();
			// Ships with a null bounding box are skipped, so the result may hold fewer entries
			// than Sable reports as intersecting.
			for (SubLevelAccess s : SableCompanion.INSTANCE.getAllIntersecting(level, new BoundingBox3d(box))) {
				BoundingBox3dc b = s.boundingBox();
				if (b != null) out.add(new Ship(s.getUniqueId(), b.toMojang()));
			}
			return out;
		}

	}
}
