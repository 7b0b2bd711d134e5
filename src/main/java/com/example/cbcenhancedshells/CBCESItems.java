/*
 * Builds the mod's item registry: a single deferred register collects block items for the shell,
 * shot, charge, rocket and rack blocks, plus standalone items such as the target designator,
 * missile body, cluster bomblet and small missiles. Each static field queues one entry when the
 * class initialises, and the items themselves are only built later, when the register runs its
 * suppliers during item registration. Most block items reuse the block holder's name through
 * registerSimpleBlockItem, while the powder charges, fuselage and breech name their entries
 * explicitly and supply their own item classes. Small missiles are registered in a loop, five
 * tiers per family, into a map that missile() reads to look up an item by family and tier. The
 * breech supplier casts its block to RocketBreechBlock when it runs, so a different block type
 * there surfaces as a ClassCastException during registration.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.rack.MissileFamily;
import com.example.cbcenhancedshells.rack.SmallMissileItem;
import com.example.cbcenhancedshells.rocket.RocketBreechBlock;
import com.example.cbcenhancedshells.rocket.TargetDesignatorItem;
import com.example.cbcenhancedshells.shells.EnhancedPowderChargeItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockItem;

/**
 * Holds only static state; touching any member loads the class and runs every registration below
 * in declaration order, queuing all entries on ITEMS in one pass.
 */
public class CBCESItems {

    /**
     * Every initialiser below calls this register, so it has to stay declared first: static fields
     * initialise top to bottom, and moving it below any registration, including the MISSILES loop,
     * would leave it null when that initialiser runs and throw a NullPointerException.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(CBCEnhancedShells.MOD_ID);

    // HE shells
    public static final DeferredItem<BlockItem> HE_SHELL_MK1   = ITEMS.registerSimpleBlockItem(CBCESBlocks.HE_SHELL_MK1);
    /**
     * registerSimpleBlockItem wraps the given block holder in a plain BlockItem whose registry
     * name is taken from the block's own name, so each item here follows its block's name rather
     * than a string written in this class; each shell family repeats this pattern for MK1 to MK5.
     */
    public static final DeferredItem<BlockItem> HE_SHELL_MK2   = ITEMS.registerSimpleBlockItem(CBCESBlocks.HE_SHELL_MK2);
    public static final DeferredItem<BlockItem> HE_SHELL_MK3   = ITEMS.registerSimpleBlockItem(CBCESBlocks.HE_SHELL_MK3);
    public static final DeferredItem<BlockItem> HE_SHELL_MK4   = ITEMS.registerSimpleBlockItem(CBCESBlocks.HE_SHELL_MK4);
    public static final DeferredItem<BlockItem> HE_SHELL_MK5   = ITEMS.registerSimpleBlockItem(CBCESBlocks.HE_SHELL_MK5);

    // AP shells
    public static final DeferredItem<BlockItem> AP_SHELL_MK1   = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHELL_MK1);
    public static final DeferredItem<BlockItem> AP_SHELL_MK2   = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHELL_MK2);
    public static final DeferredItem<BlockItem> AP_SHELL_MK3   = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHELL_MK3);
    public static final DeferredItem<BlockItem> AP_SHELL_MK4   = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHELL_MK4);
    public static final DeferredItem<BlockItem> AP_SHELL_MK5   = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHELL_MK5);

    // ── Solid shot ────────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> SOLID_SHOT_MK1 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SOLID_SHOT_MK1);
    public static final DeferredItem<BlockItem> SOLID_SHOT_MK2 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SOLID_SHOT_MK2);
    public static final DeferredItem<BlockItem> SOLID_SHOT_MK3 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SOLID_SHOT_MK3);
    public static final DeferredItem<BlockItem> SOLID_SHOT_MK4 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SOLID_SHOT_MK4);
    public static final DeferredItem<BlockItem> SOLID_SHOT_MK5 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SOLID_SHOT_MK5);

    // ── Armour-piercing shot ──────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> AP_SHOT_MK1    = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHOT_MK1);
    public static final DeferredItem<BlockItem> AP_SHOT_MK2    = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHOT_MK2);
    public static final DeferredItem<BlockItem> AP_SHOT_MK3    = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHOT_MK3);
    public static final DeferredItem<BlockItem> AP_SHOT_MK4    = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHOT_MK4);
    public static final DeferredItem<BlockItem> AP_SHOT_MK5    = ITEMS.registerSimpleBlockItem(CBCESBlocks.AP_SHOT_MK5);

    // Shrapnel shells
    public static final DeferredItem<BlockItem> SHRAPNEL_SHELL_MK1 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHRAPNEL_SHELL_MK1);
    public static final DeferredItem<BlockItem> SHRAPNEL_SHELL_MK2 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHRAPNEL_SHELL_MK2);
    public static final DeferredItem<BlockItem> SHRAPNEL_SHELL_MK3 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHRAPNEL_SHELL_MK3);
    public static final DeferredItem<BlockItem> SHRAPNEL_SHELL_MK4 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHRAPNEL_SHELL_MK4);
    public static final DeferredItem<BlockItem> SHRAPNEL_SHELL_MK5 = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHRAPNEL_SHELL_MK5);

    // Smoke shells
    public static final DeferredItem<BlockItem> SMOKE_SHELL_MK1    = ITEMS.registerSimpleBlockItem(CBCESBlocks.SMOKE_SHELL_MK1);
    public static final DeferredItem<BlockItem> SMOKE_SHELL_MK2    = ITEMS.registerSimpleBlockItem(CBCESBlocks.SMOKE_SHELL_MK2);
    public static final DeferredItem<BlockItem> SMOKE_SHELL_MK3    = ITEMS.registerSimpleBlockItem(CBCESBlocks.SMOKE_SHELL_MK3);
    public static final DeferredItem<BlockItem> SMOKE_SHELL_MK4    = ITEMS.registerSimpleBlockItem(CBCESBlocks.SMOKE_SHELL_MK4);
    public static final DeferredItem<BlockItem> SMOKE_SHELL_MK5    = ITEMS.registerSimpleBlockItem(CBCESBlocks.SMOKE_SHELL_MK5);

    // Drop mortar shells
    public static final DeferredItem<BlockItem> DROP_MORTAR_SHELL_MK1 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DROP_MORTAR_SHELL_MK1);
    public static final DeferredItem<BlockItem> DROP_MORTAR_SHELL_MK2 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DROP_MORTAR_SHELL_MK2);
    public static final DeferredItem<BlockItem> DROP_MORTAR_SHELL_MK3 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DROP_MORTAR_SHELL_MK3);
    public static final DeferredItem<BlockItem> DROP_MORTAR_SHELL_MK4 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DROP_MORTAR_SHELL_MK4);
    public static final DeferredItem<BlockItem> DROP_MORTAR_SHELL_MK5 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DROP_MORTAR_SHELL_MK5);

    // Grapeshot
    public static final DeferredItem<BlockItem> GRAPESHOT_MK1  = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAPESHOT_MK1);
    public static final DeferredItem<BlockItem> GRAPESHOT_MK2  = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAPESHOT_MK2);
    public static final DeferredItem<BlockItem> GRAPESHOT_MK3  = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAPESHOT_MK3);
    public static final DeferredItem<BlockItem> GRAPESHOT_MK4  = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAPESHOT_MK4);
    public static final DeferredItem<BlockItem> GRAPESHOT_MK5  = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAPESHOT_MK5);

    // Mortar stones
    public static final DeferredItem<BlockItem> MORTAR_STONE_MK1 = ITEMS.registerSimpleBlockItem(CBCESBlocks.MORTAR_STONE_MK1);
    public static final DeferredItem<BlockItem> MORTAR_STONE_MK2 = ITEMS.registerSimpleBlockItem(CBCESBlocks.MORTAR_STONE_MK2);
    public static final DeferredItem<BlockItem> MORTAR_STONE_MK3 = ITEMS.registerSimpleBlockItem(CBCESBlocks.MORTAR_STONE_MK3);
    public static final DeferredItem<BlockItem> MORTAR_STONE_MK4 = ITEMS.registerSimpleBlockItem(CBCESBlocks.MORTAR_STONE_MK4);
    public static final DeferredItem<BlockItem> MORTAR_STONE_MK5 = ITEMS.registerSimpleBlockItem(CBCESBlocks.MORTAR_STONE_MK5);

    // Shell holders
    public static final DeferredItem<BlockItem> SHELL_HOLDER_MK1  = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHELL_HOLDER_MK1);
    public static final DeferredItem<BlockItem> SHELL_HOLDER_MK2  = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHELL_HOLDER_MK2);
    public static final DeferredItem<BlockItem> SHELL_HOLDER_MK3  = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHELL_HOLDER_MK3);
    public static final DeferredItem<BlockItem> SHELL_HOLDER_MK4  = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHELL_HOLDER_MK4);
    public static final DeferredItem<BlockItem> SHELL_HOLDER_MK5  = ITEMS.registerSimpleBlockItem(CBCESBlocks.SHELL_HOLDER_MK5);

    // Warhead shells
    public static final DeferredItem<BlockItem> NUKE_SHELL          = ITEMS.registerSimpleBlockItem(CBCESBlocks.NUKE_SHELL);
    public static final DeferredItem<BlockItem> NUKE_SHELL_MK2      = ITEMS.registerSimpleBlockItem(CBCESBlocks.NUKE_SHELL_MK2);
    public static final DeferredItem<BlockItem> H_BOMB_SHELL        = ITEMS.registerSimpleBlockItem(CBCESBlocks.H_BOMB_SHELL);
    public static final DeferredItem<BlockItem> H_BOMB_MINI_SHELL   = ITEMS.registerSimpleBlockItem(CBCESBlocks.H_BOMB_MINI_SHELL);
    public static final DeferredItem<BlockItem> PLASMA_SHELL_MK1    = ITEMS.registerSimpleBlockItem(CBCESBlocks.PLASMA_SHELL_MK1);
    public static final DeferredItem<BlockItem> PLASMA_SHELL_MK2    = ITEMS.registerSimpleBlockItem(CBCESBlocks.PLASMA_SHELL_MK2);
    public static final DeferredItem<BlockItem> PLASMA_SHELL_MK3    = ITEMS.registerSimpleBlockItem(CBCESBlocks.PLASMA_SHELL_MK3);
    public static final DeferredItem<BlockItem> PLASMA_SHELL_MK4    = ITEMS.registerSimpleBlockItem(CBCESBlocks.PLASMA_SHELL_MK4);
    public static final DeferredItem<BlockItem> PLASMA_SHELL_MK5    = ITEMS.registerSimpleBlockItem(CBCESBlocks.PLASMA_SHELL_MK5);
    public static final DeferredItem<BlockItem> GRAVITATIONAL_SHELL_MK1 = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAVITATIONAL_SHELL_MK1);
    public static final DeferredItem<BlockItem> GRAVITATIONAL_SHELL_MK2 = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAVITATIONAL_SHELL_MK2);
    public static final DeferredItem<BlockItem> GRAVITATIONAL_SHELL_MK3 = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAVITATIONAL_SHELL_MK3);
    public static final DeferredItem<BlockItem> GRAVITATIONAL_SHELL_MK4 = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAVITATIONAL_SHELL_MK4);
    public static final DeferredItem<BlockItem> GRAVITATIONAL_SHELL_MK5 = ITEMS.registerSimpleBlockItem(CBCESBlocks.GRAVITATIONAL_SHELL_MK5);
    public static final DeferredItem<BlockItem> VORTEX_SHELL_MK1        = ITEMS.registerSimpleBlockItem(CBCESBlocks.VORTEX_SHELL_MK1);
    public static final DeferredItem<BlockItem> VORTEX_SHELL_MK2        = ITEMS.registerSimpleBlockItem(CBCESBlocks.VORTEX_SHELL_MK2);
    public static final DeferredItem<BlockItem> VORTEX_SHELL_MK3        = ITEMS.registerSimpleBlockItem(CBCESBlocks.VORTEX_SHELL_MK3);
    public static final DeferredItem<BlockItem> VORTEX_SHELL_MK4        = ITEMS.registerSimpleBlockItem(CBCESBlocks.VORTEX_SHELL_MK4);
    public static final DeferredItem<BlockItem> VORTEX_SHELL_MK5        = ITEMS.registerSimpleBlockItem(CBCESBlocks.VORTEX_SHELL_MK5);
    public static final DeferredItem<BlockItem> DISINTEGRATION_SHELL_MK1 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DISINTEGRATION_SHELL_MK1);
    public static final DeferredItem<BlockItem> DISINTEGRATION_SHELL_MK2 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DISINTEGRATION_SHELL_MK2);
    public static final DeferredItem<BlockItem> DISINTEGRATION_SHELL_MK3 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DISINTEGRATION_SHELL_MK3);
    public static final DeferredItem<BlockItem> DISINTEGRATION_SHELL_MK4 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DISINTEGRATION_SHELL_MK4);
    public static final DeferredItem<BlockItem> DISINTEGRATION_SHELL_MK5 = ITEMS.registerSimpleBlockItem(CBCESBlocks.DISINTEGRATION_SHELL_MK5);
    public static final DeferredItem<BlockItem> SINGULARITY_SHELL_MK1   = ITEMS.registerSimpleBlockItem(CBCESBlocks.SINGULARITY_SHELL_MK1);
    public static final DeferredItem<BlockItem> SINGULARITY_SHELL_MK2   = ITEMS.registerSimpleBlockItem(CBCESBlocks.SINGULARITY_SHELL_MK2);
    public static final DeferredItem<BlockItem> SINGULARITY_SHELL_MK3   = ITEMS.registerSimpleBlockItem(CBCESBlocks.SINGULARITY_SHELL_MK3);
    public static final DeferredItem<BlockItem> SINGULARITY_SHELL_MK4   = ITEMS.registerSimpleBlockItem(CBCESBlocks.SINGULARITY_SHELL_MK4);
    public static final DeferredItem<BlockItem> SINGULARITY_SHELL_MK5   = ITEMS.registerSimpleBlockItem(CBCESBlocks.SINGULARITY_SHELL_MK5);

    // Cluster and bunker buster shells
    public static final DeferredItem<BlockItem> CLUSTER_SHELL_MK1         = ITEMS.registerSimpleBlockItem(CBCESBlocks.CLUSTER_SHELL_MK1);
    public static final DeferredItem<BlockItem> CLUSTER_SHELL_MK2         = ITEMS.registerSimpleBlockItem(CBCESBlocks.CLUSTER_SHELL_MK2);
    public static final DeferredItem<BlockItem> CLUSTER_SHELL_MK3         = ITEMS.registerSimpleBlockItem(CBCESBlocks.CLUSTER_SHELL_MK3);
    public static final DeferredItem<BlockItem> CLUSTER_SHELL_MK4         = ITEMS.registerSimpleBlockItem(CBCESBlocks.CLUSTER_SHELL_MK4);
    public static final DeferredItem<BlockItem> CLUSTER_SHELL_MK5         = ITEMS.registerSimpleBlockItem(CBCESBlocks.CLUSTER_SHELL_MK5);
    public static final DeferredItem<BlockItem> BUNKER_BUSTER_SHELL_MK1   = ITEMS.registerSimpleBlockItem(CBCESBlocks.BUNKER_BUSTER_SHELL_MK1);
    public static final DeferredItem<BlockItem> BUNKER_BUSTER_SHELL_MK2   = ITEMS.registerSimpleBlockItem(CBCESBlocks.BUNKER_BUSTER_SHELL_MK2);
    public static final DeferredItem<BlockItem> BUNKER_BUSTER_SHELL_MK3   = ITEMS.registerSimpleBlockItem(CBCESBlocks.BUNKER_BUSTER_SHELL_MK3);
    public static final DeferredItem<BlockItem> BUNKER_BUSTER_SHELL_MK4   = ITEMS.registerSimpleBlockItem(CBCESBlocks.BUNKER_BUSTER_SHELL_MK4);
    public static final DeferredItem<BlockItem> BUNKER_BUSTER_SHELL_MK5   = ITEMS.registerSimpleBlockItem(CBCESBlocks.BUNKER_BUSTER_SHELL_MK5);

    // Powder charges
    public static final DeferredItem<BlockItem> POWDER_CHARGE_MK1 = ITEMS.register("powder_charge_mk1",
            () -> new EnhancedPowderChargeItem(CBCESBlocks.POWDER_CHARGE_MK1.get(), new Item.Properties()));
    /**
     * These charges build an EnhancedPowderChargeItem instead of a plain BlockItem and so name
     * their entries explicitly; the block is fetched with get() inside the supplier, which delays
     * the lookup until item registration runs after blocks exist, whereas calling get() while this
     * field initialises would fail because the block holder is not bound yet.
     */
    public static final DeferredItem<BlockItem> POWDER_CHARGE_MK2 = ITEMS.register("powder_charge_mk2",
            () -> new EnhancedPowderChargeItem(CBCESBlocks.POWDER_CHARGE_MK2.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> POWDER_CHARGE_MK3 = ITEMS.register("powder_charge_mk3",
            () -> new EnhancedPowderChargeItem(CBCESBlocks.POWDER_CHARGE_MK3.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> POWDER_CHARGE_MK4 = ITEMS.register("powder_charge_mk4",
            () -> new EnhancedPowderChargeItem(CBCESBlocks.POWDER_CHARGE_MK4.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> POWDER_CHARGE_MK5 = ITEMS.register("powder_charge_mk5",
            () -> new EnhancedPowderChargeItem(CBCESBlocks.POWDER_CHARGE_MK5.get(), new Item.Properties()));

    // ── Rocket shell items ────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> ROCKET_BASE = ITEMS.registerSimpleBlockItem(CBCESBlocks.ROCKET_BASE);
    /**
     * The fuselage is registered with the same item class as the powder charges rather than as a
     * plain block item, so any change to that class also changes how the fuselage item behaves;
     * the base and nose cones around it stay simple block items.
     */
    public static final DeferredItem<BlockItem> ROCKET_FUSELAGE = ITEMS.register("rocket_fuselage",
            () -> new EnhancedPowderChargeItem(CBCESBlocks.ROCKET_FUSELAGE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> NOSE_CONE_STEEL = ITEMS.registerSimpleBlockItem(CBCESBlocks.NOSE_CONE_STEEL);
    public static final DeferredItem<BlockItem> GUIDED_NOSE_CONE = ITEMS.registerSimpleBlockItem(CBCESBlocks.GUIDED_NOSE_CONE);

    // ── Missile rack items ────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> MISSILE_MOUNT = ITEMS.registerSimpleBlockItem(CBCESBlocks.MISSILE_MOUNT);
    /**
     * Here a stack size of one is set only on the designator, and the missile body below stacks to
     * 16; the other entries in this class pass properties without a stack size.
     */
    public static final DeferredItem<Item> TARGET_DESIGNATOR = ITEMS.register("target_designator",
            () -> new TargetDesignatorItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<BlockItem> MISSILE_RACK_HEAD = ITEMS.registerSimpleBlockItem(CBCESBlocks.MISSILE_RACK_HEAD);
    public static final DeferredItem<BlockItem> MISSILE_RACK_TUBE = ITEMS.registerSimpleBlockItem(CBCESBlocks.MISSILE_RACK_TUBE);

    // ── Small tier-scalable missile items (5 tiers per family) ───────────────
    public static final DeferredItem<Item> SMALL_MISSILE_BODY = ITEMS.register("small_missile_body",
            () -> new Item(new Item.Properties().stacksTo(16)));

    /**
     * Built by a method call so a loop can register every family's tiers while the class
     * initialises; as a static initialiser it runs after all the fields above and before
     * CLUSTER_BOMBLET and ROCKET_BREECH below, by which point ITEMS is already set.
     */
    public static final Map<MissileFamily, List<DeferredItem<Item>>> MISSILES =
            registerMissiles();

    /**
     * Walks the MissileFamily constants in declaration order and, for each one, registers tiers 1
     * to 5 under the name family.itemName(tier), storing the five holders in tier order so that
     * index tier - 1 maps back to the tier. Every constant gets a key, so a family enum of N
     * constants queues 5N items and missile() finds a list for any family.
     */
    private static Map<MissileFamily, List<DeferredItem<Item>>> registerMissiles() {
        Map<MissileFamily, List<DeferredItem<Item>>> map =
                new EnumMap<>(MissileFamily.class);
        for (MissileFamily family : MissileFamily.values()) {
            // A fresh list per family keeps each family's tiers apart before the copy below fixes
            // them.
            List<DeferredItem<Item>> tiers = new ArrayList<>();
            for (int t = 1; t <= 5; t++) {
                // t changes on every pass, so the lambda below cannot capture it; copying it into
                // a final local gives each supplier its own value, so the supplier made on the
                // third pass still builds a tier-3 missile even though it runs long after the loop
                // has finished.
                final int tier = t;
                // Each family and tier pair must yield a distinct name from itemName, since
                // DeferredRegister rejects a second registration under a name it already holds.
                tiers.add(ITEMS.register(family.itemName(tier),
                        () -> new SmallMissileItem(family, tier, new Item.Properties())));
            }
            // List.copyOf stores an unmodifiable copy, so readers of MISSILES cannot add, remove
            // or reorder tiers and the index-to-tier mapping stays fixed.
            map.put(family, List.copyOf(tiers));
        }
        return map;
    }

    /** The registered small missile for family + tier (tier clamped to 1..5). */
    public static Item missile(MissileFamily family, int tier) {
        // Clamping turns any int into an index from 0 to 4: tier 0 or -3 gives max(1, ...) = 1 and
        // index 0, tier 3 gives index 2, and tier 9 gives min(5, 9) = 5 and index 4. The final
        // get() resolves the deferred holder, so this only works once item registration has run; a
        // null family makes the EnumMap return null and the chained call throw a
        // NullPointerException.
        return MISSILES.get(family).get(Math.max(1, Math.min(5, tier)) - 1).get();
    }

    // Cluster bomblet
    public static final DeferredItem<Item> CLUSTER_BOMBLET = ITEMS.register("cluster_bomblet",
            () -> new Item(new Item.Properties()));

    // Rocket breech
    public static final DeferredItem<BlockItem> ROCKET_BREECH = ITEMS.register("rocket_breech",
            () -> new BigCannonBlockItem((RocketBreechBlock) CBCESBlocks.ROCKET_BREECH.get(), new Item.Properties()));
}
