/*
 * Declares the mod's entity types in a deferred register: twenty-nine shell projectile types built
 * through the shell helper, plus a small missile, a cluster bomblet and a rocket. Each shell type
 * is also recorded in SHELLS while the class initializes. registerHandlers later walks that list
 * to attach CBC's common shell property handler to every one. The three other types register
 * directly and stay out of the list, so they get no handler here. registerHandlers resolves each
 * holder, so it can only run after entity registration has filled them.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.rack.ClusterBombletEntity;
import com.example.cbcenhancedshells.rack.SmallMissileEntity;
import com.example.cbcenhancedshells.rocket.RocketEntity;
import com.example.cbcenhancedshells.shells.NukeShellProjectile;
import com.example.cbcenhancedshells.shells.PrototypeShellProjectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import rbasamoyai.createbigcannons.munitions.config.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

public class CBCESEntityTypes {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, CBCEnhancedShells.MOD_ID);

    /** Every shell projectile type, so registerHandlers can give each CBC's shell properties. */
    private static final List<DeferredHolder<EntityType<?>, ? extends EntityType<? extends HEShellProjectile>>> SHELLS = new ArrayList<>();

    /**
     * The factory is a constructor reference, so PrototypeShellProjectile needs a constructor
     * taking the entity type and the level. All five prototype families share this one class and
     * differ only by registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> PLASMA_SHELL_MK1 = shell("plasma_shell_mk1", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> PLASMA_SHELL_MK2 = shell("plasma_shell_mk2", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> PLASMA_SHELL_MK3 = shell("plasma_shell_mk3", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> PLASMA_SHELL_MK4 = shell("plasma_shell_mk4", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> PLASMA_SHELL_MK5 = shell("plasma_shell_mk5", PrototypeShellProjectile::new);

    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> GRAVITATIONAL_SHELL_MK1 = shell("gravitational_shell_mk1", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> GRAVITATIONAL_SHELL_MK2 = shell("gravitational_shell_mk2", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> GRAVITATIONAL_SHELL_MK3 = shell("gravitational_shell_mk3", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> GRAVITATIONAL_SHELL_MK4 = shell("gravitational_shell_mk4", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> GRAVITATIONAL_SHELL_MK5 = shell("gravitational_shell_mk5", PrototypeShellProjectile::new);

    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> VORTEX_SHELL_MK1 = shell("vortex_shell_mk1", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> VORTEX_SHELL_MK2 = shell("vortex_shell_mk2", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> VORTEX_SHELL_MK3 = shell("vortex_shell_mk3", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> VORTEX_SHELL_MK4 = shell("vortex_shell_mk4", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> VORTEX_SHELL_MK5 = shell("vortex_shell_mk5", PrototypeShellProjectile::new);

    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> DISINTEGRATION_SHELL_MK1 = shell("disintegration_shell_mk1", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> DISINTEGRATION_SHELL_MK2 = shell("disintegration_shell_mk2", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> DISINTEGRATION_SHELL_MK3 = shell("disintegration_shell_mk3", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> DISINTEGRATION_SHELL_MK4 = shell("disintegration_shell_mk4", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> DISINTEGRATION_SHELL_MK5 = shell("disintegration_shell_mk5", PrototypeShellProjectile::new);

    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> SINGULARITY_SHELL_MK1 = shell("singularity_shell_mk1", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> SINGULARITY_SHELL_MK2 = shell("singularity_shell_mk2", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> SINGULARITY_SHELL_MK3 = shell("singularity_shell_mk3", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> SINGULARITY_SHELL_MK4 = shell("singularity_shell_mk4", PrototypeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PrototypeShellProjectile>> SINGULARITY_SHELL_MK5 = shell("singularity_shell_mk5", PrototypeShellProjectile::new);

    /**
     * The four nuclear types share NukeShellProjectile, and only the registry name separates them
     * here. The blocks in CBCESBlocks choose among them by holder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NukeShellProjectile>> NUKE_SHELL = shell("nuke_shell", NukeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<NukeShellProjectile>> NUKE_SHELL_MK2 = shell("nuke_shell_mk2", NukeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<NukeShellProjectile>> H_BOMB_MINI_SHELL = shell("h_bomb_mini_shell", NukeShellProjectile::new);
    public static final DeferredHolder<EntityType<?>, EntityType<NukeShellProjectile>> H_BOMB_SHELL = shell("h_bomb_shell", NukeShellProjectile::new);

    /**
     * sized gives hitbox width and height in blocks. The missile's hitbox is 0.35 by 0.35, smaller
     * than the 0.8 used for shells.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmallMissileEntity>> SMALL_MISSILE = ENTITY_TYPES.register("small_missile",
        () -> EntityType.Builder.<SmallMissileEntity>of(SmallMissileEntity::new, MobCategory.MISC).sized(0.35f, 0.35f).build("small_missile"));
    /**
     * The bomblet's hitbox is 0.25 by 0.25, the smallest of these types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ClusterBombletEntity>> CLUSTER_BOMBLET = ENTITY_TYPES.register("cluster_bomblet",
        () -> EntityType.Builder.<ClusterBombletEntity>of(ClusterBombletEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).build("cluster_bomblet"));
    /**
     * The rocket has the same 0.8 size as the shells but is not added to SHELLS, so
     * registerHandlers skips it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RocketEntity>> ROCKET = ENTITY_TYPES.register("rocket",
        () -> EntityType.Builder.<RocketEntity>of(RocketEntity::new, MobCategory.MISC).sized(0.8f, 0.8f).build("rocket"));

    /**
     * Registers one shell projectile type in the MISC category with a 0.8 by 0.8 hitbox. It adds
     * the holder to SHELLS before returning, so every type made through here is later given its
     * handler. The same name serves as the registry path and as the builder's id.
     */
    private static <T extends HEShellProjectile> DeferredHolder<EntityType<?>, EntityType<T>> shell(String name, EntityType.EntityFactory<T> factory) {
        DeferredHolder<EntityType<?>, EntityType<T>> holder = ENTITY_TYPES.register(name,
            () -> EntityType.Builder.of(factory, MobCategory.MISC).sized(0.8f, 0.8f).build(name));
        SHELLS.add(holder);
        return holder;
    }

    /** Gives every shell projectile type CBC's common shell properties (blast powers and the like). */
    public static void registerHandlers() {
        // type.get() resolves each deferred holder, which has no value before entity registration
        // has run. The list follows field declaration order.
        for (DeferredHolder<EntityType<?>, ? extends EntityType<? extends HEShellProjectile>> type : SHELLS) {
            // All twenty-nine shells receive this same handler; nothing here varies it by type.
            MunitionPropertiesHandler.registerProjectileHandler(type.get(), CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE);
        }
    }
}
