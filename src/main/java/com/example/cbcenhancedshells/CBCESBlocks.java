/*
 * Registers the mod's blocks through one deferred register. These are CBC's own shell and charge
 * classes repeated over five tiers, the plasma, gravitational, vortex, disintegration, singularity
 * and nuclear shells made by firedAs, and the rocket, rack and mount parts. Shell-type blocks take
 * the shared shell() properties, while charges and the fuselage take the weaker charge() ones.
 * Blocks built by firedAs name their projectile through an entity type holder from
 * CBCESEntityTypes, read only when CBC asks for it. CBCESBlockEntities reads several of these
 * holders to decide which blocks may carry its block entities.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.rack.MissileRackHeadBlock;
import com.example.cbcenhancedshells.rack.MissileRackTubeBlock;
import com.example.cbcenhancedshells.rocket.MissileMountBlock;
import com.example.cbcenhancedshells.rocket.RocketBaseBlock;
import com.example.cbcenhancedshells.rocket.RocketBreechBlock;
import com.example.cbcenhancedshells.rocket.RocketNoseConeBlock;
import com.example.cbcenhancedshells.shells.ClusterShellBlock;
import com.example.cbcenhancedshells.shells.ShellHolderBlock;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.munitions.big_cannon.SimpleShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell.APShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot.APShotBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell.DropMortarShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.grapeshot.GrapeshotBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.mortar_stone.MortarStoneBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.shrapnel.ShrapnelShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.smoke_shell.SmokeShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.solid_shot.SolidShotBlock;

/**
 * Every block of the mod; the register has to be attached to the mod event bus before
 * registration for any of these holders to resolve.
 */
public class CBCESBlocks {

    /**
     * Block ids come out as MOD_ID:name. The same paths also appear in CBCESEntityTypes and
     * CBCESBlockEntities, which is harmless because each registry has its own key space.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(CBCEnhancedShells.MOD_ID);

    // Standard shells: Create Big Cannons' own shell blocks under tiered names.
    public static final DeferredBlock<Block> HE_SHELL_MK1 = BLOCKS.register("he_shell_mk1", () -> new HEShellBlock(shell()));
    /**
     * Mk2 to Mk5 construct the same HEShellBlock class with the same shell() properties as Mk1.
     * Nothing in this file sets the tiers apart except their registry name, so any difference
     * between tiers is not decided here.
     */
    public static final DeferredBlock<Block> HE_SHELL_MK2 = BLOCKS.register("he_shell_mk2", () -> new HEShellBlock(shell()));
    public static final DeferredBlock<Block> HE_SHELL_MK3 = BLOCKS.register("he_shell_mk3", () -> new HEShellBlock(shell()));
    public static final DeferredBlock<Block> HE_SHELL_MK4 = BLOCKS.register("he_shell_mk4", () -> new HEShellBlock(shell()));
    public static final DeferredBlock<Block> HE_SHELL_MK5 = BLOCKS.register("he_shell_mk5", () -> new HEShellBlock(shell()));

    /**
     * Same five-tier pattern for CBC's AP shell. The BUNKER_BUSTER blocks further down are built
     * from this same class.
     */
    public static final DeferredBlock<Block> AP_SHELL_MK1 = BLOCKS.register("ap_shell_mk1", () -> new APShellBlock(shell()));
    public static final DeferredBlock<Block> AP_SHELL_MK2 = BLOCKS.register("ap_shell_mk2", () -> new APShellBlock(shell()));
    public static final DeferredBlock<Block> AP_SHELL_MK3 = BLOCKS.register("ap_shell_mk3", () -> new APShellBlock(shell()));
    public static final DeferredBlock<Block> AP_SHELL_MK4 = BLOCKS.register("ap_shell_mk4", () -> new APShellBlock(shell()));
    public static final DeferredBlock<Block> AP_SHELL_MK5 = BLOCKS.register("ap_shell_mk5", () -> new APShellBlock(shell()));

    /**
     * Solid shot, AP shot, shrapnel, smoke, drop mortar, grapeshot and mortar stone repeat the
     * pattern: one CBC class, five names and shared shell() properties.
     */
    public static final DeferredBlock<Block> SOLID_SHOT_MK1 = BLOCKS.register("solid_shot_mk1", () -> new SolidShotBlock(shell()));
    public static final DeferredBlock<Block> SOLID_SHOT_MK2 = BLOCKS.register("solid_shot_mk2", () -> new SolidShotBlock(shell()));
    public static final DeferredBlock<Block> SOLID_SHOT_MK3 = BLOCKS.register("solid_shot_mk3", () -> new SolidShotBlock(shell()));
    public static final DeferredBlock<Block> SOLID_SHOT_MK4 = BLOCKS.register("solid_shot_mk4", () -> new SolidShotBlock(shell()));
    public static final DeferredBlock<Block> SOLID_SHOT_MK5 = BLOCKS.register("solid_shot_mk5", () -> new SolidShotBlock(shell()));

    public static final DeferredBlock<Block> AP_SHOT_MK1 = BLOCKS.register("ap_shot_mk1", () -> new APShotBlock(shell()));
    public static final DeferredBlock<Block> AP_SHOT_MK2 = BLOCKS.register("ap_shot_mk2", () -> new APShotBlock(shell()));
    public static final DeferredBlock<Block> AP_SHOT_MK3 = BLOCKS.register("ap_shot_mk3", () -> new APShotBlock(shell()));
    public static final DeferredBlock<Block> AP_SHOT_MK4 = BLOCKS.register("ap_shot_mk4", () -> new APShotBlock(shell()));
    public static final DeferredBlock<Block> AP_SHOT_MK5 = BLOCKS.register("ap_shot_mk5", () -> new APShotBlock(shell()));

    public static final DeferredBlock<Block> SHRAPNEL_SHELL_MK1 = BLOCKS.register("shrapnel_shell_mk1", () -> new ShrapnelShellBlock(shell()));
    public static final DeferredBlock<Block> SHRAPNEL_SHELL_MK2 = BLOCKS.register("shrapnel_shell_mk2", () -> new ShrapnelShellBlock(shell()));
    public static final DeferredBlock<Block> SHRAPNEL_SHELL_MK3 = BLOCKS.register("shrapnel_shell_mk3", () -> new ShrapnelShellBlock(shell()));
    public static final DeferredBlock<Block> SHRAPNEL_SHELL_MK4 = BLOCKS.register("shrapnel_shell_mk4", () -> new ShrapnelShellBlock(shell()));
    public static final DeferredBlock<Block> SHRAPNEL_SHELL_MK5 = BLOCKS.register("shrapnel_shell_mk5", () -> new ShrapnelShellBlock(shell()));

    public static final DeferredBlock<Block> SMOKE_SHELL_MK1 = BLOCKS.register("smoke_shell_mk1", () -> new SmokeShellBlock(shell()));
    public static final DeferredBlock<Block> SMOKE_SHELL_MK2 = BLOCKS.register("smoke_shell_mk2", () -> new SmokeShellBlock(shell()));
    public static final DeferredBlock<Block> SMOKE_SHELL_MK3 = BLOCKS.register("smoke_shell_mk3", () -> new SmokeShellBlock(shell()));
    public static final DeferredBlock<Block> SMOKE_SHELL_MK4 = BLOCKS.register("smoke_shell_mk4", () -> new SmokeShellBlock(shell()));
    public static final DeferredBlock<Block> SMOKE_SHELL_MK5 = BLOCKS.register("smoke_shell_mk5", () -> new SmokeShellBlock(shell()));

    public static final DeferredBlock<Block> DROP_MORTAR_SHELL_MK1 = BLOCKS.register("drop_mortar_shell_mk1", () -> new DropMortarShellBlock(shell()));
    public static final DeferredBlock<Block> DROP_MORTAR_SHELL_MK2 = BLOCKS.register("drop_mortar_shell_mk2", () -> new DropMortarShellBlock(shell()));
    public static final DeferredBlock<Block> DROP_MORTAR_SHELL_MK3 = BLOCKS.register("drop_mortar_shell_mk3", () -> new DropMortarShellBlock(shell()));
    public static final DeferredBlock<Block> DROP_MORTAR_SHELL_MK4 = BLOCKS.register("drop_mortar_shell_mk4", () -> new DropMortarShellBlock(shell()));
    public static final DeferredBlock<Block> DROP_MORTAR_SHELL_MK5 = BLOCKS.register("drop_mortar_shell_mk5", () -> new DropMortarShellBlock(shell()));

    public static final DeferredBlock<Block> GRAPESHOT_MK1 = BLOCKS.register("grapeshot_mk1", () -> new GrapeshotBlock(shell()));
    public static final DeferredBlock<Block> GRAPESHOT_MK2 = BLOCKS.register("grapeshot_mk2", () -> new GrapeshotBlock(shell()));
    public static final DeferredBlock<Block> GRAPESHOT_MK3 = BLOCKS.register("grapeshot_mk3", () -> new GrapeshotBlock(shell()));
    public static final DeferredBlock<Block> GRAPESHOT_MK4 = BLOCKS.register("grapeshot_mk4", () -> new GrapeshotBlock(shell()));
    public static final DeferredBlock<Block> GRAPESHOT_MK5 = BLOCKS.register("grapeshot_mk5", () -> new GrapeshotBlock(shell()));

    /**
     * Mortar stone uses shell() rather than charge(), so it is as hard to break and as
     * blast-resistant as the shells.
     */
    public static final DeferredBlock<Block> MORTAR_STONE_MK1 = BLOCKS.register("mortar_stone_mk1", () -> new MortarStoneBlock(shell()));
    public static final DeferredBlock<Block> MORTAR_STONE_MK2 = BLOCKS.register("mortar_stone_mk2", () -> new MortarStoneBlock(shell()));
    public static final DeferredBlock<Block> MORTAR_STONE_MK3 = BLOCKS.register("mortar_stone_mk3", () -> new MortarStoneBlock(shell()));
    public static final DeferredBlock<Block> MORTAR_STONE_MK4 = BLOCKS.register("mortar_stone_mk4", () -> new MortarStoneBlock(shell()));
    public static final DeferredBlock<Block> MORTAR_STONE_MK5 = BLOCKS.register("mortar_stone_mk5", () -> new MortarStoneBlock(shell()));

    // Shell holders: Mk n carries n shells into a rocket stack.
    public static final DeferredBlock<Block> SHELL_HOLDER_MK1 = BLOCKS.register("shell_holder_mk1", () -> new ShellHolderBlock(shell(), 1));
    /**
     * The int passed is the tier's shell count, 1 to 5, matching the name. All five tiers share
     * the single SHELL_HOLDER block entity type, whose list of valid blocks in CBCESBlockEntities
     * names each of them, so a new tier must be added there as well.
     */
    public static final DeferredBlock<Block> SHELL_HOLDER_MK2 = BLOCKS.register("shell_holder_mk2", () -> new ShellHolderBlock(shell(), 2));
    public static final DeferredBlock<Block> SHELL_HOLDER_MK3 = BLOCKS.register("shell_holder_mk3", () -> new ShellHolderBlock(shell(), 3));
    public static final DeferredBlock<Block> SHELL_HOLDER_MK4 = BLOCKS.register("shell_holder_mk4", () -> new ShellHolderBlock(shell(), 4));
    public static final DeferredBlock<Block> SHELL_HOLDER_MK5 = BLOCKS.register("shell_holder_mk5", () -> new ShellHolderBlock(shell(), 5));

    // Prototype shells fire PrototypeShellProjectile through their matching entity type.
    public static final DeferredBlock<Block> PLASMA_SHELL_MK1 = BLOCKS.register("plasma_shell_mk1", () -> firedAs(CBCESEntityTypes.PLASMA_SHELL_MK1));
    /**
     * firedAs receives the entity type holder, not its value, so the pairing of block and
     * projectile is fixed only by which holder is passed. Here the PLASMA_SHELL_MK2 block fires
     * the PLASMA_SHELL_MK2 entity. Passing the wrong holder still compiles and simply fires that
     * other type.
     */
    public static final DeferredBlock<Block> PLASMA_SHELL_MK2 = BLOCKS.register("plasma_shell_mk2", () -> firedAs(CBCESEntityTypes.PLASMA_SHELL_MK2));
    public static final DeferredBlock<Block> PLASMA_SHELL_MK3 = BLOCKS.register("plasma_shell_mk3", () -> firedAs(CBCESEntityTypes.PLASMA_SHELL_MK3));
    public static final DeferredBlock<Block> PLASMA_SHELL_MK4 = BLOCKS.register("plasma_shell_mk4", () -> firedAs(CBCESEntityTypes.PLASMA_SHELL_MK4));
    public static final DeferredBlock<Block> PLASMA_SHELL_MK5 = BLOCKS.register("plasma_shell_mk5", () -> firedAs(CBCESEntityTypes.PLASMA_SHELL_MK5));

    /**
     * The gravitational, vortex, disintegration and singularity tiers repeat the plasma pairing:
     * each block name maps to the entity type of the same name.
     */
    public static final DeferredBlock<Block> GRAVITATIONAL_SHELL_MK1 = BLOCKS.register("gravitational_shell_mk1", () -> firedAs(CBCESEntityTypes.GRAVITATIONAL_SHELL_MK1));
    public static final DeferredBlock<Block> GRAVITATIONAL_SHELL_MK2 = BLOCKS.register("gravitational_shell_mk2", () -> firedAs(CBCESEntityTypes.GRAVITATIONAL_SHELL_MK2));
    public static final DeferredBlock<Block> GRAVITATIONAL_SHELL_MK3 = BLOCKS.register("gravitational_shell_mk3", () -> firedAs(CBCESEntityTypes.GRAVITATIONAL_SHELL_MK3));
    public static final DeferredBlock<Block> GRAVITATIONAL_SHELL_MK4 = BLOCKS.register("gravitational_shell_mk4", () -> firedAs(CBCESEntityTypes.GRAVITATIONAL_SHELL_MK4));
    public static final DeferredBlock<Block> GRAVITATIONAL_SHELL_MK5 = BLOCKS.register("gravitational_shell_mk5", () -> firedAs(CBCESEntityTypes.GRAVITATIONAL_SHELL_MK5));

    public static final DeferredBlock<Block> VORTEX_SHELL_MK1 = BLOCKS.register("vortex_shell_mk1", () -> firedAs(CBCESEntityTypes.VORTEX_SHELL_MK1));
    public static final DeferredBlock<Block> VORTEX_SHELL_MK2 = BLOCKS.register("vortex_shell_mk2", () -> firedAs(CBCESEntityTypes.VORTEX_SHELL_MK2));
    public static final DeferredBlock<Block> VORTEX_SHELL_MK3 = BLOCKS.register("vortex_shell_mk3", () -> firedAs(CBCESEntityTypes.VORTEX_SHELL_MK3));
    public static final DeferredBlock<Block> VORTEX_SHELL_MK4 = BLOCKS.register("vortex_shell_mk4", () -> firedAs(CBCESEntityTypes.VORTEX_SHELL_MK4));
    public static final DeferredBlock<Block> VORTEX_SHELL_MK5 = BLOCKS.register("vortex_shell_mk5", () -> firedAs(CBCESEntityTypes.VORTEX_SHELL_MK5));

    public static final DeferredBlock<Block> DISINTEGRATION_SHELL_MK1 = BLOCKS.register("disintegration_shell_mk1", () -> firedAs(CBCESEntityTypes.DISINTEGRATION_SHELL_MK1));
    public static final DeferredBlock<Block> DISINTEGRATION_SHELL_MK2 = BLOCKS.register("disintegration_shell_mk2", () -> firedAs(CBCESEntityTypes.DISINTEGRATION_SHELL_MK2));
    public static final DeferredBlock<Block> DISINTEGRATION_SHELL_MK3 = BLOCKS.register("disintegration_shell_mk3", () -> firedAs(CBCESEntityTypes.DISINTEGRATION_SHELL_MK3));
    public static final DeferredBlock<Block> DISINTEGRATION_SHELL_MK4 = BLOCKS.register("disintegration_shell_mk4", () -> firedAs(CBCESEntityTypes.DISINTEGRATION_SHELL_MK4));
    public static final DeferredBlock<Block> DISINTEGRATION_SHELL_MK5 = BLOCKS.register("disintegration_shell_mk5", () -> firedAs(CBCESEntityTypes.DISINTEGRATION_SHELL_MK5));

    public static final DeferredBlock<Block> SINGULARITY_SHELL_MK1 = BLOCKS.register("singularity_shell_mk1", () -> firedAs(CBCESEntityTypes.SINGULARITY_SHELL_MK1));
    public static final DeferredBlock<Block> SINGULARITY_SHELL_MK2 = BLOCKS.register("singularity_shell_mk2", () -> firedAs(CBCESEntityTypes.SINGULARITY_SHELL_MK2));
    public static final DeferredBlock<Block> SINGULARITY_SHELL_MK3 = BLOCKS.register("singularity_shell_mk3", () -> firedAs(CBCESEntityTypes.SINGULARITY_SHELL_MK3));
    public static final DeferredBlock<Block> SINGULARITY_SHELL_MK4 = BLOCKS.register("singularity_shell_mk4", () -> firedAs(CBCESEntityTypes.SINGULARITY_SHELL_MK4));
    public static final DeferredBlock<Block> SINGULARITY_SHELL_MK5 = BLOCKS.register("singularity_shell_mk5", () -> firedAs(CBCESEntityTypes.SINGULARITY_SHELL_MK5));

    // Nuclear shells share one projectile; the entity type picks the detonation profile.
    public static final DeferredBlock<Block> NUKE_SHELL = BLOCKS.register("nuke_shell", () -> firedAs(CBCESEntityTypes.NUKE_SHELL));
    /**
     * The nuclear blocks are paired to their entity types by the holder passed, not by position,
     * so their order here need not follow CBCESEntityTypes.
     */
    public static final DeferredBlock<Block> NUKE_SHELL_MK2 = BLOCKS.register("nuke_shell_mk2", () -> firedAs(CBCESEntityTypes.NUKE_SHELL_MK2));
    public static final DeferredBlock<Block> H_BOMB_SHELL = BLOCKS.register("h_bomb_shell", () -> firedAs(CBCESEntityTypes.H_BOMB_SHELL));
    public static final DeferredBlock<Block> H_BOMB_MINI_SHELL = BLOCKS.register("h_bomb_mini_shell", () -> firedAs(CBCESEntityTypes.H_BOMB_MINI_SHELL));

    /**
     * Cluster shells use their own ClusterShellBlock rather than firedAs, so their projectile type
     * is not chosen in this file. The second argument follows the Mk number, 1 to 5, and what it
     * controls lies inside ClusterShellBlock.
     */
    public static final DeferredBlock<Block> CLUSTER_SHELL_MK1 = BLOCKS.register("cluster_shell_mk1", () -> new ClusterShellBlock(shell(), 1));
    public static final DeferredBlock<Block> CLUSTER_SHELL_MK2 = BLOCKS.register("cluster_shell_mk2", () -> new ClusterShellBlock(shell(), 2));
    public static final DeferredBlock<Block> CLUSTER_SHELL_MK3 = BLOCKS.register("cluster_shell_mk3", () -> new ClusterShellBlock(shell(), 3));
    public static final DeferredBlock<Block> CLUSTER_SHELL_MK4 = BLOCKS.register("cluster_shell_mk4", () -> new ClusterShellBlock(shell(), 4));
    public static final DeferredBlock<Block> CLUSTER_SHELL_MK5 = BLOCKS.register("cluster_shell_mk5", () -> new ClusterShellBlock(shell(), 5));
    // Bunker busters are armour-piercing shells.
    public static final DeferredBlock<Block> BUNKER_BUSTER_SHELL_MK1 = BLOCKS.register("bunker_buster_shell_mk1", () -> new APShellBlock(shell()));
    /**
     * Mk2 to Mk5 are the same APShellBlock as Mk1 and as the AP_SHELL tiers; only the registry
     * name differs.
     */
    public static final DeferredBlock<Block> BUNKER_BUSTER_SHELL_MK2 = BLOCKS.register("bunker_buster_shell_mk2", () -> new APShellBlock(shell()));
    public static final DeferredBlock<Block> BUNKER_BUSTER_SHELL_MK3 = BLOCKS.register("bunker_buster_shell_mk3", () -> new APShellBlock(shell()));
    public static final DeferredBlock<Block> BUNKER_BUSTER_SHELL_MK4 = BLOCKS.register("bunker_buster_shell_mk4", () -> new APShellBlock(shell()));
    public static final DeferredBlock<Block> BUNKER_BUSTER_SHELL_MK5 = BLOCKS.register("bunker_buster_shell_mk5", () -> new APShellBlock(shell()));

    /**
     * Powder charges take charge(), with 0.5 for both hardness and blast resistance, far weaker
     * than a shell block. All five tiers are the same CBC PowderChargeBlock.
     */
    public static final DeferredBlock<Block> POWDER_CHARGE_MK1 = BLOCKS.register("powder_charge_mk1", () -> new PowderChargeBlock(charge()));
    public static final DeferredBlock<Block> POWDER_CHARGE_MK2 = BLOCKS.register("powder_charge_mk2", () -> new PowderChargeBlock(charge()));
    public static final DeferredBlock<Block> POWDER_CHARGE_MK3 = BLOCKS.register("powder_charge_mk3", () -> new PowderChargeBlock(charge()));
    public static final DeferredBlock<Block> POWDER_CHARGE_MK4 = BLOCKS.register("powder_charge_mk4", () -> new PowderChargeBlock(charge()));
    public static final DeferredBlock<Block> POWDER_CHARGE_MK5 = BLOCKS.register("powder_charge_mk5", () -> new PowderChargeBlock(charge()));

    // Rocket stack and launcher parts.
    public static final DeferredBlock<Block> ROCKET_BASE = BLOCKS.register("rocket_base", () -> new RocketBaseBlock(shell()));
    /**
     * The fuselage is built exactly like a powder charge, with the same class and the same
     * charge() properties. Any check on the block's class therefore treats it as a
     * PowderChargeBlock.
     */
    public static final DeferredBlock<Block> ROCKET_FUSELAGE = BLOCKS.register("rocket_fuselage", () -> new PowderChargeBlock(charge()));
    /**
     * The boolean is false for this plain steel cone and true for the guided cone below.
     */
    public static final DeferredBlock<Block> NOSE_CONE_STEEL = BLOCKS.register("nose_cone_steel", () -> new RocketNoseConeBlock(shell(), false));
    /**
     * This is the only valid block listed for the GUIDED_NOSE_CONE block entity type, so
     * NOSE_CONE_STEEL cannot host a GuidedNoseConeBlockEntity.
     */
    public static final DeferredBlock<Block> GUIDED_NOSE_CONE = BLOCKS.register("guided_nose_cone", () -> new RocketNoseConeBlock(shell(), true));
    /**
     * This is the only valid block for the MISSILE_MOUNT block entity type. Its path also names a
     * contraption type and an arm point type, each in a different registry.
     */
    public static final DeferredBlock<Block> MISSILE_MOUNT = BLOCKS.register("missile_mount", () -> new MissileMountBlock(shell()));
    /**
     * The head is the only valid block for the MISSILE_RACK block entity type; the tube below is
     * not listed there.
     */
    public static final DeferredBlock<Block> MISSILE_RACK_HEAD = BLOCKS.register("missile_rack_head", () -> new MissileRackHeadBlock(shell()));
    public static final DeferredBlock<Block> MISSILE_RACK_TUBE = BLOCKS.register("missile_rack_tube", () -> new MissileRackTubeBlock(shell()));
    public static final DeferredBlock<Block> ROCKET_BREECH = BLOCKS.register("rocket_breech", () -> new RocketBreechBlock(shell()));

    /**
     * Builds a new Properties object on each call, so no two blocks share one instance.
     * strength(2.0f, 3.0f) sets destroy time to 2.0 and explosion resistance to 3.0.
     */
    private static Block.Properties shell() {
        return Block.Properties.of().strength(2.0f, 3.0f);
    }

    /**
     * The one-argument strength uses 0.5 for both destroy time and explosion resistance.
     */
    private static Block.Properties charge() {
        return Block.Properties.of().strength(0.5f);
    }

    /** A shell block that CBC fires as the given entity type. */
    private static <T extends HEShellProjectile> Block firedAs(Supplier<EntityType<T>> type) {
        // Returns an anonymous SimpleShellBlock subclass whose only change is the projectile type.
        // Because it keeps the supplier rather than its value, building the block does not touch
        // the entity registry.
        return new SimpleShellBlock<T>(shell()) {
            @Override
            public EntityType<? extends T> getAssociatedEntityType(BlockState state) {
                // Looked up on every call. The result depends only on the supplier, never on the
                // block state passed in.
                return type.get();
            }
        };
    }
}
