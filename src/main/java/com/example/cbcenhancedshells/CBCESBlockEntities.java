/*
 * Declares the mod's four block entity types in a deferred register, each bound to the block or
 * blocks allowed to carry it. The types are built only when the register fires on the mod event
 * bus. At that moment each builder resolves its blocks from CBCESBlocks, so those block holders
 * must already be bound. Each factory looks its own type up again through its holder whenever a
 * block entity is created.
 */
package com.example.cbcenhancedshells;

import com.example.cbcenhancedshells.rack.MissileRackBlockEntity;
import com.example.cbcenhancedshells.rocket.GuidedNoseConeBlockEntity;
import com.example.cbcenhancedshells.rocket.MissileMountBlockEntity;
import com.example.cbcenhancedshells.shells.ShellHolderBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CBCESBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, CBCEnhancedShells.MOD_ID);

    /**
     * The factory reads MISSILE_RACK from inside that field's own initializer. This works only
     * because the lambda runs later, when a block entity is created, after the field has been
     * assigned. MISSILE_RACK_HEAD is the only block listed, so tube blocks get no such block
     * entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MissileRackBlockEntity>> MISSILE_RACK =
        BLOCK_ENTITY_TYPES.register("missile_rack", () -> BlockEntityType.Builder.of(
            (pos, state) -> new MissileRackBlockEntity(CBCESBlockEntities.MISSILE_RACK.get(), pos, state),
            CBCESBlocks.MISSILE_RACK_HEAD.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MissileMountBlockEntity>> MISSILE_MOUNT =
        BLOCK_ENTITY_TYPES.register("missile_mount", () -> BlockEntityType.Builder.of(
            (pos, state) -> new MissileMountBlockEntity(CBCESBlockEntities.MISSILE_MOUNT.get(), pos, state),
            CBCESBlocks.MISSILE_MOUNT.get()).build(null));

    /**
     * All five holder tiers share this one type. A further tier block would have to be added to
     * this list before it could host a ShellHolderBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShellHolderBlockEntity>> SHELL_HOLDER =
        BLOCK_ENTITY_TYPES.register("shell_holder", () -> BlockEntityType.Builder.of(
            (pos, state) -> new ShellHolderBlockEntity(CBCESBlockEntities.SHELL_HOLDER.get(), pos, state),
            CBCESBlocks.SHELL_HOLDER_MK1.get(), CBCESBlocks.SHELL_HOLDER_MK2.get(), CBCESBlocks.SHELL_HOLDER_MK3.get(),
            CBCESBlocks.SHELL_HOLDER_MK4.get(), CBCESBlocks.SHELL_HOLDER_MK5.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GuidedNoseConeBlockEntity>> GUIDED_NOSE_CONE =
        BLOCK_ENTITY_TYPES.register("guided_nose_cone", () -> BlockEntityType.Builder.of(
            (pos, state) -> new GuidedNoseConeBlockEntity(CBCESBlockEntities.GUIDED_NOSE_CONE.get(), pos, state),
            CBCESBlocks.GUIDED_NOSE_CONE.get()).build(null));
}
