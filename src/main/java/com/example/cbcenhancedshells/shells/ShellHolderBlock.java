/*
 * Loads shells into a rocket payload. useItemOn lets only shell-block items through and, on the
 * server only, hands a one-item copy to ShellHolderBlockEntity.addShell. addShell enforces the
 * capacity that this block keeps and exposes through capacity(). getProjectile returns null, so a
 * rocket carrying a holder fires only the shells loaded into it.
 */
package com.example.cbcenhancedshells.shells;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.BlockHitResult;

import com.example.cbcenhancedshells.CBCESBlockEntities;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.SimpleShellBlock;

/**
 * A rocket payload that carries shells: a shell used on it is loaded, up to its capacity (Mk n
 * holds n). The rocket releases one projectile per loaded shell; the holder has none of its own.
 */
public class ShellHolderBlock extends ProjectileBlock<AbstractBigCannonProjectile> implements EntityBlock {
    /**
     * Fixed when the block is built. The block entity reads it through capacity() on every
     * addShell, so a holder built with 0 accepts no shells.
     */
    private final int capacity;

    public ShellHolderBlock(Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    public int capacity() {
        return this.capacity;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureBlockInfo> blocks) {
        // Null makes the rocket's launch step skip this block. The loaded shells reach the rocket
        // as its payload contents instead.
        return null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything that is not a shell-block item, or a position with no holder entity, falls
        // through to the default interaction, so other item uses on the block still work.
        if (!(stack.getItem() instanceof BlockItem item) || !(item.getBlock() instanceof SimpleShellBlock<?>)
                || !(level.getBlockEntity(pos) instanceof ShellHolderBlockEntity holder)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The server decides; the client only answers that the use went through.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // A count-one copy is stored, so later changes to the player's stack do not touch it. When
        // the holder is full this returns FAIL before the stack is shrunk, so the player keeps the
        // shell.
        if (!holder.addShell(stack.copyWithCount(1))) return ItemInteractionResult.FAIL;
        // Creative players keep the shell they loaded.
        if (!player.isCreative()) stack.shrink(1);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every holder gets an entity of the registered shell-holder type; the shell list lives
        // there.
        return new ShellHolderBlockEntity(CBCESBlockEntities.SHELL_HOLDER.get(), pos, state);
    }
}
