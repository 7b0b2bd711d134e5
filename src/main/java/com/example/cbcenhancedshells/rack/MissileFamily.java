package com.example.cbcenhancedshells.rack;

import net.minecraft.util.Mth;

/**
 * The missile families. Each family has tiers 1..{@link #TIERS}, whose items are named
 * {@code <itemPrefix>_mk<tier>} (see {@link #itemName}). {@link #byOrdinal} maps a stored ordinal
 * back to a family, so constants must only be appended.
 */
public enum MissileFamily {
	/**
	 * Ordinals are persisted and read back through byOrdinal; reordering or inserting constants
	 * changes which family saved data loads as.
	 */
	HE("he", "small_missile_he", 7.25f),
	INCENDIARY("incendiary", "small_missile_incendiary", 7.1f),
	FRAGMENTATION("fragmentation", "small_missile_fragmentation", 7.1f),
	HEAVY("heavy", "heavy_missile", 14.4f),
	ANTI_AIR("anti_air", "aa_missile", 8.7f),
	CLUSTER("cluster", "cluster_missile", 9.3f);

	public static final int TIERS = 5;

	private final String id;
	private final String itemPrefix;
	private final float noseTipPx;

	MissileFamily(String id, String itemPrefix, float noseTipPx) {
		this.id = id;
		this.itemPrefix = itemPrefix;
		this.noseTipPx = noseTipPx;
	}

	public String id() {
		return id;
	}

	/** Registry path of this family's {@code tier} item. */
	public String itemName(int tier) {
		return itemPrefix + "_mk" + tier;
	}

	/** How many tubes this family uses. */
	public int tubes() {
		// Only HEAVY occupies four tubes; every other family uses one.
		return this == HEAVY ? 4 : 1;
	}

	public float noseTipPx() {
		return noseTipPx;
	}

	public static MissileFamily byOrdinal(int i) {
		MissileFamily[] v = values();
		// Out-of-range ordinals are clamped rather than rejected, so a bad value loads as HE or
		// CLUSTER instead of throwing.
		return v[Mth.clamp(i, 0, v.length - 1)];
	}
}
