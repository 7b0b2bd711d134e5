// Stand-in for CBC's entity types: the ones the stand-in CBC blocks and mount create.
package rbasamoyai.createbigcannons.index;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import rbasamoyai.createbigcannons.munitions.config.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

/**
 * Only two types exist here, and every shell block fires SHELL, whereas CBC registers a separate
 * entity type for each munition kind.
 */
public final class CBCEntityTypes {
    private CBCEntityTypes() {}

    /** The one projectile the stand-in CBC shell blocks fire. */
    public static final EntityType<HEShellProjectile> SHELL = register("shell",
            EntityType.Builder.<HEShellProjectile>of(HEShellProjectile::new, MobCategory.MISC).sized(0.8f, 0.8f).build("shell"));
    public static final EntityType<PitchOrientedContraptionEntity> PITCH_ORIENTED_CONTRAPTION = register("pitch_contraption",
            EntityType.Builder.<PitchOrientedContraptionEntity>of(PitchOrientedContraptionEntity::new, MobCategory.MISC).sized(1f, 1f).build("pitch_contraption"));

    static {
        MunitionPropertiesHandler.registerProjectileHandler(SHELL, CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE);
    }

    private static <T extends EntityType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("createbigcannons", name), type);
    }
}
