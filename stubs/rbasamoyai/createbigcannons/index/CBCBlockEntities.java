// Stand-in for CBC's block entity types.
package rbasamoyai.createbigcannons.index;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;

/**
 * The valid-block set is empty here, whereas CBC ties this type to its shell blocks.
 */
public final class CBCBlockEntities {
    private CBCBlockEntities() {}

    public static final BlockEntityType<FuzedBlockEntity> FUZED_BLOCK = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("createbigcannons", "fuzed_block"),
            new BlockEntityType<>((pos, state) -> new FuzedBlockEntity(CBCBlockEntities.FUZED_BLOCK, pos, state), Set.of()));
}
